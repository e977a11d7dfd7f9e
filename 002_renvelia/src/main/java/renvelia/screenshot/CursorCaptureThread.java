package renvelia.screenshot;

import java.awt.Point;
import java.awt.image.BufferedImage;
import java.awt.image.DataBufferInt;
import java.awt.image.Raster;
import java.awt.image.SinglePixelPackedSampleModel;
import java.awt.image.WritableRaster;
import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import javax.imageio.ImageIO;

import renvelia.edit.link.PathMover;

import lorrodor.common.resource.ImageResource;

class CursorCaptureThread extends Thread
{
 private final ByteBuffer buffer;
 private final int width;
 private final int height;
 private final int x;
 private final int y;
 private final int offsetX;
 private final int offsetY;

 CursorCaptureThread(final String name, final ByteBuffer buffer, final int width, final int height, final int x, final int y, final int offsetX, final int offsetY) {
  super(name);
  this.buffer = buffer;
  this.width = width;
  this.height = height;
  this.x = x;
  this.y = y;
  this.offsetX = offsetX;
  this.offsetY = offsetY;
 }

 public void run() {
  try {
   final int pixelCount = this.width * this.height;
   final int[] pixelBuffer = new int[pixelCount];
   this.buffer.order(ByteOrder.LITTLE_ENDIAN).asIntBuffer().get(pixelBuffer, 0, pixelCount);
   final DataBufferInt dbi = new DataBufferInt(pixelBuffer, this.buffer.capacity());
   final WritableRaster raster = (WritableRaster)Raster.createRaster(new SinglePixelPackedSampleModel(3, this.width, this.height, QScreenshotCenter.getSampleModelBitMask()), dbi, new Point(0, 0));
   BufferedImage image = new BufferedImage(this.width, this.height, 2);
   image.setData(raster);
   final File file = new File(new StringBuffer().append(QScreenshotCenter.getOutputDirectory()).append(QScreenshotCenter.CURSOR_PREFIX).append(QScreenshotCenter.nextShotIndex()).append(".png").toString());
   ImageIO.write(image, "png", file);
   file.deleteOnExit();
   final ImageResource locator = (ImageResource)QScreenshotCenter.getDataManager().createSource(file, this.width, this.height);
   locator.setImage(image);
   final PathMover path = new PathMover();
   path.setStartPoint(this.x, this.y);
   path.setStartOffset(this.offsetX, this.offsetY);
   path.setSource(locator);
   path.setEndPoint(this.x, this.y);
   path.setEndOffset(this.offsetX, this.offsetY);
   path.setTarget(locator);
   path.onUpdate();
   QScreenshotCenter.getCursors().add(path);
  }
  catch (Exception e) {
   QScreenshotCenter.setCursorError(true);
  }
 }

 // XOR-decodes an obfuscated string literal with a five-character key
 private static String decryptString(String s) {
  final char[] chars = s.toCharArray();
  for (int len = chars.length, i = 0; i < len; ++i) {
   final int j = i;
   chars[j] ^= "):\u0007\u0018\u000f".charAt(i % 5);
  }
  return new String(chars);
 }
}
