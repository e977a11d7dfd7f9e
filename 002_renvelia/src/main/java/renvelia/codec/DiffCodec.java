package renvelia.codec;

import renvelia.draw.Bitmap;

import lorrodor.common.server.Server;

/**
 * Codec that reuses an earlier block when an identical one was already stored.
 */

public class DiffCodec extends BaseCodec {

	/**
	 * Reused pixel buffer holding a copy of the frame being written.
	 */
	int[] previousPixels;

	public DiffCodec(Server srv, int newWidth, int newHeight) {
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
		this.pos = 0;
		int start = this.pos;
		while (this.pos < offset) {
			readType();
			int blockSize = readLength();
			boolean buttonCount = true;
			int offset2 = offset - start;
			this.pos = start + blockSize + 5;
			if (temp != 0) {
				return start;
			}
			for (int i = start; i < this.pos; i++) {
				int left = buffer[i];
				int right = buffer[offset2 + i];
				if (left != right) {
					buttonCount = false;
					break;
				}
			}

			if (buttonCount) {
				oldPos = start;
				break;
			}
			start = this.pos;
		}

		return oldPos;
	}

	/**
	 * Writes the frame and returns the offset of an identical earlier block,
	 * if there is one, else the offset of the new block.
	 */
	protected int appendFrame(Bitmap bitmap) {
		pos = length;
		if (previousPixels == null
			|| bitmap.clipWidth * bitmap.clipHeight > previousPixels.length) {
			previousPixels = new int[bitmap.clipWidth * bitmap.clipHeight];
		}
		Bitmap copy = new Bitmap(bitmap.clipWidth, bitmap.clipHeight, previousPixels);
		System.arraycopy(bitmap.pixels, 0, previousPixels, 0, bitmap.clipWidth
			* bitmap.clipHeight);
		int startPos = pos;
		writeFrame(copy);
		int offset = findUnchangedBlock(startPos);
		if (offset >= 0) {
			startPos = offset;
		}
		return startPos;
	}

}
