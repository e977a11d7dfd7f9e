/*
 * Ties an image resource to one page of a shared codec, so the picture is produced on demand by
 * rendering the page index fixed at construction.
 */
package renvelia.imaging;

import java.awt.image.BufferedImage;

import renvelia.codec.DefaultCodec;
import lorrodor.common.resource.ImageResource;
import lorrodor.common.resource.ResourceLocator;
import lorrodor.common.app.ItemStore;

public class CachedImage extends ImageResource
{
  /**
   * The codec and page index are set once in the constructor and read on every buildImage call.
   */
  protected DefaultCodec store;
  protected int index;
  
  public CachedImage(ResourceLocator document, ItemStore manager, String name, DefaultCodec store, int index)
  {
    super(document, manager, name);
    this.store = store;
    this.index = index;
  }
  
  protected BufferedImage buildImage()
  {
    return this.store.renderPage(this.index);
  }
}
