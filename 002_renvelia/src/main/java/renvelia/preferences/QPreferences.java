/*
 * Provides static typed getters and setters, each of which fetches PreferenceStore.getInstance()
 * and forwards the key and value unchanged. Getters come in pairs, one of them taking a default.
 * put is overloaded by value type and maps to the matching typed setter. No state is kept here, so
 * every call reads or writes the store's contents as they are at that moment.
 */
package renvelia.preferences;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Point;
import java.util.Date;

import org.jdom.Element;

import lorrodor.common.prefs.PreferenceStore;

/**
 * Static access to the shared preference store.
 */
public class QPreferences {
    /**
     * The getters without a default leave what a missing key returns up to PreferenceStore.
     */
    public static String getString(String key) {
        return PreferenceStore.getInstance().getString(key);
    }

    /**
     * The two-argument getters pass the default straight through to the store.
     */
    public static String getString(String key, String defaultValue) {
        return PreferenceStore.getInstance().getString(key, defaultValue);
    }

    public static boolean getBoolean(String key) {
        return PreferenceStore.getInstance().getBoolean(key);
    }

    public static boolean getBoolean(String key, boolean defaultValue) {
        return PreferenceStore.getInstance().getBoolean(key, defaultValue);
    }

    public static int getInt(String key) {
        return PreferenceStore.getInstance().getInt(key);
    }

    public static int getInt(String key, int defaultValue) {
        return PreferenceStore.getInstance().getInt(key, defaultValue);
    }

    public static Color getColor(String key) {
        return PreferenceStore.getInstance().getColor(key);
    }

    public static Color getColor(String key, Color defaultValue) {
        return PreferenceStore.getInstance().getColor(key, defaultValue);
    }

    public static Date getDate(String key) {
        return PreferenceStore.getInstance().getDate(key);
    }

    public static Date getDate(String key, Date defaultValue) {
        return PreferenceStore.getInstance().getDate(key, defaultValue);
    }

    public static Point getPoint(String key) {
        return PreferenceStore.getInstance().getPoint(key);
    }

    public static Point getPoint(String key, Point defaultValue) {
        return PreferenceStore.getInstance().getPoint(key, defaultValue);
    }

    public static Dimension getDimension(String key) {
        return PreferenceStore.getInstance().getDimension(key);
    }

    public static Dimension getDimension(String key, Dimension defaultValue) {
        return PreferenceStore.getInstance().getDimension(key, defaultValue);
    }

    /**
     * Returns the stored XML element for the key.
     */
    public static Element getElement(String key) {
        return PreferenceStore.getInstance().getElement(key);
    }

    /**
     * Delegates to getElementOrCreate and passes the flag b through unchanged.
     */
    public static Element getElement(String key, boolean b) {
        return PreferenceStore.getInstance().getElementOrCreate(key, b);
    }

    /**
     * The overload is chosen at compile time from the value's static type; for example, put(key,
     * 5) calls setInt and put(key, true) calls setBoolean.
     */
    public static void put(String key, boolean value) {
        PreferenceStore.getInstance().setBoolean(key, value);
    }

    public static void put(String key, int value) {
        PreferenceStore.getInstance().setInt(key, value);
    }

    /**
     * A bare null literal as the value matches several overloads here and does not compile without
     * a cast.
     */
    public static void put(String key, String value) {
        PreferenceStore.getInstance().setString(key, value);
    }

    public static void put(String key, Color value) {
        PreferenceStore.getInstance().setColor(key, value);
    }

    public static void put(String key, Date value) {
        PreferenceStore.getInstance().setDate(key, value);
    }

    public static void put(String key, Point value) {
        PreferenceStore.getInstance().setPoint(key, value);
    }

    public static void put(String key, Dimension value) {
        PreferenceStore.getInstance().setDimension(key, value);
    }
}
