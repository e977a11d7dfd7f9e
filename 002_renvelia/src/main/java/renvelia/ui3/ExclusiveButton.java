package renvelia.ui3;

import javax.swing.ImageIcon;

import renvelia.audio2.DocumentEvent2;
import renvelia.audio2.DocumentListener;

public class ExclusiveButton extends PaintedButton implements DocumentListener {

   private PaintedButton partner = null;

   public ExclusiveButton() {
      super();
   }

   /**
    * Common constructor using image icon.
    *
    * @param image the icon image
    */
   public ExclusiveButton(final ImageIcon image) {
      super(image);
   }

   /**
    * Common constructor also using a exclusive partner button.
    *
    * @param image the icon image
    * @param partner the counter part button
    */
   public ExclusiveButton(final ImageIcon image, PaintedButton partner) {
      this(image);
      this.partner = partner;
   }

   /**
    * Implementation for <i>DocumentListener</i> interface.
    * <p>
    * Does nothing.
    */
   public void onDocumentClosed(DocumentEvent2 event) {
   }

   /**
    * Implementation for <i>DocumentListener</i> interface.
    * <p>
    * Registers this button with the document, enables it and disables the exclusive partner.
    */
   public void onDocumentOpened(DocumentEvent2 event) {
      event.getDocument().addListener(this);
      setEnabled(true);
      if (partner != null) {
         partner.setEnabled(false);
      }
   }

}
