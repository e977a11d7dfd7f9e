/*
 * Builds a wizard page where the user views and changes the capture hotkey and two pointer
 * options, loading them with refresh and writing them back with save through the screenshot
 * manager singleton. The change button starts capture mode: the owner window's glass pane is shown
 * with a wait cursor, takes focus and listens for keys, while a background thread posts the
 * refresh task to the event thread every 400 ms as long as the capturing flag holds. The first key
 * release ends capture and becomes the new hotkey text, and hiding this panel or its owner also
 * ends it. The second checkbox is only created on some layout paths, so its accessors treat a
 * missing box as unchecked.
 */
package renvelia.capture;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

import javax.swing.AbstractButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import renvelia.activation.Config;
import renvelia.activation.EditionListener;
import renvelia.component.UiFactory;
import renvelia.screenshot.QScreenshotManager;
import renvelia.wizard.BaseButton;
import renvelia.wizard.ParentWindow;

import lorrodor.common.util.PlatformInfo;
import lorrodor.common.i18n.Localizer;

public class HotkeyCapturePanel extends BaseButton implements EditionListener, KeyListener, ComponentListener, ActionListener, Runnable {
    private static final String title = Localizer.getInstance().getString("capture.key.title");
    private static final String subtitle = Localizer.getInstance().getString("capture.key.subtitle");
    private static final String headerLabel = Localizer.getInstance().getString("capture.key.header");
    private static final String valueCaption = Localizer.getInstance().getString("capture.key.value");
    private static final String changeButtonLabel = Localizer.getInstance().getString("capture.key.change");
    private static final String captureText = Localizer.getInstance().getString("capture.key.press");
    private static final String enableLabel = Localizer.getInstance().getString("capture.pointer");
    private static final String mainCheckText = Localizer.getInstance().getString("capture.pointer.show");
    private static final String subCheckText = Localizer.getInstance().getString("capture.pointer.click");
    private static final String errorTitle = Localizer.getInstance().getString("capture.key.title");
    private static final String errorMessage = Localizer.getInstance().getString("capture.key.refused");

    /**
     * Supplies the glass pane that receives keys during capture, and is watched so that hiding it
     * ends capture.
     */
    private ParentWindow owner;

    private JLabel valueLabel;

    /**
     * Hotkey text that is shown in valueLabel and handed to save; it is only set through
     * setValueText.
     */
    private String currentKey;

    private JCheckBox mainCheckBox;
    private JCheckBox subCheckBox;

    private AbstractButton captureButton;

    private Runnable refreshTask;

    /**
     * Set before the capture thread starts and cleared by stopCapture, which lets the loop in run
     * end on its next pass.
     */
    private boolean capturing;
    private UiFactory styles;

    /**
     * buildPanel must run before refresh, because refresh writes into the label and checkboxes
     * that buildPanel creates.
     */
    public HotkeyCapturePanel(ParentWindow _owner, int _wordWrap) {
        super(title, subtitle, null, true);
        owner = _owner;
        capturing = false;
        styles = UiFactory.getInstance();
        buildPanel(_wordWrap);
        refresh();
    }

    private void buildPanel(int _wordWrap) {
        int flag = ScreenshotDialog.stateFlag;
        JPanel panel = new JPanel(new GridBagLayout());
        GridBagConstraints gbc = new GridBagConstraints();
        gbc.gridx = 0;
        gbc.gridy = 0;
        gbc.weightx = 1;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.anchor = GridBagConstraints.NORTHWEST;
        gbc.insets.top = UiFactory.getSmallGap().height;
        panel.add(UiFactory.createTextArea(headerLabel, _wordWrap), gbc);
        gbc.gridy++;
        gbc.insets = new Insets(18, 0, 0, 0);
        panel.add(createPathPanel(), gbc);
        gbc.gridy++;
        gbc.weightx = 0.0D;
        gbc.fill = GridBagConstraints.NONE;
        gbc.insets = new Insets(UiFactory.getSmallGap().height, 0, 0, 0);
        captureButton = UiFactory.createButton(changeButtonLabel);
        captureButton.addActionListener(this);
        panel.add(captureButton, gbc);
        // Created here but only posted to the event thread by the loop in run while a capture is
        // active.
        refreshTask = new TextFieldUpdater(this);
        gbc.gridy++;
        gbc.weightx = 1;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.anchor = GridBagConstraints.NORTHWEST;
        mainCheckBox = new JCheckBox(mainCheckText);
        // On a Mac with a zero flag the block breaks after the main checkbox and its small-font
        // caption, so subCheckBox stays null and no edition listener is registered; every other
        // path goes on to add the caption, the main checkbox and the indented second checkbox.
        layout: {
            if (PlatformInfo.isMac()) {
                gbc.insets = new Insets(30, 0, 0, 0);
                panel.add(mainCheckBox, gbc);
                gbc.gridy++;
                gbc.insets = new Insets(0, 34, 0, 0);
                panel.add(UiFactory.createTextArea(enableLabel, _wordWrap, 10.0F), gbc);
                if (flag == 0)
                    break layout;
            }
            gbc.insets = new Insets(15, 0, 0, 0);
            panel.add(UiFactory.createTextArea(enableLabel, _wordWrap), gbc);
            gbc.gridy++;
            // Registers for edition changes only on this path, so editionChanged can reach the
            // main checkbox only when it was laid out here.
            Config.addEditionListener(this);
            gbc.insets = new Insets(0, 0, 0, 0);
            panel.add(mainCheckBox, gbc);
            gbc.gridy++;
            gbc.insets = new Insets(UiFactory.getFillerSize().height, UiFactory.getCheckBoxIndent(), 0, 0);
            subCheckBox = new JCheckBox(subCheckText);
            panel.add(subCheckBox, gbc);
        }

        // When the config is locked, the main checkbox is disabled and gets no action listener;
        // when unlocked, a nonzero flag still disables it.
        if (!Config.isLocked()) {
            mainCheckBox.addActionListener(new PanelActionListener(this));
            if (flag != 0)
                mainCheckBox.setEnabled(false);
        } else {
            mainCheckBox.setEnabled(false);
        }
        getContentPanel().add(panel, decodeString(""));
    }

    private JPanel createPathPanel() {
        JPanel panel = new JPanel(new GridBagLayout());
        GridBagConstraints gbc = new GridBagConstraints();
        gbc.gridx = 0;
        gbc.gridy = 0;
        gbc.weightx = 0.0D;
        gbc.anchor = GridBagConstraints.NORTHWEST;
        gbc.fill = GridBagConstraints.NONE;
        // The caption is followed by ": ", and valueLabel fills the rest of the row with the key
        // text.
        panel.add(new JLabel(new StringBuffer().append(valueCaption).append(": ").toString()), gbc);
        gbc.gridx = 1;
        gbc.weightx = 1;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        valueLabel = new JLabel();
        Font font = valueLabel.getFont();
        // Keeps the label's font family and size and only switches it to bold.
        valueLabel.setFont(new Font(font.getName(), Font.BOLD, font.getSize()));
        panel.add(valueLabel, gbc);
        return panel;
    }

    /**
     * setMainChecked also updates the second checkbox, so after a refresh the second box is
     * enabled only when the main one ended up checked.
     */
    public void refresh() {
        setValueText(QScreenshotManager.getInstance().getHotkeyText());
        setMainChecked(QScreenshotManager.getInstance().isCursorVisible());
        setSubChecked(QScreenshotManager.getInstance().isSoundEnabled());
    }

    /**
     * Writes the current widget state back; when the second checkbox is absent, the sound option
     * is saved as false.
     */
    public void save() {
        QScreenshotManager.getInstance().setHotkeyText(getCurrentKey());
        QScreenshotManager.getInstance().setCursorVisible(isMainChecked());
        QScreenshotManager.getInstance().setSoundEnabled(isSubChecked());
    }

    /**
     * Called through the listener registered in buildPanel; it clears and disables the main
     * checkbox, and the second checkbox keeps its current enabled state.
     */
    public void editionChanged() {
        mainCheckBox.setSelected(false);
        mainCheckBox.setEnabled(false);
    }

    private void setValueText(String _keyText) {
        currentKey = _keyText;
        valueLabel.setText(new StringBuffer().append("").append(currentKey).append("").toString());
    }

    public String getCurrentKey() {
        return currentKey;
    }

    /**
     * A locked config or a nonzero flag forces the box unchecked whatever the argument is. For
     * example, setMainChecked(true) while locked leaves it unchecked, and updateSubCheckBox then
     * disables the second box.
     */
    public void setMainChecked(boolean _state) {
        if (!Config.isLocked()) {
            mainCheckBox.setSelected(_state);
            if (ScreenshotDialog.stateFlag != 0)
                mainCheckBox.setSelected(false);
        } else {
            mainCheckBox.setSelected(false);
        }
        updateSubCheckBox();
    }

    public boolean isMainChecked() {
        return mainCheckBox.isSelected();
    }

    public void setSubChecked(boolean _state) {
        if (subCheckBox != null)
            subCheckBox.setSelected(_state);
    }

    public boolean isSubChecked() {
        if (subCheckBox != null)
            return subCheckBox.isSelected();
        else
            return false;
    }

    /**
     * The button is disabled so a second capture cannot start, and the glass pane is shown and
     * focused so key events reach this listener. The flag is set before the thread starts, because
     * run exits at once if it reads false.
     */
    private void startCapture() {
        Component glassPane = owner.getGlassPane();
        captureButton.setEnabled(false);
        glassPane.setVisible(true);
        glassPane.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        glassPane.addKeyListener(this);
        glassPane.requestFocus();
        addComponentListener(this);
        owner.addComponentListener(this);
        capturing = true;
        new Thread(this, decodeString("")).start();
    }

    /**
     * Undoes startCapture step by step; clearing the flag first ends the loop in run.
     */
    private void stopCapture() {
        capturing = false;
        Component glassPane = owner.getGlassPane();
        glassPane.setVisible(false);
        glassPane.removeKeyListener(this);
        removeComponentListener(this);
        owner.removeComponentListener(this);
        captureButton.setEnabled(true);
    }

    private void updateSubCheckBox() {
        if (subCheckBox != null)
            subCheckBox.setEnabled(mainCheckBox.isSelected());
    }

    /**
     * Only the capture button is handled here; the main checkbox has its own listener.
     */
    public void actionPerformed(ActionEvent _evt) {
        if ((JComponent) _evt.getSource() == captureButton)
            startCapture();
    }

    public void keyPressed(KeyEvent _evt) {
    }

    /**
     * Capture ends on release; the key code is turned into its display text and uppercased. For
     * example, releasing F8 sets the value to "F8". On a Mac, one refused key shows a warning and
     * capture restarts, and the value text is still set afterwards.
     */
    public void keyReleased(KeyEvent _evt) {
        stopCapture();
        String keyText = KeyEvent.getKeyText(_evt.getKeyCode()).toUpperCase();
        if (PlatformInfo.isMac() && keyText.equalsIgnoreCase(decodeString(""))) {
            JOptionPane.showMessageDialog(owner, errorMessage, errorTitle, JOptionPane.WARNING_MESSAGE);
            startCapture();
        }
        setValueText(keyText);
    }

    public void keyTyped(KeyEvent _evt) {
    }

    public void componentResized(ComponentEvent _evt) {
    }

    public void componentMoved(ComponentEvent _evt) {
    }

    public void componentShown(ComponentEvent _evt) {
    }

    /**
     * Registered on both this panel and the owner, so hiding either one ends capture and hides the
     * glass pane.
     */
    public void componentHidden(ComponentEvent _evt) {
        stopCapture();
    }

    // Schedules the refresh task on the event thread while a key is being captured.
    public void run() {
        // The loop sleeps 400 ms between posts and ignores interruption. It checks capturing
        // before sleeping, so one more post can follow stopCapture; a nonzero flag ends the loop
        // after its first post.
        while (capturing) {
            try {
                Thread.sleep(400L);
            } catch (InterruptedException _ex) {
            }
            SwingUtilities.invokeLater(refreshTask);
            if (ScreenshotDialog.stateFlag != 0)
                break;
        }
    }

    /**
     * These static accessors give other classes in the package read access to private state, and a
     * way to trigger the second checkbox update.
     */
    static String getCaptureText() {
        return captureText;
    }

    static boolean isCapturing(HotkeyCapturePanel _panel) {
        return _panel.capturing;
    }

    static JLabel getValueLabel(HotkeyCapturePanel _panel) {
        return _panel.valueLabel;
    }

    static void updateSubEnabled(HotkeyCapturePanel _panel) {
        _panel.updateSubCheckBox();
    }

    /**
     * XORs each character with a key of five characters that repeats by position, so the result
     * has the same length, and applying the method twice returns the input.
     */
    private static String decodeString(String s) {
        char ac[] = s.toCharArray();
        for (int i = 0, j = ac.length; i < j; i++)
            ac[i] = (char) (ac[i] ^ (i % 5 == 0 ? '\033' : i % 5 == 1 ? '\026' : i % 5 == 2 ? ';' : i % 5 == 3 ? 'm' : 'I'));

        return new String(ac);
    }
}
