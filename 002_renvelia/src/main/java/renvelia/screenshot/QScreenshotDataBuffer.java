/*
 * Lets Java2D read a native pixel ByteBuffer in place through a little-endian int view.
 */
package renvelia.screenshot;

import java.awt.image.DataBuffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.IntBuffer;

public class QScreenshotDataBuffer extends DataBuffer
{
 private IntBuffer intBuffer;

 public QScreenshotDataBuffer(final ByteBuffer buffer) {
  // Type 3 is DataBuffer.TYPE_INT; the size passed is the buffer capacity in bytes.
  super(3, buffer.capacity());
  this.intBuffer = buffer.order(ByteOrder.LITTLE_ENDIAN).asIntBuffer();
 }

 // read-only view of the native pixel buffer; writes are ignored
 public void setElem(final int bank, final int i, final int val) {
 }

 public int getElem(final int bank, final int i) {
  return this.intBuffer.get(i);
 }
}
