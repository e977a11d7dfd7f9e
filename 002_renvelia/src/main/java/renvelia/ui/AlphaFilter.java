/*
 * Image filter that fades each pixel's red, green and blue toward white by the blend factor,
 * leaving alpha as it was.
 */
package renvelia.ui;

import java.awt.image.RGBImageFilter;

public class AlphaFilter extends RGBImageFilter
{
  private final ImageCache source;
  private float alpha;

  public AlphaFilter(ImageCache source, float blend)
  {
    super();
    this.source = source;
    alpha = blend;
  }

  public int filterRGB(int x, int y, int rgb)
  {
    int r = (rgb & 0x00ff0000) >> 16;
    r = scaleChannel(r) & 0xff;

    int g = (rgb & 0x0000ff00) >> 8;
    g = scaleChannel(g) & 0xff;

    int b = (rgb & 0x000000ff) >> 0;
    b = scaleChannel(b) & 0xff;

    // The shift is signed and copies the sign bit into the upper bits, so the mask keeps only the
    // alpha byte.
    int a = (rgb & 0xff000000) >> 24;
    a = a & 0xff;

    return r << 16 | g << 8 | b << 0 | a << 24;
  }

  private int scaleChannel(int chan)
  {
    // Pulls the channel toward 255: with alpha 0.5, a channel of 55 becomes 255 - 200 * 0.5 = 155;
    // alpha 1 keeps it and alpha 0 gives 255.
    return (int)(255F - (255 - chan) * alpha) & 0xff;
  }
}
