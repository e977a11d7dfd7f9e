/*
 * Holds one captured frame and its cursor. The constructor wraps each native buffer in a read-only
 * data buffer and copies it, through a packed ARGB sample model, into a new BufferedImage; after
 * that the image no longer reads from the buffer. The getters pass the sizes, position and offset
 * on to addScreenshotImpl, which builds a page from them.
 */
package renvelia.screenshot;

import java.awt.image.BufferedImage;
import java.awt.image.SinglePixelPackedSampleModel;
import java.nio.ByteBuffer;

import renvelia.command.UndoableAction;

class Screenshot
{
 private int index;
 private int width;
 private int height;
 private BufferedImage image;
 private int cursorWidth;
 private int cursorHeight;
 private BufferedImage cursorImage;
 private int x;
 private int y;
 private int offsetX;
 private int offsetY;

 public Screenshot(final int index, final int width, final int height, final ByteBuffer imageBuffer, final int cursorWidth, final int cursorHeight, final ByteBuffer cursorBuffer, final int startX, final int startY, final int offsetX, final int offsetY) {
  final boolean currentDeferred = QScreenshotManager.deferredImageProcessing;
  this.index = index;
  this.width = width;
  this.height = height;
  final QScreenshotDataBuffer dataBuffer = new QScreenshotDataBuffer(imageBuffer);
  // The sample model reads width × height ints, so the image buffer must hold at least width ×
  // height × 4 bytes in little-endian order.
  final SinglePixelPackedSampleModel sampleModel = new SinglePixelPackedSampleModel(3, width, height, QScreenshotCenter.getSampleModelBitMask());
  final QScreenshotRaster raster = new QScreenshotRaster(sampleModel, dataBuffer);
  // Type 2 is BufferedImage.TYPE_INT_ARGB; setData copies the raster's pixels into the image.
  this.image = new BufferedImage(width, height, 2);
  this.image.setData(raster);
  this.cursorWidth = cursorWidth;
  this.cursorHeight = cursorHeight;
  final QScreenshotDataBuffer cursorDataBuffer = new QScreenshotDataBuffer(cursorBuffer);
  final SinglePixelPackedSampleModel cursorSampleModel = new SinglePixelPackedSampleModel(3, cursorWidth, cursorHeight, QScreenshotCenter.getSampleModelBitMask());
  final QScreenshotRaster cursorRaster = new QScreenshotRaster(cursorSampleModel, cursorDataBuffer);
  (this.cursorImage = new BufferedImage(cursorWidth, cursorHeight, 2)).setData(cursorRaster);
  this.x = startX;
  this.y = startY;
  this.offsetX = offsetX;
  this.offsetY = offsetY;
  // Each frame built while deferred processing is on adds one to buttonCount, and openShots checks
  // that count.
  if (currentDeferred) {
   final int buttonCount = UndoableAction.buttonCount;
   UndoableAction.buttonCount = buttonCount + 1;
  }
 }

 public BufferedImage getImage() {
  return this.image;
 }

 public BufferedImage getCursorImage() {
  return this.cursorImage;
 }

 public int getIndex() {
  return this.index;
 }

 public int getWidth() {
  return this.width;
 }

 public int getHeight() {
  return this.height;
 }

 public int getCursorWidth() {
  return this.cursorWidth;
 }

 public int getCursorHeight() {
  return this.cursorHeight;
 }

 public int getX() {
  return this.x;
 }

 public int getY() {
  return this.y;
 }

 public int getOffsetX() {
  return this.offsetX;
 }

 public int getOffsetY() {
  return this.offsetY;
 }
}
