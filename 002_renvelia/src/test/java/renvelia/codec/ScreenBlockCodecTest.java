package renvelia.codec;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.awt.image.BufferedImage;
import java.util.Arrays;

import org.junit.Test;

import renvelia.draw.Bitmap;
import renvelia.draw.TileDecoder;

/**
 * Screen blocks through the native encodeImage/decodeImage as BaseCodec calls them, and read
 * back by the player's TileDecoder.
 */
public class ScreenBlockCodecTest {

	@Test
	public void blockReadsBackAsWritten() {
		// 100 x 70 spans whole and partial 64-pixel tiles both ways
		int width = 100, height = 70;
		Bitmap bitmap = new Bitmap(width, height);
		for (int i = 0; i < bitmap.pixels.length; i++) {
			int x = i % width, y = i / width;
			// Channels are masked with 0xF8 and blue is 0x40, so these colours survive 15-bit
			// colour unchanged; x = 31 gives 248 & 0xF8 = 248.
			bitmap.pixels[i] = x < 30 ? 0xFFFFFFFF : 0xFF000000 | (x * 8 & 0xF8) << 16 | (y * 8 & 0xF8) << 8 | 0x40;
		}
		// Full transparency must read back as 0.
		bitmap.pixels[5] = 0; // transparent
		int[] expected = bitmap.pixels.clone();
		bitmap.pixels[7] = 0xFF123456; // 15-bit colour: the low three bits of each channel go
		// 0x12, 0x34 and 0x56 lose their low three bits and become 0x10, 0x30 and 0x50.
		expected[7] = 0xFF103050;

		DefaultCodec codec = new DefaultCodec(null, 0, 0);
		int offset = codec.appendFrame(bitmap);
		BufferedImage page = codec.renderPage(offset);
		assertEquals(width, page.getWidth());
		assertArrayEquals(expected, page.getRGB(0, 0, width, height, null, 0, width));
		assertArrayEquals(expected, codec.decodeAt(null, offset).pixels);

		// Only the first getLength() bytes of the data are the written frame.
		final byte[] written = Arrays.copyOf(codec.getData(), codec.getLength());
		final Bitmap[] played = new Bitmap[1];
		new TileDecoder(null) {
			{
				setData(written);
				played[0] = decodeFrame(0);
			}
		};
		assertArrayEquals(expected, played[0].pixels);
	}
}
