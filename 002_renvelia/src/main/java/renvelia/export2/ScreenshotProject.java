package renvelia.export2;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashSet;
import java.util.Set;
import java.util.zip.ZipOutputStream;

import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.Namespace;

import renvelia.ui.CommonUtils;
import lorrodor.common.exception.QExceptionManager;
import lorrodor.common.i18n.Localizer;
import lorrodor.common.prefs.PreferenceStore;
import lorrodor.common.app.ItemStore;
import lorrodor.common.app.ResourceManager;
import lorrodor.common.resource.ResourceLocator;
import lorrodor.common.system.SystemInfo;
import lorrodor.common.util.FileUtils;
import lorrodor.common.util.ImageUtils;
import lorrodor.common.util.ProgressMonitor;
import lorrodor.common.util.ValueFormatter;
import lorrodor.common.codec.SvgUtil;
import lorrodor.common.metadata.MetadataElement;

/**
 * File loaded in the workspace
 * 
 */
public class ScreenshotProject extends ResourceLocator {
  private static Logger log = LogManager.getLogger(decrypt(""));

  public static final String TEXT_R = "";

  public static final String TEXT_S = "";

  public static final String TEXT_T = "";

  public static final String TEXT_U = "";

  public static final String TEXT_V = "";

  public static final String TEXT_W = "";

  public static final String TEXT_X = "";

  public static final String TEXT_Y = "";

  public static final String TEXT_Z = "";

  public static final String TEXT_A = "";

  public static final String TEXT_B = "";

  public static final String TEXT_C = "";

  public static final String TEXT_D = "";

  public static final String TEXT_E = "";

  private static final String TEXT_F = "";

  private boolean upToDate;

  private UndoController model;

  // @see #registerClass
  protected HashSet registeredClasses;

  protected Document document;

  /**
   * The temporary directory used to create the zip file. Lazily created by #getTempDir, reset by #setFile.
   */
  protected File tempDir;

  /**
   * The base name of generated files. Lazily created by #getBaseName from the project name, or a numbered fallback
   * name. Reset by #setFile.
   */
  protected String baseName;

  /**
   * Factory method to convert a resource locator to a project controller.
   * 
   * @param selection
   *          selection to map
   */
  public static ResourceLocator projectOf(TreeNode selection) {
    if (selection == null) {
      return null;
    } else if (selection instanceof Page) {
      return ((Page) selection).getLocator();
    }
    return projectOf(selection.getParent());
  }

  /**
   * Create a project controller from a file.
   */
  protected ScreenshotProject(ResourceManager source, File file, ItemStore settings) {
    super(source, file, settings);
    if (file == null) {
      initialize();
    }
  }

  /**
   * Create a project controller without a file.
   */
  protected ScreenshotProject(ResourceManager source) {
    super(source);
    initialize();
  }

  /**
   * Construct a default project.
   * 
   */
  public ScreenshotProject(ResourceManager source, UndoController documentModel) {
    super(source);
    model = documentModel;
    initialize();
  }

  public void initialize() {
    name = getDefaultName();
    upToDate = true;
  }

  /**
   * Set the model for this controller.
   * 
   * @param value
   *          a data model for the project
   */
  public void setModel(Object value) {
    if (value instanceof Scene) {
      Scene data = (Scene) value;
      model = new UndoController();
      model.attachDocument(this, data);
      if (TreeNode.abortFlag) {
        model = (UndoController) value;
      }
    } else {
      model = (UndoController) value;
    }

    try {
      writeSettings();
    } catch (Exception e) {
      log.warn(decrypt(""));
      setSaver((MetadataElement) null);
    }

  }

  /**
   * Set document.
   * 
   * @param value
   *          the document field
   */
  public void setDocument(Document value) {
    document = value;
  }

  /**
   * Getter for document.
   * 
   * @return the document field
   */
  public Document getDocument() {
    return document;
  }

  /**
   * Save metadata and raw tree when creating or saving a project.
   */
  public void writeSettings() {
    MetadataElement holder = getSaver();

    super.writeSettings();

    Element root = holder.getRoot();
    Scene model = getProjectData();
    holder.addText(model.getTitle());
    holder.setTextFor(model.getAuthor(), null);
    holder.setLocalizedText(model.getDescription(), null);
    holder.setDate(model.getCreatedDate());

    Namespace meta = Namespace.getNamespace(decrypt(""), decrypt(""));

    String widthText = ValueFormatter.formatDouble(model.getWidth());
    root.setAttribute("width", widthText, meta);

    String heightText = ValueFormatter.formatDouble(model.getHeight());
    root.setAttribute("height", heightText, meta);

    String resolutionText = ValueFormatter.formatDouble(model.getFrameRate());
    root.setAttribute("rate", resolutionText, meta);

    String versionText = SystemInfo.getInstance().getVersion();
    root.setAttribute("version", versionText, meta);

    writeThumbnail(model, root);
  }

  private void writeThumbnail(Scene data, Element parent) {
    Element element = null;
    Namespace qnamespace = Namespace.getNamespace(decrypt(""),
        decrypt(""));
    Element image = parent.getChild("thumbnail", qnamespace);
    if (data.getThumbnail() != null) {
      if (image == null) {
        image = new Element("thumbnail", qnamespace);
        parent.addContent(image);
      }
      BufferedImage thumbnail = ImageUtils.toCompatibleImage(data.getThumbnail());
      try {
        SvgUtil.encodeImageElement(image, thumbnail);
      } catch (IOException e) {
        e.printStackTrace();
      }
    }
  }

  /**
   * Copy the metadata tree.
   * 
   * @return A detached copy of the metadata, with some children removed.
   */
  public MetadataElement copyElement() {
    Element element = null;
    Namespace qnamespace = Namespace.getNamespace(decrypt(""),
        decrypt(""));

    Element root = getSaver().getRoot();
    if (root != null) {
      root = (Element) root.clone();
    }
    MetadataElement xmlRoot = MetadataElement.fromElement(root);
    xmlRoot.getRoot().removeChildren("thumbnail", qnamespace);
    return xmlRoot;
  }

  /**
   * Returns the document data.
   */
  public Scene getProjectData() {
    if (model != null) {
      return model.getModel2();
    }
    return null;
  }

  /**
   * Getter for model.
   * 
   * @return the model field
   */
  public Object getModel() {
    return model;
  }

  /**
   * Change the project status
   * 
   * @param value
   *          the new status (for the getter method)
   */
  public void setUpToDate(boolean value) {
    upToDate = value;
  }

  /**
   * Getter for default file's short name, according to the current locale.
   * 
   * @return the default name
   */
  public String getDefaultName() {
    return Localizer.getInstance().getString("project.untitled");
  }

  /**
   * Setter for the file; resets the temporary directory and the base name.
   * 
   * @param value
   *          for the file field
   */
  public File setFile(File value) {
    this.tempDir = null;
    this.baseName = null;
    return super.setFile(value);
  }

  public File getTempDir() {
    if (tempDir == null) {
      String dirName = new StringBuffer().append(
          SystemInfo.getInstance().getProperty("viewlet.folder")).append("").toString();
      tempDir = new File(FileUtils.getCacheDirectory(), new StringBuffer().append(dirName)
          .append(File.separator).append(getName()).toString());
      if (!tempDir.exists()) {
        tempDir.mkdirs();
      }
      tempDir.deleteOnExit();
    }
    return tempDir;
  }

  public String getBaseName() {
    if (baseName == null) {
      baseName = getName();
      baseName = baseName.replace(' ', '_');
      baseName = CommonUtils.sanitizeFileName(baseName);
      if (baseName.length() == 0) {
        baseName = SystemInfo.getInstance().getProperty("viewlet.name");
        // numbered fallback name, counter kept in the preferences
        int counter = PreferenceStore.getInstance().getInt("viewlet.counter", 0);
        PreferenceStore.getInstance().setInt("viewlet.counter", counter + 1);
        baseName = new StringBuffer().append(baseName).append(counter).toString();
      }
    }
    return baseName;
  }

  /**
   * File to export, depending on whether the project has links.
   * 
   * @return the export file field
   */
  public File getExportFile() {
    if (getProjectData().hasLinks()) {
      return new File(getTempDir(), new StringBuffer().append(getBaseName())
          .append(decrypt("")).append(
              decrypt("")).toString());
    } else {
      return getFallbackFile();
    }
  }

  public File getFallbackFile() {
    return new File(getTempDir(), new StringBuffer().append(getBaseName())
        .append(SwfExportTask.osNameLower).append(".")
        .append(
            "html").toString());
  }

  /**
   * Return the name of this project.
   * 
   * @return The name of this project.
   */
  public String getName() {
    return name;
  }

  /**
   * Getter for zipped export file
   * 
   * @return the file in the temporary directory, or null if that directory does not exist
   */
  public File getExistingFile() {
    File tempDir = getTempDir();
    if (tempDir != null && tempDir.exists()) {
      return new File(tempDir, new StringBuffer().append(getName()).append(
          decrypt("")).toString());
    }
    return null;
  }

  /**
   * Zip the directory contents.
   * 
   * @return a file representing the zipped resource
   */
  public File exportZip() {
    File fileToZip = getExistingFile();
    File sourceDir = getTempDir();
    try {
      ZipOutputStream out = new ZipOutputStream(new FileOutputStream(
          fileToZip));
      CommonUtils.addToZip(out, new StringBuffer().append(
          sourceDir.getAbsolutePath()).append("").toString(), sourceDir);
      out.close();
    } catch (Exception e) {
      QExceptionManager.getInstance().handle(e);
    }
    return fileToZip;
  }

  /**
   * Accessor for internal field.
   * 
   * @return the project status
   */
  public boolean isUpToDate() {
    return upToDate;
  }

  /**
   * Wraps a save operation.
   * 
   * @param filepath
   *          the target file
   */
  public boolean save(String filepath) {
    return saveAs(filepath, null);
  }

  public boolean saveAs(String filepath, ProgressMonitor kind) {
    boolean result = false;
    try {
      result = saveTo(new File(filepath), kind);
    } catch (Exception e) {
      e.printStackTrace();
    }
    if (result) {
      setUpToDate(false);
      model.setDirty(false);
    }
    return result;
  }

  /**
   * Add a supported class
   * 
   * @param each
   *          a non null class
   */
  public void registerClass(Class each) {
    if (registeredClasses == null) {
      registeredClasses = new HashSet();
    }
    registeredClasses.add(each);
  }

  /**
   * Returns the registered classes.
   * 
   * @return contained set of used classes, or null if none was registered
   */
  public Set getRegisteredClasses() {
    return registeredClasses;
  }

  /**
   * Find whether the set of classes is filled
   */
  public boolean hasRegisteredClasses() {
    return registeredClasses != null && !registeredClasses.isEmpty();
  }

  private static String decrypt(String value) {
    char[] chars = value.toCharArray();
    int length = chars.length;
    for (int i = 0; i < length; i++) {
      int index = i;
      char c = chars[index];
      int key;
      switch (i % 5) {
      case 0:
        key = 67;
        break;
      case 1:
        key = 113;
        break;
      case 2:
        key = 115;
        break;
      case 3:
        key = 75;
        break;
      default:
        key = 65;
      }
      chars[index] = (char) (c ^ key);
    }
    return new String(chars);
  }

}
