/*
 * Runs the checksum tool and the archive tool through their main methods while capturing standard
 * output. The checksum test compares the printed value, in plain and in encoded form, with a CRC32
 * computed here. The archive test packs a project folder, inspects the zip, unpacks it and
 * compares the files byte for byte.
 */
package renvelia.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import lorrodor.common.util.StringCipher;

/** The checksum and archive tools, run through their main methods. */
public class CommandLineToolsTest {

	/**
	 * One folder serves the whole class, and it exists before the BeforeClass method runs because
	 * class rules wrap it.
	 */
	@ClassRule
	public static final TemporaryFolder TMP = new TemporaryFolder();

	@BeforeClass
	public static void home() {
		System.setProperty("user.home", TMP.getRoot().getPath());
	}

	/**
	 * Swaps System.out for a buffer while main runs and restores it in finally, so a failing main
	 * does not leave output redirected.
	 */
	private static String run(Runnable main) {
		PrintStream out = System.out;
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		System.setOut(new PrintStream(buffer, true));
		try {
			main.run();
		} finally {
			System.setOut(out);
		}
		return buffer.toString();
	}

	@Test
	public void checksumPrintsTheCrcOfTheFile() throws Exception {
		final File file = TMP.newFile("page.xml");
		byte[] bytes = "<page/>".getBytes("UTF-8");
		Files.write(file.toPath(), bytes);
		CRC32 crc = new CRC32();
		crc.update(bytes);

		String plain = run(() -> call(file.getPath()));
		// Plain mode prints the file name, a space and the CRC in decimal.
		assertEquals("page.xml " + crc.getValue(), plain.trim());

		String encoded = run(() -> call(file.getPath(), "encode")).trim();
		// Everything after the first space is the encoded value, and decrypting it must give the
		// same decimal string.
		String value = encoded.substring(encoded.indexOf(' ') + 1);
		assertEquals(Long.toString(crc.getValue()), StringCipher.decryptText(value));
	}

	/**
	 * Wraps main so that it fits a Runnable, which cannot throw checked exceptions.
	 */
	private static void call(String... args) {
		try {
			FileChecksum.main(args);
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	@Test
	public void archivePackAndUnpackGiveTheFolderBack() throws Exception {
		File project = TMP.newFolder("project");
		write(new File(project, "descriptor.xml"), "<document/>");
		write(new File(project, "document.xml"), "<scene/>");
		// Here images.zip is a folder holding a.png, not an archive.
		write(new File(project, "images.zip/a.png"), "image");
		write(new File(project, "pages/p1.xml"), "<page/>");
		write(new File(project, "notes.txt"), "not packed");
		File archive = new File(TMP.getRoot(), "project.rvl");

		run(() -> ArchiveTool.main(new String[] {"pack", archive.getPath(), project.getPath()}));
		ZipFile zip = new ZipFile(archive);
		// descriptor.xml must be stored without compression, and notes.txt, which is not a project
		// file, must be left out.
		assertEquals(ZipEntry.STORED, zip.getEntry("descriptor.xml").getMethod());
		assertEquals(null, zip.getEntry("notes.txt"));
		zip.close();

		File unpacked = new File(TMP.getRoot(), "unpacked");
		run(() -> ArchiveTool.main(new String[] {"unpack", archive.getPath(), unpacked.getPath()}));
		for (String name : new String[] {"descriptor.xml", "document.xml", "images.zip/a.png", "pages/p1.xml"}) {
			assertArrayEquals(name, Files.readAllBytes(new File(project, name).toPath()),
					Files.readAllBytes(new File(unpacked, name).toPath()));
		}
		assertFalse(new File(unpacked, "notes.txt").exists());
	}

	private static void write(File file, String text) throws Exception {
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), text.getBytes("UTF-8"));
	}
}
