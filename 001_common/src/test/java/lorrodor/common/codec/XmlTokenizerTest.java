/*
 * Checks that XmlTokenizer reaches TYPE_EOF when input runs out, whether it stops after text,
 * inside a cut tag or quote, or as bare text read leniently.
 */
package lorrodor.common.codec;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;

import org.junit.Test;

/** The quasi-XML tokenizer: input that ends without a closing tag still ends in TYPE_EOF. */
public class XmlTokenizerTest {

	/**
	 * The flag goes straight to the tokenizer's second constructor argument, over the text's UTF-8
	 * bytes.
	 */
	private static XmlTokenizer tokenizer(String text, boolean lenient) throws Exception {
		return new XmlTokenizer(new ByteArrayInputStream(text.getBytes("UTF-8")), lenient);
	}

	/**
	 * A read that never ends fails after five seconds instead of hanging.
	 */
	@Test(timeout = 5000)
	public void textAfterTheLastTagEndsTheInput() throws Exception {
		XmlTokenizer t = tokenizer("<title>Tour", false);
		t.readToken();
		assertEquals(XmlTokenizer.TYPE_START_TAG, t.getType());
		assertEquals("title", t.getText());
		t.readToken();
		assertEquals(XmlTokenizer.TYPE_TEXT, t.getType());
		assertEquals("Tour", t.getText());
		t.readToken();
		assertEquals(XmlTokenizer.TYPE_EOF, t.getType());
	}

	@Test(timeout = 5000)
	public void cutTagQuoteAndLenientTextEndTheInput() throws Exception {
		// Whatever the first read returns, the second must already be TYPE_EOF.
		for (String text : new String[] { "<title", "\"Tour" }) {
			XmlTokenizer t = tokenizer(text, false);
			t.readToken();
			t.readToken();
			assertEquals(text, XmlTokenizer.TYPE_EOF, t.getType());
		}
		// With the flag true, text with no tag before it comes back as one token.
		XmlTokenizer t = tokenizer("Tour", true);
		t.readToken();
		assertEquals("Tour", t.getText());
		t.readToken();
		assertEquals(XmlTokenizer.TYPE_EOF, t.getType());
	}
}
