/*
 * Holds one shared XML settings document, loaded when the class is first initialized. Each load
 * starts from a fresh root and keeps the parsed file only if the file exists, parses, and has the
 * expected root name. Any failure is logged and falls back to the fresh root, so a usable tree is
 * always in place afterwards.
 */
package lorrodor.common.config;

import java.io.File;
import java.io.StringReader;

import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;

import lorrodor.common.system.SystemInfo;
import lorrodor.common.util.PlatformInfo;

public class SettingsStore {

	// <editor-fold defaultstate="collapsed" desc="Static initialization">

	private static Logger log = LogManager.getLogger(decodeString(""));
	private static final String ROOT_NAME = "";
	private static final String ATTR_NAME = "";
	private static final String FILE_SUFFIX = "";
	// </editor-fold>

	// created after the logger so that load errors can be logged
	private static final SettingsStore instance = new SettingsStore();

	private Document document;
	private Element rootElement;
	private File file;

	private SettingsStore() {
		load();
	}

	/**
	 * The file path is rebuilt on every call, so a reload picks up the current system name.
	 */
	public void load() {
		String fileName = SystemInfo.getInstance().getName() + decodeString("");
		file = new File(PlatformInfo.getAppDirectory(), fileName);

		// Resetting first means a missing file gives an empty settings tree rather than stale
		// content.
		reset();

		try {
			if (file != null && file.exists()) {
				SAXBuilder builder = new SAXBuilder();
				// external entities are never resolved
				builder.setEntityResolver(new EntityResolver() {
					public InputSource resolveEntity(String publicId, String systemId) {
						return new InputSource(new StringReader(""));
					}
				});
				document = builder.build(file);

				rootElement = document.getRootElement();
				// A document with a different root name is dropped in favor of a fresh root.
				if (rootElement == null || !decodeString("").equals(rootElement.getName())) {
					reset();
				}
			}
		} catch (Exception ex) {
			log.error(decodeString("") + file, ex);
			reset();
			ex.printStackTrace();
		}
	}

	public void reset() {
		rootElement = new Element(decodeString(""));
		rootElement.setAttribute(decodeString(""), decodeString(""));
		document = new Document(rootElement);
	}

	/**
	 * XORs each character with a key that repeats every five positions, so applying it twice
	 * returns the input.
	 */
	private static String decodeString(String key) {
		char[] chars = key.toCharArray();
		int n = chars.length;
		for (int i = 0; i < n; i++) {
			char deCrypt;
			int someInt;
			switch (i % 5) {
				case 0: {
					someInt = 17;
					break;
				}
				case 1: {
					someInt = 110;
					break;
				}
				case 2: {
					someInt = 4;
					break;
				}
				case 3: {
					someInt = 55;
					break;
				}
				default: {
					someInt = 57;
				}
			}
			deCrypt = (char) (chars[i] ^ someInt);
			chars[i] = deCrypt;
		}
		return new String(chars);
	}
}
