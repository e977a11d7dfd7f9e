/*
 * Holds the image and document export options. The constructor loads start, seven boolean flags,
 * maxRetries, end, hint and label from preferences, and reset() saves them again. Each field has a
 * fixed key, mostly "export.image.*" plus one "export.pdf.footer". Field names do not follow the
 * key names, so the pairing exists only in the matching constructor and reset lines. describe()
 * turns start into a file extension through keyName.
 */
package renvelia.dialog;

import renvelia.export2.Scene;
import lorrodor.common.i18n.Localizer;
import lorrodor.common.prefs.PreferenceStore;

public class ViewOptions extends AbstractOptions {

    private boolean showGrid;
    private boolean snapToGrid;
    private boolean autoSave;
    private boolean wrapText;
    private boolean lockAspect;
    private boolean debugMode;
    private boolean keepBackup;
    /**
     * Loaded from and saved to the export.image.quality key.
     */
    private int maxRetries;

    public ViewOptions(Scene source) {
        super(source);
        // Unlike ScanOptions, the stored type is not clamped, so a value outside 0 to 5 makes
        // describe() return "".
        this.setStart(PreferenceStore.getInstance().getInt("export.image.type", KEY_0));
        // Field-to-key pairs: showGrid with export.image.index, snapToGrid with
        // export.image.notes, autoSave with export.image.fields, wrapText with
        // export.image.cursor. Their defaults of false, true, true and true apply only when
        // nothing is stored.
        this.setShowGrid(PreferenceStore.getInstance().getBoolean("export.image.index", false));
        this.setSnapToGrid(PreferenceStore.getInstance().getBoolean("export.image.notes", true));
        this.setAutoSave(PreferenceStore.getInstance().getBoolean("export.image.fields", true));
        this.setWrapText(PreferenceStore.getInstance().getBoolean("export.image.cursor", true));

        // lockAspect is kept under export.image.title, debugMode under export.pdf.footer and
        // keepBackup under export.image.clicks, with defaults true, false and false.
        this.setLockAspect(PreferenceStore.getInstance().getBoolean("export.image.title", true));
        this.setDebugMode(PreferenceStore.getInstance().getBoolean("export.pdf.footer", false));
        this.setKeepBackup(PreferenceStore.getInstance().getBoolean("export.image.clicks", false));
        // These replace the hint, label and end set by the base constructor, which has already
        // run.
        this.setHint(PreferenceStore.getInstance().getString("export.image.hint", Localizer.getInstance().getString("export.image.hint")));
        this.setLabel(PreferenceStore.getInstance().getString("export.image.label", Localizer.getInstance().getString("export.image.label")));
        this.setEnd(PreferenceStore.getInstance().getInt("export.image.range", TYPE_NONE));
        // maxRetries falls back to TYPE_NONE, the value 2, when no quality preference is stored.
        this.setMaxRetries(PreferenceStore.getInstance().getInt("export.image.quality", TYPE_NONE));
    }

    /**
     * Writes every field the constructor loaded back under the same key, including start. Changing
     * a key here but not in the constructor, or the reverse, loses that setting between sessions.
     */
    public void reset() {
        super.reset();
        PreferenceStore.getInstance().setInt("export.image.type", this.getStart());
        PreferenceStore.getInstance().setBoolean("export.image.index", this.getShowGrid());
        PreferenceStore.getInstance().setBoolean("export.image.notes", this.getSnapToGrid());
        PreferenceStore.getInstance().setBoolean("export.image.fields", this.getAutoSave());
        PreferenceStore.getInstance().setBoolean("export.image.cursor", this.getWrapText());
        PreferenceStore.getInstance().setBoolean("export.image.title", this.getLockAspect());
        PreferenceStore.getInstance().setBoolean("export.pdf.footer", this.getDebugMode());
        PreferenceStore.getInstance().setBoolean("export.image.clicks", this.getKeepBackup());
        PreferenceStore.getInstance().setInt("export.image.range", this.getEnd());
        PreferenceStore.getInstance().setString("export.image.hint", this.getHint());
        PreferenceStore.getInstance().setString("export.image.label", this.getLabel());
        PreferenceStore.getInstance().setInt("export.image.quality", this.getMaxRetries());
    }

    public boolean getShowGrid() {
        return showGrid;
    }

    public void setShowGrid(boolean showGrid) {
        this.showGrid = showGrid;
    }

    public boolean getSnapToGrid() {
        return snapToGrid;
    }

    public void setSnapToGrid(boolean snapToGrid) {
        this.snapToGrid = snapToGrid;
    }

    public boolean getAutoSave() {
        return autoSave;
    }

    public void setAutoSave(boolean autoSave) {
        this.autoSave = autoSave;
    }

    public boolean getWrapText() {
        return wrapText;
    }

    public void setWrapText(boolean wrapText) {
        this.wrapText = wrapText;
    }

    public boolean getLockAspect() {
        return lockAspect;
    }

    public void setLockAspect(boolean lockAspect) {
        this.lockAspect = lockAspect;
    }

    public boolean getDebugMode() {
        return debugMode;
    }

    public void setDebugMode(boolean debugMode) {
        this.debugMode = debugMode;
    }

    public boolean getKeepBackup() {
        return keepBackup;
    }

    public void setKeepBackup(boolean keepBackup) {
        this.keepBackup = keepBackup;
    }

    public int getMaxRetries() {
        return maxRetries;
    }

    public void setMaxRetries(int maxRetries) {
        this.maxRetries = maxRetries;
    }

    /**
     * Reads the start field directly, which is the same value getStart() returns.
     */
    public String describe() {
        return keyName(start);
    }

    /**
     * Maps type keys 0 to 5 onto ".jpg", ".tif", ".bmp", ".png", ".pdf" and ".html". For example,
     * 3 gives ".png", while 6 or -1 give "".
     */
    public static String keyName(int key) {
        switch (key) {
            case KEY_0:
                return ".jpg";
            case KEY_1:
                return ".tif";
            case KEY_2:
                return ".bmp";
            case KEY_3:
                return ".png";
            case KEY_4:
                return ".pdf";
            case KEY_5:
                return ".html";
        }
        return "";
    }

    public static final int KEY_0 = 0;
    public static final String NAME_0 = "";
    public static final int KEY_1 = 1;
    public static final String NAME_1 = "";
    public static final int KEY_2 = 2;
    public static final String NAME_2 = "";
    public static final int KEY_3 = 3;
    public static final String NAME_3 = "";
    public static final int KEY_4 = 4;
    public static final String NAME_4 = "";
    public static final int KEY_5 = 5;
    public static final String NAME_5 = "";

    protected static final String TEXT_A = "";
    protected static final String TEXT_B = "";
    protected static final String TEXT_C = "";
    protected static final String TEXT_D = "";
    protected static final String TEXT_E = "";
    protected static final String TEXT_F = "";
    protected static final String TEXT_G = "";
    protected static final String TEXT_H = "";
    protected static final String TEXT_I = "";

    public static final int MODE_0 = 0;
    public static final int MODE_1 = 1;
    public static final int MODE_2 = 2;
    public static final int MODE_3 = 3;

    /****************************************************************
     * Decodes the XOR-masked string constants
     ****************************************************************/

    private static String decodeString9(String s) {
        char[] c = s.toCharArray();
        int length = c.length;
        // Each character is XORed with one of five masks chosen by its position modulo 5; a second
        // pass restores the input.
        for (int i = 0; i < length; i++) {
            switch (i % 5) {
                case 0:
                    c[i] ^= 54;
                    break;
                case 1:
                    c[i] ^= 86;
                    break;
                case 2:
                    c[i] ^= 48;
                    break;
                case 3:
                    c[i] ^= 123;
                    break;
                default:
                    c[i] ^= 17;
                    break;
            }
        }
        return new String(c);
    }
}
