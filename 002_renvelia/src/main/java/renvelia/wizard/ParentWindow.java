/*
 * Runs a multi-page dialog. Pages are kept in insertion order in stepKeys and by key in steps and
 * the card panel, and navigation walks that order, skipping steps for which isStepEnabled is
 * false. The first setVisible(true) calls createSteps once, then packs and places the dialog
 * relative to its owner; every showing clears accepted and cancelled and jumps to the first
 * enabled step. Finish and Cancel both end in close, which hides the dialog and notifies each
 * registered CaptureListener, and callers then read isAccepted or isCancelled.
 */
package renvelia.wizard;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSeparator;

import renvelia.events.CaptureEvent;
import renvelia.events.CaptureListener;

import lorrodor.common.i18n.Localizer;

/**
 * Step dialog: shows one page at a time, with Back, Next, Finish and Cancel buttons.
 * Subclasses add their pages in createSteps and decide which are enabled in isStepEnabled.
 */
public class ParentWindow extends JDialog implements ActionListener {

    /** key of the last enabled step, as found by the last refreshState */
    protected String lastStep;

    /**
     * This is the only order findStep walks. A key added twice appears twice here, while steps
     * keeps only the later page.
     */
    private Vector stepKeys = new Vector();
    private Hashtable steps = new Hashtable();
    private String currentStep;
    /**
     * Set on the first showing, so createSteps runs only once.
     */
    private boolean created;
    /**
     * Both flags are reset on each showing; a direct call to close leaves both false.
     */
    private boolean accepted;
    private boolean cancelled;
    /**
     * CaptureListeners are told on every close, and setListener keeps duplicates out.
     */
    private Vector listeners = new Vector();

    private CardLayout cardLayout = new CardLayout();
    private JPanel cardPanel = new JPanel(cardLayout);
    private JButton backButton = new JButton("< Back");
    private JButton nextButton = new JButton("Next >");
    private JButton finishButton = new JButton("Finish");
    private JButton cancelButton = new JButton("Cancel");

    public ParentWindow(Frame owner, String title, String imageKey, boolean modal) {
        super(owner, title, modal);
        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        JButton[] all = {backButton, nextButton, finishButton, cancelButton};
        for (int i = 0; i < all.length; i++) {
            all[i].addActionListener(this);
            buttons.add(all[i]);
        }
        JPanel bottom = new JPanel(new BorderLayout());
        bottom.add(new JSeparator(), BorderLayout.NORTH);
        bottom.add(buttons, BorderLayout.CENTER);
        getContentPane().setLayout(new BorderLayout());
        // The image is added at the left only when the key is non-empty and the Localizer resolves
        // it to an icon.
        if (imageKey != null && imageKey.length() > 0) {
            Icon image = Localizer.getInstance().getIcon(imageKey);
            if (image != null) {
                getContentPane().add(new JLabel(image), BorderLayout.WEST);
            }
        }
        getContentPane().add(cardPanel, BorderLayout.CENTER);
        getContentPane().add(bottom, BorderLayout.SOUTH);
        // Closing from the window frame counts as a cancel, so listeners are notified and
        // isCancelled becomes true.
        addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent e) {
                cancel();
            }
        });
    }

    /**
     * Adds the pages; called once, before the dialog is first shown.
     */
    protected void createSteps() {
    }

    public void addStep(String key, Component page) {
        stepKeys.add(key);
        steps.put(key, page);
        cardPanel.add(page, key);
    }

    public Component getStep(String key) {
        return (Component) steps.get(key);
    }

    // whether the current page lets the dialog move on
    private boolean canCloseCurrent() {
        // With no current step, or a page that is not a BaseButton, the move is allowed.
        Component page = currentStep == null ? null : getStep(currentStep);
        return !(page instanceof BaseButton) || ((BaseButton) page).canClose();
    }

    public String getCurrentStep() {
        return currentStep;
    }

    public boolean isStepEnabled(String key) {
        return true;
    }

    public boolean canLeavePage(String key) {
        return true;
    }

    /**
     * Called after a page has been shown.
     */
    public void pageShown(String key) {
    }

    public void showStartStep() {
        // Starting from index -1 makes findStep check index 0 first. If no step is enabled,
        // nothing is shown.
        String first = findStep(-1, 1);
        if (first != null) {
            showStep(first);
        }
    }

    public void showStep(String key) {
        // An unknown key is ignored, leaving the current page and the buttons as they were.
        if (getStep(key) == null) {
            return;
        }
        currentStep = key;
        // refreshState has to run after currentStep changes, because every button state is derived
        // from it.
        refreshState();
        // hides the old page and shows the new one, so pages can update in setVisible
        cardLayout.show(cardPanel, key);
        pageShown(key);
    }

    /**
     * Called when the current page's work is done: the buttons follow the steps again
     * (the page is not shown anew, which would start its work again).
     */
    public void refreshPage() {
        refreshState();
    }

    public void next() {
        // Both the page's canClose and this dialog's canLeavePage must allow the move; previous
        // applies neither check.
        if (!canCloseCurrent() || (currentStep != null && !canLeavePage(currentStep))) {
            return;
        }
        // indexOf gives -1 when no step is current, so Next then moves to the first enabled step.
        String key = findStep(stepKeys.indexOf(currentStep), 1);
        if (key != null) {
            showStep(key);
        }
    }

    public void previous() {
        // With no current step the search would start at index -2, which is out of range, so
        // nothing happens.
        String key = findStep(stepKeys.indexOf(currentStep), -1);
        if (key != null) {
            showStep(key);
        }
    }

    // the first enabled step after (dir 1) or before (dir -1) the given index
    private String findStep(int index, int dir) {
        // The search starts one step past index in the given direction and stops at either end.
        // For example, with keys a, b, c and b disabled, findStep(0, 1) checks b, skips it and
        // returns c.
        for (int i = index + dir; i >= 0 && i < stepKeys.size(); i += dir) {
            String key = (String) stepKeys.elementAt(i);
            if (isStepEnabled(key)) {
                return key;
            }
        }
        return null;
    }

    protected String getLastStep() {
        return lastStep;
    }

    public void refreshState() {
        // Starting at size and walking down finds the last enabled step. For example, with keys a,
        // b, c and c disabled, lastStep becomes b.
        lastStep = findStep(stepKeys.size(), -1);
        int index = stepKeys.indexOf(currentStep);
        backButton.setEnabled(findStep(index, -1) != null);
        nextButton.setEnabled(findStep(index, 1) != null);
        // Finish is offered only on the last enabled step; setAcceptEnabled can override this
        // until the next refresh.
        finishButton.setEnabled(currentStep != null && currentStep.equals(getLastStep()));
    }

    public JButton getBackButton() {
        return backButton;
    }

    public JButton getNextButton() {
        return nextButton;
    }

    public JButton getActionButton() {
        return finishButton;
    }

    public void setAcceptEnabled(boolean enabled) {
        finishButton.setEnabled(enabled);
    }

    public void finish() {
        // Finish honours the page's canClose but not canLeavePage.
        if (!canCloseCurrent()) {
            return;
        }
        accepted = true;
        close();
    }

    public void cancel() {
        // Cancel always closes, without asking the page.
        cancelled = true;
        close();
    }

    public void close() {
        setVisible(false);
        CaptureEvent e = new CaptureEvent(this);
        // Listeners are called on a copy, so one can remove itself during its callback without
        // upsetting the loop.
        Vector copy = new Vector(listeners);
        for (int i = 0; i < copy.size(); i++) {
            ((CaptureListener) copy.elementAt(i)).onCaptureComplete(e);
        }
    }

    public boolean isAccepted() {
        return accepted;
    }

    public boolean isCancelled() {
        return cancelled;
    }

    public void setListener(CaptureListener listener) {
        // This adds to the listener list rather than replacing it; adding the same listener twice
        // has no effect.
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(CaptureListener listener) {
        listeners.remove(listener);
    }

    public void setVisible(boolean visible) {
        if (visible) {
            if (!created) {
                created = true;
                // Pages are created before pack, so the packed size fits them.
                createSteps();
                pack();
                setLocationRelativeTo(getOwner());
            }
            accepted = false;
            cancelled = false;
            // Each showing clears the outcome of any earlier run and restarts at the first enabled
            // step.
            showStartStep();
        }
        // The state is prepared before super.setVisible because a modal dialog blocks inside that
        // call until it is hidden.
        super.setVisible(visible);
    }

    public void actionPerformed(ActionEvent e) {
        Object source = e.getSource();
        if (source == backButton) {
            previous();
        } else if (source == nextButton) {
            next();
        } else if (source == finishButton) {
            finish();
        } else if (source == cancelButton) {
            cancel();
        }
    }
}
