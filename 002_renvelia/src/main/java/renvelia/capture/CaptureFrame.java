/*
 * Shows a borderless, full-screen frame over a still screenshot of the desktop and lets the user
 * mark a rectangle on it through a SelectionPanel. The result is reported as property changes:
 * "selection" carries the chosen rectangle, and "cancelled" reports that the user gave up.
 * showOverlay takes the screenshot, sets the initial selection and shows the frame. Commands come
 * from a right-click popup menu or from hotkeys read from KeyBindings, and both paths end in
 * handleAction. Size presets resize the selection around its center, and "saved" restores a stored
 * location and size.
 */
package renvelia.capture;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Robot;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;

import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.JSeparator;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;

import renvelia.preferences.KeyBindings;
import renvelia.profile.NodeAttribute;
import renvelia.profile.ProfileManager;
import renvelia.screenshot.QScreenshotManager;
import renvelia.toolbar.ContextPopupMenu;
import renvelia.ui.ScreenSizes;

import org.apache.log4j.Logger;

import lorrodor.common.i18n.Localizer;

public class CaptureFrame extends javax.swing.JFrame implements java.awt.event.MouseListener, java.awt.event.ActionListener, KeyListener {
    protected static Logger LOG = Logger.getLogger(decode(""));

    protected static final String labelText1 = "";
    protected static final String labelText2 = "";
    protected static final String labelText3 = "";
    protected static final String labelText4 = "";
    protected static final String labelText5 = "";
    protected static final String labelText6 = "";
    protected static final String labelText7 = "";


    /**
     * Preset sizes whose menu items are enabled only when ScreenSizes.fitsScreenSize accepts them;
     * the 640x480 item has no preset here and is never disabled.
     */
    protected static final Dimension SMALL_SIZE = new Dimension(800, 600);
    protected static final Dimension MEDIUM_SIZE = new Dimension(1024, 768);
    protected static final Dimension LARGE_SIZE = new Dimension(1280, 1024);

    protected SelectionPanel screenPanel;
    protected JMenuItem smallSizeItem, mediumSizeItem, largeSizeItem;
    protected JPopupMenu popupMenu;

    /**
     * Both key codes stay 0 when KeyBindings has no stroke for the binding, and keyPressed
     * compares every pressed key against them.
     */
    protected int captureKeyCode;
    protected int repeatKeyCode;

    /**
     * The initial selection is inset 5 pixels from each screen edge, so a 1920x1080 screen starts
     * with Rectangle(5, 5, 1910, 1070).
     */
    public CaptureFrame() {
        setUndecorated(true);
        Image img = Localizer.getInstance().getIcon(decode("")).getImage();

        Dimension screen = getScreenSize2();
        screenPanel = new SelectionPanel(screen, new Rectangle(5, 5, screen.width - 10, screen.height - 10), new Dimension(200, 200 + 80), img);
        getContentPane().add(screenPanel);

        screenPanel.addMouseListener(this);
        // Property changes raised by the panel are handed to a PropertyRefreshListener bound to
        // this frame.
        screenPanel.addPropertyChangeListener(new PropertyRefreshListener(this));

        initHotkeys();
    }

    /**
     * Returns false and leaves the frame hidden when the screen capture throws, for example when
     * Robot cannot be created in a headless environment.
     */
    public boolean showOverlay(Rectangle rect, boolean handlesHidden, boolean showPopup) {
        try {
            Robot rob = new Robot();
            Dimension screen = getScreenSize2();
            // The capture is taken before show(), so the overlay itself never appears in its own
            // background image.
            BufferedImage screenShot = rob.createScreenCapture(new Rectangle(0, 0, screen.width, screen.height));
            screenPanel.setBackgroundImage(screenShot);
        } catch (Exception e) {
            LOG.error(decode(""), e);
            return false;
        }
        screenPanel.setSelection(rect);
        screenPanel.setHandlesVisible(handlesHidden);
        setLocation(0, 0);
        setSize((int) getScreenSize2().getWidth(), (int) getScreenSize2().getHeight());
        show();
        // after the events already queued: the main window's hiding would hide the popup it owns
        if (showPopup)
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    screenPanel.showPopup();
                }
            });
        // Focus must reach the panel because the hotkey listener is registered on the panel, not
        // on the frame.
        screenPanel.requestFocusInWindow();
        return true;
    }

    /**
     * Reads the two key codes once at construction, so bindings changed later are not seen by this
     * frame.
     */
    protected void initHotkeys() {
        //retrieve shortcut for capture key
        KeyStroke keyStroke = KeyBindings.getKeyStroke("capture");
        if (keyStroke != null) {
            captureKeyCode = keyStroke.getKeyCode();
            if(ScreenshotDialog.stateFlag!=0)LOG.warn(decode(""));
        } else
            LOG.warn(decode(""));
        //retrieve shortcut for repeat key
        keyStroke = KeyBindings.getKeyStroke("captureRepeat");

        if (keyStroke != null) {
            repeatKeyCode = keyStroke.getKeyCode();
            if(ScreenshotDialog.stateFlag!=0)LOG.warn(decode(""));
        } else
            LOG.warn(decode(""));

        // Listener for hotkey shortcuts
        screenPanel.addKeyListener(this);
    }

    /**
     * Only right clicks open the menu; the other mouse callbacks do nothing, presumably leaving
     * dragging to the panel.
     */
    public void mouseClicked(MouseEvent e) {
        if (SwingUtilities.isRightMouseButton(e))
            ContextPopupMenu.showMenuAt(getPopupMenu(), screenPanel, e.getPoint());
    }

    public void mouseEntered(MouseEvent e) {

    }

    public void mouseExited(MouseEvent e) {

    }

    public void mousePressed(MouseEvent e) {

    }

    public void mouseReleased(MouseEvent e) {

    }

    /**
     * The menu is built once, but the enabled state of the size items is recomputed on every
     * request.
     */
    protected JPopupMenu getPopupMenu() {
        if (popupMenu == null)
            popupMenu = createPopupMenu();
        updateMenuEnabled();
        return popupMenu;
    }

    protected void updateMenuEnabled() {
        if (ScreenSizes.fitsScreenSize(SMALL_SIZE)) {
            smallSizeItem.setEnabled(true);
        } else {
            smallSizeItem.setEnabled(false);
        }
        if (ScreenSizes.fitsScreenSize(MEDIUM_SIZE)) {
            mediumSizeItem.setEnabled(true);
        } else {
            mediumSizeItem.setEnabled(false);
        }
        if (ScreenSizes.fitsScreenSize(LARGE_SIZE)) {
            largeSizeItem.setEnabled(true);
        } else {
            largeSizeItem.setEnabled(false);
        }
    }

    /**
     * Each item's action command is the exact string that handleAction compares against. The three
     * size fields are assigned only here, so updateMenuEnabled must not run before this method;
     * getPopupMenu keeps that order.
     */
    protected JPopupMenu createPopupMenu() {
        JPopupMenu popupMenu = new JPopupMenu();

        JMenuItem item;
        item = new JMenuItem(Localizer.getInstance().getString("capture.frame.capture"));

        item.setFont(item.getFont().deriveFont(Font.BOLD));
        item.setActionCommand("capture");
        item.addActionListener(this);
        popupMenu.add(item);

        item = new JMenuItem(Localizer.getInstance().getString("capture.frame.cancel"));
        item.setActionCommand("cancel");
        item.addActionListener(this);
        popupMenu.add(item);

        popupMenu.add(new JSeparator());

        item = new JMenuItem("640x480");
        item.setActionCommand("640");
        item.addActionListener(this);
        popupMenu.add(item);

        item = new JMenuItem("800x600");
        item.setActionCommand("800");
        item.addActionListener(this);
        smallSizeItem = item;
        popupMenu.add(item);

        item = new JMenuItem("1024x768");
        item.setActionCommand("1024");
        item.addActionListener(this);
        mediumSizeItem = item;
        popupMenu.add(item);

        item = new JMenuItem("1280x1024");
        item.setActionCommand("1280");
        item.addActionListener(this);
        largeSizeItem = item;
        popupMenu.add(item);

        popupMenu.add(new JSeparator());

        item = new JMenuItem(Localizer.getInstance().getString("capture.frame.saved"));
        item.setActionCommand("saved");
        item.addActionListener(this);
        popupMenu.add(item);

        return popupMenu;
    }

    public void actionPerformed(ActionEvent e) {
        handleAction(e.getActionCommand());
    }

    /**
     * Hides the panel's popup before the frame itself, so that no popup stays on screen after the
     * overlay is gone.
     */
    public void hide() {
        // the hint belongs to the main window, which stays hidden while capturing
        if (screenPanel.popup != null)
            screenPanel.popup.hide();
        super.hide();
    }

    /**
     * Dispatches one command string; unknown commands do nothing. When ScreenshotDialog.stateFlag
     * is zero, handling returns right after the first matching branch.
     */
    public void handleAction(String actionCommand) {
        if (actionCommand.equals("capture")) {
            // The frame is hidden before the event fires, so listeners see the overlay already
            // gone. Because the old value is null, the "selection" event is delivered even if the
            // rectangle has not changed.
            hide();
            firePropertyChange("selection", null, screenPanel.getSelection());
            if(ScreenshotDialog.stateFlag==0)return;
        }

        if (actionCommand.equals("cancel")) {
            // ask if we really want to cancel, then hide and cancel-propertychange
            if (JOptionPane.showConfirmDialog(screenPanel, // our cancel dialog should be MODAL
                    Localizer.getInstance().getString("capture.frame.cancel.question"),
                    Localizer.getInstance().getString("capture.frame.cancel.title"),
                    JOptionPane.YES_NO_OPTION) == JOptionPane.OK_OPTION) {
                // JOptionPane.OK_OPTION and YES_OPTION share the value 0, so answering Yes
                // confirms the cancel.
                hide();
                // The false and true values always differ, so every confirmed cancel reaches the
                // listeners.
                firePropertyChange("cancelled", false, true);
                //otherwise, do nothing and keep it open
            }
            if(ScreenshotDialog.stateFlag==0)return;
        }

        if (actionCommand.equals("640")) {
            // Keeps the selection's center fixed and sets its size, for example to 640 by 480.
            screenPanel.resizeAroundCenter(640, 480);
            if(ScreenshotDialog.stateFlag==0)return;
        }
        if (actionCommand.equals("800")) {
            screenPanel.resizeAroundCenter(800, 600);
            if(ScreenshotDialog.stateFlag==0)return;
        }
        if (actionCommand.equals("1024")) {
            screenPanel.resizeAroundCenter(1024, 768);
            if(ScreenshotDialog.stateFlag==0)return;
        }
        if (actionCommand.equals("1280")) {
            screenPanel.resizeAroundCenter(1280, 1024);
            if(ScreenshotDialog.stateFlag==0)return;
        }
        if (actionCommand.equals("saved")) {
            captureSavedSelection();
        }
    }

    /**
     * Starts from the default size and replaces it with the profile entry when one exists. That
     * entry's value is cast to Dimension, so a value of any other type throws ClassCastException.
     */
    protected void captureSavedSelection() {
        Point location;
        Dimension size;

        location = QScreenshotManager.getInstance().getWindowLocation();
        size = ScreenSizes.getDefaultSize();
        NodeAttribute nodeAttr = ProfileManager.getEntry(decode(""), decode(""));
        if (nodeAttr != null) {
            size = (Dimension) nodeAttr.getValue();
        }
        // With a location of (100, 50) and a size of 800x600, the selection becomes Rectangle(100,
        // 50, 800, 600). Without a location, only the size is applied, around the current center.
        if (location != null && size != null) {
            Rectangle rect = new Rectangle((int) location.getX(), (int) location.getY(),
                    (int) size.getWidth(), (int) size.getHeight());
            screenPanel.setSelection(rect);
            if(ScreenshotDialog.stateFlag==0)return;
        }

        if (size != null) {
            screenPanel.resizeAroundCenter((int) size.getWidth(), (int) size.getHeight());
        }
    }

    public void keyTyped(KeyEvent e) {
    }

    public void keyPressed(KeyEvent e) {
        String cmd = null;

        // The capture key is tested first, so if both bindings share a key code, the press
        // captures rather than restoring the saved selection.
        if (e.getKeyCode() == captureKeyCode)
            cmd = "capture";
        else if (e.getKeyCode() == repeatKeyCode)
            cmd = "saved";

        if (cmd != null) {
            handleAction(cmd);
        }
    }

    public void keyReleased(KeyEvent e) {
    }

    /**
     * Uses the default toolkit's screen size, which describes the primary display only, so the
     * overlay and its screenshot cover that display alone.
     */
    private Dimension getScreenSize2(){
    	return Toolkit.getDefaultToolkit().getScreenSize();
    }

    // Reverses the XOR encoding of the embedded string literals.
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        int length = chars.length;
        for (int index = 0; index < length; index++) {
            char c = chars[index];
            int key;
            // The key cycles through five fixed values by position, so characters 0, 5, 10 and so
            // on share a key. XOR with the same key undoes itself, which means one pass both
            // encodes and decodes, and the length never changes.
            switch (index % 5) {
                case 0:
                    key = 31;
                    break;
                case 1:
                    key = 82;
                    break;
                case 2:
                    key = 70;
                    break;
                case 3:
                    key = 77;
                    break;
                default:
                    key = 124;
                    break;
            }
            chars[index] = (char) (c ^ key);
        }
        return new String(chars);
    }

}
