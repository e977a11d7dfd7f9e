/*
 * Singleton registry of skin archives kept in a skins directory under the cache directory. The
 * constructor first moves skin files from the application directory into that directory. It then
 * opens the default and fallback archives, and finally every .skin file there, into a map keyed by
 * archive name. restore and applyLocales pass settings from a map to Config.apply, and restore
 * also writes supplied archive bytes as files and reloads the map. The public static skipFlag,
 * when nonzero, cuts clearEntries short after one archive.
 */
package renvelia.app;

import java.io.File;
import java.io.FileFilter;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import renvelia.activation.Config;
import renvelia.swf.SkinArchive;
import renvelia.ui.CommonUtils;

import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;

import lorrodor.common.i18n.Localizer;
import lorrodor.common.prefs.PreferenceStore;
import lorrodor.common.util.FileUtils;
import lorrodor.common.util.PlatformInfo;

public class SwfCache {
	public static final String KEY_B = "";
	
	public static final String KEY_C = "";
	
	public static final String KEY_D = "";
	
	public static final String KEY_E = "";
	
	private static final String KEY_F = "";
	
	private static Logger logger = LogManager.getLogger(decode(""));
	
	/**
	 * This is declared after logger, so logger is already set when the constructor runs.
	 * fileFilter is an instance field and is set before the constructor body runs, which
	 * removeStale relies on.
	 */
	private static SwfCache instance = new SwfCache();
	
	private File directory;
	
	private SuffixFilter fileFilter = new SuffixFilter(this, null);
	
	private HashMap entries = new HashMap();
	
	private SkinArchive defaultFile;
	
	private SkinArchive fallbackFile;
	
	public static int skipFlag;
	
	public static SwfCache getInstance() {
		return instance;
	}
	
	private SwfCache() {
		removeStale();
		loadDefaultFile();
		loadFallback();
		loadFiles();
	}
	
	/**
	 * Two reserved names, compared ignoring case, select the default and fallback archives. Other
	 * names are looked up case-sensitively, and an unknown name also returns the default archive.
	 */
	public SkinArchive getFile(String name) {
		if (name.equalsIgnoreCase(decode(""))) {
			return defaultFile;
		}
		if (name.equalsIgnoreCase(decode(""))) {
			return fallbackFile;
		}
		SkinArchive archive = (SkinArchive) entries.get(name);
		if (archive == null) {
			return defaultFile;
		}
		return archive;
	}
	
	public final SkinArchive getDefaultFile() {
		return defaultFile;
	}
	
	/**
	 * This is a view of the map's keys, so it changes when loadFiles reloads.
	 */
	public Collection getNames() {
		return entries.keySet();
	}
	
	/**
	 * A file that fails to open is logged and skipped. If two files report the same archive name,
	 * only the later one stays in the map.
	 */
	public void loadFiles() {
		clearEntries();
		File files[] = resolveDirectory(true).listFiles(fileFilter);
		SkinArchive archive;
		for (int i = 0; i < files.length; i++) {
			try {
				archive = new SkinArchive(files[i]);
				entries.put(archive.getName(), archive);
			} catch (IOException e) {
				logger.error(decode("") + files[i].getName() + decode(""), e);
			}
		}
	}
	
	/**
	 * Each .skin file in the application directory is opened to read its name. Every file except
	 * the one with the reserved name is moved into the skins directory under its file name, and
	 * any error is logged for that file alone.
	 */
	private void removeStale() {
		final String resourceDirectory = getDirectoryFile().getAbsolutePath();
		File staleFiles[] = PlatformInfo.getAppDirectory().listFiles(getFileFilter());
		for (int i = 0; i < staleFiles.length; i++) {
			try {
				SkinArchive archive = new SkinArchive(staleFiles[i]);
				if (!archive.getName().equalsIgnoreCase(decode(""))) {
					archive = null;
					File destFile = new File(resourceDirectory + File.separator + staleFiles[i].getName());
					CommonUtils.moveFile(destFile, staleFiles[i]);
				}
			} catch (Exception e) {
				logger.error(decode(""), e);
			}
		}
	}
	
	private void loadFallback() {
		String fallbackFile = resolveDirectory(true).getAbsolutePath() + File.separator + decode("") + decode("");
		try {
			this.fallbackFile = new SkinArchive(fallbackFile);
		} catch (IOException e) {
			// A missing fallback archive is only logged at info level and leaves fallbackFile
			// null, which getFile then returns for the fallback name.
			this.logger.info(decode("") + fallbackFile);
		}
	}
	
	public FileFilter getFileFilter() {
		return fileFilter;
	}
	
	/**
	 * A null map, or config entries missing from it, become empty strings before Config.apply.
	 * With a null map the method still applies the empty settings and reloads.
	 */
	public void restore(Map map) throws IOException {
		Map configMap = null;
		Map fileMap = null;
		if (map != null) {
			configMap = (Map) map.get(decode(""));
			fileMap = (Map) map.get(decode(""));
		}
		String primary = null;
		String secondary = null;
		if (configMap != null) {
			primary = (String) configMap.get(decode(""));
			secondary = (String) configMap.get(decode(""));
		}
		if (primary == null) {
			primary = "";
		}
		if (secondary == null) {
			secondary = "";
		}
		Config.apply(primary, secondary, false);
		if (fileMap != null) {
			Iterator iter = fileMap.keySet().iterator();
			while (iter.hasNext()) {
				String entryName = (String) iter.next();
				byte content[] = (byte[])fileMap.get(entryName);
				writeFile(entryName, content);
			}
		}
		loadFiles();
	}
	
	private File getDirectory() {
		return resolveDirectory(true);
	}
	
	/**
	 * The first result is cached, so create only matters on the first call; setDirectory(null)
	 * makes the next call rebuild the default path.
	 */
	private File resolveDirectory(boolean create) {
		if (directory == null) {
			directory = new File(PlatformInfo.getCacheDirectory().getAbsolutePath(), "skins");
			if (create && !directory.exists()) {
				directory.mkdirs();
			}
		}
		return directory;
	}
	
	public File getDirectoryFile() {
		return resolveDirectory(true);
	}
	
	public void setDirectory(File directory) {
		this.directory = directory;
	}
	
	public void applyLocales(Map map) throws IOException {
		Map configMap = null;
		if (map != null) {
			configMap = (Map) map.get(decode(""));
		}
		String primary = null;
		String secondary = null;
		if (configMap != null) {
			primary = (String) configMap.get(decode(""));
			secondary = (String) configMap.get(decode(""));
		}
		if (primary == null) {
			primary = "";
		}
		if (secondary == null) {
			secondary = "";
		}
		Config.apply(primary, secondary, false);
	}
	
	public void loadDefaultFile() {
		// A default.skin in the application directory takes priority. Otherwise the class-path
		// copy is written to the cache directory and opened from there. On failure the error is
		// logged and the field keeps its previous value.
		String defaultFile = PlatformInfo.getAppDirectory() + File.separator + "default" + ".skin";
		try {
			if (!new File(defaultFile).exists()) {
				// not installed beside the program: the copy that ships on the class path
				File copy = new File(PlatformInfo.getCacheDirectory(), "default" + ".skin");
				FileUtils.copyStreamToFile(Localizer.getInstance().openStream("default.skin"), copy);
				defaultFile = copy.getPath();
			}
			this.defaultFile = new SkinArchive(defaultFile);
		} catch (IOException e) {
			this.logger.error(decode("") + defaultFile + "", e);
		}
	}
	
	public String getStoredValue() {
		return PreferenceStore.getInstance().getString("skin.name", decode(""));
	}
	
	public void storeValue(String value) {
		PreferenceStore.getInstance().setString("skin.name", value);
	}
	
	private void clearEntries() {
		Iterator iter = entries.values().iterator();
		while (iter.hasNext()) {
			SkinArchive archive = (SkinArchive)iter.next();
			archive.close();
			// With skipFlag nonzero, only the first archive is closed and the map is left as it
			// was.
			if (skipFlag != 0) {
				return;
			}
		}
		entries.clear();
	}
	
	private void writeFile(String entryName, byte contents[]) {
		// Example: the entry name blue becomes blue.skin in the skins directory. An existing file
		// of that name is deleted first, and a write error is logged, not thrown.
		final String outFileName = resolveDirectory(true).getAbsolutePath() + File.separator + entryName + ".skin";
		File destFile = new File(outFileName);
		if (destFile.exists()) {
			destFile.delete();
		}
		try {
			FileOutputStream out = new FileOutputStream(destFile);
			out.write(contents);
			out.close();
		} catch (IOException e) {
			logger.error(decode("") + entryName, e);
		}
	}
	
	private static String decode(String value) {
		char[] chars = value.toCharArray();
		final int length = chars.length;
		for (int i = 0; i < length; i++) {
			char ch = chars[i];
			switch (i % 5) {
				case 3:
					ch ^= 107;
					break;
				case 2:
					ch ^= 89;
					break;
				case 1:
					ch ^= 116;
					break;
				case 0:
					ch ^= 50;
					break;
				default:
					ch ^= 84;
			}
			chars[i] = ch;
		}
		return new String(chars);
	}
}
