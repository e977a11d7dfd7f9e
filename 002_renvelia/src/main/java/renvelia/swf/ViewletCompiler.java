/*
 * Compiles a viewlet file into an SWF movie and an HTML page, and can report on a viewlet's scene
 * beforehand. checkViewlet and compileViewlet both load the file through CacheRegistry with the
 * ProjectFactory reader, hand the locator back to that reader, and then read the Scene out of the
 * UndoController model. compileViewlet also sets process-wide system properties, the locale and
 * the image and SWF cache paths. It then exports the scene's XML through ExportSettings and writes
 * the page with DocumentExporter. All state is static: the logger and settings come from the
 * static initializer, and the progress listener must be set through setListener before a compile
 * for it to receive messages.
 */
package renvelia.swf;

import java.io.File;
import java.util.Hashtable;

import renvelia.app.SwfCache;
import renvelia.export2.DocumentExporter;
import renvelia.export2.PageRenderer;
import renvelia.export2.ProjectFactory;
import renvelia.export2.Scene;
import renvelia.export2.SwfExportTask;
import renvelia.export2.UndoController;
import renvelia.v.xml.XmlDocument;
import renvelia.v.xml.XmlElement;
import renvelia.ui.ImageCache;

import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;

import lorrodor.common.exception.QExceptionManager;
import lorrodor.common.i18n.LocaleManager;
import lorrodor.common.i18n.Localizer;
import lorrodor.common.app.ResourceManager;
import lorrodor.common.app.CacheRegistry;
import lorrodor.common.resource.ResourceLocator;
import lorrodor.common.system.SystemInfo;

public class ViewletCompiler {
   /**
    * Built once in the static initializer, which also loads the program's properties and adds the
    * menus bundle to the Localizer.
    */
   private static SystemInfo settings;
   private static Logger log;
   private static String basePath;
   /**
    * Optional progress sink shared by every call; while it is null, the progress messages are
    * skipped.
    */
   private static MessageCallback listener;

   public static void setListener(MessageCallback listener0) {
      listener = listener0;
   }

   /**
    * Returns the negation of "scene source is empty", so true means the source holds something. A
    * missing file throws before any loading. Any failure while loading or reading the model is
    * printed, not thrown, and the method then returns its initial true.
    */
   public static boolean checkViewlet(String viewletFilePath, String swfFolderPath) throws Exception {
      File viewletFile = new File(viewletFilePath);
      ResourceLocator resLocator = null;
      boolean bEffectiveViewlet = true;
      if(!viewletFile.exists()) {
         log.warn(decode("")+viewletFilePath);
         throw new Exception(decode("")+viewletFilePath);
      } else {
         Localizer.getInstance().setLocale(LocaleManager.parseLocale(decode("")));
         QExceptionManager exManager = QExceptionManager.getInstance();

         try {
            ResourceManager readerSelector = ProjectFactory.getInstance();
            resLocator = CacheRegistry.load(viewletFile, readerSelector, null);
            if(resLocator == null) {
               throw new Exception(decode(""));
            }

            // The reader gets the locator before the model is read, in the same order
            // compileViewlet uses.
            readerSelector.setContent(resLocator);
            UndoController scene = (UndoController)resLocator.getModel();
            scene.updateModel();
            Scene scene1 = (Scene)scene.getModel();
            bEffectiveViewlet = !scene1.getSource().isEmpty();
            readerSelector = null;
            resLocator = null;
            scene = null;
            scene1 = null;
         } catch (Exception e) {
            e.printStackTrace(System.out);
         }

         return bEffectiveViewlet;
      }
   }

   /**
    * Returns the elapsed wall-clock seconds, or 0.0 without exporting when the scene source is not
    * empty. viewletElements may be null, in which case both optional strings stay empty.
    */
   public static double compileViewlet(String viewletFilePath, String outputFolderPath, String swfFolderPath, Hashtable viewletElements) throws Exception {
      double duration = 0.0D;
      if(listener != null) {
         listener.accept(decode(""));
      }

      String reportFileName = "";
      if(viewletElements != null && viewletElements.containsKey(decode(""))) {
         reportFileName = (String)viewletElements.get(decode(""));
      }

      String trackCode = "";
      if(viewletElements != null && viewletElements.containsKey(decode(""))) {
         trackCode = (String)viewletElements.get(decode(""));
      }

      log.debug(decode(""));
      log.debug(decode("")+swfFolderPath);
      log.debug(decode("")+reportFileName);
      log.debug(decode("")+trackCode);
      // Timing starts here, so the seconds returned include loading, SWF export and the HTML page.
      long tick = System.currentTimeMillis();
      File viewletFile = new File(viewletFilePath);
      if(!viewletFile.exists()) {
         throw new Exception("Viewlet not found: "+viewletFilePath);
      } else {
         File outputFolder = new File(outputFolderPath);
         if(!outputFolder.exists()) {
            // mkdirs creates any missing parent folders as well; its boolean result is not
            // checked.
            outputFolder.mkdirs();
         }

         String viewletName = viewletFile.getName();
         // Strips the last extension, for example "intro.viewlet" gives "intro"; a name with no
         // dot makes lastIndexOf return -1 and substring throw.
         String movieName = viewletName.substring(0, viewletName.lastIndexOf("."));
         // These properties are JVM-wide, so they stay set after the call and affect anything else
         // reading them.
         System.setProperty("compiler.swfFolder", swfFolderPath);
         System.setProperty("compiler.option1", decode(""));
         System.setProperty("compiler.option2", decode(""));
         Localizer.getInstance().setLocale(LocaleManager.parseLocale(decode("")));
         ImageCache.getInstance().setCachePath(decode("")+swfFolderPath);
         SwfCache.getInstance().setDirectory(new File(swfFolderPath));
         QExceptionManager exManager = QExceptionManager.getInstance();
         ResourceManager readerSelector = null;
         ResourceLocator resLocator = null;

         // A load failure is only printed here; the null check below then turns it into the "Could
         // not load" exception.
         try {
            readerSelector = ProjectFactory.getInstance();
            resLocator = CacheRegistry.load(viewletFile, readerSelector, null);
         } catch (Exception e) {
            e.printStackTrace(System.out);
         }

         PageRenderer pageRender = null;
         Scene scene = null;
         XmlElement root = null;
         XmlDocument newDoc = null;
         ExportSettings swfMaker = null;
         UndoController docResource = null;
         if(resLocator == null) {
            throw new Exception("Could not load the viewlet");
         } else {
            if(listener != null) {
               listener.accept(decode(""));
            }

            readerSelector.setContent(resLocator);
            docResource = (UndoController)resLocator.getModel();
            docResource.updateModel();
            scene = (Scene)docResource.getModel();
            if(!scene.getSource().isEmpty()) {
               return 0.0D;
            } else {
               ResourceLocator prjInfo = docResource.getUndoManager();
               log.debug(decode("")+scene.getName());
               // root is still null here, so the scene builds a fresh XML tree that becomes the
               // new document's root.
               root = scene.toXml(root);
               newDoc = new XmlDocument(root);
               pageRender = new PageRenderer(scene);
               byte makeLOG = 0;
               if(reportFileName != null && reportFileName.length() > 0 && trackCode != null && trackCode.length() > 0) {
                  makeLOG = 1;
               }

               SkinArchive langPicker = SwfCache.getInstance().getDefaultFile();
               swfMaker = new ExportSettings(newDoc.getRootElement(), prjInfo, pageRender, langPicker, listener);
               swfMaker.setOutputMode(3);
               if(listener != null) {
                  listener.accept(decode(""));
               }

               // The movie is written into the output folder under the extension-less name, and
               // the page renderer is released right after the export.
               swfMaker.export(movieName, outputFolder.getAbsolutePath());
               pageRender.release();
               if(listener != null) {
                  listener.accept(decode(""));
               }

               DocumentExporter docExporter = new DocumentExporter(scene);
               // The page name joins the movie name, SwfExportTask.osNameLower and ".html".
               File xmlFile = new File(outputFolder, movieName + SwfExportTask.osNameLower + "." + "html");
               docExporter.export(outputFolder, xmlFile);
               long tock = System.currentTimeMillis();
               // Milliseconds converted to seconds, for example 2500 ms gives 2.5.
               duration = (tock - tick) / 1000.0D;
               return duration;
            }
         }
      }
   }

   /**
    * Expects three arguments in the order viewlet, output folder, SWF folder; with fewer it prints
    * usage. It passes no element table, so no report name or track code applies.
    */
   public static void main(String[] args) throws Exception {
      if(args.length < 3) {
         System.out.println("Usage: java renvelia.swf.ViewletCompiler VIEWLET OUTPUT_FOLDER SWF_FOLDER");
         System.out.println("Compiles the viewlet file VIEWLET into an SWF movie and its HTML page in OUTPUT_FOLDER, with the player clips of SWF_FOLDER.");
      } else {
         String viewletFilePath = args[0];
         String outputFolderPath = args[1];
         String swfFolderPath = args[2];

         try {
            double ex = compileViewlet(viewletFilePath, outputFolderPath, swfFolderPath, (Hashtable)null);
            System.out.println("Compiled in "+ex+"");
         } catch (Exception e) {
            e.printStackTrace();
         }

      }
   }

   // Restores an obfuscated string literal by XOR with a repeating five-value key.
   private static String decode(String s) {
      // Each char is XORed with a key picked by its index mod 5, from 62, 74, 80, 15, 31. For
      // example, index 6 uses 74. XOR with the same key undoes itself, so applying this twice
      // returns the input.
      char[] chars = s.toCharArray();
      int length = chars.length;
      for(int i = 0; i < length; i++) {
         int index = i;
         char ch = chars[index];
         int key;
         switch(i % 5) {
            case 0:
               key = 62;
               break;
            case 1:
               key = 74;
               break;
            case 2:
               key = 80;
               break;
            case 3:
               key = 15;
               break;
            default:
               key = 31;
               break;
         }
         chars[index] = (char)(ch ^ key);
      }
      return new String(chars);
   }

   static {
      // The anonymous subclass's instance block runs during construction, so the properties and
      // bundle are loaded before settings is assigned.
      settings = new SystemInfo(decode(""), decode(""), decode(""), decode(""), 1, false, "renvelia/resources/app") {
         {
            // the program's properties and strings, without the windows that start() sets up
            loadProperties();
            Localizer.getInstance().addBundle("renvelia/resources/menus", loadBundle("renvelia/resources/menus"));
         }
      };
      log = LogManager.getLogger(decode(""));
      basePath = "";
   }
}
