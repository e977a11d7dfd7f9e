/*
 * Hosts a ViewerApplet canvas in an applet and surrounds it with a navigation strip, a progress
 * bar, a pop-up menu, an info dialog and a help panel. init creates the canvas and lays out the
 * panels only when AppConfig.getInstance() returns a config. It then initializes the canvas and
 * fills the dialog and the page counter from it. Button clicks and key shortcuts arrive as action
 * commands in actionPerformed, which calls the canvas first and the optional GameListener second.
 * The Visitor callbacks update the counter and toggle the blinking Play button, whose thread is
 * coordinated through the running and stopRequested flags.
 */
package renvelia.resource;

import java.applet.Applet;
import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Image;
import java.awt.Panel;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.net.MalformedURLException;
import java.net.URL;

import renvelia.draw.GameListener;
import renvelia.draw.MediaEvent;
import renvelia.draw.PositionEvent;
import renvelia.draw.ViewerApplet;
import renvelia.draw.Visitor;

public class AppletFrame extends Applet
        implements Runnable, ActionListener, MouseListener, Visitor {
    /**
     * Subtracted from the menu's bottom-right anchor in layoutPanels: the negative X moves the
     * menu 4 pixels right and the positive Y lifts it 18 pixels.
     */
    static final int OFFSET_X = -4;
    static final int OFFSET_Y = 18;
    static final String AUTHOR_LABEL = "";
    static final String HELP_LABEL = "";
    static final String FIRST_LABEL = "";
    static final String PREVIOUS_LABEL = "";
    static final String INFO_LABEL = "";
    static final String PLAY_LABEL = "";
    static final String NEXT_LABEL = "";
    static final String MENU_LABEL = "";
    static final String LAST_LABEL = "";
    /**
     * Passed through xorText and turned into a URL when the Author command fires.
     */
    static final String AUTHOR_URL = "";
    private URL documentBase;
    private ViewerApplet mainCanvas;
    private ComponentPanel menuPanel;
    private Panel contentPanel;
    private Panel rootPanel;
    private Image imageOn;
    private Image imageOff;
    private ImageButton buttonImage;
    private CounterLabel counter;
    private BarAnimator progressBar;
    private LinkInfoPanel dialog;
    private StatusPanel helpPanel;
    /**
     * running stays true from startAnimation until the blink loop in run ends; stopRequested asks
     * that loop to end after its current cycle.
     */
    private boolean running;
    private boolean stopRequested;
    private int spareValue;
    private int spareCount;
    private GameListener listener;
    /**
     * Chains to the two-argument form with nulls, then stores this instance in the static
     * ViewerApplet.applet field.
     */
    public AppletFrame() {
        this(null);
        ViewerApplet.applet = this;
    }

    public AppletFrame(GameListener listener) {
        this(listener, null);
    }
    /**
     * A null listener suppresses every listener callback in this class and is passed to the canvas
     * as listener == null in init.
     */
    public AppletFrame(GameListener listener, URL documentBase) {
        this.listener = listener;
        this.documentBase = documentBase;
    }
    /**
     * The Author entry is added only when the canvas reports a non-empty author, so mainCanvas
     * must already exist; init creates it before layoutPanels runs.
     */
    private void buildMenu() {
        menuPanel = new ComponentPanel();
        menuPanel.addButton("Info", this);
        if (!mainCanvas.getAuthor().equals(""))
            menuPanel.addButton("Author", this);
        menuPanel.addButton("Help", this);
        add(menuPanel);
        menuPanel.sizeToChildren();
    }
    /**
     * Relies on getSize() already holding the applet size, because the footer and menu positions
     * are computed from it.
     */
    private void layoutPanels(AppConfig config) {
        Dimension appletSize = getSize();
        rootPanel.setBackground(config.getBackgroundColor());
        buildMenu();
        contentPanel = new NoFlickerPanel();
        contentPanel.setBackground(config.getBackgroundColor());
        rootPanel.add(contentPanel, "East");
        Panel buttonPanel = new Panel();
        contentPanel.add(buttonPanel);
        GridBagLayout buttonLayout = new GridBagLayout();
        buttonPanel.setLayout(buttonLayout);
        buttonPanel.setBackground(config.getBackgroundColor());
        GridBagConstraints constraints = new GridBagConstraints();
        // Every button shares this constraints object with gridx 0, so GridBagLayout stacks them
        // in one column.
        constraints.fill = GridBagConstraints.HORIZONTAL;
        constraints.gridx = 0;
        // ImageButton compares modifiers for equality, so this shortcut fires only on
        // Ctrl+Alt+Left.
        ImageButton headerButton = new ImageButton("First",
                config.getHeaderImage(), InputEvent.CTRL_MASK | InputEvent.ALT_MASK,
                KeyEvent.VK_LEFT, this);
        buttonLayout.setConstraints(headerButton, constraints);
        buttonPanel.add(headerButton);
        ImageButton topButton = new ImageButton("Previous",
                config.getTopImage(), 0, KeyEvent.VK_LEFT, this);
        buttonLayout.setConstraints(topButton, constraints);
        buttonPanel.add(topButton);
        // These are the two frames swapped by the blink thread and by startAnimation and
        // stopAnimation; the Play button starts on imageOff.
        imageOn = config.getFooterImage();
        imageOff = config.getLeftImage();
        buttonImage = new ImageButton("Play",
                imageOff, 0, KeyEvent.VK_SPACE, this);
        buttonLayout.setConstraints(buttonImage, constraints);
        buttonPanel.add(buttonImage);
        ImageButton rightButton = new ImageButton("Next",
                config.getRightImage(), 0, KeyEvent.VK_RIGHT, this);
        buttonLayout.setConstraints(rightButton, constraints);
        buttonPanel.add(rightButton);
        // The limit starts at 0 and is set to the canvas page total in init.
        counter = new CounterLabel(0);
        counter.setFont(new Font(xorText(""), Font.BOLD, 12));
        buttonLayout.setConstraints(counter, constraints);
        buttonPanel.add(counter);
        buttonPanel.setSize(buttonPanel.getPreferredSize());
        buttonPanel.setLocation(0, 0);
        Panel footerPanel = new Panel();
        contentPanel.add(footerPanel);
        GridBagLayout footerLayout = new GridBagLayout();
        footerPanel.setLayout(footerLayout);
        footerPanel.setBackground(config.getBackgroundColor());
        progressBar = new BarAnimator(mainCanvas, config);
        footerLayout.setConstraints(progressBar, constraints);
        footerPanel.add(progressBar);
        // The Last button exists only when the config supplies a bottom image, and its key code of
        // 0 gives it no shortcut.
        if (config.getBottomImage() != null) {
            ImageButton bottomButton = new ImageButton("Last",
                    config.getBottomImage(), 0, 0, this);
            footerLayout.setConstraints(bottomButton, constraints);
            footerPanel.add(bottomButton);
        }
        footerPanel.setSize(footerPanel.getPreferredSize());
        // Anchors the footer to the bottom edge: a 400-pixel-high applet with a 60-pixel footer
        // puts it at y = 340.
        footerPanel.setLocation(0, appletSize.height - footerPanel.getPreferredSize().height);
        // Clicks on the canvas and the strip reach mouseClicked, which hides an open menu.
        mainCanvas.addMouseListener(this);
        contentPanel.addMouseListener(this);
        footerPanel.addMouseListener(this);
        // The three shortcut buttons are registered on each container so their keys work whichever
        // one has focus.
        mainCanvas.addKeyListener(headerButton);
        rootPanel.addKeyListener(headerButton);
        buttonPanel.addKeyListener(headerButton);
        contentPanel.addKeyListener(headerButton);
        footerPanel.addKeyListener(headerButton);
        mainCanvas.addKeyListener(buttonImage);
        rootPanel.addKeyListener(buttonImage);
        buttonPanel.addKeyListener(buttonImage);
        contentPanel.addKeyListener(buttonImage);
        footerPanel.addKeyListener(buttonImage);
        mainCanvas.addKeyListener(rightButton);
        rootPanel.addKeyListener(rightButton);
        buttonPanel.addKeyListener(rightButton);
        contentPanel.addKeyListener(rightButton);
        footerPanel.addKeyListener(rightButton);
        Dimension buttonsSize = buttonPanel.getSize();
        Dimension footerSize = footerPanel.getSize();
        // The strip is as wide as the wider of the button column and the footer, and as tall as
        // the applet. With a 600-pixel-wide applet, an 80-pixel strip and a 100-pixel menu, the
        // menu lands at x = 600 - 80 - 100 + 4 = 424.
        contentPanel.setSize(Math.max(buttonsSize.width, footerSize.width), appletSize.height);
        Dimension contentSize = contentPanel.getSize();
        Dimension menuSize = menuPanel.getSize();
        menuPanel.setLocation(appletSize.width - contentSize.width - menuSize.width - OFFSET_X,
                appletSize.height - menuSize.height - OFFSET_Y);
        // The dialog and help panel are direct children of the applet; the help panel is centered
        // now, while the dialog is centered in init after its text is set.
        dialog = new LinkInfoPanel(config);
        dialog.setApplet(this);
        add(dialog);
        helpPanel = new StatusPanel(config);
        add(helpPanel);
        helpPanel.sizeToChildren();
        helpPanel.setApplet(this);
        centerComponent(helpPanel);

    }

    public void init() {
        mainCanvas = new ViewerApplet(this, documentBase, listener == null);
        // A null layout keeps the hand-set locations of rootPanel, the menu, the dialog and the
        // help panel.
        setLayout(null);
        rootPanel = new Panel();
        rootPanel.setLayout(new BorderLayout());
        rootPanel.add(mainCanvas, "Center");
        rootPanel.setSize(getSize());
        rootPanel.setFont(getFont());
        AppConfig config = AppConfig.getInstance();
        // stop, actionPerformed and the callbacks dereference the panels built here, so they
        // depend on a config having been found.
        if (config != null) {
            layoutPanels(config);
        }
        add(rootPanel);
        validate();
        // The canvas is initialized only after the panels are added and validated; its state,
        // texts and page total are read right after.
        mainCanvas.init();
        mainCanvas.requestFocus();
        if (config != null) {
            // The dialog text and page limit are filled, and the progress animation started, only
            // when the canvas state is 0.
            if (mainCanvas.getState() == 0) {
                // Config values take precedence: an empty address falls back to the canvas
                // subtitle, an empty path to its headline.
                String name = config.getAddress();
                if (name.equals(""))
                    name = mainCanvas.getSubtitle();
                String topText = config.getPath();
                if (topText.equals(""))
                    topText = mainCanvas.getHeadline();
                dialog.setTopText(topText);
                dialog.setName(name);
                dialog.setUrlText(mainCanvas.getPublisher());
                dialog.setLinkText(mainCanvas.getFooter());
                dialog.setEntryValue(mainCanvas.getLabel());
                counter.setLimit(mainCanvas.getPageTotal());
                if (listener != null)
                    listener.onPageCount(mainCanvas.getPageTotal());
                progressBar.startAnimation();
            }
            // Sized after its text is set, so centering uses the final size; all three overlays
            // start hidden.
            dialog.sizeToChildren();
            centerComponent(dialog);
            menuPanel.setVisible(false);
            dialog.setVisible(false);
            helpPanel.setVisible(false);
        }
    }
    /**
     * A 600x400 applet and a 200x100 component give location (200, 150); a component larger than
     * the applet gets negative coordinates.
     */
    public void centerComponent(Component comp) {
        Dimension parentSize = getSize();
        Dimension componentSize = comp.getSize();
        comp.setLocation((parentSize.width - componentSize.width) / 2,
                (parentSize.height - componentSize.height) / 2);
    }
    /**
     * Waits for the progress bar's thread to finish before stopping the canvas.
     */
    public void stop() {
        progressBar.stopAnimation();
        mainCanvas.stop();
        if (listener != null)
            listener.onStopped();
    }
    public int getLevel() {
        return mainCanvas.getState();
    }
    /**
     * An interruption ends the sleep early and is ignored.
     */
    void pause(long timeout) {
        try {
            Thread.sleep(timeout);
        } catch (InterruptedException e) {
        }
    }
    /**
     * Shows imageOff, then imageOn, for half a second each, so one cycle takes a second.
     * stopRequested is checked only between full cycles. Clearing running on a normal exit ends
     * the wait in stopAnimation.
     */
    public void run() {
        int flag = AppConfig.flag;
        while (!stopRequested) {
            buttonImage.setImage(imageOff);
            buttonImage.repaint();
            pause(500);
            buttonImage.setImage(imageOn);
            buttonImage.repaint();
            pause(500);
            if (flag != 0) return;
            if (flag != 0) break;
        }
        running = false;
    }

    public void mouseClicked(MouseEvent e) {
        if (menuPanel.isVisible()) {
            menuPanel.setVisible(false);
        }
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
     * The command is the label of the sending button. Navigation commands call the canvas first
     * and the listener second, returning right after the canvas call when there is no listener.
     * While AppConfig.flag is 0, each matching branch returns after it is handled.
     */
    public void actionPerformed(ActionEvent e) {
        int flag = AppConfig.flag;
        String cmd = e.getActionCommand();
        try {
            if (cmd.equals("First")) {
                mainCanvas.firstPage();
                if (listener == null) return;
                listener.onFirstPage();
                if (flag == 0) return;
            }
            if (cmd.equals("Previous")) {
                mainCanvas.previousPage();
                if (listener == null) return;
                listener.onPreviousPage();
                if (flag == 0) return;
            }
            // stopAnimation also relabels the button "Pause", so the next press arrives as the
            // Pause command.
            if (cmd.equals("Play")) {
                stopAnimation();
                mainCanvas.startPlayback();
                if (listener == null) return;
                listener.onPlaybackStarted();
                if (flag == 0) return;
            }
            if (cmd.equals("Pause")) {
                // startAnimation relabels the button back to "Play".
                startAnimation();
                mainCanvas.halt();
                if (listener == null) return;
                listener.onHalted();
                if (flag == 0) return;
            }
            if (cmd.equals("Next")) {
                mainCanvas.nextPage();
                if (listener == null) return;
                listener.onNextPage();
                if (flag == 0) return;
            }
            if (cmd.equals("Last")) {
                mainCanvas.lastPage();
                if (listener == null) return;
                listener.onLastPage();
                if (flag == 0) return;
            }
            // Hides the dialog and the help panel before toggling the menu.
            if (cmd.equals("Menu")) {
                if (dialog.isVisible()) dialog.setVisible(false);
                if (helpPanel.isVisible()) helpPanel.setVisible(false);
                menuPanel.setVisible(!menuPanel.isVisible());
                if (flag == 0) return;
            }
            if (cmd.equals("Author")) {
                // A malformed URL throws MalformedURLException, which the catch below ignores.
                getAppletContext().showDocument(new
                        URL(xorText(AUTHOR_URL)), xorText(""));
                if (flag == 0) return;
            }
            if (cmd.equals("Help")) {
                menuPanel.setVisible(false);
                helpPanel.setVisible(true);
                if (flag == 0) return;
            }

                if (cmd.equals("Info")) {
                    menuPanel.setVisible(false);
                    dialog.setVisible(true);
                }
        }
        catch (MalformedURLException ex) {
        }
    }
    /**
     * Does nothing while a blink thread is running. running is set before the thread starts, so a
     * repeated call sees it and starts no second thread.
     */
    public void startAnimation() {
        if (!running) {
            buttonImage.setImage(imageOn);
            buttonImage.setLabel("Play");
            running = true;
            stopRequested = false;
            new Thread(this).start();
        }
    }
    /**
     * Polls every 50 ms until the blink thread clears running, which can take up to the rest of a
     * one-second cycle. It then leaves the button on imageOff with the label "Pause". If no thread
     * is running, it only sets the image and label.
     */
    public void stopAnimation() {
        int flag = AppConfig.flag;
        stopRequested = true;
        while (running) {
            pause(50);
            if (flag != 0) return;
            if (flag != 0) break;
        }
        buttonImage.setImage(imageOff);
        buttonImage.setLabel("Pause");
    }


    /**
     * Hands factor to the canvas's gotoPage; the methods below each make a single canvas call that
     * their names don't describe, so go by the call.
     */
    public void setSpeed(int factor) {
        mainCanvas.gotoPage(factor);
    }

    /**
     * Makes the Play command's two calls in reverse order, without a listener callback.
     */
    public void restartGame() {
        mainCanvas.startPlayback();
        stopAnimation();
    }

    /**
     * Makes the Pause command's two calls in reverse order, without a listener callback.
     */
    public void resumeGame() {
        mainCanvas.halt();
        startAnimation();
    }

    public void pauseGame() {
        mainCanvas.firstPage();
    }

    public void stopGame() {
        mainCanvas.previousPage();
    }

    public void showScores() {
        mainCanvas.nextPage();
    }

    public void showHelp() {
        mainCanvas.lastPage();
    }

    public void setPanelVisible(boolean visible) {
        contentPanel.setVisible(visible);
    }
    public void onNodeAdded(PositionEvent e) {
    }

    public void onNodeRemoved(PositionEvent e) {
        // The counter shows X + 1 (X 4 displays 5), while the listener receives X unchanged.
        counter.setValue(e.getX() + 1);
        if (listener != null) listener.onNodeRemoved(e.getX());
    }

    public void onNodeChanged(PositionEvent e) {
        // Stops the blink, as the Play command does.
        stopAnimation();
    }
    public void onNodeSelected(PositionEvent e) {
        // Restarts the blink and reports onHalted, matching the Pause command.
        startAnimation();
        if (listener != null) listener.onHalted();
    }
    public void onLinkAdded(MediaEvent e) {
        if (listener != null)
            listener.onMediaAdded(
                    e.getX(), e.getWidth(), e.getHeight(), e.isCached());
    }
    public void onLinkRemoved(MediaEvent e) {
        if (listener != null)
            listener.onLinkUpdated(
                    e.getX(), e.getWidth(), e.getHeight(),
                    e.getName(), e.getLabel());
    }

    public void render(Graphics g) {
        // Draws nothing itself; it only hands the Graphics to the listener, if one is set.
        if (listener != null) listener.onRender(g);
    }

    /**
     * Returns the status text of the loaded document, or an empty string
     * when no document is loaded.
     */
    public String getStatusText() {
        String s = null;
        if (mainCanvas.document != null) {
            s = mainCanvas.getFooter();
        } else {
            s = new String("");
        }
        return s;
    }

    //
    // Decodes a string XOR-ed with a repeating five-character key.
    //
    private static final String xorText(String s) {
        // Each character is XORed with the key entry chosen by its index mod 5, so index 7 uses
        // the third entry. Because XOR undoes itself, applying the method twice returns the input.
        char[] c = s.toCharArray();
        int len = c.length;
        for (int i = 0; i < len; i++) {
            switch (i % 5) {
                case 0:
                    c[i] ^= '=';
                    break;
                case 1:
                    c[i] ^= 0x13;
                    break;
                case 2:
                    c[i] ^= 'O';
                    break;
                case 3:
                    c[i] ^= 'j';
                    break;
                case 4:
                    c[i] ^= 'v';
                    break;
            }
        }
        return new String(c);
    }
}
