package renvelia.component;

import java.awt.image.BufferedImage;

import javax.swing.ImageIcon;

class ImageEntry {
   public ImageEntry(final BufferedImage image, final String label,
         final boolean decorate) {
      this.image = image;
      icon = new ImageIcon(image);
      this.label = label;
      flag = decorate;
   }

   /**
    * @return Returns the image.
    */
   public BufferedImage getImage() {
      return image;
   }

   /**
    * @return Returns the icon.
    */
   public ImageIcon getIcon() {
      return icon;
   }

   /**
    * @return Returns the label.
    */
   public String getLabel() {
      return label;
   }

   /**
    * @param label
    *           The label to set.
    */
   public void setLabel(final String label) {
      this.label = label;
   }

   /**
    * @return Returns the flag.
    */
   public boolean isFlag() {
      return flag;
   }

   /**
    * @param flag
    *           The flag to set.
    */
   public void setFlag(final boolean flag) {
      this.flag = flag;
   }

   private BufferedImage image;

   private ImageIcon icon;

   private String label;

   private boolean flag;
}
