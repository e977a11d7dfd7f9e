/*
 * Runs the base capture wizard with selection, options, shot and hotkey steps, and owns a
 * ScreenshotController that does the capture. Asking for the hotkey step while not suspended hides
 * the dialog and starts a capture instead. When the controller reports "captured", the dialog is
 * suspended and shown again, and showStartStep then opens the hotkey step with the capture result
 * as its mode. finish on the hotkey step uses that mode either to capture again, to close the
 * session and recapture, or to close the session and save the options.
 */
package renvelia.capture;

import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Frame;

import renvelia.screenshot.QScreenshotManager;
import renvelia.ui.ScreenSizes;
import renvelia.wizard.ParentWindow;

import lorrodor.common.i18n.Localizer;
import lorrodor.common.util.PlatformInfo;

public class ScreenshotDialog extends ParentWindow {

    private static final String title = Localizer.getInstance().getString("capture.title");
    private static final String subtitle = Localizer.getInstance().getString(decode(""));

    private static final String BASE_KEY = "";
    public static final String STEP_SELECTION = "selection";
    public static final String STEP_OPTIONS = "options";
    public static final String STEP_SHOT = "shot";
    public static final String STEP_HOTKEY = "hotkey";

    /**
     * Panel height for every step is 390 on Mac and 460 elsewhere.
     */
    protected static final int DEFAULT_HEIGHT = PlatformInfo.isMac() ? 390 : 460;

    private ChoicePanel captureTab;
    private HotkeyCapturePanel shotOptions;
    private ReportDialog sizeTab;
    private ModeDialog hotkeyTab;
    private String savePath;
    private Dimension selectedSize;
    /**
     * pending becomes true once a capture starts from the hotkey step, and nothing here clears it;
     * while it is set, isStepEnabled enables only the hotkey step.
     */
    private boolean pending;
    /**
     * DialogActionListener sets suspended after a capture, and showStartStep clears it once the
     * hotkey step is open.
     */
    private boolean suspended;
    private ScreenshotController capture;

    public ScreenshotDialog(Frame owner, boolean modal, String savePath, Dimension outputSize) {
        super(owner, title, decode(""), modal);
        this.savePath = savePath;
        setSelectedSize(new Dimension(outputSize));
        pending = false;
        setDefaultCloseOperation(HIDE_ON_CLOSE);
        suspended = false;
        capture = new ScreenshotController();
        // The shot count is reset for each dialog, and the listener maps the controller's events
        // onto this dialog.
        capture.resetShotCount();
        capture.addListener(new DialogActionListener(this));
    }

    protected void createSteps() {
        initSelectionTab();
        initOptionsTab();
        initShotTab();
        initHotkeyTab();
    }

    protected void initSelectionTab() {
        captureTab = new ChoicePanel(this, DEFAULT_HEIGHT);
        captureTab.setFirstSelected(QScreenshotManager.getInstance().isDisplayAdjust());
        addStep(STEP_SELECTION, captureTab);
    }

    protected void initOptionsTab() {
        shotOptions = new HotkeyCapturePanel(this, DEFAULT_HEIGHT);
        addStep(STEP_OPTIONS, shotOptions);
    }

    protected void initShotTab() {
        sizeTab = new ReportDialog(this, DEFAULT_HEIGHT);
        addStep(STEP_SHOT, sizeTab);
    }

    protected void initHotkeyTab() {
        hotkeyTab = new ModeDialog(this, DEFAULT_HEIGHT);
        addStep(STEP_HOTKEY, hotkeyTab);
    }

    public void cancel() {
        cancelCapture();
        super.cancel();
    }

    public void finish() {
        // Mode 1 captures again with the current session open. Mode 2 first closes the session,
        // which resets the result, and then captures. Any other mode closes the session, stores
        // whether display adjust applies, saves the options and finishes.
        if (getCurrentStep().equals(STEP_HOTKEY)) {
            if (hotkeyTab.getMode() == 1) {
                captureSelection();
                return;
            }
            if (hotkeyTab.getMode() == 2) {
                cancelCapture();
                captureSelection();
                return;
            }
            cancelCapture();
            QScreenshotManager.getInstance().setDisplayAdjust(isReadyToCapture());
            shotOptions.save();
            super.finish();
            return;
        }
        super.finish();
    }

    public void showStep(String action) {
        // Normal navigation to the hotkey step starts a capture instead; only the suspended path,
        // after a capture, lets the step itself be shown.
        if (action.equals(STEP_HOTKEY) && !suspended) {
            pending = true;
            captureSelection();
            return;
        }
        super.showStep(action);
    }

    public void showStartStep() {
        if (suspended) {
            // The flag is cleared only after showStep, because showStep reads it to let the hotkey
            // step through.
            hotkeyTab.setMode(capture.getResult());
            showStep(STEP_HOTKEY);
            suspended = false;
            return;
        }
        super.showStartStep();
    }

    protected void captureSelection() {
        try {
            // After the pause the dialog hides. The controller then receives the save path, the
            // size, the hotkey text, the single-shot and display-adjust flags, and both checkbox
            // options.
            Thread.sleep(500);
        } catch (Exception ignored) {
        }
        setVisible(false);
        capture.startCapture(savePath, getSelectedSize(), getOutputPath(), isSingleShot(), isReadyToCapture(), isOptionOne(), isOptionTwo());
    }

    protected void cancelCapture() {
        setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        capture.stopCapture();
        setCursor(Cursor.getDefaultCursor());
    }

    /**
     * Display adjust applies only when the selected size fits the screen and the first choice on
     * the selection step is selected, so captureTab must already exist.
     */
    public boolean isReadyToCapture() {
        return ScreenSizes.fitsScreen(getSelectedSize()) && captureTab.isFirstSelected();
    }

    public boolean isPending() {
        return pending;
    }

    public boolean isStepEnabled(String action) {
        if (isPending()) {
            return action.equals(STEP_HOTKEY);
        } else if (action.equals(STEP_SELECTION)) {
            return ScreenSizes.fitsScreen(getSelectedSize());
        }
        return true;
    }

    public Dimension getSelectedSize() {
        return selectedSize;
    }

    public void setSelectedSize(Dimension selectedSize) {
        this.selectedSize = selectedSize;
    }

    public boolean isSingleShot() {
        return false;
    }

    public String getSavePath() {
        return savePath;
    }

    public void setSavePath(String outputPath) {
        this.savePath = outputPath;
    }

    /**
     * Returns the options panel's current key, which startCapture uses as the hotkey name rather
     * than as a file path.
     */
    public String getOutputPath() {
        return shotOptions.getCurrentKey();
    }

    public boolean isOptionOne() {
        return shotOptions.isMainChecked();
    }

    public boolean isOptionTwo() {
        return shotOptions.isSubChecked();
    }

    static boolean setSuspended(ScreenshotDialog x0, boolean x1) {
        return x0.suspended = x1;
    }

    // Restores an obfuscated string literal.
    private static String decode(String s) {
        char[] chars = s.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 55;
                    break;
                case 1:
                    key = 89;
                    break;
                case 2:
                    key = 116;
                    break;
                case 3:
                    key = 102;
                    break;
                default:
                    key = 83;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars);
    }

    public static int flowFlag;

    public static int stateFlag;

}
