/*
 * Holds export settings for a Scene: a type in start, a range value in end, the index of the item
 * the user is on in count, the index bounds min and max, and label and hint texts. The constructor
 * fills these from the preference store, the localizer and the main window's current panel.
 * Subclasses then replace the preference-backed values with their own keys, implement describe(),
 * and may override reset(), which does nothing here.
 */
package renvelia.dialog;

import renvelia.QMainApp;
import renvelia.component.BasePanel;
import renvelia.component.DocumentView;
import renvelia.export2.Scene;
import renvelia.export2.TreeNode;
import renvelia.inline.ViewerPanel;
import lorrodor.common.i18n.Localizer;
import lorrodor.common.prefs.PreferenceStore;

public abstract class AbstractOptions {

    protected Scene source;
    protected String title;
    protected int start, end;
    protected int min, max;
    /**
     * count is set only by the constructor's panel lookup, and every value it sets there is
     * clamped to 0 or above.
     */
    protected int count;
    protected String label, hint;
    public static final int TYPE_ALL = 0;
    public static final int TYPE_PARTIAL = 1;
    public static final int TYPE_NONE = 2;
    protected static final String labelKey = "";
    protected static final String hintKey = "";
    protected static final String titleKey = "";

    /**
     * Needs the main window to exist, because count comes from its current panel. A ViewerPanel
     * gives its selected index; a DocumentView gives the position of its document among the
     * source's children. For example, a document that is not a child yields indexOfChild -1, which
     * is clamped to 0.
     */
    public AbstractOptions(Scene source) {
        super();
        this.source = source;
        this.title = titleKey;
        this.setEnd(PreferenceStore.getInstance().getInt(decodeString(""), TYPE_NONE));
        BasePanel current = QMainApp.getMainWindow().getCurrentPanel();
        findCount:
        if (current != null) {
            if (current instanceof ViewerPanel) {
                int b = ((ViewerPanel) current).getSelectedIndex();
                // A negative selection index is treated as the first item.
                if (b < 0) b = 0;
                this.setCount(b);
                // Without click tracking the viewer's selection alone decides the count
                if (!SettingsDialog.trackClicks) break findCount;
            }
            if (current instanceof DocumentView) {
                DocumentView view = (DocumentView) current;
                TreeNode doc = (TreeNode) view.getDocument();
                int b = this.source.indexOfChild(doc);
                if (b < 0) b = 0;
                this.setCount(b);
            }
        }
        this.setMin(0);
        // max is the last valid child index: 4 children give 3, an empty scene gives -1.
        // ExportController.startExport rejects a childless scene before it uses these options.
        this.setMax(source.getChildCount() - 1);
        // The stored preference is used when present; the localized text is passed as the fallback
        // value.
        this.setHint(PreferenceStore.getInstance().getString(decodeString(""), Localizer.getInstance().getString(decodeString(""))));
        this.setLabel(PreferenceStore.getInstance().getString(decodeString(""), Localizer.getInstance().getString(decodeString(""))));
    }

    /**
     * Does nothing here. Subclasses override it to write their values back to the preference
     * store, and ExportController calls it after an export finishes without cancellation.
     */
    public void reset() {
    }

    public Scene getSource() {
        return source;
    }

    public void setSource(Scene source) {
        this.source = source;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getStart() {
        return start;
    }

    public void setStart(int start) {
        this.start = start;
    }

    public int getEnd() {
        return end;
    }

    public void setEnd(int end) {
        this.end = end;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public int getMin() {
        return min;
    }

    public void setMin(int min) {
        this.min = min;
    }

    public int getMax() {
        return max;
    }

    public void setMax(int max) {
        this.max = max;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getHint() {
        return hint;
    }

    public void setHint(String hint) {
        this.hint = hint;
    }

    public abstract String describe();

    /* Decodes the XOR-masked string constants */

    private static String decodeString(String s) {
        char[] c = s.toCharArray();
        int length = c.length;
        // Each character is XORed with one of five masks chosen by its position modulo 5, so
        // positions 0, 5 and 10 share a mask. Running the result through again restores the input.
        for (int i = 0; i < length; i++) {
            switch (i % 5) {
                case 0:
                    c[i] ^= 105;
                    break;

                case 1:
                    c[i] ^= 127;
                    break;

                case 2:
                    c[i] ^= 55;
                    break;

                case 3:
                    c[i] ^= 112;
                    break;

                default:
                    c[i] ^= 36;
                    break;
            }
        }
        return new String(c);
    }
}
