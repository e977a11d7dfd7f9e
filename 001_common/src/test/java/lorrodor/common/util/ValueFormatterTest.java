/*
 * Checks that the text codecs used for page and settings XML read back what they write:
 * transforms, alpha values and hex colours, plus the fallback for an unknown colour name.
 */
package lorrodor.common.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import java.awt.Color;
import java.awt.geom.AffineTransform;

import org.junit.Test;

/** The value codecs that page and settings XML are written and read with. */
public class ValueFormatterTest {

	@Test
	public void transformSurvivesFormatAndParse() {
		// Fractional, negative and large values, so a lossy number format would break the
		// equality.
		AffineTransform at = new AffineTransform(1.5, 0.25, -0.5, 2, 1500.5, -20);
		String text = ValueFormatter.formatTransform(at);
		assertEquals(at, ValueFormatter.parseTransform(text));
	}

	@Test
	public void alphaSurvivesFormatAndParse() {
		assertEquals(128, ValueFormatter.parseAlpha(ValueFormatter.formatAlpha(128)));
		// 255 is the top of the alpha range.
		assertEquals(255, ValueFormatter.parseAlpha(ValueFormatter.formatAlpha(255)));
	}

	@Test
	public void colourIsWrittenAsHexAndReadBack() {
		Color color = new Color(0x12, 0xab, 0x05);
		// Two lowercase hex digits per channel, with the leading zero kept: 0x05 gives "05".
		assertEquals("#12ab05", ValueFormatter.formatColor(color));
		assertEquals(color, ValueFormatter.parseColor("#12ab05"));
	}

	@Test
	public void unknownColourNameGivesTheDefault() {
		// assertSame: the very default object passed in is returned, not an equal copy.
		assertSame(Color.GREEN, ValueFormatter.parseColorOrDefault("no-such-colour", Color.GREEN));
	}
}
