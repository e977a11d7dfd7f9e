/*
 * A checked exception that holds a detail string and an optional error code. getMessage localizes
 * the detail through the shared Localizer, appends the cause's message, and falls back to the bare
 * detail when neither is present.
 */
package renvelia.viewletfarm;

public class AppException
        extends Exception {

    public static final String MSG_PART_1 = "";
    public static final String MSG_PART_2 = "";
    public static final String MSG_PART_3 = "";
    public static final String MSG_PART_4 = "";
    public static final String MSG_PART_5 = "";
    public static final String MSG_PART_6 = "";
    public static final String MSG_PART_7 = "";
    public static final String MSG_PART_8 = "";
    public static final String MSG_PART_9 = "";
    public static final String MSG_PART_10 = "";
    public static final String MSG_PART_11 = "";

    /**
     * This is both the Localizer lookup suffix in getMessage and its fallback. The constructors
     * without text set it from decode, so it is non-null there; the String constructors may store
     * null.
     */
    private String detail;
    /**
     * No constructor sets this, so it stays null until setErrorCode is called.
     */
    private String errorCode;

    public AppException() {
        super();
        detail = decode("");
    }

    public AppException(String s) {
        super();
        detail = s;
    }

    public AppException(Throwable throwable) {
        super(throwable);
        detail = decode("");
    }

    public AppException(String s, Throwable throwable) {
        super(throwable);
        detail = s;
    }

    public String getDetail() {
        return detail;
    }

    public String getMessage() {
        // The lookup key is a decoded prefix followed by the detail. Example: detail "x" with no
        // matching key and a cause whose message is "m" returns "\nm"; with no key and no cause it
        // returns "x".
        String s = decode("") + detail;
        String s1 = "";
        if (lorrodor.common.i18n.Localizer.getInstance().containsKey(s)) {
            s1 = s1 + lorrodor.common.i18n.Localizer.getInstance().getString(s);
        }
        if (getCause() != null) {
            // The cause's text always comes after a newline, even when no localized text precedes
            // it.
            s1 = s1 + "\n" + getCause().getMessage();
        }
        if (s1.length() == 0) {
            s1 = detail;
        }
        return s1;
    }

    public String getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(String s) {
        errorCode = s;
    }

    // Decodes obfuscated string constants.
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        for (int i = 0, iSize = chars.length; i < iSize; i++) {
            // Each character is XORed with one of five values, chosen by its index modulo 5; index
            // 7, for example, uses the third value. Applying the same XOR twice restores the
            // input.
            chars[i] ^= (char) (i % 5 == 0 ? 83 : i % 5 == 1 ? 113 : i % 5 == 2 ? 18 : i % 5 == 3 ? 127 : 41);
        }
        return new String(chars);
    }
}
