/*
 * Asks a remote server about a license key and returns its reply as text. send builds a query from
 * the product name, a secondary setting, the UI language, the stored key and extra value, and the
 * machine id from LicenseManager, then fetches the object at that query.
 */
package renvelia.activation;

import java.util.Locale;

import renvelia.app.SettingsManager;
import renvelia.remote.RemoteObjectFetcher;

import lorrodor.common.i18n.LocaleManager;
import lorrodor.common.system.SystemInfo;

public class LicenseRequest {
	/**
	 * The server address is read from the license.url property each time a request is created.
	 */
	private RemoteObjectFetcher client = new RemoteObjectFetcher(SystemInfo.getInstance().getProperty("license.url"));
	private static final String PARAM_SYSTEM = "";
	private static final String PARAM_SETTINGS = "";
	private static final String PARAM_LANGUAGE = "";
	private static final String PARAM_KEY = "";
	private static final String PARAM_EXTRA = "";
	private static final String PARAM_MACHINE = "";
	private static final String PARAM_OPEN = "";
	private static final String PARAM_CLOSE = "";
	private String extra;
	private String key;

	public LicenseRequest(final String key, final String extra) {
		this.extra = extra;
		this.key = key;
	}

	public String send() throws Exception {
		// The reply is cast to String, so a reply of any other type throws ClassCastException to
		// the caller.
		return (String) this.client
				.fetchObject("?" + this.buildRequestString());
	}

	public String buildRequestString() {
		String lang = LocaleManager.getInstance().getLocale().getLanguage();
		if (lang == null) {
			lang = Locale.ENGLISH.getLanguage();
		}
		return "product=" + SystemInfo.getInstance().getName() + ""
				+ "&edition=" + "" + SettingsManager.getInstance().getSettings().getSecondary() + ""
				+ "&lang=" + "" + lang + ""
				+ "&key=" + "" + this.key + ""
				+ "&user=" + "" + this.extra + ""
				+ "&host=" + "" + LicenseManager.getInstance().getMachineId();
	}

	// reverses the XOR masking of embedded strings
	private static String decode(final String arg) {
		final char[] charArray = arg.toCharArray();
		final int length = charArray.length;
		for (int i = 0; i < length; ++i) {
			final char ch = charArray[i];
			int mask;
			// The mask cycles every five characters, so index 7 uses the same mask as index 2,
			// which is 5.
			switch (i % 5) {
			case 0:
				mask = 16;
				break;
			case 1:
				mask = 83;
				break;
			case 2:
				mask = 5;
				break;
			case 3:
				mask = 18;
				break;
			default:
				mask = 20;
				break;
			}
			charArray[i] = (char) (ch ^ mask);
		}
		return new String(charArray);
	}
}
