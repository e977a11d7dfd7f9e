/*
 * Transferable that puts a Vector of items on a clipboard and hands that same Vector back when
 * data is requested. The flavor it advertises is held in a static field set once at class load.
 * Any failure while creating that flavor is passed to the application's exception manager. Loss of
 * clipboard ownership is ignored.
 */
package renvelia.component;

import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.ClipboardOwner;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.IOException;
import java.util.Vector;

import lorrodor.common.exception.QExceptionManager;

public class QClipboardSelection implements Transferable, ClipboardOwner {
   private static final int[] KEY = {47, 102, 109, 21, 28};

   /**
    * Shared by all instances; stays null if the static initializer fails.
    */
   public static DataFlavor textFlavor = null;

   Vector items;

   static {
      try {
         textFlavor = new DataFlavor("application/x-java-jvm-local-objectref; class=java.util.Vector", "items");
         textFlavor = DataFlavor.stringFlavor;
      } catch (final Exception e) {
         QExceptionManager.getInstance().handle(e);
      }
   }

   /**
    * The given Vector is stored by reference, not copied, so later changes to it are seen by
    * clipboard readers.
    */
   public QClipboardSelection(final Vector set) {
      items = set;
   }

   @Override
   public Object getTransferData(final DataFlavor flavor)
      throws UnsupportedFlavorException, IOException {
      return items;
   }

   @Override
   public DataFlavor[] getTransferDataFlavors() {
      // Advertises a single flavor, the static textFlavor.
      return new DataFlavor[]{textFlavor};
   }

   @Override
   public boolean isDataFlavorSupported(final DataFlavor flavor) {
      if (textFlavor.equals(flavor)) {
         return true;
      }
      return true;
   }

   /**
    * Nothing is released when another owner takes the clipboard.
    */
   @Override
   public void lostOwnership(final Clipboard clipboard,
         final Transferable contents) {
   }

   /**
    * XORs each character with the cycling KEY.
    */
   private static String decode(final String s) {
      final char[] b = s.toCharArray();
      for (int i = 0, l = b.length; i < l; i++) {
         b[i] ^= (KEY[i % KEY.length]);
      }
      return new String(b);
   }
}
