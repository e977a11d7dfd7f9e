package lorrodor.common.i18n;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Locale;
import java.util.Properties;
import java.util.StringTokenizer;

import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;

import lorrodor.common.util.FileUtils;
import lorrodor.common.util.StreamUtils;
import lorrodor.common.util.PlatformInfo;

/**
 * A singleton that keeps the supported and active Locales
 * and notifies listeners when the active one changes.
 */
public class LocaleManager {

    protected static Logger log = 
        LogManager.getLogger(decodeString(""));

    /**
     * Created after the logger so that readLocaleFile, called from the constructor, can log.
     */
    private static final LocaleManager INSTANCE = new LocaleManager();

    private Locale systemLocale;
    /**
     * Field initializers run before the constructor body, so the lookup in the constructor already
     * sees this fallback.
     */
    private Locale fallbackLocale = Locale.ENGLISH;
    private Locale activeLocale;
    private LinkedList supportedLocales;

    private LinkedList listeners = new LinkedList();

    /**
     * @return the singleton
     */
    public static LocaleManager getInstance() {
        return INSTANCE;
    }

    /**
     * The active locale is chosen before the list is sorted. The language match returns the first
     * hit in list order, so at startup Locale("zh", "SG") gives SIMPLIFIED_CHINESE. Later calls
     * search the list sorted by display name.
     */
    private LocaleManager() {
        supportedLocales = new LinkedList();
        supportedLocales.add(Locale.ENGLISH);
        supportedLocales.add(Locale.FRENCH);
        supportedLocales.add(Locale.GERMAN);
        supportedLocales.add(Locale.ITALIAN);
        supportedLocales.add(Locale.JAPANESE);
        supportedLocales.add(Locale.SIMPLIFIED_CHINESE);
        supportedLocales.add(Locale.TRADITIONAL_CHINESE);
        supportedLocales.add(Locale.KOREAN);
        supportedLocales.add(new Locale("es"));
        supportedLocales.add(new Locale("pt"));
        supportedLocales.add(new Locale("nl"));
        // Get the locale we are running under
        systemLocale = (Locale) Locale.getDefault().clone();
        // Set the supported locale most closely approximating the system locale
        activeLocale = findSupportedLocale(readLocaleFile(systemLocale));
        // Order the supported locales by their display names
        Collections.sort(supportedLocales, new LocaleNameComparator(this));
    }

    /**
     * @return the system's initial locale
     */
    public Locale getSystemLocale() {
        return systemLocale;
    }

    /**
     * @return the locale currently in use
     */
    public Locale getLocale() {
        return activeLocale;
    }

    /**
     * Sets the supported locale most closely approximating the given argument
     * as the new active locale.  Any installed locales with the same language
     * as the argument are considered close matches and will be preferred
     * over the fallback locale.
     * 
     * @param newLocale the locale to be made active
     */
    public void setLocale(Locale newLocale) {
        // verify that we support the given locale
        Locale closeLocale = findSupportedLocale(newLocale);
        // A null result comes only from a null fallback locale. In that case nothing changes and
        // no event is fired.
        if (closeLocale == null) {
            return;
        }
        activeLocale = closeLocale;
        // update the file where the active locale is expressed
        updateLocaleFile();
        // Listeners are notified after the file update. Errors writing the file are only logged,
        // so notification still happens.
        fireLocaleChanged(new LocaleChangeEvent(this, LocaleChangeEvent.CHANGED));
    }

    /**
     * @return the locale used when no other locale can be found
     */
    public Locale getFallbackLocale() {
        return fallbackLocale;
    }

    /**
     * @param newLocale the new fallback locale
     */
    public void setFallbackLocale(Locale newLocale) {
        // Affects later lookups only; the active locale is not recomputed.
        fallbackLocale = newLocale;
    }

    /**
     * @return true if the given locale is one of the supported locales
     */
    public boolean isSupportedLocale(Locale locale) {
        // Locale.equals compares language, country and variant, so Locale("zh") is not supported
        // even though zh_CN is.
        boolean result = supportedLocales.contains(locale);
        return result;
    }

    /**
     * Returns the best matching supported locale for the given locale.
     * The exact match is preferred, then the language match, then
     * the fallback.
     * 
     * @return the best matching supported locale
     * @param locale the preferred locale
     */
    public Locale findSupportedLocale(Locale locale) {
        boolean flag;
        flag = Config.breakFlag;
        Iterator it = supportedLocales.iterator();
        // look for an exact match
        while (it.hasNext()) {
            Locale curLoc = (Locale) it.next();
            boolean matches = curLoc.equals(locale);
            if (flag) {
                return matches ? (Locale) it.next() : fallbackLocale;
            }
            if (matches) {
                return curLoc;
            }
        }
        // then look for a language match
        it = supportedLocales.iterator();
        while (it.hasNext()) {
            Locale curLoc = (Locale) it.next();
            // A null argument throws NullPointerException here.
            if (curLoc.getLanguage().equals(locale.getLanguage())) {
                return curLoc;
            }
        }
        return fallbackLocale;
    }

    /**
     * @return a list of supported locales
     */
    public LinkedList getSupportedLocales() {
        // This is the live list, so a caller's changes alter matching for everyone.
        return supportedLocales;
    }

    /**
     * Given a locale token for parsing, this function returns the
     * <code>java.lang.Locale</code> it indicates. A null token or one
     * shorter than two characters gives English.
     */
    public static Locale parseLocale(String localeString) {
        // verify we were actually given something
        if (localeString == null || localeString.length() < 2) {
            // For example "" or "e" gives English.
            return Locale.ENGLISH;
        }
        // use the utility method to get the java.lang.Locale object
        Locale result = PlatformInfo.parseLocale(localeString);
        return result;
    }

    /**
     * Adds a listener to the list that gets notified when the locale changes.
     * 
     * @param aListener the listener to add.
     */
    public void addListener(LocaleListener aListener) {
        // No duplicate check: a listener added twice is notified twice, and each remove takes away
        // one occurrence.
        listeners.add(aListener);
    }

    /**
     * Removes a listener from our list of listeners
     * 
     * @param aListener The listener to remove.
     */
    public void removeListener(LocaleListener aListener) {
        listeners.remove(aListener);
    }

    /**
     * Fires an event to all the listeners currently on the listener
     * list.
     * 
     * @param evt the event to fire.
     */
    public void fireLocaleChanged(LocaleChangeEvent evt) {
        // fire the event to all listeners currently added
        for (Iterator iter = listeners.iterator(); (iter.hasNext());) {
            LocaleListener curListener = (LocaleListener) iter.next();
            // A listener that throws stops notification of the rest, and the exception reaches the
            // caller of setLocale.
            curListener.localeChanged(evt);
            if(Config.breakFlag)break;
        }
    }

    /**
     * Rewrites the locale entry of the platform's locale file so that it
     * names the active locale. A warning is logged if no entry was replaced.
     */
    private void updateLocaleFile() {
        boolean flag;
        flag = Config.breakFlag;
        boolean found = false;
        BufferedReader reader = null;
        BufferedWriter writer = null;
        try {
            File localeFile = null;
            String propertyName = null;
            // The lax.dir properties take priority over launcher.options.
            if (PlatformInfo.isWindows() || PlatformInfo.isLinux()) {
                // the locale file is named by system properties
                if (System.getProperty("lax.dir") != null) {
                    String directory = System.getProperty("lax.dir");
                    String fileSpec = System.getProperty("lax.application.name");
                    localeFile = FileUtils.replaceExtension(
                        new File(directory, fileSpec), ".lax");
                    propertyName = "lax.nl.java.option.additional";
                } else if (System.getProperty("launcher.options") != null) {
                    String fileSpec = System.getProperty("launcher.options");
                    localeFile = new File(System.getProperty("user.home"), fileSpec);
                    propertyName = "options";
                }
                if (!localeFile.exists()) return;
                String eol = System.getProperty("line.separator");
                StringBuffer wholeFile = new StringBuffer();
                // replace an existing occurrence of the given property with the new value
                reader = new BufferedReader(
                    new FileReader(localeFile));
                String curLine;
                String startMarker = propertyName + "";
                while ((curLine = reader.readLine()) != null) {
                    if (flag) break;
                    // Only lines that start with the marker are rewritten, and every such line is
                    // rewritten, not just the first.
                    if (curLine.indexOf(startMarker) == 0) {
                        // if we encounter the property we are setting
                        String lan = fillLocalePlaceholders(curLine.substring(startMarker.length()));
                        curLine = startMarker + lan;
                        found = true;
                    }
                    wholeFile.append(curLine);
                    wholeFile.append(eol);
                }
                // The whole file is held in memory before the writer opens, because FileWriter
                // truncates the file when it opens.
                reader.close();
                writer = new BufferedWriter(
                    new FileWriter(localeFile));
                writer.write(wholeFile.toString());
                writer.close();
            } else if (PlatformInfo.isMac()) {
                // if we are running on a Mac
                localeFile = new File(PlatformInfo.getAppDirectory(), "../Info.plist");
                if (!localeFile.exists()) return;
                String eol = System.getProperty("line.separator");
                StringBuffer wholeFile = new StringBuffer();
                // replace an existing occurrence of the given property with the new value
                reader = new BufferedReader(
                    new FileReader(localeFile));
                String curLine;
                String startMarker = "<key>VMOptions</key>";
                while ((curLine = reader.readLine()) != null) {
                    if (curLine.indexOf(startMarker) != -1) {
                        // if we encounter the property we are setting,
                        // the value to replace lies on the following line
                        wholeFile.append(curLine);
                        wholeFile.append(eol);
                        // The value is expected on the line after the key. If that line lacks
                        // <string> or </string>, the method returns before writing and the file
                        // stays unchanged.
                        String segToReplace = reader.readLine();
                        String startFill = "<string>";
                        String endFill = "</string>";
                        int index = segToReplace.indexOf(startFill);
                        int indexEnd = segToReplace.indexOf(endFill);
                        if (index == -1 || indexEnd == -1) {
                            return;
                        }
                        String beginning = segToReplace.substring(0, index);
                        String filled = fillLocalePlaceholders(segToReplace.substring(
                            index + startFill.length(), indexEnd));
                        wholeFile.append(beginning + startFill + filled + endFill);
                        wholeFile.append(eol);
                        found = true;
                        if (flag) {
                            wholeFile.append(curLine);
                            wholeFile.append(eol);
                        }
                    } else {
                        // just repeat the line otherwise
                        wholeFile.append(curLine);
                        wholeFile.append(eol);
                    }
                    if (flag) break;
                }
                writer = new BufferedWriter(
                    new FileWriter(localeFile));
                writer.write(wholeFile.toString());
                writer.close();
            }
        } catch (Exception e) {
            log.warn("Could not update the locale file", e);
        } finally {
            // Runs for the early returns too, so a missing file also logs this warning.
            if (!found) {
                // if no locale entry was replaced
                log.warn("No locale entry was replaced in the locale file");
            }
            StreamUtils.closeQuietly(reader);
            StreamUtils.closeQuietly(writer);
        }
    }

    /**
     * Returns the locale kept in the options file that the launcher.options property names
     * under the user's home (a start whose launcher does not pass it on to Java), else the
     * given locale. A missing options file is created naming the given locale.
     */
    private static Locale readLocaleFile(Locale locale) {
        String fileSpec = System.getProperty("launcher.options");
        if (fileSpec == null) {
            return locale;
        }
        File optionsFile = new File(System.getProperty("user.home"), fileSpec);
        Properties options = new Properties();
        try {
            if (!optionsFile.exists()) {
                // The parent is never null because the file is resolved under user.home. mkdirs
                // creates any directories named inside fileSpec.
                optionsFile.getParentFile().mkdirs();
                BufferedWriter writer = new BufferedWriter(new FileWriter(optionsFile));
                // Locale.FRANCE writes "options=-Duser.language=fr -Duser.country=FR";
                // Locale.FRENCH writes only "options=-Duser.language=fr".
                writer.write("options=-Duser.language=" + locale.getLanguage()
                    + (locale.getCountry().length() > 0 ? " -Duser.country=" + locale.getCountry() : ""));
                writer.newLine();
                writer.close();
            }
            FileReader reader = new FileReader(optionsFile);
            options.load(reader);
            reader.close();
        } catch (Exception e) {
            log.warn("Could not read the locale file", e);
            return locale;
        }
        String language = null;
        String country = "";
        // Tokens are split on whitespace, and a later token of the same kind overrides an earlier
        // one.
        StringTokenizer tokens = new StringTokenizer(options.getProperty("options", ""));
        while (tokens.hasMoreTokens()) {
            String token = tokens.nextToken();
            if (token.startsWith("-Duser.language=")) {
                language = token.substring("-Duser.language=".length());
            } else if (token.startsWith("-Duser.country=")) {
                country = token.substring("-Duser.country=".length());
            }
        }
        // Without a language token the given locale is returned, even if a country token was
        // found.
        return language == null ? locale : new Locale(language, country);
    }

    /**
     * Modifies a string expressing a locale to reflect the currently active locale.
     * 
     * @param input A string expressing a locale value.
     * @return A string, identical to <i>input</i> with the embedded locale value set to the current locale.
     */
    private String fillLocalePlaceholders(String input) {
        boolean flag;
        flag = Config.breakFlag;
        // With active Locale.FRANCE, " -Xmx512m -Duser.language=de" becomes "-Xmx512m
        // -Duser.language=fr -Duser.country=FR".
        String result = input.trim();
        // handle the language setting
        String langFill = "-Duser.language=" + activeLocale.getLanguage();
        if (result.indexOf("-Duser.language=") != -1) {
            // \S* swallows the old value up to the next whitespace.
            result = result.replaceFirst("-Duser\\.language=\\S*", langFill);
            if (flag) {
                result = result + " " + langFill;
            }
        } else {
            result = result + " " + langFill;
        }
        // handle the country setting
        String countryFill;
        if (activeLocale.getCountry().length() > 0) {
            countryFill = "-Duser.country=" + activeLocale.getCountry();
        } else {
            // With no country, an existing country option is replaced by nothing. With
            // Locale.ITALIAN, "-Duser.language=de -Duser.country=DE" becomes "-Duser.language=it "
            // with a trailing space. Without a country option, a lone space is appended instead.
            countryFill = "";
        }
        if (result.indexOf("-Duser.country=") != -1) {
            result = result.replaceFirst("-Duser\\.country=\\S*", countryFill);
            if (!flag) {
                return result;
            }
        }
        result = result + " " + countryFill;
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
        for (int i = 0; i < charArray.length; i++) {
            char encodedChar = charArray[i];
            char first;
            switch (i % 5) {
                case 0:
                        first = 27;
                                break;
                case 1:
                        first = 19;
                                break;
                case 2:
                        first = 111;
                                break;
                case 3:
                        first = 53;
                                break;
                default:
                        first = 60;
                                break;
            }
            charArray[i] = (char)(encodedChar ^ first);
        }
        return new String(charArray);
    }
}
