/*
 * Builds a tabbed preferences dialog from up to five panels and keeps their load and save calls in
 * step. buildTabs() always adds the general and size tabs. It adds the countdown tab only off
 * Linux and outside restricted mode, the spelling tab only outside restricted mode, and the proxy
 * tab last. setVisible(true) has each built panel reload before the dialog shows, and cancel() has
 * each one save before the superclass's cancel runs. Panels that were not built stay null, and
 * both paths skip them.
 */
package renvelia.preferences;

import java.awt.Dimension;
import java.awt.Frame;
import java.awt.event.ActionListener;

import javax.swing.JTabbedPane;

import renvelia.component.TabbedDialog;
import renvelia.component.UiFactory;
import renvelia.activation.Config;

import lorrodor.common.i18n.Localizer;
import lorrodor.common.util.PlatformInfo;

/**
 * Allow editing a variety of editor preferences.
 */
public class PreferencesDialog extends TabbedDialog implements ActionListener {
    /**
     * The titles are read once from the Localizer in the static block. selectTab() finds a tab by
     * the exact title it was added with, which is one of these strings.
     */
    public static final String dialogTitle;
    public static final String generalTabTitle;
    public static final String fontSizeTabTitle;
    public static final String optionsTabTitle;
    public static final String secondaryTabTitle;
    public static final String advancedTabTitle;

    /**
     * The width passed to every panel for its wrapped header text.
     */
    private static final int tabWidth = 420;

    private GeneralPanel generalPanel;
    private FontSizePanel fontSizePanel;
    private ProxyPanel checkboxPanel;
    /**
     * Null unless buildTabs() created it.
     */
    private RecentCountPanel secondaryPanel;
    /**
     * Null in restricted mode, because buildTabs() does not create it there.
     */
    private GeneralPanel2 advancedPanel;

    static {
        dialogTitle = Localizer.getInstance().getString(
                "preferences.title");
        generalTabTitle = Localizer.getInstance().getString(
                "preferences.general");
        fontSizeTabTitle = Localizer.getInstance().getString(
                "preferences.size");
        optionsTabTitle = Localizer.getInstance().getString(
                "preferences.proxy");
        secondaryTabTitle = Localizer.getInstance().getString(
                "preferences.countdown");
        advancedTabTitle = Localizer.getInstance().getString(
                "preferences.spelling");
    }

    /**
     * Constructs a new preferences dialog.
     *
     * @param owner
     *            the parent frame.
     * @param modal
     *            modality.
     */
    public PreferencesDialog(Frame owner, boolean modal) {
        super(owner, dialogTitle, modal);

        // On Mac the dialog is first sized 440x400. When GeneralPanel2.sharedFlag is false, it
        // keeps that size and is centered.
        if (PlatformInfo.isMac()) {
            Dimension stdSize = new Dimension(440, 400);

            setSize(stdSize);

            // With the flag set, the Mac case falls through to the 440x490 size used on other
            // platforms.
            if (!GeneralPanel2.sharedFlag) {
                centerOnScreen();
                return;
            }
        }

        // Every other platform gets 440 by 490 (440 + 50).
        Dimension stdSize = new Dimension(440, 440 + 50);

        setSize(stdSize);

        centerOnScreen();
    }

    /**
     * Adds the preference panels to the given tab pane.
     */
    protected void buildTabs(JTabbedPane tabs) {
        // Each panel receives tabWidth and the panel border; the order of addTab calls is the
        // order in which the tabs appear.
        this.generalPanel = new GeneralPanel(tabWidth);
        this.generalPanel.setBorder(UiFactory.getPanelBorder());

        tabs.addTab(generalTabTitle, generalPanel);

        this.fontSizePanel = new FontSizePanel(tabWidth);
        this.fontSizePanel.setBorder(UiFactory.getPanelBorder());
        tabs.addTab(fontSizeTabTitle, fontSizePanel);

        // Both conditions must hold: the platform is not Linux and the mode is not restricted.
        if (!PlatformInfo.isLinux()
                && !Config.isRestricted()) {
            this.secondaryPanel = new RecentCountPanel(tabWidth);
            this.secondaryPanel.setBorder(UiFactory.getPanelBorder());
            tabs.addTab(secondaryTabTitle, secondaryPanel);
        }

        if (!Config.isRestricted()) {
            this.advancedPanel = new GeneralPanel2(tabWidth);
            this.advancedPanel.setBorder(UiFactory.getPanelBorder());
            tabs.addTab(advancedTabTitle, advancedPanel);
        }

        this.checkboxPanel = new ProxyPanel(tabWidth);
        this.checkboxPanel.setBorder(UiFactory.getPanelBorder());
        tabs.addTab(optionsTabTitle, checkboxPanel);
    }

    /**
     * Selects the named tab.
     *
     * @param tabName
     *            the tab title.
     */
    public void selectTab(String tabName) {
        JTabbedPane tabs = getTabs();
        // indexOfTab returns -1 for an unknown title, and JTabbedPane treats an index of -1 as
        // clearing the selection.
        int index = tabs.indexOfTab(tabName);

        tabs.setSelectedIndex(index);
    }

    /**
     * Updates values and displays the dialog.
     *
     * @param show
     *            whether or not to show or dismiss the dialog.
     */
    public void setVisible(boolean show) {
        // The controls are refreshed from stored values each time the dialog is shown, before
        // super.setVisible makes it visible.
        if (show) {
            generalPanel.load();
            fontSizePanel.load();

            // These two panels are null-checked because they exist only when buildTabs() created
            // them; generalPanel, fontSizePanel and checkboxPanel are used without a check.
            if (advancedPanel != null) {
                advancedPanel.loadSettings();
            }

            if (secondaryPanel != null) {
                secondaryPanel.loadSettings();
            }

            checkboxPanel.loadSettings();
        }

        super.setVisible(show);
    }

    /**
     * Saves the values of all panels.
     */
    public void cancel() {
        // Every built panel saves here. GeneralPanel.save() may show a modal locale warning before
        // the dialog closes.
        generalPanel.save();
        fontSizePanel.save();

        if (advancedPanel != null) {
            // GeneralPanel2 saves through apply() rather than through a save method.
            advancedPanel.apply();
        }

        if (secondaryPanel != null) {
            secondaryPanel.saveSettings();
        }

        checkboxPanel.saveSettings();

        // The superclass's cancel runs only after all panels have saved.
        super.cancel();
    }

    private static String decode(String encoded) {
        final char[] curCharArray = encoded.toCharArray();
        final int length = curCharArray.length;

        for (int i = 0; i < length; i++) {
            int b;

            switch (i % 5) {
                case 0: {
                    b = 15;

                    break;
                }

                case 1: {
                    b = 12;

                    break;
                }

                case 2: {
                    b = 78;

                    break;
                }

                case 3: {
                    b = 56;

                    break;
                }

                default: {
                    b = 63;

                    break;
                }
            }

            curCharArray[i] ^= (char) b;
        }

        return (new String(curCharArray));
    }
}
