/*
 * The update service of the service stand-in (see ServiceStandIn): it answers the update check from the
 * folder of releases it is given, one sub folder a version (for example 2.1.0/) holding notes.txt, the
 * release notes, and files/, the files of that release, which it serves for download. The parameter
 * names are the ones the program's client sends.
 */
package renvelia.stubserver;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Vector;
import java.util.zip.CRC32;

class UpdateStandIn {

	static final String NS = "urn:renvelia-update";

	private final File releases;
	private final String downloadBase;
	/** What the callers reported: the usage reports (publish) and the values sent with invokeService. */
	final List<Object> reports = new ArrayList<Object>();

	UpdateStandIn(File releases, String downloadBase) {
		this.releases = releases;
		this.downloadBase = downloadBase;
	}

	synchronized Object call(ServiceStandIn.Request request) throws IOException {
		String method = request.method;
		if (method.equals("publish") || method.equals("invokeService")) {
			reports.add(request.params);
			return null;
		} else if (method.equals("queryFlagged")) {
			return newestAfter((String) request.params.get("userName"));
		} else if (method.equals("queryExtended")) {
			byte[] notes = ServiceStandIn.readBelow(releases, request.params.get("key") + "/notes.txt");
			return notes == null ? "" : new String(notes, StandardCharsets.UTF_8);
		} else if (method.equals("listEntries")) {
			String version = (String) request.params.get("password");
			Vector<Object> entries = new Vector<Object>();
			File release = new File(releases, version).getCanonicalFile();
			if (release.getParentFile().equals(releases.getCanonicalFile())) {
				list(new File(release, "files"), "", version, entries);
			}
			return entries;
		}
		throw new IllegalArgumentException("No method " + method);
	}

	/** The highest release above the given version, or "" when there is none. */
	private String newestAfter(String current) {
		String newest = "";
		File[] dirs = releases.listFiles();
		for (int i = 0; dirs != null && i < dirs.length; i++) {
			String name = dirs[i].getName();
			if (dirs[i].isDirectory() && compare(name, current) > 0 && (newest.length() == 0 || compare(name, newest) > 0)) {
				newest = name;
			}
		}
		return newest;
	}

	/** Compares dotted version numbers part by part; an empty version is below every release. */
	static int compare(String a, String b) {
		String[] x = a.length() == 0 ? new String[0] : a.split("\\.");
		String[] y = b.length() == 0 ? new String[0] : b.split("\\.");
		for (int i = 0; i < Math.max(x.length, y.length); i++) {
			int diff = number(x, i) - number(y, i);
			if (diff != 0) {
				return diff;
			}
		}
		return 0;
	}

	private static int number(String[] parts, int i) {
		if (i >= parts.length) {
			return -1;
		}
		String digits = parts[i].replaceAll("\\D.*", "");
		return digits.length() == 0 ? 0 : Integer.parseInt(digits);
	}

	/** One row a file: path, download address, size, date and CRC-32. */
	private void list(File folder, String prefix, String version, Vector<Object> entries) throws IOException {
		File[] files = folder.listFiles();
		for (int i = 0; files != null && i < files.length; i++) {
			String path = prefix + files[i].getName();
			if (files[i].isDirectory()) {
				list(files[i], path + "/", version, entries);
				continue;
			}
			CRC32 crc = new CRC32();
			crc.update(Files.readAllBytes(files[i].toPath()));
			entries.add(new Object[] { path, downloadBase + version + "/" + path, Long.valueOf(files[i].length()),
					new Date(files[i].lastModified()), Long.valueOf(crc.getValue()) });
		}
	}

	/** A release file, at VERSION/PATH below the download address. */
	byte[] download(String path) throws IOException {
		int slash = path.indexOf('/');
		return slash < 0 ? null : ServiceStandIn.readBelow(releases, path.substring(0, slash) + "/files" + path.substring(slash));
	}
}
