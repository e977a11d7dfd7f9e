/*
 * Checks the file helpers projects rely on. A directory tree is zipped and unzipped back
 * unchanged. An unzip entry whose name climbs out of the target folder makes unzip fail. copyInto
 * either refuses or picks a new name when the target name is taken. The CRC follows content, not
 * name, and the extension and base name are split at the last dot. Each test gets a fresh
 * temporary folder from the rule, and write() builds its input files.
 */
package lorrodor.common.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** The file operations that projects are saved, copied and packed with. */
public class FileUtilsTest {

	/**
	 * A rule, not a class rule, so each test starts in a new empty folder.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Creates any missing parent folders, so nested names such as images/shot.png can be written;
	 * the text is stored as UTF-8.
	 */
	private File write(File dir, String name, String text) throws IOException {
		File f = new File(dir, name);
		f.getParentFile().mkdirs();
		Files.write(f.toPath(), text.getBytes("UTF-8"));
		return f;
	}

	@Test
	public void zipAndUnzipGiveBackTheTree() throws IOException {
		File src = tmp.newFolder("project");
		write(src, "page1.xml", "<page/>");
		write(src, "images/shot.png", "png bytes");
		File zip = new File(tmp.getRoot(), "project.zip");

		// The zip file comes first and the folder to pack second.
		FileUtils.zipDirectory(zip, src);
		File out = tmp.newFolder("out");
		FileUtils.unzip(zip, out);

		assertArrayEquals(Files.readAllBytes(new File(src, "page1.xml").toPath()),
				Files.readAllBytes(new File(out, "page1.xml").toPath()));
		assertEquals("png bytes", new String(Files.readAllBytes(new File(out, "images/shot.png").toPath()), "UTF-8"));
	}

	@Test
	public void unzipRefusesAnEntryOutsideTheTarget() throws IOException {
		File zip = new File(tmp.getRoot(), "evil.zip");
		try (ZipOutputStream zout = new ZipOutputStream(new FileOutputStream(zip))) {
			// out is tmp/out, so this name would resolve to tmp/escaped.txt, outside the target.
			zout.putNextEntry(new ZipEntry("../escaped.txt"));
			zout.write(1);
			zout.closeEntry();
		}
		File out = tmp.newFolder("out");
		try {
			FileUtils.unzip(zip, out);
			fail("an entry outside the target was written");
		} catch (IOException expected) {
			// Besides the exception, nothing may have been written at the resolved path.
			assertFalse(new File(tmp.getRoot(), "escaped.txt").exists());
		}
	}

	@Test
	public void copyIntoRenamesOrRefusesWhenTheNameIsTaken() throws IOException {
		File src = write(tmp.newFolder("a"), "shot.png", "new");
		File target = tmp.newFolder("b");
		write(target, "shot.png", "old");

		// With renaming off and shot.png already in the target, the call returns null.
		assertNull(FileUtils.copyInto(src, target, false, false));
		File copy = FileUtils.copyInto(src, target, true, false);
		assertNotEquals("shot.png", copy.getName());
		assertEquals("new", new String(Files.readAllBytes(copy.toPath()), "UTF-8"));
		// The renamed copy leaves the existing file's content untouched.
		assertEquals("old", new String(Files.readAllBytes(new File(target, "shot.png").toPath()), "UTF-8"));
	}

	@Test
	public void checksumFollowsTheContent() throws IOException {
		File dir = tmp.newFolder();
		long a = FileUtils.computeFileCrc(write(dir, "a", "same"));
		// Same content under another name gives the same CRC.
		assertEquals(a, FileUtils.computeFileCrc(write(dir, "b", "same")));
		assertNotEquals(a, FileUtils.computeFileCrc(write(dir, "c", "other")));
	}

	@Test
	public void extensionIsWhatFollowsTheLastDot() {
		// Only the part after the last dot counts, so "page.1.png" gives "png"; a name with no dot
		// gives "".
		assertEquals("png", FileUtils.extensionOf("shots/page.1.png"));
		assertEquals("", FileUtils.extensionOf("README"));
		// Only the last extension is removed: "page.1.png" gives "page.1".
		assertTrue(FileUtils.getBaseName(new File("page.1.png")).equals("page.1"));
	}
}
