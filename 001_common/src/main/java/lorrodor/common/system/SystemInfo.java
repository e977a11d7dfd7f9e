/*
 * Process-wide application descriptor and startup sequence. The first instance constructed becomes
 * the singleton, and constructing a second throws. The constructor also loads localisation
 * bundles. start sends standard error to standard output, registers vendor and name overrides in
 * the Localizer, and loads merged classpath properties. It then sets the Swing look and feel and
 * fonts, and on a Mac may configure log4j from a file. The property accessors read the Properties
 * object that loadProperties builds, so they need start to have run first. shutdown notifies
 * listeners in registration order and then exits the JVM.
 */
package lorrodor.common.system;

import java.awt.Font;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.util.Locale;
import java.util.Properties;
import java.util.ResourceBundle;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.JFrame;
import javax.swing.UIManager;

import org.apache.log4j.Logger;
import org.apache.log4j.xml.DOMConfigurator;

import lorrodor.common.app.ShutdownListener;
import lorrodor.common.app.TaskEvent;
import lorrodor.common.prefs.PreferenceStore;
import lorrodor.common.exception.QExceptionManager;
import lorrodor.common.i18n.Localizer;
import lorrodor.common.util.LogUtils;
import lorrodor.common.util.StreamUtils;
import lorrodor.common.util.PlatformInfo;

public class SystemInfo {

    private static Logger log = LogUtils.getLogger(unscramble(""));
    
    protected static final String emptyValue = "";
    protected static final String emptyKey = "";

    /**
     * Set once by the constructor and never cleared, so only one SystemInfo can be created per
     * class loader.
     */
    private static SystemInfo instance;

    protected String name;
    protected String version;
    protected String vendor;
    protected String build;

    protected int level;
    protected boolean debug;
    /**
     * ShutdownListener objects in registration order. shutdown walks them by index.
     */
    protected Vector listeners;
    protected String[] args;

    protected JFrame mainFrame;
    protected Clipboard clipboard;
    protected Properties properties;

    /**
     * Public flag that ArchiveLoader reads as well. When it is true, several loops here and there
     * stop after their first pass, and the constructor flips Localizer.toggled.
     */
    public static boolean testMode = false;

    /**
     * Defaults: level 1, debug off, and emptyValue for both the version and the bundle suffix.
     */
    public SystemInfo() {
        this(unscramble(""), emptyValue, unscramble(""), unscramble(""), 1, false, emptyValue);
    }

    /**
     * Throws IllegalStateException when an instance already exists. instance is assigned before
     * the other fields are set, so getInstance returns this object even if loading bundles below
     * throws.
     */
    public SystemInfo(String name, String version, String vendor, String build,
                       int level, boolean debug, String bundleSuffix) {
        boolean testing = testMode;
        if (instance != null)
            throw new IllegalStateException(unscramble(""));

        instance = this;

        this.name = name;
        this.version = version;
        this.vendor = vendor;
        this.build = build;

        this.level = level;
        this.debug = debug;

        listeners = new Vector();

        // A non-empty suffix is extended with emptyValue before the fixed bundle base name is
        // appended. The result is the base name handed to Localizer.loadBundles.
        if (bundleSuffix.length() != 0) {
            bundleSuffix = new StringBuffer().append(bundleSuffix).append(emptyValue).toString();
        }
        String base = new StringBuffer().append(bundleSuffix).append(unscramble("")).toString();
        Localizer.getInstance().loadBundles(base);

        if (testing) {
            Localizer.toggled = !Localizer.toggled;
        }
    }

    public void start(String[] args) throws Exception {
        // From here on, anything written to System.err appears on standard output.
        System.setErr(System.out);

        this.args = args;

        Localizer resource = Localizer.getInstance();
        resource.putOverride("vendor", getVendor());
        resource.putOverride("name", getName());

        // Must run before any getProperty, getInt or getBoolean call, because properties stays
        // null until this point.
        loadProperties();

        Toolkit.getDefaultToolkit().setDynamicLayout(true);

        configureLookAndFeel();

        // On a Mac, and only when the first system property is unset, this takes the log4j
        // configuration location from a second property. If that is empty, it builds a file URL
        // from a directory held in a third property plus a fixed name and stores it back. log4j is
        // then configured from that location.
        if (PlatformInfo.isMac() && System.getProperty(unscramble("")) == null) {
            String config = System.getProperty(unscramble(""));
            if (config == null || config.length() == 0) {
                File home = new File(System.getProperty(unscramble("")),
                                     unscramble(""));
                config = home.toURL().toString();
                System.setProperty(unscramble(""), config);
            }

            DOMConfigurator.configure(config);
        }
    }

    /**
     * Turns the Localizer's bundle names into classpath paths by replacing dots with slashes. Each
     * path is loaded as path + ".properties" through the system class loader, and all of them are
     * merged into one Properties object.
     */
    protected void loadProperties() {
        boolean testing = testMode;

        properties = new Properties();

        String dirs = Localizer.getInstance().getBundleNames();
        dirs = dirs.replace('.', '/');
        StringTokenizer st = new StringTokenizer(dirs, emptyValue);
        Vector v = new Vector(st.countTokens());
        int last;

        // Collects every token and then sets last to the index of the final one. With no tokens,
        // last is -1 and the loop below loads nothing.
        while (true) {
            if (st.hasMoreTokens()) {
                last = v.add(st.nextToken()) ? 1 : 0;
                if (testing)
                    break;
                if (!testing)
                    continue;
            }
            last = v.size() - 1;
            break;
        }

        // Later bundles are loaded first so that earlier ones override them
        for (int i = last; i >= 0; i--) {
            String dir = (String) v.get(i);
            Properties p = new Properties();
            InputStream is = null;
            try { 
                is = ClassLoader.getSystemResourceAsStream(new StringBuffer().append(dir).append(".properties").toString());
                // getSystemResourceAsStream returns null for a missing resource, so an absent file
                // is skipped without a log. Only read failures are logged.
                if (is != null) {
                    p.load(is);
                    properties.putAll(p);
                }
            } catch (Exception e1) {
                log.info(new StringBuffer().append(unscramble("")).append(dir).toString());
            } finally {
               // Runs whether or not the load succeeded, so each stream that was opened is closed.
               StreamUtils.closeQuietly(is);
            }
            if (testing)
                break;
        }
    }

    /**
     * On Windows, a system property is set unless a desktop property contains a given marker.
     * Unless classic.lnf is exactly "true" (the check is case-sensitive), the platform look and
     * feel is installed. A Mac then enables the screen menu bar and skips the font block. Windows
     * instead gets a plain 11-point font placed under many UIManager keys.
     */
    protected void configureLookAndFeel() throws Exception {
        if (PlatformInfo.isWindows()) {
            String scaling = (String) Toolkit.getDefaultToolkit().getDesktopProperty(unscramble(""));
            if (scaling == null || scaling.toLowerCase().indexOf(unscramble("")) == -1) {
                System.setProperty(unscramble(""), unscramble(""));
            }
        }

        boolean testing = testMode;

        String classicLnFProperty = System.getProperty("classic.lnf");
        // The labelled block lets break lookAndFeel jump past the Windows font setup straight to
        // the four localized UIManager entries at the end.
        lookAndFeel:
        if (classicLnFProperty == null || !classicLnFProperty.equals("true")) {
            UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());

            if (PlatformInfo.isMac()) {
                System.setProperty("apple.laf.useScreenMenuBar", "true");
                if (!testing)
                    break lookAndFeel;
            }

            if (PlatformInfo.isWindows()) {
                Font font = null;
                Locale locale = Locale.getDefault();
                // Only the language is compared, so any country variant of Chinese, Japanese or
                // Korean picks the first font family.
                if (locale.getLanguage().equals(Locale.CHINESE.getLanguage()) ||
                    locale.getLanguage().equals(Locale.JAPANESE.getLanguage()) ||
                    locale.getLanguage().equals(Locale.KOREAN.getLanguage())) {
                    font = new Font(unscramble(""), Font.PLAIN, 11);
                }
                else {
                    font = new Font(unscramble(""), Font.PLAIN, 11);
                }
                // The same Font object is shared by every key below.
                UIManager.put(unscramble(""), font);
                UIManager.put(unscramble(""), font);
                UIManager.put(unscramble(""), font);
                UIManager.put(unscramble(""), font);
                UIManager.put(unscramble(""), font);
                UIManager.put(unscramble(""), font);
                UIManager.put(unscramble(""), font);
                UIManager.put(unscramble(""), font);
                UIManager.put(unscramble(""), font);
                UIManager.put(unscramble(""), font);
                UIManager.put(unscramble(""), font);
                UIManager.put(unscramble(""), font);
                UIManager.put(unscramble(""), font);
                UIManager.put(unscramble(""), font);
                UIManager.put(unscramble(""), font);
                UIManager.put(unscramble(""), font);
                UIManager.put(unscramble(""), font);
                UIManager.put(unscramble(""), font);
                UIManager.put(unscramble(""), font);
                UIManager.put(unscramble(""), font);
                UIManager.put(unscramble(""), font);
                UIManager.put(unscramble(""), font);
                UIManager.put(unscramble(""), font);
                UIManager.put(unscramble(""), font);
                UIManager.put(unscramble(""), font);
                UIManager.put(unscramble(""), font);
                UIManager.put(unscramble(""), font);
                UIManager.put(unscramble(""), font);
                UIManager.put(unscramble(""), font);
                UIManager.put(unscramble(""), font);
                UIManager.put(unscramble(""), font);
                UIManager.put(unscramble(""), font);
                UIManager.put(unscramble(""), font);
                UIManager.put(unscramble(""), unscramble(""));
            }
        }

        // These four entries are set on every path, including when the classic look and feel is
        // kept.
        UIManager.put(unscramble(""), Localizer.getInstance().getString(unscramble("")));
        UIManager.put(unscramble(""), Localizer.getInstance().getString(unscramble("")));
        UIManager.put(unscramble(""), Localizer.getInstance().getString(unscramble("")));
        UIManager.put(unscramble(""), Localizer.getInstance().getString(unscramble("")));
    }

    /**
     * Returns null until the first constructor call.
     */
    public static SystemInfo getInstance() {
        return instance;
    }

    public String getName() {
        return name;
    }

    public String getVersion() {
        return version;
    }

    public String getVendor() {
        return vendor;
    }

    public String getBuild() {
        return build;
    }

    public int getLevel() {
        return level;
    }

    public boolean isDebug() {
        return debug;
    }

    public void setMainFrame(JFrame mainFrame) {
        this.mainFrame = mainFrame;
    }

    public JFrame getMainFrame() {
        return mainFrame;
    }

    /**
     * Loads a class by name through the system class loader. It then invokes a no-argument method
     * on it, followed by a boolean method with true. Both calls pass the Class object as receiver,
     * which works for static methods. Any failure, including a missing class or method, goes to
     * QExceptionManager and skips the remaining call.
     */
    public static void initSystem() {
        try {
            Class applicationClass = ClassLoader.getSystemClassLoader().loadClass(unscramble(""));
            Class[] template = new Class[0];
            Method appSpecCall = applicationClass.getDeclaredMethod(unscramble(""), template);
            if (appSpecCall != null) {
                appSpecCall.invoke(applicationClass);
            }
            Class[] parameterTypes = {Boolean.TYPE};
            Method macSpecialCall = applicationClass.getDeclaredMethod(unscramble(""), parameterTypes);
            if (macSpecialCall != null) {
                macSpecialCall.invoke(applicationClass, Boolean.TRUE);
            }
        } catch (Throwable e) {
            QExceptionManager.getInstance().handle(e);
        }
    }

    /**
     * Created on first use as a private clipboard named after the application, not the system
     * clipboard. Later calls return the same object.
     */
    public Clipboard getClipboard() {
        if (clipboard == null) {
            clipboard = new Clipboard(getName());
        }
        return clipboard;
    }

    public String[] getArgs() {
        return args;
    }

    /**
     * Example: vendor "V", name "App" and build "12" give "V App 12".
     */
    public String describe() {
        return new StringBuffer().append(getVendor()).append(" ").append(getName()).append(" ").append(getBuild()).toString();
    }

    public void addListener(ShutdownListener listener) {
        listeners.add(listener);
    }

    public void removeListener(ShutdownListener listener) {
        listeners.remove(listener);
    }

    /**
     * Static, so it acts on the singleton. Each listener's onShutdown is called in registration
     * order with a TaskEvent from the instance carrying code 1, and then System.exit(0) runs. A
     * listener that throws stops the loop before the exit. In test mode it returns after the first
     * listener without exiting.
     */
    public static void shutdown() {
        boolean testing = testMode;

        TaskEvent event = new TaskEvent(instance, 1);

        int ndx = 0;
        do {
            if (ndx >= instance.listeners.size()) {
                System.exit(0);
                return;
            }

            ((ShutdownListener) instance.listeners.elementAt(ndx)).onShutdown(event);
            ndx++;
            if (testing) {
                return;
            }
        } while (!testing);
    }

    public Properties getProperties() {
        return properties;
    }

    /**
     * Reads only the merged bundle properties, not JVM system properties.
     */
    public String getProperty(String key) {
        return properties.getProperty(key);
    }

    public String getProperty(String key, String defaultStr) {
        String value = properties.getProperty(key);
        if (value == null)
            return defaultStr;

        return value;
    }

    /**
     * True only for the exact string "true"; "TRUE" or "yes" give false.
     */
    public boolean isPropertySet(String key) {
        String value = getProperty(key);
        return value != null && value.equals("true");
    }

    /**
     * The default applies only when the key is absent. Any present value other than "true" gives
     * false.
     */
    public boolean getBoolean(String key, boolean defaultBoole) {
        String value = getProperty(key);
        if (value == null)
            return defaultBoole;

        return value.equals("true");
    }

    /**
     * Gives -1 when the key is missing or its value is not an integer.
     */
    public int getInt(String key) {
        return getInt(key, -1);
    }

    /**
     * Integer.parseInt does not trim, so "12" gives 12 but " 12" gives defaultVal.
     */
    public int getInt(String key, int defaultVal) {
        int i;
        String value = getProperty(key);
        if (value == null)
            return defaultVal;
        try {
            i = Integer.parseInt(value);
        } catch (Exception ex) {
            return defaultVal;
        }
        return i;
    }

    /**
     * A report.url stored in PreferenceStore takes precedence. The bundle property of the same
     * name is passed as its fallback.
     */
    public String getHelpUrl() {
        return PreferenceStore.getInstance().getString("report.url", getProperty("report.url"));
    }

    /**
     * Returns a new empty Vector on each call.
     */
    public Vector newList() {
        return new Vector();
    }

    /**
     * Null when service.url is not defined in the loaded properties.
     */
    public String getServiceUrl() {
        return getProperty("service.url");
    }

    /**
     * getOsName, getOsVersion and getRuntime read JVM system properties directly, not the loaded
     * bundle properties.
     */
    public String getOsName() {
        return System.getProperty("os.name");
    }

    public String getOsVersion() {
        return System.getProperty("os.version");
    }

    public String getRuntime() {
        return System.getProperty("java.version");
    }

    /**
     * Loads the resource bundle of the given base name for the active locale.
     */
    public ResourceBundle loadBundle(String baseName) {
        // Uses the Localizer's current locale rather than the JVM default.
        // ResourceBundle.getBundle throws MissingResourceException when no bundle matches.
        return ResourceBundle.getBundle(baseName, Localizer.getInstance().getLocale());
    }

    // Decodes an obfuscated string constant
    private static String unscramble(String m) {
        // Same XOR scheme as ArchiveLoader's, with its own five keys cycled by index mod 5.
        char[] str = m.toCharArray();
        int len = str.length;
        for (int i = 0; i < len; i++) {
            int j = i;
            int key;
            switch (i % 5) {
                case 0:
                    key = 86;
                    break;
                case 1:
                    key = 6;
                    break;
                case 2:
                    key = 74;
                    break;
                case 3:
                    key = 99;
                    break;
                default:
                    key = 126;
                    break;
            }
            str[j] = (char) (str[j] ^ key);
        }
        return new String(str);
    }
}
