package renvelia.ui;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.awt.image.ColorModel;

import javax.swing.Icon;
import javax.swing.ImageIcon;

public class ImageAdjuster
{
  static private double[] weights;  // weights for rgb
  static private int[] redLut;        // lookup table for red
  static private int[] greenLut;      // lookup table for green
  static private int[] blueLut;       // lookup table for blue
  static private float[] hsbValues; // retrieve hsb values here

  /**
   * Build lookup table
   */
  public static void initTables()
  {
    weights = new double[256];
    redLut = new int[256];
    greenLut = new int[256];
    blueLut = new int[256];
    hsbValues = new float[3];

    // calculate weights
    for (int i = 0; i < 256; i++)
    {
      weights[i] = .667 * (1 - ((i - 127d) / 127d) * ((i - 127d) / 127d));
    }
  }

  /**
   * Adjust image with given rgb
   */
  public static Icon adjustIcon(Icon iconA,int red,int green,int blue)
  {
    BufferedImage imageA = new BufferedImage(iconA.getIconWidth(),iconA.getIconHeight(),BufferedImage.TYPE_INT_ARGB);
    BufferedImage rtn = new BufferedImage(iconA.getIconWidth(),iconA.getIconHeight(),BufferedImage.TYPE_INT_ARGB);
    iconA.paintIcon(null,imageA.createGraphics(),0,0);

    // build lookup table for red, green, blue
    if (weights == null)
      initTables();
    buildLookup(red, green, blue);

    // get rgb color model
    ColorModel colorModel = imageA.getColorModel();

    // adjust all pixels in image
    for (int i = 0; i < iconA.getIconWidth();i++)
    {
      for (int j = 0;j < iconA.getIconHeight();j++)
      {
        rtn.setRGB(i,j,adjustPixel(
            imageA.getRGB(i,j),
            colorModel
            ).getRGB());
      }
    }
    return new ImageIcon(rtn);
  }

  /**
   * Build lookup b/w given values of r, g and b
   */
  public static void buildLookup(int r, int g, int b)
  {
    for (int i = 0; i < 256; i++)
    {
      int red = i;
      int green = i;
      int blue = i;

      // adust red
      red = (int)(red + r * weights[i]);
      if (red < 0) red = 0;
      if (red > 255) red = 255;

      // adjust green
      green = (int)(green + g * weights[i]);
      if (green < 0) green = 0;
      if (green > 255) green = 255;

      // adjust blue
      blue = (int)(blue + b * weights[i]);
      if (blue < 0) blue = 0;
      if (blue > 255) blue = 255;

      redLut[i] = red;
      greenLut[i] = green;
      blueLut[i] = blue;
    }
  }

  /**
   * Adjust the pixel in rgb
   */
  public static Color adjustPixel(int pixel, ColorModel colorModel)
  {
    int red = colorModel.getRed(pixel);
    int green = colorModel.getGreen(pixel);
    int blue = colorModel.getBlue(pixel);

    // retrieve adjusted hsb values
    Color.RGBtoHSB(redLut[red], greenLut[green], blueLut[blue], hsbValues);

    // get actual brightness
    float brightness = computeBrightness(red, green, blue);

    // recompute color with the original brightness
    final Color color = Color.getHSBColor(hsbValues[0], hsbValues[1], brightness);

    return new Color(color.getRed(), color.getGreen(), color.getBlue(), colorModel.getAlpha(pixel));
  }

  /**
   * Returns brightness value b/w 0 and 1
   */
  private static float computeBrightness(int r, int g, int b)
  {
    int first, second;
    if (r > g)
    {
      first = Math.max(r, b);
      second = Math.min(g, b);
    }
    else
    {
      first = Math.max(g, b);
      second = Math.min(r, b);
    }
    return ((first + second) / 2f / 255);
  }

}
