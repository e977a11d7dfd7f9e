package lorrodor.common.util;

/**
 * String helpers shared by the common and application code.
 */
public final class StringUtils {

    private StringUtils() {
    }

    /**
     * @param s String to test
     * @return true if the string is null or has no characters
     */
    public static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }

    /**
     * Turn a path or file URL into a form that java.net.URI accepts:
     * backslashes become slashes and spaces are escaped.
     * @param path Path or URL text
     * @return Normalized text
     */
    public static String normalize(String path) {
        if (path == null) {
            return null;
        }
        return path.replace('\\', '/').replace(" ", "%20");
    }
}
