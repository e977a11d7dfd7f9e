/*
 * Checks that TextElements.setTextMap replaces a field's localized texts as a whole, and that
 * single texts read back match the map.
 */
package lorrodor.common.metadata;

import static org.junit.Assert.assertEquals;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.jdom.Element;
import org.junit.Test;

/** The localized texts of a metadata field, set as a whole and read back. */
public class TextElementsTest {

	@Test
	public void textMapReadsBackWhatWasSet() {
		Element field = new Element("description");
		TextElements.setLocalizedText(field, Locale.FRENCH, "Ancien");
		Map texts = new HashMap();
		texts.put(Locale.ENGLISH, "A short tour");
		texts.put(Locale.GERMAN, "Eine kurze Tour");

		TextElements.setTextMap(field, texts);

		// Equality with exactly these two entries shows the French text set earlier was dropped.
		assertEquals(texts, TextElements.getTextMap(field));
		assertEquals("Eine kurze Tour", TextElements.getLocalizedText(field, Locale.GERMAN));
	}
}
