/*
 * Loads a project stored as a zip archive, following the same order of steps as the folder loader
 * but reading each part from archive entries. canLoad accepts an archive only when a named entry
 * starts with the format byte 3. load parses the inflated state entry into a table, registers the
 * archive's other entries with the ImageStore, and reads page images from a second compressed
 * entry. It then installs the resulting model on the project. The ZipFile that load opens is
 * closed on each return that follows its opening, including the cancellation returns.
 */
package renvelia.imaging;

import java.io.DataInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import renvelia.codec.DefaultCodec;
import renvelia.export2.Page;
import renvelia.export2.Scene;
import renvelia.export2.ScreenshotProject;
import renvelia.export2.UndoController;
import renvelia.ui.CommonUtils;

import lorrodor.common.app.ResourceManager;
import lorrodor.common.util.ProgressMonitor;
import lorrodor.common.resource.ResourceLocator;

public class ZipProjectLoader extends ProjectLoader {
   private static final String EMPTY_TEXT_E = "";
   /**
    * Format byte that canLoad expects at the start of the state entry; canLoad compares against
    * the literal 3 rather than this field.
    */
   public static final int ZIP_FORMAT_ID = 3;

   public String getExtension() {
      return decodeText7("");
   }

   public String getName() {
      return "zip project";
   }

   public boolean canLoad(File file) {
      boolean result = false;

      // Any failure, such as a non-zip file or a missing entry, is swallowed and reported as
      // false.
      try {
         ZipFile zf = new ZipFile(file);
         ZipEntry zent = CommonUtils.findEntry(zf, decodeText7(""));
         DataInputStream dis = new DataInputStream(zf.getInputStream(zent));
         byte formatID = dis.readByte();
         dis.close();
         result = formatID == 3;
      } catch (Exception e) {
      }

      return result;
   }

   public ResourceLocator load(File file, ResourceManager reader, ProgressMonitor ctx) throws IOException {
      // This archive is separate from the cached openZip field; load opens it here and closes it
      // itself.
      ZipFile zf = new ZipFile(file);
      ImageStore imageStore = new ImageStore(this);
      DefaultCodec codec = imageStore.getBuffer();
      Page.setSharedContext(ctx);
      ScreenshotProject mdl = (ScreenshotProject)reader.loadContent(file, imageStore);
      if (this.isCancelled()) {
         this.closeStreams((InputStream)null, (InputStream)null, zf);
         return null;
      } else {
         ZipEntry zent = CommonUtils.findEntry(zf, decodeText7(""));
         DataInputStream stateIn = new DataInputStream(zf.getInputStream(zent));
         // inflateStream leaves stateIn just past the compressed block, where readEntries
         // continues reading.
         InputStream in = this.inflateStream(stateIn);
         if (this.isCancelled()) {
            this.closeStreams(in, stateIn, zf);
            return null;
         } else {
            Hashtable table = this.parseProperties(in, mdl, codec);
            if (this.isCancelled()) {
               this.closeStreams(in, stateIn, zf);
               return null;
            } else {
               // Reads the image list left on the state stream, then offers archive entry names to
               // findImage.
               this.readEntries(imageStore, zf, stateIn);
               in.close();
               stateIn.close();
               if (this.isCancelled()) {
                  this.closeStreams((InputStream)null, (InputStream)null, zf);
                  return null;
               } else {
                  // openDefaultEntry returns null when its entry is absent or unreadable, and the
                  // close below is then skipped.
                  InputStream vin = this.openDefaultEntry(zf);
                  UndoController mdl2 = this.loadDocument(table, mdl, vin);
                  if (vin != null) {
                     vin.close();
                  }

                  if (this.isCancelled()) {
                     this.closeStreams((InputStream)null, (InputStream)null, zf);
                     return null;
                  } else {
                     if (mdl2 != null) {
                        mdl.setModel(mdl2);
                        Scene root = mdl2.getModel2();
                        // The codec is resized to the restored scene's dimensions before
                        // updateModel runs.
                        codec.reset(root.getWidth(), root.getHeight());
                        mdl2.updateModel();
                        if (this.isCancelled()) {
                           this.closeStreams((InputStream)null, (InputStream)null, zf);
                           return null;
                        }
                     }

                     zf.close();
                     Page.setSharedContext((ProgressMonitor)null);
                     return mdl;
                  }
               }
            }
         }
      }
   }

   /**
    * Closes whichever of the two streams and the archive are non-null, in that order.
    */
   private void closeStreams(InputStream in, InputStream stateIn, ZipFile zf) throws IOException {
      if (in != null) {
         in.close();
      }

      if (stateIn != null) {
         stateIn.close();
      }

      if (zf != null) {
         zf.close();
      }

   }

   /**
    * Every entry except two fixed names is offered to findImage under its own entry name.
    */
   protected void readEntries(ImageStore imageStore, ZipFile zin, InputStream stateIn) throws IOException {
      imageStore.load(stateIn);

      for(Enumeration iter = zin.entries(); iter.hasMoreElements(); ) {
         ZipEntry ze = (ZipEntry)iter.nextElement();
         if (!ze.getName().equals(decodeText7("")) && !ze.getName().equals(decodeText7(""))) {
            imageStore.findImage(ze.getName());
         }

         if (abortFlag != 0) {
            break;
         }
      }

   }

   // XOR-decodes an obfuscated string literal
   private static String decodeText7(String s) {
      char[] chars = s.toCharArray();
      int i = 0;

      for(int length = chars.length; i < length; ++i) {
         // Each character is combined with one of five fixed keys chosen by its index modulo 5, so
         // the character at index 9 uses the default key.
         switch(i % 5) {
         case 0:
            chars[i] = (char)(chars[i] ^ 41);
            break;
         case 1:
            chars[i] = (char)(chars[i] ^ 12);
            break;
         case 2:
            chars[i] = (char)(chars[i] ^ 47);
            break;
         case 3:
            chars[i] = (char)(chars[i] ^ 106);
            break;
         default:
            chars[i] = (char)(chars[i] ^ 127);
         }
      }

      return new String(chars);
   }
}
