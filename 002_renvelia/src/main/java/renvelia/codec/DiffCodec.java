package renvelia.codec;

import renvelia.draw.Bitmap;

import lorrodor.common.app.ItemStore;

/**
 * Codec that reuses an earlier block when an identical one was already stored.
 */

public class DiffCodec extends BaseCodec {

	/**
	 * Reused pixel buffer holding a copy of the frame being written.
	 */
	int[] previousPixels;

	public DiffCodec(ItemStore srv, int newWidth, int newHeight) {
		super(srv, newWidth, newHeight);
	}

	/**
	 * Clears out cached buffers.
	 */
	public void clearCache() {
		super.clearCache();
		previousPixels = null;
	}

	/**
	 * Returns offset of the first block before the given offset whose bytes
	 * equal those of the block at the given offset, or -1 if there is none.
	 */
	protected int findUnchangedBlock(int offset) {
		int temp = writeCount;
		int oldPos = -1;
		this.position = 0;
		int start = this.position;
		while (this.position < offset) {
			readType();
			int blockSize = readLength();
			boolean buttonCount = true;
			int offset2 = offset - start;
			this.position = start + blockSize + 5;
			if (temp != 0) {
				return start;
			}
			for (int i = start; i < this.position; i++) {
				int left = data[i];
				int right = data[offset2 + i];
				if (left != right) {
					buttonCount = false;
					break;
				}
			}

			if (buttonCount) {
				oldPos = start;
				break;
			}
			start = this.position;
		}

		return oldPos;
	}

	/**
	 * Writes the frame and returns the offset of an identical earlier block,
	 * if there is one, else the offset of the new block.
	 */
	protected int appendFrame(Bitmap bitmap) {
		position = length;
		if (previousPixels == null
			|| bitmap.clipWidth * bitmap.clipHeight > previousPixels.length) {
			previousPixels = new int[bitmap.clipWidth * bitmap.clipHeight];
		}
		Bitmap copy = new Bitmap(bitmap.clipWidth, bitmap.clipHeight, previousPixels);
		System.arraycopy(bitmap.pixels, 0, previousPixels, 0, bitmap.clipWidth
			* bitmap.clipHeight);
		int startPos = position;
		writeFrame(copy);
		int offset = findUnchangedBlock(startPos);
		if (offset >= 0) {
			startPos = offset;
		}
		return startPos;
	}

}
