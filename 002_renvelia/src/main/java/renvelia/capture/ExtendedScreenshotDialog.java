/*
 * Extends the capture wizard with three leading steps: choosing a capture mode, choosing an output
 * size and listing sizes for a region capture. The mode index from the mode panel decides which
 * later steps are enabled, and the size panel supplies the selected size. finish stores the mode
 * and size in profile entries before handing over to the base wizard.
 */
package renvelia.capture;

import java.awt.Dimension;
import java.awt.Frame;
import java.util.Vector;

import renvelia.profile.NodeAttribute;
import renvelia.profile.ProfileManager;
import renvelia.ui.ScreenSizes;

import lorrodor.common.i18n.Localizer;

public class ExtendedScreenshotDialog extends ScreenshotDialog {

    /**
     * Mode indices as returned by the mode panel's getSelectedType; getModeIndex falls back to 0,
     * MODE_FULL, while that panel does not exist yet.
     */
    public static final int MODE_FULL = 0;
    public static final int MODE_REGION = 1;
    public static final int MODE_WINDOW = 2;

    public static final String STEP_PREVIEW = "preview";
    public static final String STEP_SIZE = "size";
    public static final String STEP_RESULT = "result";

    private static final String previewTitle = Localizer.getInstance().getString("capture.new.title");

    private TargetSelectionPanel modePanel;
    private ResolutionDialog sizePanel;
    private CustomSizeDialog resultPanel;

    public ExtendedScreenshotDialog(Frame parentFrame, boolean isModal, String outputPath) {
        super(parentFrame, isModal, outputPath, ScreenSizes.getDefaultSize());
        setTitle(previewTitle);
    }

    /**
     * The panels are detached after the base dispose, which relies on createSteps having created
     * modePanel and sizePanel.
     */
    public void dispose() {
        super.dispose();
        modePanel.detach();
        sizePanel.unregister();
    }

    protected void createSteps() {
        initPreviewTab();
        initSizeTab();
        initSelectionTab();
        initResultTab();
        initOptionsTab();
        initShotTab();
        initHotkeyTab();
    }

    public boolean isSingleShot() {
        return true;
    }

    protected void initPreviewTab() {
        modePanel = new TargetSelectionPanel(this, DEFAULT_HEIGHT);
        addStep(STEP_PREVIEW, modePanel);
    }

    protected void initSizeTab() {
        sizePanel = new ResolutionDialog(this, DEFAULT_HEIGHT);
        addStep(STEP_SIZE, sizePanel);
    }

    protected void initResultTab() {
        resultPanel = new CustomSizeDialog(this, DEFAULT_HEIGHT);
        addStep(STEP_RESULT, resultPanel);
    }

    /**
     * For region captures the inherited lastStep field is returned as is; the other modes use the
     * base rule.
     */
    protected String getLastStep() {
        if (getModeIndex() == MODE_REGION) {
            return lastStep;
        }
        return super.getLastStep();
    }

    /**
     * Before the size panel exists, the default screen size is returned instead of null.
     */
    public Dimension getSelectedSize() {
        if (sizePanel != null) {
            return sizePanel.getSelectedSize();
        }
        return ScreenSizes.getDefaultSize();
    }

    public void finish() {
        NodeAttribute t;

        // Each entry is written only if the profile returns one; the mode is stored boxed as an
        // Integer and the size as a Dimension.
        t = ProfileManager.getEntry(decode(""), decode(""));
        if (t != null) {
            t.setValue(new Integer(getModeIndex()));
        }

        t = ProfileManager.getEntry(decode(""), decode(""));
        if (t != null) {
            t.setValue(getSelectedSize());
        }

        super.finish();
    }

    /**
     * Leaving the size step copies the chosen size into the result panel, so the region step shows
     * the latest choice before the base class moves on.
     */
    public void next() {
        if (getCurrentStep().equals(STEP_SIZE)) {
            resultPanel.setSelectedSize(getSelectedSize());
        }
        super.next();
    }

    /**
     * While a capture is pending, only the hotkey step is enabled. Otherwise the mode picks the
     * path. Region mode enables preview, size and result. Full mode enables preview, size,
     * options, shot and hotkey, and enables selection only when the size fits the screen. Window
     * mode enables only preview and size.
     */
    public boolean isStepEnabled(String action) {
        if (isPending()) {
            return action.equals(STEP_HOTKEY);
        } else if (action.equals(STEP_PREVIEW)) {
            return true;
        } else if (action.equals(STEP_SIZE)) {
            return true;
        } else if (action.equals(STEP_RESULT)) {
            return getModeIndex() == MODE_REGION;
        } else if (action.equals(STEP_SELECTION)) {
            return getModeIndex() == MODE_FULL && ScreenSizes.fitsScreen(getSelectedSize());
        } else if (action.equals(STEP_OPTIONS)) {
            return getModeIndex() == MODE_FULL;
        } else if (action.equals(STEP_SHOT)) {
            return getModeIndex() == MODE_FULL;
        } else if (action.equals(STEP_HOTKEY)) {
            return getModeIndex() == MODE_FULL;
        }
        return super.isStepEnabled(action);
    }

    public Vector getResults() {
        return resultPanel.getSizes();
    }

    public int getModeIndex() {
        if (modePanel == null) {
            return 0;
        }
        return modePanel.getSelectedType();
    }

    // Restores an obfuscated string literal.
    private static String decode(String s) {
        char[] chars = s.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 112;
                    break;
                case 1:
                    key = 125;
                    break;
                case 2:
                    key = 93;
                    break;
                case 3:
                    key = 72;
                    break;
                default:
                    key = 25;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars);
    }

}
