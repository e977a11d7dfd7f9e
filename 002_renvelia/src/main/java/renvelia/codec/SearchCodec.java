/*
 * Appends each screen after comparing it with earlier stored screens of the same clip size. A
 * second buffer holding full frames is walked block by block, and each block is decoded and diffed
 * against the new bitmap. An exact match reuses the stored block. Otherwise, a region frame
 * against the closest block or a full frame is written here, and the screen is also added to the
 * second buffer.
 */
package renvelia.codec;

import renvelia.draw.Bitmap;

import lorrodor.common.exception.QExceptionManager;
import lorrodor.common.app.ItemStore;

public class SearchCodec extends BaseCodec {
	/**
	 * Gets one full block for each screen written here, in the same order, so a block index found
	 * in it maps to a block in this buffer.
	 */
	BaseCodec baseCodec;

	public SearchCodec(ItemStore ss, int newWidth, int newHeight) {
		super(ss, newWidth, newHeight);
		baseCodec = new BaseCodec(ss, newWidth, newHeight);
	}

	/**
	 * Attempt to search for frame.
	 */
	protected int appendFrame(Bitmap bitmap) {

		int temp = writeCount;
		int diff = -1;
		int oldPos = position;
		int match = 0;
		Bitmap low = null;
		boolean useRegion = false;
		int offset = 0;
		try {
			Bitmap table = new Bitmap(bitmap.clipWidth, bitmap.clipHeight);
			int i = baseCodec.findBlock(bitmap.clipWidth, bitmap.clipHeight);
			for (; i < baseCodec.getLength(); i = baseCodec.findNextBlock(
				i,
				bitmap.clipWidth,
				bitmap.clipHeight)) {
				table = baseCodec.decodeAt(table, i);
				// Leaves table holding only the pixels that differ from bitmap and returns how
				// many differ.
				int temp2 = countChangedPixels(table, bitmap);
				if (temp != 0) {
					break;
				}
				if (temp2 == 0) {
					match = 1;
					// Turns the block's index in baseCodec into the offset of the block with the
					// same index in this buffer.
					int x = seekBlock(baseCodec.countBlocksBefore(i));
					oldPos = x;
					break;
				}
				if (low == null || diff > temp2) {
					diff = temp2;
					offset = seekBlock(baseCodec.countBlocksBefore(i));
					low = new Bitmap(table);
					// For example, a 100x100 clip uses a region frame only when fewer than 5000
					// pixels differ.
					if (temp2 < (bitmap.clipWidth * bitmap.clipHeight) / 2
						&& (bitmap.clipWidth >= 64 || bitmap.clipHeight >= 64)) {
						useRegion = true;
					}
				}
			}
			position = length;
			if (match == 0) {
				if (useRegion) {
					trimBounds(low);
					writeRegionFrame(low, offset, bitmap.clipWidth, bitmap.clipHeight);
				} else {
					writeFrame(new Bitmap(bitmap));
				}
				baseCodec.appendFrame(bitmap);
			}
		} catch (Exception e) {
			QExceptionManager.getInstance().handle(e);
		}
		setLength(position);
		return oldPos;
	}

}
