package renvelia.export2;

import java.io.File;

import renvelia.QMainApp;
import renvelia.imaging.DirectoryProjectLoader;
import renvelia.imaging.DocumentReader;
import renvelia.imaging.DocumentWriter;
import renvelia.imaging.ZipProjectLoader;
import renvelia.screenshot.QScreenshotProjectDecoder;
import lorrodor.common.i18n.Localizer;
import lorrodor.common.app.CacheRegistry;
import lorrodor.common.app.ItemStore;
import lorrodor.common.app.ResourceExporter;
import lorrodor.common.app.ResourceLoader;
import lorrodor.common.app.ResourceManager;
import lorrodor.common.resource.ResourceLocator;
import lorrodor.common.util.CipherFactory;
import lorrodor.common.util.ProgressMonitor;

/**
 * Factory about how to read and write projects.
 * 
 */
public class ProjectFactory extends ResourceManager {
  private static final boolean enabled = true;

  /**
   * Writer instance, created lazily.
   */
  protected DocumentWriter factory;

  /**
   * Key material shared by the reader and the writer.
   */
  private static CipherFactory secretKey;

  /**
   * Static initializer for the resource factory.
   */
  public static void registerHandlers() {
    secretKey = new CipherFactory(decrypt("").getBytes());
    DocumentReader readerFactory = new DocumentReader(secretKey);
    ZipProjectLoader zipFactory = new ZipProjectLoader();
    DirectoryProjectLoader dirFactory = new DirectoryProjectLoader();
    if (current == null) {
      current = new ProjectFactory();
    }
    CacheRegistry.register(readerFactory);
    CacheRegistry.register(zipFactory);
    CacheRegistry.register(dirFactory);
  }

  /**
   * Accessor for singleton.
   * 
   * @return the singleton
   */
  public static ProjectFactory getInstance() {
    if (current == null) {
      registerHandlers();
    }
    return (ProjectFactory) current;
  }

  /**
   * Create an undoable model from a document model.
   * 
   * @param pattern
   *          a document model
   * @return our wrapper model
   */
  public static UndoController wrapModel(Scene pattern) {
    return new UndoController(pattern);
  }

  /**
   * Create a new resource of the given type and open it.
   * 
   * @param file
   *          a resource file
   * @param settings
   *          a suggested settings kind
   * @return an open resource instance
   */
  public ResourceLocator loadContent(File file, ItemStore settings) {
    return new ScreenshotProject(this, file, settings);
  }

  /**
   * Creates a default project.
   * 
   */
  public static ScreenshotProject createDefaultProject() {
    ScreenshotProject result = (ScreenshotProject) getInstance().loadContent(null,
        null);
    result.setUpToDate(true);
    return result;
  }

  /**
   * Return extension parser.
   * 
   * @return current reader/writer
   */
  public ResourceExporter createExporter() {
    if (factory == null) {
      factory = new DocumentWriter(secretKey);
    }
    return factory;
  }

  /**
   * Create a empty open resource instance without any file reference.
   * 
   * @return an empty resource
   */
  public ResourceLocator newContent() {
    return createProject((ItemStore) null);
  }

  /**
   * Create a empty and open resource instance without file reference.
   * 
   * @param settings
   *          a suggested settings kind
   * @return an empty resource
   */
  public ResourceLocator createProject(ItemStore settings) {
    if (settings == null) {
      settings = new ItemStore(null);
    }
    ScreenshotProject project = new ScreenshotProject(this, null,
        settings);
    UndoController model = new UndoController();
    model.attachDocument(project, new Scene());
    project.setModel(model);
    return project;
  }

  /**
   * Settings for a file read by another decoder than ours, or null.
   */
  public ProgressMonitor getDecoderFor(ResourceLocator file) {
    ResourceLoader factory = file.getRepository();
    ProgressMonitor result = null;
    if (factory != null
        && !createExporter().getName().equalsIgnoreCase(factory.getName())
        && !(factory instanceof QScreenshotProjectDecoder)) {
      result = QMainApp.createSettings(Localizer.getInstance().getString(
          decrypt("")));
    }
    return result;
  }

  public ProgressMonitor createProgressListener() {
    return QMainApp.createSettings(Localizer.getInstance().getString(
        "open.progress"));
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
        key = 75;
        break;
      case 1:
        key = 121;
        break;
      case 2:
        key = 107;
        break;
      case 3:
        key = 77;
        break;
      default:
        key = 113;
      }
      chars[index] = (char) (c ^ key);
    }
    return new String(chars);
  }

}
