/*
 * Checks that a metadata packet written by MetadataReader can be found and read back from two
 * places: a binary file with other bytes around it, and an XML project document it is written
 * into. Both tests build their packet from sample(). A class rule gives one temporary folder for
 * the whole class, and user.home points at it before any test runs.
 */
package lorrodor.common.metadata;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.util.Locale;

import org.jdom.Element;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import lorrodor.common.xml.AttributeReader;

/** The metadata packet: written into a file or a project document, read back by the reader. */
public class MetadataReaderTest {

	@ClassRule
	public static final TemporaryFolder TMP = new TemporaryFolder();

	@BeforeClass
	public static void home() {
		// Runs once before the tests, so any code that looks up user.home while they run sees the
		// temporary folder and not the real home.
		System.setProperty("user.home", TMP.getRoot().getPath());
	}

	/**
	 * Sets one value of each kind the tests read back: the code, the text for the null locale, the
	 * localized text and a single list entry.
	 */
	private static MetadataElement sample() {
		MetadataElement md = MetadataElement.createEmpty();
		md.setCode("Renvelia 1.0");
		md.setTextFor("Tour", null);
		md.setLocalizedText("A short tour", null);
		md.addText("tour");
		return md;
	}

	@Test
	public void mainPrintsTheCodeOfThePacketInAFile() throws Exception {
		File file = TMP.newFile("movie.swf");
		FileOutputStream out = new FileOutputStream(file);
		// The packet comes after other bytes and is followed by more, so main must find it inside
		// the file rather than read the file whole.
		out.write("FWS<binary>".getBytes("ISO-8859-1"));
		MetadataReader.writeMetadata(sample(), out, true, true);
		out.write(new byte[] {0, 1, 2});
		out.close();

		PrintStream stdout = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		System.setOut(new PrintStream(printed, true));
		try {
			MetadataReader.main(new String[] {file.getPath()});
		} finally {
			System.setOut(stdout);
		}
		// trim drops any line ending around the printed code.
		assertEquals("Renvelia 1.0", printed.toString().trim());

		MetadataElement read = MetadataReader.readMetadata(new java.io.FileInputStream(file));
		assertEquals("Tour", read.getTextFor((Locale) null));
		assertEquals("A short tour", read.getText(null));
		// The list holds the one entry added in sample(), so its toString is "[tour]".
		assertEquals("[tour]", read.getTextList().toString());
	}

	@Test
	public void packetInsideADocumentIsFoundAfterItsInstruction() throws Exception {
		ByteArrayOutputStream doc = new ByteArrayOutputStream();
		doc.write("<project>".getBytes("UTF-8"));
		MetadataReader.writeMetadata(sample(), doc, false, true);
		doc.write("<pages/></project>".getBytes("UTF-8"));
		Element root = AttributeReader.readRootElement(new ByteArrayInputStream(doc.toByteArray()));

		// With null as the first argument, the call still returns a packet holding the values
		// found under root.
		MetadataElement md = MetadataReader.updateFromElement(null, root);
		assertEquals("Renvelia 1.0", md.getCode());
		assertEquals("Tour", md.getTextFor(null));
	}
}
