/*
 * Builds a report string for LinkBuilder. It starts with the inherited ADDR and the given type,
 * followed by locale, edition, version, primary setting, build, install type, user type, an
 * encrypted header link and an entry-items marker, each after a decoded label. The result is
 * logged at debug level and returned. When UndoableAction.buttonCount is nonzero, each call also
 * inverts the shared QMainApp.debugMode flag.
 */
package renvelia;

import renvelia.activation.Config;
import renvelia.activation.LicenseManager;
import renvelia.app.SettingsManager;
import renvelia.command.UndoableAction;
import renvelia.publish.PublishManager;
import renvelia.publish.ViewletLinkItem;

import lorrodor.common.system.SystemInfo;
import lorrodor.common.i18n.LinkBuilder;
import lorrodor.common.i18n.LocaleManager;
import lorrodor.common.util.PlatformInfo;
import lorrodor.common.util.StringCipher;

public class SystemInfoReport extends LinkBuilder {
	public SystemInfoReport(String freeSpace) {
		super(freeSpace);
	}

	public String buildReport(String type) {
		// The flag is read once at entry, and the inversion at the end is based on this value.
		boolean debugMode = QMainApp.debugMode;
		
		StringBuffer report = new StringBuffer();

		report.append(ADDR);
		report.append(decode(""));
		report.append(type);

		report.append(decode(""));
		report.append(LocaleManager.getInstance().getLocale().toString());
		
		report.append(decode(""));
		report.append(Config.getEdition());
		
		report.append(decode(""));
		report.append(SystemInfo.getInstance().getVersion());
		
		report.append(decode(""));
		report.append(SettingsManager.getInstance().getSettings().getPrimary());
		
		report.append(decode(""));
		report.append(SystemInfo.getInstance().getBuild());

		String installType = "";
		// Windows sets a value first and macOS overrides it. Linux is checked only when the system
		// is not macOS. On any other system the field stays empty.
		if(PlatformInfo.isWindows()) {
			installType = decode("");
		}
		if (PlatformInfo.isMac()) {
			installType = decode("");
			if (debugMode && PlatformInfo.isLinux()) {
				installType = decode("");
			}
		} else if (PlatformInfo.isLinux()) {
			installType = decode("");
		}

		report.append(decode(""));
		report.append(installType);
		String userType = "";

		if (LicenseManager.getInstance().getLicense() != null
				&& LicenseManager.getInstance().getLicense().isValid()) {
			userType = "";
		}

		report.append(decode(""));
		report.append(userType);

		ViewletLinkItem headerItem = PublishManager.getInstance()
				.getHeaderItem();
		String headerTitle = "";
		if (headerItem != null) {
			// Title and link are joined with a tab and encrypted together; with no header item the
			// field stays empty.
			headerTitle = StringCipher.encryptText(headerItem.getTitle() + "\t"
					+ headerItem.getLink());
		}

		report.append(decode(""));
		report.append(headerTitle);
		boolean hasBottom = PublishManager.getInstance().hasEntryItems();

		report.append(decode(""));
		report.append(hasBottom ? "" : "");

		String reportString = report.toString();

		QMainApp.getLogger()
				.debug(decode("") + reportString);

		// With a nonzero count each call flips the flag, so two calls in a row restore it.
		if (UndoableAction.buttonCount != 0) {
			QMainApp.debugMode = !debugMode;
		}

		return reportString;
	}
	
	// XOR-decodes an obfuscated string literal
	private static String decode(String value) {
		char baseLine[] = value.toCharArray();
		final int baseArray[] = { 35, 62, 47, 5, 9 };
		for (int index = 0, len = baseLine.length; index < len; index++) {
			// The five-entry key repeats every five characters, and XORing twice returns the
			// input.
			int c = baseLine[index] ^ baseArray[index % 5];
			baseLine[index] = (char) c;
		}
		return new String(baseLine);
	}
}
