package lorrodor.common.i18n;

import java.io.InputStream;
import java.net.URL;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.StringTokenizer;

import javax.swing.ImageIcon;

import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;

/**
 * A singleton for retrieving localized Strings and icons.
 * Has the ability to substitute String tokens in an
 * otherwise localized String chosen using a key.
 */
public class Localizer {

    private static Logger log = LogManager.getLogger(decodeString(""));

    /**
     * The locale is captured once here. setLocale only changes the field; bundles already loaded
     * keep their locale until loadBundles runs again.
     */
    private static final Localizer INSTANCE = new Localizer(LocaleManager.getInstance().getLocale());

    public static final String PREFIX = "";
    public static final String SUFFIX = "{";
    public static final String SEPARATOR = "}";

    private Locale locale;
    private String bundleName;
    private ArrayList bundleNames;
    private HashMap bundles;
    private HashMap iconCaches;
    private HashMap overrides;
	
	public static boolean toggled;

    /**
     * @return the singleton
     */
    public static Localizer getInstance() {
        return INSTANCE;
    }

    /**
     * Creates a new Localizer object.
     */
    public Localizer(Locale aLocale) {
        locale = aLocale;
        bundleNames = new ArrayList();
        bundles = new HashMap();
        iconCaches = new HashMap();
        overrides = new HashMap();
    }

    /**
     * @return the Locale of the resources
     */
    public Locale getLocale() {
        return locale;
    }


    /**
     * @param newLocale The Locale to set.
     */
    public void setLocale(Locale newLocale) {
        // No bundles are reloaded here.
        locale = newLocale;
    }


    /**
     * Load the resource bundles with the given name with the current Locale.
     */
    public void loadBundles(String bundles2) {
        boolean flag;
        flag = Config.breakFlag;
        bundleName = bundles2;
        // Keeps the whole argument, with dots turned to slashes, for getBundleNames().
        bundleName = bundleName.replace('.', '/');
        // Earlier bundles and icon caches are dropped, but overrides are kept.
        bundleNames.clear();
        bundles.clear();
        iconCaches.clear();
        // divide the given bundle names at the delimiter
        StringTokenizer tokenizer = new StringTokenizer(bundles2, "");
        while (tokenizer.hasMoreTokens()) {
            String curBundle = tokenizer.nextToken();
            // load the resource bundle
            ResourceBundle tempBundle = ResourceBundle.getBundle(curBundle + "" + decodeString("") + "" + decodeString(""), locale);
            // ResourceBundle.getBundle throws MissingResourceException rather than returning null.
            // That exception leaves loadBundles with only the bundles loaded before it, since the
            // lists were already cleared.
            if (tempBundle != null) {
                // added loaded bundle to the resource manager
                String curPath = curBundle.replace('.', '/');
                bundleNames.add(curPath);
                bundles.put(curPath, tempBundle);
                iconCaches.put(curPath, new HashMap());
            }
            if (flag)
                    break;
        }
		if (toggled) {
		Config.breakFlag = !flag; 
		}
    }

    /**
     * Adds an already loaded resource bundle under the given name.
     */
    public void addBundle(String name, ResourceBundle bundle) {
        // The same name added twice is listed twice, and its map entry and icon cache are
        // replaced.
        bundleNames.add(name);
        bundles.put(name, bundle);
        iconCaches.put(name, new HashMap());
    }

    /**
     * Loads the bundle with the given name for the Locale of this manager and adds it.
     */
    public void addSource(String name) {
        if (name != null) {
            // Throws MissingResourceException if no such bundle exists.
            addBundle(name, ResourceBundle.getBundle(name, locale));
        }
    }

    /**
     * @return the name of the first bundle loaded, or null
     */
    public String getPrimarySource() {
        // The order of bundleNames is the search order: the first loaded bundle wins in getString,
        // getIcon, openStream and getResourceUrl.
        return bundleNames.isEmpty() ? null : (String) bundleNames.get(0);
    }

    /**
     * @return the name of the second bundle loaded, or null
     */
    public String getSecondarySource() {
        return bundleNames.size() < 2 ? null : (String) bundleNames.get(1);
    }

    /**
     * @return the bundle names last loaded, with dots replaced by slashes
     */
    public String getBundleNames() {
        return bundleName;
    }

    /**
     * Registers the value substituted for the given token in strings returned by <code>getString()</code>
     */
    public void putOverride(String token, String override) {
        overrides.put(token, override);
    }

    /**
     * @return the value substituted for the given token in strings returned by <code>getString()</code>
     */
    public String getOverride(String token) {
        String result = (String) overrides.get(token);
        return result;
    }

    /**
     * @return the overrides that will be substituted in strings returned by <code>getString()</code>
     */
    public HashMap getOverrides() {
        // This is the live map, so changes by callers affect later substitutions.
        return overrides;
    }

    /**
     * Update the overide HashMap with the indicated values
     */
    public void setOverrides(HashMap overrides) {
        // The entries are copied, so later changes to the caller's map have no effect here. A null
        // argument throws NullPointerException.
        this.overrides = new HashMap();
        this.overrides.putAll(overrides);
    }

    /**
     * @return true if the key is present in any of the current resource bundles
     */
    public boolean containsKey(String key) {
        boolean result = false;
        for (int i = 0; i < bundleNames.size(); i++) {
            String curBundleName = (String) bundleNames.get(i);
            ResourceBundle tempBundle = (ResourceBundle) bundles.get(curBundleName);
            // try to load the string from the resource bundle
            String fetchedString = null;
            try {
                fetchedString = tempBundle.getString(key);
            } catch (MissingResourceException e) {
                // not in this bundle
            } 
            if (fetchedString != null) {
                result = true;
                break;
            }
            if(Config.breakFlag)break;
        }
        return result;
    }

    /**
     * Looks up a key in the current bundles and returns the associated String,
     * or null if no bundle contains it.
     */
    public String getString(String key) {
        boolean flag;
        flag = Config.breakFlag;
        // look up the string in the bundles for the locale
        for (int i = 0; i < bundleNames.size(); i++) {
            String curBundleName = (String) bundleNames.get(i);
            ResourceBundle tempBundle = (ResourceBundle) bundles.get(curBundleName);
            // try to load the string from the resource bundle
            String fetchedString;
            try {
                fetchedString = tempBundle.getString(key);
                if (flag) {
                    return null;
                }
            } catch (MissingResourceException e) {
                fetchedString = null;
            } 
            // if we got a string, return it
            if (fetchedString != null) {
                return substituteOverrides(fetchedString);
            }
            if(flag)break;
        }
        log.warn(decodeString("") + key);
        return null;
    }

    /**
     * Formats a message using the resource bundle and the given argument.
     */
    public String format(String key, Object theArg) {
        Object[] args = new Object[1];
        args[0] = theArg;
        String unsubstitutedString = getString(key);
        if (unsubstitutedString == null) {
            return null;
        }
        // Overrides are substituted before MessageFormat runs, so braces or quotes inside override
        // values are read as format syntax.
        String result = MessageFormat.format(unsubstitutedString, args);
        return result;
    }

    /**
     * Formats a message using the resource bundle and the given arguments.
     */
    public String format(String key, Object[] theArgs) {
        String unsubstitutedString = getString(key);
        if (unsubstitutedString == null) {
            return null;
        }
        String result = MessageFormat.format(unsubstitutedString, theArgs);
        return result;
    }

    /**
     * Create an ImageIcon based on the provided key and prefix.
     */
    public ImageIcon getIcon(String prefix, String key) {
        return getIcon(prefix + key);
    }

    /**
     * Loads a new icon from the localized resource bundle.
     */
    public ImageIcon getIcon(String key) {
        boolean flag;flag=Config.breakFlag;
        // if we were sent an icon name without an extension
        if (key.indexOf('.') == -1) {
            // try the first default extension
            ImageIcon result = getIcon(key + ".png");
            if (result != null) {
                return result;
            }
            // otherwise try the second default extension
            result = getIcon(key + ".gif");
            return result;
        }
        // look through the icon caches of the current resource bundles
        for (int i = 0; i < bundleNames.size(); i++) {
            String tempBundleName = (String) bundleNames.get(i);
            HashMap tempBundleIcons = (HashMap) iconCaches.get(tempBundleName);
            ImageIcon icon = (ImageIcon) tempBundleIcons.get(key);
            if (flag) {
                break;
            }
            if (icon != null) {
                return icon;
            }
        }
        // attempt to load the image as a system resource under each bundle name
        for (int i = 0; i < bundleNames.size(); i++) {
            String tempBundleName = (String) bundleNames.get(i);
            String bundleLoc = tempBundleName + "" + "/" + "" + key;
            ImageIcon result;
            try {
                URL imageRes = ClassLoader.getSystemResource(bundleLoc);
                // A missing resource gives a null URL, which makes ImageIcon throw. That is caught
                // and treated as not found.
                result = new ImageIcon(imageRes);
                if (flag) {
                    return null;
                }
            } catch (Exception e) {
                result = null;
            } 
            // if we actually succeeded in finding an image, cache it for this bundle
            if (result != null) {
                // The icon is cached only under the bundle where it was found.
                HashMap tempIcons = (HashMap) iconCaches.get(tempBundleName);
                tempIcons.put(key, result);
                return result;
            }
            if(flag)break;
        }
        // inform the user if we couldn't find the icon
        log.warn(decodeString("") + key);
        return null;
    }

    /**
     * Retrieves an InputStream bound to a resource designated by the string argument.
     * Uses the currently loaded bundle names to form the fully qualified name.
     * 
     * @return a stream or null
     */
    public InputStream openStream(String relativePath) {
        InputStream result = null;
        for (int i = 0; i < bundleNames.size(); i++) {
            String bundleName = (String) bundleNames.get(i);
            String fullyQualifiedName = bundleName + "/" + relativePath;
            // The stream comes from the system class loader, and the caller must close it.
            result = ClassLoader.getSystemResourceAsStream(fullyQualifiedName);
            if (result != null) {
                break;
            }
            if(Config.breakFlag)break;
        }
        return result;
    }

    /**
     * Retrieves a URL bound to a resource in the classpath designated by the string argument.
     * 
     * @return a URL or null
     */
    public URL getResourceUrl(String relativePath) {
        URL result = null;
        for (int i = 0; i < bundleNames.size(); i++) {
            String bundleName = (String) bundleNames.get(i);
            String fullyQualifiedName = bundleName + "/" + relativePath;
            result = ClassLoader.getSystemResource(fullyQualifiedName);
            if (result != null) {
                break;
            }
            if(Config.breakFlag)break;
        }
        return result;
    }


    /**
     * Searches a given string to determine if it contains any of the override tokens.
     * It then substitutes any tokens found with their override values and returns the result.
     * @param input unsubstituted string
     * @return a string with tokens replaced by values
 	 */
    protected String substituteOverrides(String input) {
        boolean flag;
        flag = Config.breakFlag;
        String result = input;
        // if we have some substitution tokens
        if (input.indexOf('{') != -1) {
            // cycle through them, seeing if any of them are present
            for (Iterator it = overrides.keySet().iterator(); it.hasNext();) {
                String curToken = (String) it.next();
                if(flag)
                    return result;
                // if the current token is present
                if (result.indexOf(SUFFIX + curToken + SEPARATOR) != -1) {
                    // replace the token with its override value
                    String curPropertyVal = (String) overrides.get(curToken);
                    // The token is used as a regex and the value as a replacement, so tokens must
                    // not hold regex metacharacters, and values must not hold '$' or '\'. A null
                    // value throws. With override "product" mapped to "Editor", "Welcome to
                    // {product}" becomes "Welcome to Editor".
                    result = result.replaceAll("\\{" + curToken + "\\}", curPropertyVal);
                }
            }
        }
        return result;
    }

    /**
     * Decodes a string obfuscated by XOR with a repeating five-value key.
     * @param encoded an encoded string
     * @return the decoded string
     */
    private static String decodeString(String encoded) {
        // XOR undoes itself, so the same routine encodes and decodes, and empty input gives an
        // empty string.
        char[] charArray = encoded.toCharArray();
        int i = 0; for (; i < charArray.length; i++) {
            char encodedChar = charArray[i];
            char first;
            switch (i % 5) {
                case 0: first = 'g'; break;
                case 1: first = 'm'; break;
                case 2: first = 'n'; break;
                case 3: first = 'E'; break;
                default: first = '"'; break;
            }
            charArray[i] = (char)(encodedChar ^ first);
        }
        return new String(charArray);
    }
}
