/*
 * Builds a one-second tone once per class and encodes it with BitStreamCodec for both tests. One
 * decodes the result through DownloadListener into mu-law bytes and compares their expansion with
 * the input. The other streams it from a file through BufferingApplet, waits until Player.writePos
 * counts every sample and the end mark, and checks the painted bar against Player.getFillPercent.
 */
package renvelia.audio.stream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.applet.AppletContext;
import java.applet.AppletStub;
import java.awt.Color;
import java.awt.Frame;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.URL;
import java.nio.file.Files;

import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import renvelia.media.audio.codec.BitStreamCodec;

/** Sound encoded by BitStreamCodec, decoded again while BufferingApplet streams it. */
public class SoundStreamTest {

	@ClassRule
	public static final TemporaryFolder TMP = new TemporaryFolder();

	private static final int SAMPLES = 24000;

	private static byte[] pcm;
	private static byte[] adpcm;

	@BeforeClass
	public static void encode() {
		System.setProperty("user.home", TMP.getRoot().getPath());
		// one second of a 440 Hz tone, 8 kHz unsigned 8-bit samples
		pcm = new byte[SAMPLES];
		for (int i = 0; i < SAMPLES; i++) {
			// Values run from 28 to 228; the cast stores those over 127 as negative bytes, which
			// the mask in the comparison turns back into 0 to 255.
			pcm[i] = (byte) (128 + 100 * Math.sin(2 * Math.PI * 440 * i / 8000));
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		new BitStreamCodec().encode(new ByteArrayInputStream(pcm), out);
		adpcm = out.toByteArray();
	}

	private static int expandMuLaw(int mu) {
		mu = ~mu & 0xFF;
		// G.711 mu-law expansion: low four bits are the mantissa, bits 4 to 6 the exponent, and
		// the addition binds before the shift. Byte 0xFF inverts to 0, giving (0 + 132) << 0 - 132
		// = 0; byte 0x00 inverts to 0xFF, giving (120 + 132) << 7 - 132 = 32124, negated by the
		// sign bit.
		int magnitude = (((mu & 0x0F) << 3) + 0x84 << ((mu >> 4) & 7)) - 0x84;
		return (mu & 0x80) != 0 ? -magnitude : magnitude;
	}

	@Test
	public void encodingTakesThreeBitsASampleAndDecodesCloseToTheInput() {
		// Three bits per sample: 24000 * 3 / 8 = 9000 bytes.
		assertEquals(SAMPLES * 3 / 8, adpcm.length);

		ByteArrayOutputStream decoded = new ByteArrayOutputStream();
		new DownloadListener().process(new ByteArrayInputStream(adpcm), decoded, false);
		byte[] mu = decoded.toByteArray();
		assertEquals(SAMPLES, mu.length);
		double signal = 0;
		double noise = 0;
		for (int i = 100; i < SAMPLES; i++) {
			// Centres the unsigned sample and scales it by 256 to the 16-bit range of the expanded
			// value, so a peak of 100 becomes 25600.
			double x = ((pcm[i] & 0xFF) - 128) * 256.0;
			double d = expandMuLaw(mu[i] & 0xFF) - x;
			signal += x * x;
			noise += d * d;
		}
		// A power ratio above 100, that is above 20 dB; the first 100 samples stay out of both
		// sums.
		assertTrue("signal to noise " + signal / noise, signal / noise > 100);
	}

	@Test
	public void appletStreamsTheSoundAndPaintsTheBufferBar() throws Exception {
		File file = TMP.newFile("sound.adpcm");
		Files.write(file.toPath(), adpcm);
		final String url = file.toURI().toString();
		BufferingApplet applet = new BufferingApplet();
		applet.setStub(new AppletStub() {
			public boolean isActive() {
				return true;
			}
			public URL getDocumentBase() {
				return null;
			}
			public URL getCodeBase() {
				return null;
			}
			public String getParameter(String name) {
				return "sound".equals(name) ? url : null;
			}
			public AppletContext getAppletContext() {
				return null;
			}
			public void appletResize(int width, int height) {
			}
		});
		Frame frame = new Frame();
		frame.add(applet);
		frame.setSize(200, 100);
		frame.setVisible(true);
		try {
			applet.init();
			applet.start();
			// every sample and the end mark reach the buffer
			for (int i = 0; i < 100 && Player.writePos < SAMPLES + 1; i++) {
				Thread.sleep(50);
			}
			assertEquals(SAMPLES + 1, Player.writePos);

			// the bar is coloured up to the share of the buffer not played yet while it paints (a sound card
			// plays the sound meanwhile), white beyond
			BufferedImage image = new BufferedImage(100, 10, BufferedImage.TYPE_INT_RGB);
			int before = Player.getFillPercent();
			applet.paint(image.getGraphics());
			int after = Player.getFillPercent();
			assertTrue(after > 0 && before <= SAMPLES * 100 / 35000);
			assertNotEquals(Color.white.getRGB(), image.getRGB(after - 1, 5));
			assertEquals(Color.white.getRGB(), image.getRGB(before + 1, 5));
		} finally {
			applet.stop();
			frame.dispose();
		}
	}
}
