/*
 * Application entry point and startup sequence, built on SystemInfo. main constructs the app with
 * fixed names and hands any exception to QExceptionManager. start logs platform and property
 * details, loads settings and message bundles, and lets InstanceLauncher process the arguments. A
 * splash stays up while handlers, proxy settings, the main window and profiles are set up. After
 * the window appears, start runs the license, update and trial checks, opens any pending file and
 * logs the startup time. Static helpers expose the main window and one shared progress monitor,
 * and the data and work directories are created lazily on first request.
 */
package renvelia;

import java.io.File;

import javax.swing.JEditorPane;
import javax.swing.ToolTipManager;

import renvelia.activation.Config;
import renvelia.activation.LicenseManager;
import renvelia.app.SettingsManager;
import renvelia.command.UndoableAction;
import renvelia.component.CountdownDialog;
import renvelia.component.QSplashWindow;
import renvelia.component.ReadmeDialog;
import renvelia.component.ScreenshotLoadDialog;
import renvelia.edit.SpellingManager;
import renvelia.export2.ProjectFactory;
import renvelia.profile.ProfileManager;
import renvelia.sync.Installer;
import renvelia.sync.UpdateChecker;

import org.apache.log4j.Logger;

import lorrodor.common.app.ProxySettings;
import lorrodor.common.system.SystemInfo;
import lorrodor.common.exception.QExceptionManager;
import lorrodor.common.ui.LinkHandler;
import lorrodor.common.i18n.LocaleManager;
import lorrodor.common.i18n.Localizer;
import lorrodor.common.prefs.PreferenceStore;
import lorrodor.common.util.FileUtils;
import lorrodor.common.util.LogUtils;
import lorrodor.common.util.ProgressMonitor;
import lorrodor.common.ui.ProgressDialog;
import lorrodor.common.util.PlatformInfo;
import lorrodor.common.util.StartupMonitor;

public class QMainApp extends SystemInfo {
	private static final String keyLogPrefix = "";
	private static final String keyLogSuffix = "";
	private static final String keyConfigName = "";
	private static final String keyDataName = "";
	protected static final int startDelayCode = 477;
	protected static final String keyWorkName = "";
	protected static final boolean debugFlagDefault = false;
	private static final String keyCommandName = "";
	private static final String keyPortName = "";
	/**
	 * Shared with other classes in the package through getLogger.
	 */
	private static final Logger log = LogUtils.getLogger(decode(""));
	private File workDir;
	private File dataDir;
	/**
	 * Shared monitor reused by getSettings and createSettings until setSettings replaces it.
	 */
	private static ProgressMonitor currentSettings = null;
	/**
	 * Static and never assigned in this class. CommandListener, CommandServer and SystemInfoReport
	 * read it, and SystemInfoReport can invert it.
	 */
	public static boolean debugMode;

	public static void main(String[] args) {
		try {
			QMainApp app = new QMainApp(
					"Renvelia",
					"1.0",
					decode(""),
					decode(""), 477, false,
					"renvelia/resources/app");
			app.start(args);
		} catch (Exception e) {
			// Any failure in construction or startup ends up here instead of propagating out of
			// main.
			QExceptionManager.getInstance().handle(e);
		}
	}

	public QMainApp(String logPrefix, String logSuffix,
			String configDirName, String dataDirName, int startCode,
			boolean debugFlag, String commandPrefix) {
		super(logPrefix, logSuffix, configDirName, dataDirName, startCode,
				debugFlag, commandPrefix);
	}

	public void start(String[] args) throws Exception {
		// Local copy taken before super.start, so later changes to the static flag do not alter
		// the checks below.
		boolean debugMode = QMainApp.debugMode;
		super.start(args);
		// Start time for the duration logged near the end of start.
		long timestamp = System.currentTimeMillis();
		long retVal = 0L;

		log.info(decode(""));
		log.info(decode(""));
		log.info(decode(""));

		log.info(new StringBuffer()
				.append(decode(""))
				.append(PlatformInfo.getVersionInfo()).toString());

		log.info(new StringBuffer().append(decode(""))
				.append(PlatformInfo.getApplicationFile()).toString());

		log.info(new StringBuffer()
				.append(decode(""))
				.append(PlatformInfo.getAppDirectory()).toString());

		log.info(decode(""));
		log.info(decode(""));
		log.info(decode(""));

		// System properties are logged first, then the inherited properties field.
		PlatformInfo.logProperties(log, System.getProperties());

		log.info(decode(""));
		log.info(decode(""));
		log.info(decode(""));

		PlatformInfo.logProperties(log, properties);

		// Settings are loaded before bundles and windows; the returned object is not kept here.
		SettingsManager.getInstance().getSettings();
		Localizer loc = Localizer.getInstance();
		loc.addBundle("renvelia/resources/menus", loadBundle("renvelia/resources/menus"));
		loc.addBundle("renvelia/resources/dialogs", loadBundle("renvelia/resources/dialogs"));
		loc.addBundle("renvelia/resources/tools", loadBundle("renvelia/resources/tools"));
		JEditorPane.registerEditorKitForContentType(
				decode(""),
				decode(""));
		InstanceLauncher instanceLauncher = InstanceLauncher.getInstance();
		// If InstanceLauncher rejects the arguments, the process exits with status 0 before the
		// splash or any window appears.
		if (!instanceLauncher.handleArgs(args)) {
			System.exit(0);
		}

		LicenseManager.getInstance();

		// The splash is shown here and closed only after the main window and profiles are ready.
		QSplashWindow.show(null, null, false);
		QExceptionManager.getInstance();
		QSplashWindow
				.setStatus(Localizer.getInstance().getString(decode("")));
		QSplashWindow.setStatus(Localizer.getInstance().getString(decode("")));

		ProjectFactory.registerHandlers();
		ProxySettings.getInstance().applyToSystemProperties();
		registerSystemInfo();
		// tooltips as they were left at the last exit (Tools > Show Tooltips)
		ToolTipManager.sharedInstance().setEnabled(isStartupEnabled());

		// The main window must exist before the license refresh, the profile setup and the
		// getMainWindow calls that follow.
		createMainWindow();
		LicenseManager.getInstance().refreshLicense();

		if (PlatformInfo.isMac()) {
			initSystem();
		}

		ProfileManager.init();
		Thread.sleep(500L);
		QSplashWindow.close();
		getMainWindow().show();
		getMainWindow().initAfterShow();

		// The null test comes first, so isValid is never called on a missing license. Without a
		// valid license only a repaint happens, and the installer, update and trial steps are
		// skipped.
		if ((LicenseManager.getInstance().getLicense() == null)
				|| (!LicenseManager.getInstance().getLicense().isValid())) {
			mainFrame.repaint();
		} else {
			Installer.getInstance().showMessageAndExit();
			UpdateChecker checker = UpdateChecker.getInstance();
			checker.checkIfDue();
			if (Config.isTrial()) {
				CountdownDialog.showIfNeeded();
				// Uses the local snapshot taken at the top of start.
				if (debugMode) {
					UndoableAction.buttonCount += 1;
					mainFrame.repaint();
				}
			}
		}

		// SpellingManager's locale is reset to LocaleManager's current locale only when it reports
		// a modification.
		if (SpellingManager.getInstance().isModified()) {
			SpellingManager.getInstance().setLocale(
					LocaleManager.getInstance().getLocale());
		}

		InstanceLauncher.getInstance().openPendingFile();

		// Milliseconds since timestamp. For example, a start at 1000 that reaches this line at
		// 3500 gives 2500.
		retVal = System.currentTimeMillis() - timestamp;

		log.debug(retVal + decode(""));

		StartupMonitor.finish();
		// A false result from the readme dialog exits the process with status 0, so the screenshot
		// dialog is skipped.
		if (!ReadmeDialog.showIfNeeded()) {
			System.exit(0);
		}
		ScreenshotLoadDialog.showIfScreenshotExists();
	}

	protected void registerSystemInfo() {
		SystemInfoReport info = new SystemInfoReport(
				decode(""));
		LinkHandler.getInstance().register(info);
	}

	protected void createMainWindow() {
		// Stored in the inherited mainFrame field, which start repaints directly.
		this.mainFrame = new QMainWindow();
	}

	public static QMainApp getInstance() {
		// Throws ClassCastException if the SystemInfo singleton is not a QMainApp.
		return (QMainApp) SystemInfo.getInstance();
	}

	public static QMainWindow getMainWindow() {
		return (QMainWindow) SystemInfo.getInstance().getMainFrame();
	}

	public static ProgressMonitor getSettings() {
		// The first call starts progress on the status bar and caches it, so the main window must
		// already exist. Later calls return the same monitor.
		if (currentSettings == null) {
			currentSettings = getMainWindow().getStatusBar().startProgress();
		}
		return currentSettings;
	}

	public static ProgressMonitor createSettings(String name) {
		// All callers share one monitor, so each call resets the message, the cancel state and the
		// value to 0 for the new task.
		ProgressMonitor settings = getSettings();
		if (settings != null) {
			settings.setMessage(name);
			settings.setCancelEnabled(true);
			settings.setCancelled(false);
			settings.setValue(0);
		}
		return settings;
	}

	public static void setSettings(ProgressMonitor settings) {
		currentSettings = settings;
	}

	public static ProgressDialog createProgressDialog(String title) {
		return new ProgressDialog(getMainWindow(), title);
	}

	public File getDataDir() {
		// Computed once and cached. The folder name differs between macOS and other systems, and
		// the folder is created if absent.
		if (this.dataDir == null) {
			if (PlatformInfo.isMac()) {
				this.dataDir = new File(FileUtils.getUserHome(),
						decode(""));
				if (debugMode) {
					this.dataDir = new File(FileUtils.getUserHome(),
							decode(""));
				}
			} else {
				this.dataDir = new File(FileUtils.getUserHome(),
						decode(""));
			}
			if (!this.dataDir.exists()) {
				this.dataDir.mkdirs();
			}
		}
		return this.dataDir;
	}

	public File getWorkDir() {
		if (this.workDir == null) {
			String s = PreferenceStore.getInstance().getString("workDir");
			// Falls back to the data directory when no workDir preference is stored.
			if (s == null) {
				s = getDataDir().getAbsolutePath();
			}
			this.workDir = new File(s);
			if (!this.workDir.exists()) {
				this.workDir.mkdirs();
			}
		}
		return this.workDir;
	}

	public void setWorkDir(File workDir) {
		// Persists the absolute path under "workDir". The folder is not created here, and
		// getWorkDir will not create it either, because the field is already set.
		this.workDir = workDir;
		PreferenceStore.getInstance().setString("workDir",
				this.workDir.getAbsolutePath());
	}

	public long getLastModified() {
		// File.lastModified returns 0 when the application file is missing or cannot be read.
		long lastModified = PlatformInfo.getApplicationFile().lastModified();
		return lastModified;
	}

	public boolean isStartupEnabled() {
		// Returns true when no value has been stored yet.
		return PreferenceStore.getInstance().getBoolean("tooltips.enabled", true);
	}

	public void setStartupEnabled(boolean enabled) {
		PreferenceStore.getInstance().setBoolean("tooltips.enabled", enabled);
	}

	static Logger getLogger() {
		return log;
	}

	// XOR-decodes an obfuscated string literal
	private static String decode(String value) {
		char baseLine[] = value.toCharArray();
		final int baseArray[] = { 3, 24, 78, 15, 119 };
		for (int index = 0, len = baseLine.length; index < len; index++) {
			// Key entries cycle every five characters, and applying decode twice gives back the
			// input.
			int c = baseLine[index] ^ baseArray[index % 5];
			baseLine[index] = (char) c;
		}
		return new String(baseLine);
	}
}
