/*
 * Holds a loaded image, the file it came from and an enabled flag. The two-argument constructor
 * starts disabled, and the three-argument one takes the flag from isSelected. Only the image and
 * the flag can be replaced.
 */
package renvelia.ui;

import java.awt.image.BufferedImage;
import java.io.File;

public class ImageItem
{
  private BufferedImage image;
  private File file;
  private boolean enabled;

  public ImageItem(BufferedImage image,File file)
  {
    super();
    this.image=image;
    this.file=file;
    this.enabled=false;
  }
  public ImageItem(BufferedImage image,File file,boolean isSelected)
  {
    super();
    this.image=image;
    this.file=file;
    this.enabled=isSelected;
  }
  public BufferedImage getImage()
  {
    return image;
  }
  public void setImage(BufferedImage image)
  {
    this.image=image;
  }
  public File getFile() { return file; }
  public boolean isEnabled() { return enabled; }
  public void setEnabled(boolean enabled) { this.enabled = enabled; }
}
