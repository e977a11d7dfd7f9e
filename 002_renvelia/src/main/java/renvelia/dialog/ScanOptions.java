/*
 * Holds the sound-export options. start is a type key, 0 for ".wav" or 1 for ".au", while end,
 * hint and label come from the "export.sound.*" preferences and replace what the base constructor
 * loaded. reset() writes those four values back under the same keys, so the next ScanOptions
 * starts from the last saved choice.
 */
package renvelia.dialog;

import renvelia.export2.Scene;
import lorrodor.common.i18n.Localizer;
import lorrodor.common.prefs.PreferenceStore;

public class ScanOptions extends AbstractOptions {

    public ScanOptions(Scene source) {
        super(source);
        this.setStart(PreferenceStore.getInstance().getInt("export.sound.type", KEY_ONE));
        // Any stored type other than KEY_ZERO becomes KEY_ONE: a stored 5 or -1 gives 1, so start
        // is always 0 or 1.
        if (this.getStart() != KEY_ZERO) this.setStart(KEY_ONE);
        this.setEnd(PreferenceStore.getInstance().getInt("export.sound.range", TYPE_NONE));
        this.setHint(PreferenceStore.getInstance().getString("export.sound.hint", Localizer.getInstance().getString("export.sound.hint")));
        this.setLabel(PreferenceStore.getInstance().getString("export.sound.label", Localizer.getInstance().getString("export.sound.label")));
    }

    /**
     * These keys must match the ones read in the constructor, or the saved values will not be
     * found on the next export.
     */
    public void reset() {
        super.reset();
        PreferenceStore.getInstance().setInt("export.sound.type", this.getStart());
        PreferenceStore.getInstance().setInt("export.sound.range", this.getEnd());
        PreferenceStore.getInstance().setString("export.sound.hint", this.getHint());
        PreferenceStore.getInstance().setString("export.sound.label", this.getLabel());
    }

    public String describe() {
        return keyName(this.getStart());
    }

    /**
     * Returns "" for any key other than 0 or 1.
     */
    public static String keyName(int key) {
        switch (key) {
            case KEY_ZERO:
                return ".wav";
            case KEY_ONE:
                return ".au";
        }
        return "";
    }

    public static final int KEY_ZERO = 0;
    public static final String NAME_ZERO = "";
    public static final int KEY_ONE = 1;
    public static final String NAME_ONE = "";

    private static final String PREFIX_A = "";
    private static final String PREFIX_B = "";
    private static final String PREFIX_C = "";
    private static final String PREFIX_D = "";

    /****************************************************************
     * Decodes the XOR-masked string constants
     ****************************************************************/

    private static String decodeString(String s) {
        char[] c = s.toCharArray();
        int length = c.length;
        // Each character is XORed with the mask for its position modulo 5, cycling through five
        // masks.
        for (int i = 0; i < length; i++) {
            switch (i % 5) {
                case 0:
                    c[i] ^= 116;
                    break;

                case 1:
                    c[i] ^= 56;
                    break;

                case 2:
                    c[i] ^= 39;
                    break;

                case 3:
                    c[i] ^= 10;
                    break;

                default:
                    c[i] ^= 94;
                    break;
            }
        }
        return new String(c);
    }
}
