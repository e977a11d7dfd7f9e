/*
 * Wraps a QScreenshotDataBuffer as a WritableRaster laid out by the given SampleModel, with its
 * origin at 0,0.
 */
package renvelia.screenshot;

import java.awt.Point;
import java.awt.image.SampleModel;
import java.awt.image.WritableRaster;

/**
 * Viewlet raster for screenshot.
 */
public class QScreenshotRaster extends WritableRaster {

  public QScreenshotRaster(SampleModel sample, QScreenshotDataBuffer buffer) {
    super(sample, buffer, new Point(0, 0));
  }
}
