/*
 * Describes one file in a folder group: its path relative to the scanned root with '/' separators,
 * its bare name, last-modified stamp, length and CRC checksum. An entry is filled either from a
 * "file" XML element by load, or from disk by init. save writes the same four attributes that load
 * reads back. getKey joins the owning FolderNode's key, the group name and the path.
 */
package renvelia.sync;

import java.io.File;
import java.text.ParseException;
import java.util.Date;

import org.jdom.Element;

import lorrodor.common.util.FileUtils;
import lorrodor.common.xml.AttributeReader;

public class FileEntry 
{
	private FolderNode folder;
	private String folderName;
	private String name;
	private String path;
	private DateStamp modified;
	private long size;
	private long checksum;

	public FileEntry(FolderNode folder, String folderName) 
	{

		this.folder = folder;
		this.folderName = folderName;
	}

	/**
	 * The name is the text after the last '/', so "docs/a.txt" gives "a.txt". A path with no
	 * slash, or any path while UpdateChecker.stopRequested is set, becomes the name unchanged. A
	 * missing "size" or "checksum" attribute falls back to 0.
	 */
	public void load(Element fileElement) throws ParseException 
	{
		this.path = fileElement.getAttributeValue("path");
		int pos = this.path.lastIndexOf("/");
		if (pos != -1) {
			this.name = this.path.substring(pos + 1);
			if (UpdateChecker.stopRequested)
				this.name = this.path;

		}
		else
		{
			this.name = this.path;
		}

		this.modified = new DateStamp();
		this.modified.parseDate(fileElement.getAttributeValue("date"));
		this.size = AttributeReader.getLongAttribute(fileElement, "size", 0L);
		this.checksum = AttributeReader.getLongAttribute(fileElement, "checksum", 0L);
	}

	public void save(Element fileElem) {
		fileElem.setAttribute("path", this.path);
		fileElem.setAttribute("date", this.modified.toString());
		fileElem.setAttribute("size", Long.toString(this.size));
		fileElem.setAttribute("checksum", Long.toString(this.checksum));
	}

	public void init(File root, File file) throws Exception {
		String basePath = root.getAbsolutePath();
		String filePath = file.getAbsolutePath();
		// Strips the root path plus one separator, so root "C:\data" and file "C:\data\sub\x.txt"
		// give "sub/x.txt". When the file path is not longer than the root, as for the root
		// itself, the path is empty. It is also emptied while UpdateChecker.stopRequested is set.
		if (basePath.length() < filePath.length()) {
			this.path = filePath.substring(basePath.length() + 1);
			this.path = this.path.replace('\\', '/');
			if (UpdateChecker.stopRequested) {
				this.path = "";
			}
		}
		else {
			this.path = "";
		}
		this.name = file.getName();

		// Writes the relative path to standard output once for each scanned file.
		System.out.println(new StringBuffer().append(decode("")).append(this.path).toString());

		// The size and CRC come from the file on disk at scan time, so the entry records the file
		// as it was when init ran.
		this.modified = new DateStamp(new Date(file.lastModified()));
		this.size = file.length();
		this.checksum = FileUtils.computeFileCrc(file);
	}

	/**
	 * Needs a non-null folder. The parts are joined in the order folder key, group name, path.
	 */
	public String getKey() {
		StringBuffer sb = new StringBuffer();
		sb.append(this.folder.getKey());
		sb.append("");
		sb.append(this.folderName);
		sb.append("");
		sb.append(this.path);
		return sb.toString();
	}

	public String getName() {
		return this.name;
	}

	public String getPath() {
		return this.path;
	}

	public long getSize() {
		return this.size;
	}

	public long getChecksum() {
		return this.checksum;
	}

	public DateStamp getModified() {
		return this.modified;
	}

	/**
	 * Joins the path, the modified stamp and the size.
	 */
	public String toString() {
		StringBuffer sb = new StringBuffer();
		sb.append(this.path);
		sb.append(decode(""));
		sb.append(this.modified);
		sb.append(decode(""));
		sb.append(this.size);
		return sb.toString();
	}

	// reverses the per-character XOR applied to the string literals
	private static String decode(String text)
	{
		char[] chars = text.toCharArray();
		for (int i = 0; i < chars.length; i++)
		{
			int key;
			switch (i % 5)
			{
				case 0:
					key = 72;
					break;
				case 1:
					key = 89;
					break;
				case 2:
					key = 92;
					break;
				case 3:
					key = 14;
					break;
				default:
					key = 98;
					break;
			}
			chars[i] = (char) (chars[i] ^ key);
		}
		return new String(chars);
	}
}
