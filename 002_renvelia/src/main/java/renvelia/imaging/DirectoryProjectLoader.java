/*
 * Loads a project stored as a folder, reusing the shared steps of ProjectLoader. canLoad accepts a
 * folder only when a file inside it starts with the format byte 2. load works in a fixed order:
 * the resource manager builds the project, the state file is inflated and parsed into a property
 * table, and images are registered from the rest of the state stream and from two subfolders. An
 * optional second file then feeds loadDocument. After each step, a cancelled monitor makes load
 * return null, closing any streams it still holds. openStream serves resource paths straight from
 * the folder and opens some of them as audio.
 */
package renvelia.imaging;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;

import javax.sound.sampled.AudioSystem;

import renvelia.codec.DefaultCodec;
import renvelia.command.UndoableAction;
import renvelia.export2.Page;
import renvelia.export2.Scene;
import renvelia.export2.ScreenshotProject;
import renvelia.export2.UndoController;

import lorrodor.common.app.ResourceManager;
import lorrodor.common.util.ProgressMonitor;
import lorrodor.common.resource.ResourceLocator;

public class DirectoryProjectLoader extends ProjectLoader {
   /**
    * Format byte that canLoad expects as the first byte of the folder's state file; canLoad
    * compares against the literal 2 rather than this field.
    */
   public static final int BINARY_FORMAT_ID = 2;
   private static final String EMPTY_TEXT_D = "";

   public String getExtension() {
      return decodeText6("");
   }

   public String getName() {
      return "folder project";
   }

   public boolean canLoad(File file) {
      boolean result = false;

      // Any failure, such as a missing or empty file, is swallowed and reported as false, so
      // probing an unrelated folder does not throw.
      try {
         File dir = new File(file.getPath() + File.separator + decodeText6("") + File.separator + decodeText6(""));
         DataInputStream dis = new DataInputStream(new BufferedInputStream(new FileInputStream(dir)));
         byte formatID = dis.readByte();
         dis.close();
         // Only the first byte is checked here; load later reads the same file again through
         // inflateStream.
         result = formatID == 2;
      } catch (Exception e) {
      }

      return result;
   }

   /**
    * Returns the populated project, or null as soon as the monitor reports cancellation between
    * steps.
    */
   public ResourceLocator load(File file, ResourceManager reader, ProgressMonitor ctx) throws IOException {
      // Stored so that isCancelled can poll this monitor between the steps below.
      this.monitor = ctx;
      ImageStore imageStore = new ImageStore(this);
      DefaultCodec codec = imageStore.getBuffer();
      // Published statically so that Page and restoreProject can reach the same monitor; it is
      // cleared again at the end of a successful load.
      Page.setSharedContext(ctx);
      ScreenshotProject mdl = (ScreenshotProject)reader.loadContent(file, imageStore);
      if (this.isCancelled()) {
         return null;
      } else {
         File stateFile = new File(file.getPath() + File.separator + decodeText6("") + File.separator + decodeText6(""));
         DataInputStream stateIn = new DataInputStream(new BufferedInputStream(new FileInputStream(stateFile)));
         // inflateStream consumes the format byte, the length and the compressed block, leaving
         // stateIn positioned just after the block for readEntries.
         InputStream in = this.inflateStream(stateIn);
         if (this.isCancelled()) {
            this.closeStreams(in, stateIn);
            return null;
         } else {
            // The property table has to exist before loadDocument, which rebuilds the scene from
            // it.
            Hashtable table = this.parseProperties(in, mdl, codec);
            if (this.isCancelled()) {
               this.closeStreams(in, stateIn);
               return null;
            } else {
               // Reads the image list that follows the compressed block on the same stream, then
               // registers the files found in the folder.
               this.readEntries(imageStore, file, stateIn);
               in.close();
               stateIn.close();
               if (this.isCancelled()) {
                  return null;
               } else {
                  // openStateStream returns null when its file does not exist, and the close below
                  // is skipped in that case.
                  InputStream vin = this.openStateStream(file);
                  Page.setEditing(true);
                  UndoController mdl2 = this.loadDocument(table, mdl, vin);
                  Page.setEditing(false);
                  if (vin != null) {
                     vin.close();
                  }

                  if (this.isCancelled()) {
                     return null;
                  } else {
                     if (mdl2 != null) {
                        mdl.setModel(mdl2);
                        // Cleared after setModel, so the freshly loaded project is reported as
                        // unchanged.
                        mdl.clearDirty();
                        Scene root = mdl2.getModel2();
                        // The codec is resized to the scene's width and height before updateModel
                        // runs.
                        codec.reset(root.getWidth(), root.getHeight());
                        mdl2.updateModel();
                        if (this.isCancelled()) {
                           return null;
                        }
                     }

                     Page.setSharedContext((ProgressMonitor)null);
                     return mdl;
                  }
               }
            }
         }
      }
   }

   /**
    * Closes whichever of the two streams is non-null, in before stateIn; used on the cancellation
    * paths.
    */
   private void closeStreams(InputStream in, InputStream stateIn) throws IOException {
      if (in != null) {
         in.close();
      }

      if (stateIn != null) {
         stateIn.close();
      }

   }

   /**
    * Hands the remainder of the state stream to the ImageStore first. It then offers every file
    * name in two subfolders to findImage, as a relative path built from two fixed segments plus
    * the file name. A folder that does not exist is skipped.
    */
   protected void readEntries(ImageStore imageStore, File file, InputStream stateIn) throws IOException {
      int retries = abortFlag;
      imageStore.load(stateIn);
      File dir = new File(file.getPath() + File.separator + decodeText6("") + File.separator + decodeText6(""));
      scan: {
         if (dir.exists()) {
            String[] files = dir.list();

            for(int i = 0; i < files.length; ++i) {
               imageStore.findImage(decodeText6("") + File.separator + decodeText6("") + File.separator + files[i]);
               if (retries != 0) {
                  break scan;
               }
            }
         }

         dir = new File(file.getPath() + File.separator + decodeText6("") + File.separator + decodeText6(""));
      }

      if (dir.exists()) {
         String[] files = dir.list();

         for(int i = 0; i < files.length; ++i) {
            imageStore.findImage(decodeText6("") + File.separator + decodeText6("") + File.separator + files[i]);
            if (retries != 0) {
               break;
            }
         }
      }

      if (UndoableAction.buttonCount != 0) {
         ++retries;
         abortFlag = retries;
      }

   }

   /**
    * Returns a buffered stream over an optional file in the project folder, or null when that file
    * is absent; the caller owns the stream and closes it.
    */
   protected InputStream openStateStream(File file) throws IOException {
      BufferedInputStream bis = null;
      File stateFile = new File(file.getPath() + File.separator + decodeText6("") + File.separator + decodeText6(""));
      if (stateFile.exists()) {
         bis = new BufferedInputStream(new FileInputStream(stateFile));
      }

      return bis;
   }

   /**
    * Resolves path against the project folder and returns null when nothing exists there.
    */
   public InputStream openStream(ResourceLocator resource, String path) throws IOException {
      InputStream input = null;
      File src = new File(resource.getTargetFile().getPath() + File.separator + path);
      if (src.exists()) {
         // Paths under a fixed prefix are opened as audio, and fall back to a plain buffered
         // stream when AudioSystem cannot read the file.
         if (path.startsWith(decodeText6("") + File.separator + decodeText6(""))) {
            try {
               input = AudioSystem.getAudioInputStream(src);
            } catch (Exception e) {
               input = new BufferedInputStream(new FileInputStream(src));
            }
         } else {
            input = new BufferedInputStream(new FileInputStream(src));
         }
      }

      return input;
   }

   // XOR-decodes an obfuscated string literal
   private static String decodeText6(String s) {
      char[] chars = s.toCharArray();
      int i = 0;

      for(int length = chars.length; i < length; ++i) {
         // Each character is combined with one of five fixed keys chosen by its index modulo 5, so
         // the character at index 7 uses the key in case 2.
         switch(i % 5) {
         case 0:
            chars[i] = (char)(chars[i] ^ 16);
            break;
         case 1:
            chars[i] = (char)(chars[i] ^ 9);
            break;
         case 2:
            chars[i] = (char)(chars[i] ^ 60);
            break;
         case 3:
            chars[i] = (char)(chars[i] ^ 3);
            break;
         default:
            chars[i] = (char)(chars[i] ^ 21);
         }
      }

      return new String(chars);
   }
}
