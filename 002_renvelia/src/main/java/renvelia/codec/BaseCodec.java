package renvelia.codec;

import java.awt.image.BufferedImage;
import java.awt.image.ColorModel;
import java.awt.image.DataBufferInt;
import java.awt.image.Raster;
import java.awt.image.WritableRaster;

import renvelia.draw.Bitmap;
import renvelia.draw.ImageSprite;
import renvelia.draw.PageBuffer;
import renvelia.command.UndoableAction;
import renvelia.screenshot.QScreenshotCenter;

import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;

import lorrodor.common.exception.QExceptionManager;
import lorrodor.common.app.ItemStore;

/**
 * Codec for screen bitmaps.
 */
public class BaseCodec extends PageBuffer {
	
	private static Logger logger = LogManager.getLogger(decode(""));

	static final int TYPE_FULL = 0x05;
	
	static final int TYPE_PARTIAL = 0x06;

	public static long decodeTime;

	public static long imageBuildTime;

	int lastOffset = -1;

	public BaseCodec(ItemStore srv, int newWidth, int newHeight) {
		super(srv);
		this.position = 0;
		data = new byte[5000 * 10];
	}

	/**
	 * Clears out cached buffers.
	 */
	public void clearCache() {
		data = null;
		pages = null;
	}

	/**
	 * Resets the last entry position.
	 */
	public void reset(int newWidth, int newHeight) {
		lastOffset = -1;
	}
	
	/**
	 * Encode, then decode bitmap. Returns decoded sprite.
	 */
	public ImageSprite roundTrip(Bitmap bitmap) {
		int offset = appendFrame(bitmap);
		return getPage(offset);
	}

	/**
	 * Ensures buffer has enough free capacity.
	 */
	final synchronized void ensureCapacity(int size) {
		if (position + size < data.length) {
			return;
		}
		byte[] temp = data;
		data = new byte[data.length + (size) * 2];
		for (int i = 0; i < temp.length; i++) {
			data[i] = temp[i];
		}
		return;
	}

	final void writeByte(int n) {
		ensureCapacity(1);
		data[position++] = (byte) n;
	}

	final void writeShort(int n) {
		ensureCapacity(2);
		data[position++] = (byte) ((n >> 8) & 0xFF);
		data[position++] = (byte) (n & 0xFF);
	}

	public static int writeCount;

	final void writeInt(int n) {
		int temp = writeCount;
		ensureCapacity(4);
		data[position++] = (byte) ((n >> 24) & 0xFF);
		data[position++] = (byte) ((n >> 16) & 0xFF);
		data[position++] = (byte) ((n >> 8) & 0xFF);
		data[position++] = (byte) (n & 0xFF);

		if (UndoableAction.buttonCount != 0) {
			temp++;
			writeCount = temp;
		}
	}

	/**
	 * Writes block header at current byte position.
	 */
	final void writeTagged(int type, int size) {
		writeByte(type);
		writeInt(size);
	}

	/**
	 * Patches block header at given offset.
	 */
	final void writeHeaderAt(int type, int position) {
		int end = this.position;
		this.position = position;
		writeTagged(type, end - position);
		this.position = end;
	}

	/**
	 * Reads a single byte.
	 */
	final synchronized int readByte() {
		if (data == null) {
			return 0;
		}
		int i = (data[position++]);
		return i;
	}

	/**
	 * Reads 2 bytes and returns an integer.
	 */
	final synchronized int readShort() {
		int i = (data[position++]) & 0xFF;
		i = i << 8;
		i += data[position++] & 0xFF;
		return i;
	}

	/**
	 * Reads 4 bytes and returns an integer.
	 */
	final synchronized int readInt() {
		int i = (data[position++]) & 0xFF;
		i = i << 8;
		i += data[position++] & 0xFF;
		i = i << 8;
		i += data[position++] & 0xFF;
		i = i << 8;
		i += data[position++] & 0xFF;
		return i;
	}

	/**
	 * Reads a block type code and advances stream by one byte.
	 */
	final int readType() {
		return readByte();
	}

	/**
	 * Reads a block header and returns size of block data.
	 */
	final int readLength() {
		return readInt() - 5;
	}

	/**
	 * Changes target pixels to any pixels that are different in the source
	 * bitmap, and turns the same pixels transparent. Returns the number of
	 * differing pixels in the comparison.
	 */
	protected int countChangedPixels(Bitmap target, Bitmap source) {
		int temp = writeCount;
		int count = 0;
		int end = target.clipBottom;
		int right = target.clipRight;
		int start = target.clipY;
		int left = target.clipX;
		int[] pixels1 = target.pixels;
		int offset1 = left + start * target.width;
		int gap1 = target.width - right + left;
		int[] pixels2 = source.pixels;
		int offset2 = left + source.width * start;
		int gap2 = source.width - right + left;
		for (int y = start; y < end; y++, offset1 += gap1, offset2 += gap2) {
			if (temp != 0) {
				return left;
			}
			for (int x = left; x < right; x++, offset1++, offset2++) {
				int color1 = pixels1[offset1];
				int color2 = pixels2[offset2];
				if (temp != 0) {
					break;
				}
				if (color1 == color2) {
					pixels1[offset1] = 0;
					if (temp != 0) {
						pixels1[offset1] = pixels2[offset2];
						count++;
					}
				} else {
					pixels1[offset1] = pixels2[offset2];
					count++;
				}
			}
		}
		return count;
	}

	/**
	 * Trims the bounds of a bitmap to the non-zero pixels.
	 */
	protected final void trimBounds(Bitmap bitmap) {
		int temp = writeCount;
		int left = bitmap.clipX;
		int right = bitmap.clipRight;
		int top = bitmap.clipY;
		int bottom = bitmap.clipBottom;
		boolean flag = false;
		for (int y = top; y < bottom; y++) {
			int offset = y * bitmap.width;
			for (int x = left; x < right; x++) {
				int color = bitmap.pixels[offset + x];
				if (color != 0) {
					top = y;
					flag = true;
				}
				if (flag)
					break;
			}
			if (flag || temp != 0)
				break;
		}
		flag = false;
		for (int y = bottom - 1; y >= top; y--) {
			int offset = y * bitmap.width;
			for (int x = right - 1; x >= left; x--) {
				int color = bitmap.pixels[offset + x];
				if (color != 0) {
					bottom = y + 1;
					flag = true;
				}
				if (flag)
					break;
			}
			if (flag || temp != 0)
				break;
		}
		flag = false;
		for (int x = left; x < right; x++) {
			for (int y = top; y < bottom; y++) {
				int color = bitmap.pixels[y * bitmap.width + x];
				if (color != 0) {
					left = x;
					flag = true;
				}
				if (flag)
					break;
			}
			if (flag || temp != 0)
				break;
		}
		flag = false;
		for (int x = right - 1; x >= left; x--) {
			if (temp != 0)
				return;
			for (int y = bottom - 1; y >= top; y--) {
				int color = bitmap.pixels[y * bitmap.width + x];
				if (color != 0) {
					right = x + 1;
					flag = true;
				}
				if (flag)
					break;
			}
			if (flag || temp != 0)
				break;
		}
		bitmap.setClip(left, top, right, bottom);
		return;
	}

	/**
	 * Finds the offset of the first block with the given size. If no block is
	 * found, the end of the buffer is returned.
	 */
	public int findBlock(int cW, int cH) {
		int origin = writeCount;
		position = 0;
		for (int i = position; i < length; i = position) {
			int type = readType();
			int size = readLength();
			if (origin != 0) {
				return type;
			}
			if (type == TYPE_FULL || type == TYPE_PARTIAL) {
				int width = readShort();
				int height = readShort();
				if (width == cW && height == cH) {
					return i;
				}
			}
			position = i + size + 5;
		}
		return position;
	}

	/**
	 * Finds the offset of the next block with the given size after the block
	 * at the given offset.
	 */
	public int findNextBlock(int offset, int cW, int cH) {
		int temp = writeCount;
		position = offset;
		readType();
		int size = readLength();
		position += size;
		for (int i = position; i < length; i = position) {
			int type = readType();
			int blockSize = readLength();
			if (temp != 0) {
				return type;
			}
			if (type == TYPE_FULL || type == TYPE_PARTIAL) {
				int width = readShort();
				int height = readShort();
				if (width == cW && height == cH) {
					return i;
				}
			}
			position = i + blockSize + 5;
		}
		return position;
	}

	/**
	 * Counts the screen blocks that come before the given offset.
	 */
	public int countBlocksBefore(int position) {
		int temp = writeCount;
		int result = 0;
		this.position = 0;
		for (int i = this.position; i < length; i = this.position) {
			int type = readType();
			int size = readLength();
			if (temp != 0) {
				return type;
			}
			if (type == TYPE_FULL || type == TYPE_PARTIAL) {
				if (i == position) {
					break;
				}
				result++;
			}
			this.position = i + size + 5;
		}
		return result;
	}

	/**
	 * Seek to the start of nth valid block (full screen or screen piece).
	 */
	int seekBlock(int n) {
		int temp = writeCount;
		int count = 0;
		position = 0;
		for (int i = position; i < length; i = position) {
			int type = readType();
			int size = readLength();
			if (temp != 0) {
				return type;
			}
			if (type == TYPE_FULL || type == TYPE_PARTIAL) {
				if (count == n) {
					return i;
				}
				count++;
			}
			position = i + size + 5;
		}
		return position;
	}

	/**
	 * Decompresses the buffer into the bitmaps pixel array, using given size of
	 * packet data.
	 */
	protected final void decodeBuffer(Bitmap bitmap, int dataSize) {
		long startTime = System.currentTimeMillis();
		QScreenshotCenter.decodeImage(
			bitmap.pixels,
			bitmap.clipWidth,
			bitmap.clipHeight,
			data,
			position,
			dataSize);
		bitmap.replaceKeyColors();
		decodeTime += System.currentTimeMillis() - startTime;
	}

	/**
	 * Compresses bitmap into this buffer and returns compressed size.
	 */
	public int encodeInto(Bitmap bitmap) {
		ensureCapacity(bitmap.clipWidth * bitmap.clipHeight * 2);
		int byteCount = QScreenshotCenter.encodeImage(
			data,
			position,
			data.length,
			bitmap.pixels,
			bitmap.width,
			bitmap.height,
			bitmap.clipX,
			bitmap.clipY,
			bitmap.clipRight,
			bitmap.clipBottom);
		position += byteCount;
		return byteCount;
	}

	/**
	 * Decodes one or more blocks of data at given offset into the full bitmap.
	 * Returns the bitmap passed in or a new bitmap of new size, if the old one
	 * was null.
	 */
	protected synchronized Bitmap decodeAt(Bitmap bitmap, int offset) {
		if (offset >= length) {
			logger.debug(decode(""));
		}
		try {
			position = offset;
			int type = readType();
			int dataSize = readLength();

			int width = readShort();
			int height = readShort();
			if (bitmap == null || (bitmap.clipWidth != width && bitmap.clipHeight != height)) {
				bitmap = new Bitmap(width, height);
			}
			switch (type) {

			case TYPE_FULL:
				dataSize -= 8;
				decodeBuffer(bitmap, dataSize);
				break;

			case TYPE_PARTIAL:
				final int priorOffset = readInt();
				int top = readShort();
				int left = readShort();
				int bottom = readShort();
				int right = readShort();
				Bitmap prev = decodeAt(null, priorOffset);
				int sizeOfHeader = 16;
				this.position = offset + 5 + sizeOfHeader;
				dataSize -= (sizeOfHeader + 4);
				bitmap.setClip(left, top, right, bottom);
				decodeBuffer(bitmap, dataSize);
				bitmap.setClip(0, 0, width, height);
				bitmap.mergeFrom(prev);
				break;
			}
		} catch (Exception e) {
			QExceptionManager.getInstance().handle(e);
		}
		return bitmap;
	}

	protected int writeFrame(Bitmap bitmap) {
		int offset = position;
		writeTagged(TYPE_FULL, 0);
		writeShort(bitmap.clipWidth);
		writeShort(bitmap.clipHeight);
		encodeInto(bitmap);
		writeHeaderAt(TYPE_FULL, offset);
		return position - offset;
	}

	protected int writeRegionFrame(Bitmap bitmap, int offset, int cW, int cH) {
		int position = this.position;
		writeTagged(TYPE_PARTIAL, 0);
		writeShort(cW);
		writeShort(cH);
		writeInt(offset);
		writeShort(bitmap.clipY);
		writeShort(bitmap.clipX);
		writeShort(bitmap.clipBottom);
		writeShort(bitmap.clipRight);
		encodeInto(bitmap);
		writeHeaderAt(TYPE_PARTIAL, position);
		return this.position - position;
	}

	/**
	 * Appends the bitmap to this buffer as a compressed screen, and returns
	 * offset of new screen.
	 */
	protected synchronized int appendFrame(Bitmap bitmap) {
		position = length;
		int oldPos = position;
		writeFrame(bitmap);
		setLength(position);
		return oldPos;
	}

	/**
	 * Waits until the given offset is in the buffer, then returns a buffered
	 * image decoded from the block there.
	 */
	public synchronized BufferedImage renderPage(int offset) {
		int temp = writeCount;
		BufferedImage image = null;
		while (offset >= length) {
			try {
				Thread.sleep(20);
			} catch (Exception x) {
				if (temp != 0) {
					break;
				}
			}
			if (temp != 0) {
				break;
			}
		}
		position = offset;
		int type = readType();
		if (type == TYPE_FULL || type == TYPE_PARTIAL) {
			int dataSize = readLength();
			int width = readShort();
			int height = readShort();
			if (width != 0 && height != 0) {
				long startTime = System.currentTimeMillis();
				Bitmap page = new Bitmap(width, height);
				decodeBuffer(page, dataSize - 4);
				imageBuildTime += System.currentTimeMillis() - startTime;
				DataBufferInt dbi = new DataBufferInt(page.pixels, page.height * page.width);
				WritableRaster raster = Raster.createPackedRaster(
					dbi,
					page.width,
					page.height,
					page.width,
					new int[] {0xFF0000, 0xFF00, 0xFF, 0xFF000000},
					null);
				image = new BufferedImage(ColorModel.getRGBdefault(), raster, false, null);
			}
		}
		return image;
	}

	/**
	 * Decodes an obfuscated string literal.
	 */
	private static String decode(String s) {
		char[] chars = s.toCharArray();
		for (int i = 0; i < chars.length; i++) {
			int key;
			switch (i % 5) {
			case 0:
				key = 117;
				break;
			case 1:
				key = 62;
				break;
			case 2:
				key = 88;
				break;
			case 3:
				key = 76;
				break;
			default:
				key = 118;
				break;
			}
			chars[i] = (char) (chars[i] ^ key);
		}
		return new String(chars);
	}
	
}
