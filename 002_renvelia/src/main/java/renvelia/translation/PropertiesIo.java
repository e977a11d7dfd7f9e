package renvelia.translation;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.Enumeration;
import java.util.Locale;
import java.util.Properties;
import java.util.ResourceBundle;

/**
 * Reads and writes the properties files of the translation editor.
 */
final class PropertiesIo {

    private PropertiesIo() {
    }

    /** The master bundle of the given base name, as found on the class path. */
    static Properties loadBundle(String base, Locale locale) {
        ResourceBundle bundle = ResourceBundle.getBundle(base, locale,
                ResourceBundle.Control.getNoFallbackControl(ResourceBundle.Control.FORMAT_DEFAULT));
        Properties props = new Properties();
        for (Enumeration keys = bundle.getKeys(); keys.hasMoreElements();) {
            String key = (String) keys.nextElement();
            props.setProperty(key, bundle.getString(key));
        }
        return props;
    }

    /** The part of a bundle file name that names the locale, such as fr or zh_TW. */
    static String localeSuffix(Locale locale) {
        return locale.toString();
    }

    static Properties loadProperties(File file) throws IOException {
        Properties props = new Properties();
        InputStream in = new FileInputStream(file);
        try {
            props.load(in);
        } finally {
            in.close();
        }
        return props;
    }

    /** Writes the file in ISO-8859-1, the characters above it as unicode escapes. */
    static void saveProperties(Properties props, File file) throws IOException {
        Writer out = new EscapingWriter(new OutputStreamWriter(new FileOutputStream(file), "ISO-8859-1"));
        try {
            props.store(out, null);
        } finally {
            out.close();
        }
    }
}
