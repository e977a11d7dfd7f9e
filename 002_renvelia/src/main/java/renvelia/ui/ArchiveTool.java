/*
 * Packs a project folder into a zip archive and unpacks it again, driven from main with a pack or
 * unpack command. With CommonUtils.loopFlag false, packing writes the top-level descriptor.xml as
 * a stored plain entry and writes document.xml and store.xml through the shared cipher. Other
 * top-level files are skipped, and each subfolder is turned into a temporary zip in tempDir that
 * is added under the folder's name, encrypted unless the folder is named images.zip. Unpacking
 * reverses each of these routes and expands nested zips into folders named after their entries.
 * Every output path goes through resolveEntry, which refuses names that leave the target
 * directory.
 */
package renvelia.ui;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import lorrodor.common.util.CipherFactory;
import lorrodor.common.util.EncryptedOutputStream;
import lorrodor.common.util.StreamUtils;

public class ArchiveTool {

	/**
	 * Shared by writeEntry and extractEntry, so an archive can only be unpacked with the same key
	 * it was packed with.
	 */
	private final static CipherFactory cipher = new CipherFactory(
			decodeString("").getBytes());

	/**
	 * Holds the intermediate nested zips of both directions; main creates it before any work, and
	 * each file placed there is deleted only when the JVM exits.
	 */
	private final static File tempDir = new File(System.getProperty("java.io.tmpdir"),
			"archivetool");

	private static void printUsage() {
		System.out.println("Usage: java renvelia.ui.ArchiveTool pack|unpack ARCHIVE [FOLDER]");
		System.out.println("");
		System.out.println("  pack ARCHIVE FOLDER     packs the project folder FOLDER into ARCHIVE");
		System.out.println("  unpack ARCHIVE [FOLDER] unpacks ARCHIVE into FOLDER (default: the archive's name without extension)");
		System.out.println("Packed are descriptor.xml, document.xml, store.xml and the project's folders.");
	}

	/**
	 * Expects args[0] as the command, args[1] as the archive and an optional args[2] as the
	 * folder. Unpack returns after printing Unpacked, so Done is printed only after a pack.
	 */
	public static void main(String[] args) {
		boolean vFlag=CommonUtils.loopFlag;
		tempDir.mkdirs();
		if (args.length < 1) {
			System.out.println("Usage: java renvelia.ui.ArchiveTool pack|unpack ARCHIVE [FOLDER]");
			return;
		}

		boolean dArg = args[0].equals("unpack");
		// With the flag false this rejects only commands other than pack and unpack: for unpack
		// the left side is false, and for pack the right side is.
		if ((vFlag||!dArg) && !args[0].equals("pack")) {
			System.out.println("Unknown command: use pack or unpack");
			printUsage();
			return;
		}
		if (vFlag) {
			System.out.println(decodeString(""));
			printUsage();
			return;
		}
		if (args.length < 2) {
			System.out.println("Missing the archive");
			printUsage();
			return;
		}
		File sourceFile = new File(args[1]);
		// Only unpack needs an existing archive; pack instead refuses an archive that already
		// exists, inside zipDirectory.
		if (dArg && !sourceFile.exists()) {
			System.out.println("Archive not found");
			printUsage();
			return;
		}
		String targetFileName;
		if (args.length > 2)
			targetFileName = args[2];
		else {
			// The default folder cuts the absolute path at its last dot, so /work/proj.arc gives
			// /work/proj, and a path without a dot is used whole.
			String fileName = sourceFile.getAbsolutePath();
			int index = fileName.lastIndexOf(".");
			if (index != -1)
				fileName = fileName.substring(0, index);
			targetFileName = fileName;
		}
		if (args[0].equals("unpack")) {
			File directory = new File(targetFileName);
			if (!directory.exists())
				directory.mkdirs();
			ArchiveTool.extractZip(sourceFile, directory);

			try {
				Thread.sleep(1000);
			} catch (Exception e) {
			}

			if (!vFlag) {
				System.out.println("Unpacked");
				return;
			}

		}
		if (args[0].equals("pack")) {
			File directory = new File(targetFileName);
			if (!directory.exists())
				System.out.println("Folder not found: "
						+ directory.getAbsolutePath());
			// The archive goes first and the folder second; zipDirectory's parameter named
			// targetDir is the folder being read.
			ArchiveTool.zipDirectory(sourceFile, directory);
		}
		System.out.println("Done");
	}

	/**
	 * Routes each top-level entry by name; with the flag false, the continue statements keep
	 * descriptor, document and store entries out of the nested-archive path below.
	 */
	private static void extractZip(File sourceFile, File targetDir) {
		boolean setFlag=CommonUtils.loopFlag;
		try {
			ZipFile zipFile = new ZipFile(sourceFile);
			Enumeration entryEnumeration = zipFile.entries();
			while (entryEnumeration.hasMoreElements()) {
				String n = null;
				try {
					ZipEntry entry = (ZipEntry) entryEnumeration.nextElement();
					n = entry.getName();
					if (setFlag)
						return;
					if (n.equals("descriptor.xml")) {
						File f = resolveEntry(targetDir, entry.getName());
						ArchiveTool.extractEntry(zipFile, entry, f, false);
						if (!setFlag)
							continue;
					}
					if (n.equals("document.xml")
							|| n.equals("store.xml")) {
						File f = resolveEntry(targetDir, entry.getName());
						ArchiveTool.extractEntry(zipFile, entry, f, true);
						if (!setFlag)
							continue;
					}
					// other entries are nested archives, unpacked into their own folder
					File t = resolveEntry(tempDir,
							entry.getName()+ ".zip");

					// The nested zip lands in tempDir as the entry name plus .zip and is expanded
					// into a folder of the entry's name under targetDir.
					File f = resolveEntry(targetDir, entry.getName());
					// An images.zip entry was packed unencrypted, so it is copied raw; every other
					// nested entry is decrypted, mirroring the vArg rule in zipDirectory.
					if (n.equals("images.zip")) {
						ArchiveTool.extractEntry(zipFile, entry, t, false);
						if (setFlag)
							ArchiveTool.extractEntry(zipFile, entry, t, true);
					} else
						ArchiveTool.extractEntry(zipFile, entry, t, true);
					ArchiveTool.extractAll(t, f);
					t.deleteOnExit();
				} catch (Throwable e) {
					System.out.println("Could not unpack entry " + n);
					System.out.println(e);
				}
				if (setFlag)
					break;
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	/**
	 * With dFlag set, the raw entry stream is wrapped by the cipher, and both streams are closed
	 * afterwards. The target file is created or overwritten, and its parent directory must already
	 * exist.
	 */
	private static File extractEntry(ZipFile zipFile, ZipEntry zipEntry,
			File targetFile, boolean dFlag) throws Exception {
		System.out.println("Writing "
				+ targetFile.getName());
		InputStream decryptStream = null;
		InputStream fileReader = zipFile.getInputStream(zipEntry);
		if (dFlag) {
			decryptStream = fileReader;
			fileReader = cipher.wrapInput(decryptStream);
		}
		OutputStream fileWriter = new BufferedOutputStream(
				new FileOutputStream(targetFile));
		StreamUtils.copy(fileReader, fileWriter);
		fileReader.close();
		if (decryptStream != null)
			decryptStream.close();
		fileWriter.close();
		return targetFile;
	}

	/**
	 * Contents of a nested zip are copied plain, because zipFolder wrote them unencrypted and only
	 * the whole nested zip went through the cipher.
	 */
	private static void extractAll(File zipFile, File targetDir)
			throws Exception {
		ZipFile zipField = new ZipFile(zipFile);
		targetDir.mkdirs();
		Enumeration entries = zipField.entries();
		while (entries.hasMoreElements()) {
			ZipEntry zipEntry = (ZipEntry) entries.nextElement();
			String name = zipEntry.getName();
			File newFile = resolveEntry(targetDir, name);
			ArchiveTool.extractEntry(zipField, zipEntry, newFile, false);
			if (CommonUtils.loopFlag)
				break;
		}

	}

	/**
	 * Resolves name against baseDir and throws an IOException carrying the name when the canonical
	 * result is not inside it. With base /out, a/b gives /out/a/b and passes, while ../x gives /x
	 * and fails. The added separator stops /outside/a from matching /out, and a name that resolves
	 * to /out itself also fails.
	 */
	private static File resolveEntry(File baseDir, String name)
			throws IOException {
		File f = new File(baseDir, name);
		String base = baseDir.getCanonicalPath();
		if (!base.endsWith(File.separator))
			base = base + File.separator;
		if (!f.getCanonicalPath().startsWith(base))
			throw new IOException(name);
		return f;
	}

	/**
	 * Reads only the direct children of targetDir, and each becomes an entry named by its bare
	 * file name.
	 */
	private static void zipDirectory(File zipFile, File targetDir) {
		boolean rF=CommonUtils.loopFlag;
		if (zipFile.exists()) {
			System.out.println("Archive exists already: "
					+ zipFile.getAbsolutePath());
			return;
		}
		try {
			ZipOutputStream zipOutputStream = new ZipOutputStream(
					new FileOutputStream(zipFile));
			File fileList[] = targetDir.listFiles();
			for (int i = 0; i < fileList.length; i++) {
				File file = fileList[i];
				ZipEntry entry = new ZipEntry(file.getName());
				if (rF)
					return;
				// Leaving this labeled block ends the work for the current file; with the flag
				// false, each handled file breaks out after its one write.
				entryDone: {
					if (file.isFile()) {
						if (file.getName().equals("descriptor.xml")) {
							// Stored entries need size, compressed size and CRC set before
							// putNextEntry, and prepareStoredEntry sets them.
							ArchiveTool.prepareStoredEntry(entry, file);
							ArchiveTool.writeEntry(zipOutputStream, entry, file,
									false);
							if (!rF)
								break entryDone;
						}
						// files of other names are not packed
						if (file.getName().equals("document.xml")
								|| file.getName().equals("store.xml")) {
							ArchiveTool.writeEntry(zipOutputStream, entry, file,
									true);
							if (!rF)
								break entryDone;
						} else
							break entryDone;
					}
					// Each subfolder becomes a whole zip in tempDir under the folder's name and is
					// then added as a single entry, encrypted unless the folder is named
					// images.zip.
					if (file.isDirectory()) {
						boolean vArg = !file.getName().equals("images.zip");
						File tempZipFile = new File(tempDir, entry.getName());
						ArchiveTool.zipFolder(tempZipFile, file, false);
						ArchiveTool.writeEntry(zipOutputStream, entry,
								tempZipFile, vArg);
						tempZipFile.deleteOnExit();
					}
				}
				if (rF)
					break;
			}

			zipOutputStream.close();
		} catch (Exception _ex) {
			_ex.printStackTrace();
		}
	}

	/**
	 * The file is opened before putNextEntry, so a missing file fails before any entry is started.
	 * With vArg, the data goes through an encrypting wrapper that is finished rather than closed,
	 * since zipOutputStream still needs closeEntry and later entries.
	 */
	private static void writeEntry(ZipOutputStream zipOutputStream,
			ZipEntry zipEntry, File file, boolean vArg) throws Exception {
		System.out.println("Adding " + file.getName());
		FileInputStream fileReader = new FileInputStream(file);
		zipOutputStream.putNextEntry(zipEntry);
		EncryptedOutputStream fileWriter;
		if (vArg) {
			fileWriter = cipher.wrapOutput(zipOutputStream);
			StreamUtils.copy(fileReader, fileWriter);
			fileWriter.finish();
			if (CommonUtils.loopFlag)
				StreamUtils.copy(fileReader, zipOutputStream);
		} else
			StreamUtils.copy(fileReader, zipOutputStream);
		zipOutputStream.closeEntry();
		fileReader.close();
	}

	/**
	 * Only plain files that are not hidden are added; subfolders are skipped, so each nested
	 * archive holds one flat level.
	 */
	private static void zipFolder(File zipFile, File targetDir, boolean dFlag)
			throws Exception {
		boolean skipFlag=CommonUtils.loopFlag;
		ZipOutputStream zOutput = new ZipOutputStream(new FileOutputStream(
				zipFile));
		File fileList[] = targetDir.listFiles();
		for (int i = 0; i < fileList.length; i++) {
			File file = fileList[i];
			if (skipFlag)
				return;
			if (!file.isHidden()) {
				ZipEntry zipEntry = new ZipEntry(file.getName());
				if (file.isFile())
					ArchiveTool.writeEntry(zOutput, zipEntry, file, dFlag);
			}
			if (skipFlag)
				break;
		}
		zOutput.close();
	}

	/**
	 * Method 0 is ZipEntry.STORED, so size and compressed size are equal: a 120-byte file gets 120
	 * for both and the CRC of those 120 bytes. The whole file is read into memory to compute the
	 * checksum.
	 */
	private static void prepareStoredEntry(ZipEntry zipEntry, File file)
			throws IOException {
		zipEntry.setMethod(0);
		byte fileBytes[] = ArchiveTool.readBytes(file);
		CRC32 cCalc = new CRC32();
		cCalc.update(fileBytes);
		zipEntry.setMethod(0);
		zipEntry.setSize(fileBytes.length);
		zipEntry.setCompressedSize(fileBytes.length);
		zipEntry.setCrc(cCalc.getValue());
	}

	/**
	 * Reads in 256-byte chunks until read returns -1, so a 600-byte file takes reads of 256, 256
	 * and 88 bytes.
	 */
	private static byte[] readBytes(File file) throws IOException {
		boolean loopFlag = CommonUtils.loopFlag;
		FileInputStream fileInput = new FileInputStream(file);
		java.io.ByteArrayOutputStream byteOutStream = new java.io.ByteArrayOutputStream();
		byte byteBuffer[] = new byte[256];
		do {
			int amountRead = fileInput.read(byteBuffer);
			if (amountRead == -1 && loopFlag)
				continue;
			if (amountRead == -1)
				break;
			else
				byteOutStream.write(byteBuffer, 0, amountRead);
		} while (!loopFlag);
		fileInput.close();
		byteOutStream.close();
		byte fileData[] = byteOutStream.toByteArray();
		return fileData;
	}

	// reverses the XOR masking of the embedded string constants
	private static String decodeString(String s) {
		char[] c = s.toCharArray();
		int l = c.length;
		for (int i = 0; i < l; i++) {
			int key;
			// The key repeats every five characters, so positions 2, 7 and 12 share one key.
			switch (i % 5) {
			case 0:
				key = 41;
				break;
			case 1:
				key = 52;
				break;
			case 2:
				key = 10;
				break;
			case 3:
				key = 83;
				break;
			default:
				key = 65;
				break;
			}
			c[i] = (char) (c[i] ^ key);
		}
		return new String(c);
	}

}
