/*
 * Answers questions about the running platform from system properties and AWT, and works out
 * per-application directories. The is... checks read os.name, os.arch or java.vendor on every
 * call, and getPlatformName and getPlatformFamily chain them in a fixed order. getAppDirectory and
 * getCacheDirectory compute a File on first use and keep it in static fields, and the cache falls
 * back to a folder under the application directory. Helpers for cloning, locale parsing and
 * property logging share the class.
 */
package lorrodor.common.util;

import java.awt.Dimension;
import java.awt.GraphicsConfiguration;
import java.awt.GraphicsEnvironment;
import java.io.File;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Locale;
import java.util.Properties;
import java.util.Vector;

import javax.swing.SwingUtilities;

import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;

import lorrodor.common.system.SystemInfo;

/**
 * <p/>
 * Utility class to identify the Operating System, CPU, and VM.
 */
public class PlatformInfo {
    protected static Logger log = LogManager.getLogger(unscramble(""));

    public static final String OS_WINDOWS = "";
    public static final String OS_MAC = "";
    public static final String OS_SOLARIS = "";
    public static final String OS_LINUX = "";
    public static final String ARCH_X86 = "";
    public static final String ARCH_SPARC = "";
    public static final String ARCH_PPC = "";
    public static final String ARCH_AMD64 = "";

    /**
     * Computed on the first getter call and reused for the life of the class.
     */
    private static File appDirectory;
    private static File cacheDirectory;

    /**
     * Starts false; while it stays false, the platform chains below stop at their first match and
     * the loops run to the end.
     */
    public static boolean toggled = !true;

    /**
     * Order decides overlaps: Windows is tested first, then Mac, Solaris and Linux, and anything
     * else gets the final fallback.
     */
    public static String getPlatformName() {
        if (isWindows()) {
            return unscramble("");
        } else if (isMac()) {
            return unscramble("");
        } else if (isSolaris()) {
            return unscramble("");
        } else if (isLinux()) {
            return unscramble("");
        } else {
            return unscramble("");
        }
    }
    
    public static String getPlatformFamily() {
        if (isWindows()) {
            return unscramble("");
        } else if (isMac()) {
            return unscramble("");
        } else if (isSolaris()) {
            return unscramble("");
        } else if (isLinux()) {
            return unscramble("");
        } else {
            return unscramble("");
        }
    }

    public static boolean isLinux() {
        // Only the first character of os.name is compared, case-sensitively.
        return System.getProperty("os.name").charAt(0) == 'L';
    }

    public static boolean isSolaris() {
        // os.name must equal "sunos", ignoring case.
        return System.getProperty("os.name").toLowerCase().equals("sunos");
    }

    public static boolean isWindows() {
        // Case-insensitive substring test, so any os.name containing "windows" matches; isMac
        // works the same way with "mac".
        return System.getProperty("os.name").toLowerCase().indexOf("windows") != -1;
    }

    public static boolean isJavaVendorSun() {
        // Exact, case-sensitive match against the vendor string; the architecture checks below
        // match os.arch exactly as well, so an "amd64" runtime satisfies only isAmd64Arch.
        return System.getProperty("java.vendor").equals("Sun Microsystems Inc.");
    }

    public static boolean isJavaVendorApple() {
        return System.getProperty("java.vendor").equals("Apple Computer, Inc.");
    }

    public static boolean isX86Arch() {
        return System.getProperty("os.arch").equals("x86");
    }

    public static boolean isSparcArch() {
        return System.getProperty("os.arch").equals("sparc");
    }

    public static boolean isPpcArch() {
        return System.getProperty("os.arch").equals("ppc");
    }

    public static boolean isAmd64Arch() {
        return System.getProperty("os.arch").equals("amd64");
    }

    public static boolean isIa64Arch() {
        return System.getProperty("os.arch").equals("ia64");
    }

    public static boolean isMac() {
        return System.getProperty("os.name")
                .toLowerCase().indexOf("mac") != -1;
    }

    /**
     * Uses only the default screen device's bounds, so with several monitors this is the primary
     * display's size.
     */
    public static Dimension getScreenSize() {
        GraphicsEnvironment gEnv = GraphicsEnvironment.getLocalGraphicsEnvironment();
        GraphicsConfiguration gConfig = gEnv.getDefaultScreenDevice().getDefaultConfiguration();
        int screenWidth = (int)gConfig.getBounds().getWidth();
        int screenHeight = (int)gConfig.getBounds().getHeight();
        return new Dimension(screenWidth, screenHeight);
    }

    /**
     * @return true on small screens, where dialogs and panels use their compact layout
     */
    public static boolean isCompactLayout() {
        // Headless is checked first, so getScreenSize is never reached without a display; a
        // 1366x720 screen is compact, a 1280x800 one is not.
        return !GraphicsEnvironment.isHeadless() && getScreenSize().height < 768;
    }

    /**
     * @return the Java runtime and operating system the application runs on
     */
    public static String getVersionInfo() {
        // Gives vendor and Java version, a comma, then OS name, OS version and architecture
        // separated by spaces.
        return System.getProperty("java.vendor") + " " + System.getProperty("java.version") + ", "
                + System.getProperty("os.name") + " " + System.getProperty("os.version") + " " + System.getProperty("os.arch");
    }

    /**
     * @return the jar file or class directory the application classes are loaded from
     */
    public static File getApplicationFile() {
        // Any failure, such as a missing code source or a location that is not a valid URI, falls
        // back to the application directory.
        try {
            return new File(PlatformInfo.class.getProtectionDomain().getCodeSource().getLocation().toURI());
        } catch (Exception e) {
            return getAppDirectory();
        }
    }

    public static String getUserName() {
        return System.getProperty("user.name");
    }

    public static File getAppDirectory() {
        // On Mac, when the app.dir property is unset, this points into the bundle at
        // user.dir/<name>.app/Contents/Resources, with the name from SystemInfo; otherwise it is
        // user.dir. Only whether app.dir is set matters; its value is not read here.
        if (appDirectory == null) {
            if (isMac() && (System.getProperty("app.dir") == null)) {
                appDirectory = new File(new StringBuffer().append(System.getProperty("user.dir")).append(File.separator).append(SystemInfo.getInstance().getName()).append(".app").append(File.separator).append("Contents")
                        .append(File.separator).append("Resources").toString());
                if (!toggled) {
                    return appDirectory;
                }
            }
            appDirectory = new File(System.getProperty("user.dir"));
        }
        return appDirectory;
    }

    public static File getCacheDirectory() {
        // The field is copied to a local so every branch below sees the same value.
        boolean toggled = PlatformInfo.toggled;
        if (cacheDirectory == null) {
            SystemInfo app = SystemInfo.getInstance();

            // Use the platform cache storage location
            select: {
                // While the flag is false, the first matching platform sets the directory and
                // leaves the block. Linux and Solaris use the lower-cased app name and the other
                // platforms the name as given, all under user.home.
                if (isMac()) {
                    cacheDirectory = new File(new StringBuffer().append(System.getProperty("user.home")).
                            append("/Library/Caches").toString(), app.getName());
                    if (!toggled) {
                        break select;
                    }
                }
                if (isWindows()) {
                    cacheDirectory = new File(System.getProperty("user.home"), app.getName());
                    if (!toggled) {
                        break select;
                    }
                }
                if (isSolaris() || isLinux()) {
                    cacheDirectory = new File(System.getProperty("user.home"),
                            new StringBuffer("").append(app.getName().toLowerCase()).toString());
                    if (!toggled) {
                        break select;
                    }
                }
                cacheDirectory = new File(System.getProperty("user.home"), app.getName());
            }

            // Only when the chosen directory is missing and cannot be created does it switch to a
            // folder under getAppDirectory named from a prefix and the user name. If that one
            // cannot be created either, the failure is only logged, and the path is still cached
            // and returned.
            if (!cacheDirectory.exists()) {
                if (!cacheDirectory.mkdirs()) {
                    // Fall back to a per-user directory under the application directory
                    cacheDirectory = new File(getAppDirectory(), new StringBuffer(unscramble("")).append(getUserName()).toString());
                    log.info(new StringBuffer(unscramble("")).append(cacheDirectory).toString());
                    if (!cacheDirectory.exists()) {
                        if (!cacheDirectory.mkdirs()) {
                            if (log.isInfoEnabled()) {
                                log.info(new StringBuffer(unscramble("")).append(cacheDirectory).toString());
                            }
                        }
                    }
                }
            }
        }
        return cacheDirectory;
    }

    public static Object cloneObject(Object source) {
        // Non-Cloneable objects come back as the same reference. A Cloneable class without a
        // public clone method makes getMethod throw; that is logged and the original is returned.
        Object result = source;
        if (source instanceof Cloneable) {
            try {
                Method method = source.getClass().getMethod("clone", null);
                result = method.invoke(source, null);

            }
            catch (Exception e) {
                log.error(new StringBuffer(unscramble("")).append(source).append(unscramble("")).append(e.getMessage()).toString());
            }
        }
        return result;
    }

    public static Collection cloneCollection(Collection source) {
        // A null collection gives null; otherwise a new ArrayList in the source's iteration order,
        // each element passed through cloneObject, so the copy is only as deep as each element's
        // clone.
        boolean toggled = PlatformInfo.toggled;
        ArrayList result = null;
        if (source != null) {
            result = new ArrayList();
            for (Object item : source) {
                if (toggled) {
                    return result;
                }
                result.add(cloneObject(item));
            }
        }
        return result;
        
    }
    
    /**
     * Returns true if it is safe to do updates on the UI components (i.e. this is the AWT thread)
     * @return boolean True if it is safe to update UI, false otherwise.
     */
    public static boolean isSafeToUpdateUi() {
        // Headless runs always report true; otherwise only the event dispatch thread does.
        if (GraphicsEnvironment.isHeadless()) {
            return true;
        } else {
            return SwingUtilities.isEventDispatchThread();
        }
    }
    
    // Parse locale string into a Locale object.  Returns null if the string is too short.
    public static Locale parseLocale(String localeStr) {
        Locale locale = null;
        // Expects a form like "en_US": the first two characters are the language and, when the
        // string is longer than four, characters 3 and 4 are the country. "en_US" gives language
        // en and country US, "en_U" or "en" gives the language only, and null or one character
        // gives null.
        if ((localeStr != null) && (localeStr.length() >= 2)) {
            String lang = localeStr.substring(0, 2);
            String country = "";
            if (localeStr.length() > 4) {
                country = localeStr.substring(3, 5);
            }
            locale = new Locale(lang, country);
        }
        return locale;
    }
    
    public static void logProperties(Logger log, Properties props) {
        boolean toggled = PlatformInfo.toggled;
        // Keys are cast to String, so a non-String key throws ClassCastException; sorting makes
        // the log order alphabetical.
        Vector<String> sortedKeys = new Vector<String>(props.size());
        for (Enumeration en = props.keys(); en.hasMoreElements(); /**/) {
            sortedKeys.add((String)en.nextElement());
            if (toggled) {
                break;
            }
        }
        Collections.sort(sortedKeys);
        for (int i = 0; i < sortedKeys.size(); i++) {
            String key = sortedKeys.get(i);
            // Each entry becomes one info line: the key, a separator, then the value.
            log.info(new StringBuffer(key).append(unscramble("")).append(props.getProperty(key)).toString());
            if (toggled) {
                break;
            }
        }
    }

    // Decodes an XOR-scrambled string
    private static String unscramble(String text) {
        // Keys here are 39, 81, 2, 91 and 94 for positions 0 to 4 mod 5; position 8, for example,
        // uses 91.
        char[] result = text.toCharArray();
        int length = text.length();
        for (int index = 0; index < length; ++index) {
            final int i = index;
            int xor = 0;
            switch (index % 5) {
                 case 4: {
                    xor = 94;
                    break;
                }
                 case 3: {
                    xor = 91;
                    break;
                }
                 case 2: {
                    xor = 2;
                    break;
                }
                 case 1: {
                    xor = 81;
                    break;
                }
                 default: {
                    xor = 39;
                    break;
                }
            }
            result[i] = (char)(result[i] ^ xor);
        }
        String out = new String(result);
        return out;
    }
}
