/*
 * Compares two images of equal size by sampling pixels on a staggered grid and finds the bounding
 * box of the samples that differ. It widens that box by a margin to cover the pixels the grid
 * skipped, then crops the target to it with an optional transparent border. cropChanged passes the
 * box from findChangedBounds to cropTo, which calls addPadding, and a null box passes through as a
 * null result. The static padding field is shared mutable state that cropTo and addPadding both
 * read.
 */
package renvelia.swf;

import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;

/**
 * Finds and crops the region that differs between two images.
 */
public class ImageDiffer {

  private static final boolean VERBOSE = false;

  public static final int IMAGE_TYPE = BufferedImage.TYPE_INT_ARGB;
  /**
   * Mutable and shared by every caller. A value of 0 turns padding off in both cropTo and
   * addPadding.
   */
  public static int padding = 3;
  public static final int MAX_PADDING = 10;
  public static final int DEFAULT_STEP = 3;
  public static final int MIN_STEP = 1;

  /**
   * Crops the target image to the region in which it differs
   * from the source image.
   */
  public static BufferedImage cropChanged
      ( BufferedImage source, BufferedImage target, int stepX, int stepY, Rectangle bounds ) {

    Rectangle dirtyRegion = findChangedBounds( source, target, stepX, stepY, bounds );

    return cropTo( target, dirtyRegion );
  }

  public static BufferedImage cropTo
      ( BufferedImage image, Rectangle bounds ) {

    if( bounds == null )
      return null;

    BufferedImage croppedImage =
        image.getSubimage( bounds.x, bounds.y, bounds.width, bounds.height );
    image.flush();

    if( padding == 0 ) return croppedImage;

    return addPadding( croppedImage );
  }

  /**
   * Adds blank space around the image perimeter.
   */
  public static BufferedImage addPadding
      ( BufferedImage image ) {

    if( padding == 0 ) return image;
    if( image == null ) return image;

    // For example, a 20x10 image with padding 3 becomes 26x16, with the original drawn at (3,3). A
    // new TYPE_INT_ARGB image starts fully transparent, so the border stays transparent.
    int width = image.getWidth() + ( 2*padding );
    int height = image.getHeight() + ( 2*padding );
    BufferedImage pad = new BufferedImage( width, height, IMAGE_TYPE );
    Graphics graphics = pad.getGraphics();
    graphics.drawImage( image, padding, padding, null );
    image.flush();
    return pad;
  }

  /**
   * Finds the extents of the region that covers the difference between
   * the source and target images, sampling the given area every stepX
   * pixels across and every stepY rows down.
   */
  public static Rectangle findChangedBounds
      ( BufferedImage source, BufferedImage target,
        int stepX, int stepY, Rectangle area ) {

    // The abort flag is read once, so a request made during the scan is not seen until the next
    // call.
    boolean abort = SkinArchive.abortRequested;

    if( source == target )
      return null;

    int w1 = source.getWidth();
    int h1 = source.getHeight();
    int w2 = target.getWidth();
    int h2 = target.getHeight();

    // Images of different sizes cannot be compared pixel by pixel, so the whole target counts as
    // changed.
    if( !( w1 == w2 && h1 == h2 ) )
      return new Rectangle( 0, 0, target.getWidth(), target.getHeight() );

    int x2 = area.x + area.width - 1;
    int y2 = area.y + area.height - 1;

    // The minimum trackers start beyond any valid coordinate and the maximum trackers start at -1.
    // The first mismatch therefore sets all four, and a tx2 that is still -1 means nothing
    // differed.
    int tx1 = w2;
    int ty1 = h2;
    int tx2 = -1;
    int ty2 = -1;

    for( int y = area.y; y <= y2; y += stepY ) {
      boolean found = false;
      // Offsetting by y % stepX staggers the sampled columns from row to row. With stepX 3, row 0
      // starts at area.x, row 1 at area.x+1, row 2 at area.x+2 and row 3 at area.x again. The
      // offset uses the absolute y, not y relative to area.y.
      int x = area.x + ( y % stepX );
      if( abort ) return null;

      for( ; x <= x2 && !found; x += stepX ) {
        if( source.getRGB( x, y ) != target.getRGB( x, y ) ) {
          if( tx1 > x ) tx1 = x;
          if( tx2 < x ) tx2 = x;
          if( ty1 > y ) ty1 = y;
          if( ty2 < y ) ty2 = y;

          // look for the rightmost change on this row
          for( int rx = x2 - ( y % stepX ); rx > x && !found; rx -= stepX ) {
            if( source.getRGB( rx, y ) != target.getRGB( rx, y ) ) {
              if( tx2 < rx ) tx2 = rx;
              found = true;
            }
          }
          found = true;
        }
      }
    }

    source.flush();
    target.flush();

    if( tx2 > -1 && ty2 > -1 ) {

      // The margin is stepX+1 (or stepY+1) so that it reaches past the unsampled pixels around
      // each hit, and it is clamped to the image edges. For example, tx1 10, tx2 20, stepX 3 and
      // w2 100 give left 6, right 24 and width 19.
      int wide = 2 + stepX - 1;
      int tall = 2 + stepY - 1;

      int left = 0;
      if( tx1 >= wide ) left = tx1 - wide;
      int top = 0;
      if( ty1 >= tall ) top = ty1 - tall;
      int right = w2 - 1;
      if( tx2 < w2 - wide ) right = tx2 + wide;
      int bottom = h2 - 1;
      if( ty2 < h2 - tall ) bottom = ty2 + tall;

      Rectangle dirtyRegion = new Rectangle(
          left, top, right - left + 1, bottom - top + 1 );
      return dirtyRegion;
    }

    // Reached when no sampled pixel differed, or when abort was set.
    return null;
  }
}
