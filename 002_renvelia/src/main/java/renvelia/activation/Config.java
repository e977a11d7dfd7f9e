package renvelia.activation;

import java.util.Vector;

import javax.swing.SwingUtilities;

import lorrodor.common.i18n.Localizer;
import lorrodor.common.system.SystemInfo;

/**
 * What the licence held by LicenseManager grants: the edition the program runs
 * as, whether it runs on a trial, and the features the edition leaves out.
 * Without a valid licence the program runs as edition 0: no trial, and no
 * edition restrictions.
 * <p>
 * Editions: 1 leaves out the items with secondary names, 2 part of the items,
 * 3 the items with primary names and the features that test isRestricted.
 */
public final class Config {
	// control flag read throughout the activation classes
	public static int flag;

	private static String defaultTitle = "";
	private static String statusText = "";
	private static final Vector listeners = new Vector();

	private Config() {
	}

	private static LicenseBase validLicense() {
		LicenseBase license = LicenseManager.getInstance().getLicense();
		return license != null && license.isValid() ? license : null;
	}

	public static boolean isLicensed() {
		return validLicense() != null;
	}

	public static int getEdition() {
		LicenseBase license = validLicense();
		return license == null ? 0 : license.getEdition();
	}

	/** A licence that runs out: a trial. */
	public static boolean isTrial() {
		LicenseBase license = validLicense();
		return license != null && !license.isUnlimited();
	}

	public static boolean isLocked() {
		LicenseBase license = validLicense();
		return license != null && license.isLocked();
	}

	public static boolean isLimited() {
		return getEdition() == 1;
	}

	public static boolean isPartlyRestricted() {
		return getEdition() == 2;
	}

	public static boolean isRestricted() {
		return getEdition() == 3;
	}

	public static String getVersion() {
		return SystemInfo.getInstance().getVersion();
	}

	public static String getVersionText() {
		return Localizer.getInstance().format("splash.version", getVersion());
	}

	/** The title new scenes get, as set by apply. */
	public static String getDefaultTitle() {
		return defaultTitle;
	}

	/** The licence line shown on the home panel. */
	public static String getStatusText() {
		if (statusText.length() > 0) {
			return statusText;
		}
		return isLicensed() ? LicenseManager.getInstance().getDisplayName() : "";
	}

	/**
	 * Sets the default scene title and the status text; empty or null values
	 * fall back to none and to the licence holder. Tells the listeners when
	 * notify is set.
	 */
	public static void apply(String title, String status, boolean notify) {
		defaultTitle = title == null ? "" : title;
		statusText = status == null ? "" : status;
		if (notify) {
			refresh();
		}
	}

	public static void addEditionListener(EditionListener listener) {
		if (!listeners.contains(listener)) {
			listeners.add(listener);
		}
	}

	public static void removeEditionListener(EditionListener listener) {
		listeners.remove(listener);
	}

	/**
	 * Tells the listeners that the licence changed. They are told on the event
	 * thread, once LicenseManager has finished applying the key.
	 */
	public static void refresh() {
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				Vector copy = new Vector(listeners);
				for (int i = 0; i < copy.size(); i++) {
					((EditionListener) copy.elementAt(i)).editionChanged();
				}
			}
		});
	}
}
