/*
 * The viewlet hosting service of the service stand-in (see ServiceStandIn): it logs in the accounts it
 * is given (user name and password; the user name is also the account's e-mail), keeps each account's
 * files in memory with their versions, history and check-out, and keeps the published viewlets, whose
 * files it serves back over HTTP. Every account is on the free plan with a fixed quota. The method and
 * parameter names are the ones the program's client sends.
 */
package renvelia.stubserver;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import renvelia.stubserver.ServiceStandIn.Struct;

class HostingStandIn {

	static final String NS = "urn:viewletfarm";
	static final long QUOTA = 50L * 1024 * 1024;

	private static final class Viewlet {
		int id;
		String owner;
		String name;
		byte[] zip;
	}

	private static final class StoredFile {
		int id;
		String owner;
		String name;
		String description;
		byte[] data;
		int version = 1;
		Date modified = new Date();
		String checkedOutTo;
		Date checkedOutDate;
		String checkedOutDir;
		final List<Struct> history = new ArrayList<Struct>();
	}

	private final Map<String, String> passwords;
	private final String viewletBase;
	private final Map<String, String> sessions = new LinkedHashMap<String, String>();
	private final List<StoredFile> files = new ArrayList<StoredFile>();
	private final List<Viewlet> viewlets = new ArrayList<Viewlet>();
	private int nextId = 1;

	HostingStandIn(Map<String, String> passwords, String viewletBase) {
		this.passwords = passwords;
		this.viewletBase = viewletBase;
	}

	synchronized Object call(ServiceStandIn.Request request) throws IOException {
		String method = request.method;
		Map<String, Object> p = request.params;
		if (method.equals("login")) {
			String user = (String) p.get("user");
			if (user == null || !passwords.containsKey(user) || !passwords.get(user).equals(p.get("password"))) {
				return Boolean.FALSE;
			}
			request.session = UUID.randomUUID().toString();
			sessions.put(request.session, user);
			return Boolean.TRUE;
		}
		String user = sessions.get(request.session);
		if (user == null) {
			throw new IllegalStateException("Not logged in");
		}
		if (method.equals("logout")) {
			sessions.remove(request.session);
			return null;
		} else if (method.equals("ping")) {
			return null;
		} else if (method.equals("getUserAccount")) {
			return new Struct("QVFUserAccountInfo").put("id", user).put("email", user).put("plan", Integer.valueOf(0))
					.put("bytesUsed", Long.valueOf(used(user))).put("bytesAvailable", Long.valueOf(QUOTA - used(user)));
		} else if (method.equals("publishViewlet")) {
			return publish(user, (byte[]) p.get("dh"));
		} else if (method.equals("getPublishedSize")) {
			Viewlet viewlet = viewlet(((Integer) p.get("id")).intValue());
			return viewlet == null ? null : new Struct("QPublishedViewletSize").put("viewletId", Integer.valueOf(viewlet.id))
					.put("owner", viewlet.owner).put("filename", viewlet.name).put("sizeBytes", Long.valueOf(viewlet.zip.length));
		} else if (method.equals("uploadFile")) {
			byte[] data = (byte[]) p.get("dh");
			checkQuota(user, data.length);
			StoredFile file = new StoredFile();
			file.id = nextId++;
			file.owner = user;
			file.name = (String) p.get("name");
			file.description = (String) p.get("inlineData");
			file.data = data;
			files.add(file);
			addHistory(file, "upload", file.description);
			return info(file, false);
		} else if (method.equals("getAllFiles")) {
			return infos(select(user, null, null), false);
		} else if (method.equals("queryFiles")) {
			return infos(select(user, null, (Map<?, ?>) p.get("fileInfo")), false);
		} else if (method.equals("getFilesByIds")) {
			return infos(select(user, (List<?>) p.get("ids"), null), false);
		} else if (method.equals("fetchFiles")) {
			List<StoredFile> fetched = select(user, (List<?>) p.get("ids"), null);
			for (StoredFile file : fetched) {
				file.checkedOutTo = user;
				file.checkedOutDate = new Date();
				file.checkedOutDir = (String) p.get("groupName");
				addHistory(file, "fetch", file.checkedOutDir);
			}
			return infos(fetched, true);
		} else if (method.equals("updateFiles")) {
			List<StoredFile> updated = new ArrayList<StoredFile>();
			for (Object item : (List<?>) p.get("infos")) {
				Map<?, ?> info = (Map<?, ?>) item;
				List<StoredFile> found = select(user, Collections.singletonList(info.get("id")), null);
				byte[] data = (byte[]) info.get("dataHandler");
				if (found.isEmpty() || data == null) {
					throw new IllegalArgumentException("No file " + info.get("id"));
				}
				StoredFile file = found.get(0);
				checkQuota(user, data.length - file.data.length);
				file.data = data;
				file.version++;
				file.modified = new Date();
				file.checkedOutTo = null;
				file.checkedOutDate = null;
				file.checkedOutDir = null;
				addHistory(file, "update", (String) p.get("groupName"));
				updated.add(file);
			}
			return infos(updated, false);
		} else if (method.equals("deleteFiles")) {
			files.removeAll(select(user, (List<?>) p.get("ids"), null));
			return null;
		} else if (method.equals("getHistory")) {
			List<StoredFile> found = select(user, Collections.singletonList(p.get("fileId")), null);
			return Struct.array("ns1:QVFHistory", found.isEmpty() ? new ArrayList<Struct>() : found.get(0).history);
		}
		throw new IllegalArgumentException("No method " + method);
	}

	private Struct publish(String user, byte[] zip) throws IOException {
		checkQuota(user, zip.length);
		Viewlet viewlet = new Viewlet();
		viewlet.id = nextId++;
		viewlet.owner = user;
		viewlet.zip = zip;
		viewlet.name = "viewlet";
		ZipInputStream in = new ZipInputStream(new ByteArrayInputStream(zip));
		for (ZipEntry entry = in.getNextEntry(); entry != null; entry = in.getNextEntry()) {
			if (entry.getName().endsWith(".html")) {
				viewlet.name = entry.getName().substring(0, entry.getName().length() - 5);
			}
		}
		viewlets.add(viewlet);
		return new Struct("QPublishedViewletInfo").put("name", viewlet.name).put("viewletId", Integer.valueOf(viewlet.id))
				.put("viewletUrl", viewletBase + viewlet.id + "/" + viewlet.name + ".html");
	}

	/** A file of a published viewlet, at ID/NAME below the viewlet address. */
	synchronized byte[] download(String path) throws IOException {
		int slash = path.indexOf('/');
		Viewlet viewlet = slash < 0 ? null : viewlet(Integer.parseInt(path.substring(0, slash)));
		if (viewlet == null) {
			return null;
		}
		ZipInputStream in = new ZipInputStream(new ByteArrayInputStream(viewlet.zip));
		for (ZipEntry entry = in.getNextEntry(); entry != null; entry = in.getNextEntry()) {
			if (entry.getName().equals(path.substring(slash + 1))) {
				return in.readAllBytes();
			}
		}
		return null;
	}

	private Viewlet viewlet(int id) {
		for (Viewlet viewlet : viewlets) {
			if (viewlet.id == id) {
				return viewlet;
			}
		}
		return null;
	}

	private long used(String user) {
		long used = 0;
		for (StoredFile file : files) {
			used += file.owner.equals(user) ? file.data.length : 0;
		}
		for (Viewlet viewlet : viewlets) {
			used += viewlet.owner.equals(user) ? viewlet.zip.length : 0;
		}
		return used;
	}

	private void checkQuota(String user, long more) {
		if (used(user) + more > QUOTA) {
			throw new IllegalStateException("Quota exceeded");
		}
	}

	/** The user's files, those with the given ids if any, matching the id, name and folder set in the query if any. */
	private List<StoredFile> select(String user, List<?> ids, Map<?, ?> query) {
		List<StoredFile> found = new ArrayList<StoredFile>();
		for (Iterator<StoredFile> it = files.iterator(); it.hasNext();) {
			StoredFile file = it.next();
			Integer id = Integer.valueOf(file.id);
			if (!file.owner.equals(user) || ids != null && !ids.contains(id)) {
				continue;
			}
			if (query != null && (isSet(query.get("id")) && !id.equals(query.get("id"))
					|| isSet(query.get("name")) && !file.name.equals(query.get("name"))
					|| isSet(query.get("folderTag")))) {
				continue;
			}
			found.add(file);
		}
		return found;
	}

	/** Whether a query field is set: files kept here lie in no folder, so a set folder matches none. */
	private static boolean isSet(Object value) {
		return value instanceof String ? ((String) value).length() > 0 : value instanceof Integer && ((Integer) value).intValue() >= 0;
	}

	private void addHistory(StoredFile file, String event, String comment) {
		file.history.add(new Struct("QVFHistory").put("event", event).put("contentId", Integer.valueOf(file.id))
				.put("comment", comment).put("author", file.owner).put("version", String.valueOf(file.version))
				.put("date", new Date()).put("path", file.name));
	}

	private static Struct infos(List<StoredFile> list, boolean withData) {
		List<Struct> infos = new ArrayList<Struct>();
		for (StoredFile file : list) {
			infos.add(info(file, withData));
		}
		return Struct.array("ns1:QVFFileInfo", infos);
	}

	private static Struct info(StoredFile file, boolean withData) {
		Struct info = new Struct("QVFFileInfo").put("id", Integer.valueOf(file.id)).put("name", file.name)
				.put("title", file.name).put("description", file.description).put("folderTag", "")
				.put("sizeKb", Integer.valueOf((file.data.length + 1023) / 1024)).put("version", Integer.valueOf(file.version))
				.put("modifiedDate", file.modified).put("checkedOut", Boolean.valueOf(file.checkedOutTo != null))
				.put("checkedOutTo", file.checkedOutTo).put("checkedOutDate", file.checkedOutDate)
				.put("checkedOutDir", file.checkedOutDir);
		return withData ? info.put("dataHandler", file.data) : info;
	}
}
