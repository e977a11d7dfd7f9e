/*
 * Provides the loading steps shared by the folder and zip loaders in this package, which call them
 * in order from their own load methods. inflateStream reads a state block, and parseProperties
 * turns its text into a table keyed by class name. restoreProject builds the scene from that
 * table, and loadDocument wraps the scene in an UndoController before loadViewlets reads one image
 * per page. Zip access through openStream goes via a single cached ZipFile in openZip, which is
 * reused while the same path is requested and released by close.
 */
package renvelia.imaging;

import java.awt.Image;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.zip.InflaterInputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;

import javax.sound.sampled.AudioSystem;

import renvelia.activation.Config;
import renvelia.app.ImageSerializer;
import renvelia.border.StyledTextBlock;
import renvelia.codec.DefaultCodec;
import renvelia.export2.Page;
import renvelia.export2.Scene;
import renvelia.export2.ScreenshotProject;
import renvelia.export2.TagParser;
import renvelia.export2.TreeNode;
import renvelia.export2.UndoController;
import renvelia.export2.ValueCodec;
import renvelia.v.xml.XmlDocument;
import renvelia.v.xml.XmlElement;

import lorrodor.common.util.StreamUtils;
import lorrodor.common.app.ResourceLoader;
import lorrodor.common.util.ProgressMonitor;
import lorrodor.common.resource.ResourceLocator;
import lorrodor.common.prefs.PreferenceStore;
import lorrodor.common.xml.AttributeReader;

public abstract class ProjectLoader implements ResourceLoader {
   public static final String EMPTY_TEXT_A = "";
   public static final String EMPTY_TEXT_B = "";
   /**
    * Cached archive: openZipFile replaces it when a different path is requested, and close
    * releases it.
    */
   protected ZipFile openZip;
   /**
    * Set by the subclasses' load methods; while it is null, isCancelled reports false.
    */
   protected ProgressMonitor monitor;
   /**
    * Filled lazily by restoreProject with the TreeNode class, which restored types are tested
    * against.
    */
   static Class stateClass;
   /**
    * Static, so it is shared by every loader instance; several loops in this hierarchy read it
    * after each item.
    */
   public static int abortFlag;

   public void close() throws IOException {
      if (this.openZip != null) {
         this.openZip.close();
      }

      this.openZip = null;
   }

   protected boolean isCancelled() {
      return this.monitor != null && this.monitor.isCancelled();
   }

   // skips the format byte and reads the deflated block; the stored length counts the 5 header bytes
   protected InputStream inflateStream(DataInputStream dis) throws IOException {
      dis.readByte();
      int length = dis.readInt();
      if (length < 5) {
         throw new IOException("Invalid block length: " + length);
      }

      // For a stored length of 105, 100 compressed bytes follow; lengths below 5 are rejected
      // because the header alone takes 5 bytes.
      int remaining = length - 5;
      // Initial capacity is capped at 8192, so a large declared length does not preallocate that
      // much memory.
      ByteArrayOutputStream buffer = new ByteArrayOutputStream(Math.min(remaining, 8192));
      int i = 0;

      while(true) {
         if (i < remaining) {
            int b = dis.read();
            // A stream that ends before the declared length raises EOFException instead of
            // yielding a short block.
            if (b < 0) {
               throw new EOFException();
            }

            buffer.write(b);
            ++i;
            if (abortFlag == 0) {
               continue;
            }
         }

         // The block is copied into memory, so the caller's stream is left just past it and
         // inflation reads only from the copy.
         return new InflaterInputStream(new ByteArrayInputStream(buffer.toByteArray()));
      }
   }

   /**
    * The base version always returns null.
    */
   public InputStream openFileStream(File f) {
      return null;
   }

   /**
    * Returns an inflating stream over a fixed entry of the archive, or null when the entry is
    * missing or cannot be opened, because every exception is swallowed.
    */
   protected InputStream openDefaultEntry(ZipFile zip) {
      InflaterInputStream is = null;

      try {
         InputStream iis = zip.getInputStream(zip.getEntry(decodeText("")));
         is = new InflaterInputStream(iis);
      } catch (Exception e) {
      }

      return is;
   }

   /**
    * Serialises the scene to XML with no parent element and passes the resulting document to
    * AttributeReader.writeDocument.
    */
   protected void registerSettings(Scene app) {
      XmlElement root = app.toXml((XmlElement)null);
      AttributeReader.writeDocument(new XmlDocument(root));
   }

   /**
    * Opens an entry of the cached archive by name.
    */
   public InputStream openStream(ResourceLocator resource, String path) throws IOException {
      InputStream input = null;
      ZipFile file = this.openZipFile(resource.getTargetFile());
      ZipEntry entry = new ZipEntry(path);
      input = file.getInputStream(entry);

      try {
         // When the path contains two fixed substrings and ends with either of two fixed suffixes,
         // the entry is copied to a fixed local file and reopened from there as an audio stream.
         // Any failure in this branch is printed, and the entry stream is returned instead.
         if (path.indexOf(decodeText("")) >= 0 && path.indexOf(decodeText("")) >= 0 && (path.endsWith(decodeText("")) || path.endsWith(decodeText("")))) {
            OutputStream fos = new FileOutputStream(new File(decodeText("")));
            StreamUtils.copy(input, fos);
            input = AudioSystem.getAudioInputStream(new File(decodeText("")));
         }
      } catch (Exception e) {
         e.printStackTrace(System.out);
      }

      return input;
   }

   /**
    * Advances the zip stream to the first entry with the given name and returns that same stream
    * positioned at the entry's data, or null if no entry matches.
    */
   protected InputStream seekEntry(ZipInputStream in, String entryName) throws IOException {
      ZipEntry entry = in.getNextEntry();
      while(entry != null) {
         if (entry.getName().equals(entryName)) {
            return in;
         }

         entry = in.getNextEntry();
         if (abortFlag != 0) {
            break;
         }
      }

      return null;
   }

   /**
    * Reuses the open archive when its name equals the requested path; otherwise it closes the old
    * archive and opens the new one. Open failures are printed, not thrown.
    */
   protected ZipFile openZipFile(File file) {
      if (this.openZip == null || !file.getPath().equals(this.openZip.getName())) {
         try {
            if (this.openZip != null) {
               this.openZip.close();
            }

            this.openZip = new ZipFile(file);
         } catch (Exception e) {
            e.printStackTrace();
         }
      }

      return this.openZip;
   }

   /**
    * Returns null when restoreProject yields no scene, for example after cancellation. Otherwise
    * the new controller is attached to the document before page images are read from vin.
    */
   public UndoController loadDocument(Hashtable table, ScreenshotProject doc, InputStream vin) throws IOException {
      UndoController mdl = null;
      Scene root = this.restoreProject(table, doc);
      if (root != null) {
         mdl = new UndoController();
         mdl.attachDocument(doc, root);
         this.loadViewlets(root, vin);
      }

      return mdl;
   }

   protected void loadViewlets(Scene root, InputStream vin) {
      int retries = abortFlag;
      // Images are read only for binary sources and never when the configuration is limited. A
      // restricted configuration also blocks them unless the source is read-only.
      if ((!Config.isRestricted() || root.getSource().isReadOnly()) && !Config.isLimited() && root.getSource().isBinary()) {
         try {
            for(Iterator e = root.childIterator(); e.hasNext(); ) {
               Page viewlet = (Page)e.next();
               // Pages consume vin in child order, so the stream must hold one serialised image
               // per page in that same order.
               viewlet.setImage(ImageSerializer.readImage(vin));
               if (retries != 0) {
                  if (retries != 0) {
                     break;
                  }
                  break;
               }
            }
         } catch (Exception ex) {
            System.out.println(decodeText(""));
            // After a read failure, each page's image is set to null, including images already
            // read before the failure.
            Iterator e = root.childIterator();

            do {
               if (!e.hasNext()) {
                  return;
               }

               Page viewlet = (Page)e.next();
               viewlet.setImage((Image)null);
            } while(retries == 0);
         }

      }
   }

   public Hashtable parseProperties(InputStream pin, ResourceLocator resource, DefaultCodec imageHint) throws IOException {
      Reader isr = null;
      // InputStreamReader without a charset argument decodes with the platform default charset.
      isr = new InputStreamReader(pin);
      TagParser parser = new TagParser((Reader)isr, imageHint, resource);
      // When this boolean preference is set, the parser also copies its input to a fixed file.
      if (PreferenceStore.getInstance().getBoolean(decodeText(""), false)) {
         parser.copyToFile(decodeText(""));
      }

      return parser.parse();
   }

   /**
    * Only the first key of the table is used. It names a class that must be a TreeNode; the class
    * is instantiated with its no-argument constructor and restores its state from that key's
    * nested table.
    */
   public Scene restoreProject(Hashtable table, ResourceLocator resource) throws IOException {
      int retries = abortFlag;
      long t = System.currentTimeMillis();
      Scene root = null;
      TreeNode frame = null;
      ProgressMonitor monitor = Page.getSharedContext();
      // Tells StyledTextBlock whether the project's repository is a folder loader.
      StyledTextBlock.setFallbackFlag(resource.getRepository() instanceof DirectoryProjectLoader);
      Enumeration e = table.keys();
      if (e.hasMoreElements()) {
         Object type = e.nextElement();
         Hashtable settings = (Hashtable)table.get(type);
         Class clazz = ValueCodec.classByName(type.toString());
         // stateClass is loaded once and then reused; a type that is unknown or not a TreeNode
         // leaves frame null.
         if (clazz != null && (stateClass == null ? (stateClass = loadClass("renvelia.export2.TreeNode")) : stateClass).isAssignableFrom(clazz)) {
            try {
               frame = (TreeNode)clazz.newInstance();
            } catch (Exception ex) {
               ex.printStackTrace();
               // Instantiation failures are rethrown as IOException carrying the cause's text.
               throw new IOException(ex.toString());
            }

            frame.restoreState(settings);
         }
      }

      // A cancelled shared monitor makes this return null, which loadDocument treats as having no
      // scene.
      if (monitor == null || !monitor.isCancelled()) {
         root = (Scene)frame;
         Iterator it = root.childIterator();

         while(it.hasNext()) {
            Page viewlet = (Page)it.next();
            // Each restored page has its name reset before the scene is returned.
            viewlet.resetName();
            if (retries != 0) {
               return root;
            }
            if (retries != 0) {
               break;
            }
         }

         // Logs the milliseconds elapsed since t was taken at entry.
         System.out.println(decodeText("") + (System.currentTimeMillis() - t) + decodeText(""));
         return root;
      } else {
         return null;
      }
   }

   /**
    * Turns a missing class into NoClassDefFoundError, keeping the original exception as its cause.
    */
   static Class loadClass(String className) {
      try {
         return Class.forName(className);
      } catch (ClassNotFoundException ex) {
         throw (NoClassDefFoundError)(new NoClassDefFoundError()).initCause(ex);
      }
   }

   // XOR-decodes an obfuscated string literal
   private static String decodeText(String s) {
      char[] chars = s.toCharArray();
      int i = 0;

      for(int length = chars.length; i < length; ++i) {
         // Uses the same five-key scheme as the subclasses' helpers, but with its own keys; index
         // 5 wraps back to case 0.
         switch(i % 5) {
         case 0:
            chars[i] = (char)(chars[i] ^ 65);
            break;
         case 1:
            chars[i] = (char)(chars[i] ^ 74);
            break;
         case 2:
            chars[i] = (char)(chars[i] ^ 83);
            break;
         case 3:
            chars[i] = (char)(chars[i] ^ 43);
            break;
         default:
            chars[i] = (char)(chars[i] ^ 34);
         }
      }

      return new String(chars);
   }
}
