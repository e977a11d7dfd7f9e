/*
 * Progress widget for a status bar: a right-aligned message label, a fixed-size progress bar and a
 * cancel button, with the ProgressMonitor range, value and message calls passed straight to the
 * JProgressBar and label. start notifies every registered TaskListener with the shared TaskEvent,
 * shows the main window's glass pane when modal and makes the panel visible. finish hides the
 * glass pane and the panel, snapshots the event and listener set, clears both, and then sends
 * taskFinished to each snapshot listener. A click on the cancel button goes through
 * actionPerformed and onCancel to cancel, which finishes with a null result.
 */
package renvelia.component;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.HashSet;
import java.util.Iterator;

import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.SwingConstants;

import renvelia.QMainApp;
import lorrodor.common.util.ProgressMonitor;
import lorrodor.common.util.TaskEvent;
import lorrodor.common.util.TaskListener;
import lorrodor.common.i18n.Localizer;
import lorrodor.common.dialog.BaseDialog;

public class ProgressPanel extends JPanel implements ProgressMonitor,
        ActionListener {

    /**
     * Loaded once when the class initializes and shared by every instance as the cancel button's
     * icon.
     */
    private static final Icon spinnerIcon = Localizer
            .getInstance()
            .getIcon(decode(""));
    public static final String statusKey = "";

    private JLabel messageLabel;
    private JProgressBar progressBar;
    private JButton cancelButton;
    /**
     * Despite its name, this holds the cancelled state: setCancelled writes it, isCancelled reads
     * it, and start clears it for each new run.
     */
    private boolean finished;
    private boolean cancelEnabled;
    /**
     * Defaults to true, so start shows the glass pane unless setModal(false) was called first.
     */
    private boolean modal = true;

    /**
     * Raw set of TaskListeners: adding the same listener twice keeps a single entry, and the
     * notification order is unspecified.
     */
    private HashSet listeners = new HashSet();
    /**
     * Created lazily by getProperties and reused across runs; finish clones it and then resets it.
     */
    private TaskEvent currentModel;
    /**
     * The owning StatusBar, laid out again in start so the newly visible panel gets space.
     */
    private StatusBar owner;

    public ProgressPanel(final StatusBar parent) {
        this.owner = parent;
        setLayout(new GridBagLayout());
        setOpaque(false);

        // One constraints object serves all three cells; each column changes only the fields it
        // needs, so later cells inherit the earlier insets and anchor.
        final GridBagConstraints gbc = new GridBagConstraints();
        gbc.gridx = 0;
        gbc.gridy = 0;
        gbc.anchor = GridBagConstraints.EAST;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        // The label takes all spare width and right-aligns its text, which pushes the bar and
        // button to the east edge.
        gbc.weightx = 1f;
        messageLabel = new JLabel(decode(""));
        messageLabel.setHorizontalAlignment(SwingConstants.RIGHT);
        add(messageLabel, gbc);

        gbc.gridx++;
        gbc.insets.left = 10;
        gbc.fill = GridBagConstraints.NONE;
        gbc.weightx = 0f;
        gbc.insets.top = 1;
        progressBar = new JProgressBar();
        // Pinning the preferred and minimum sizes to the initial preferred size stops
        // GridBagLayout from shrinking the bar when space is tight.
        final Dimension size = progressBar.getPreferredSize();
        progressBar.setPreferredSize(size);
        progressBar.setMinimumSize(size);
        add(progressBar, gbc);

        gbc.gridx++;

        gbc.insets.top = 0;
        // The button gets no action wiring here; the setCancelEnabled call at the end of the
        // constructor adds this panel as its listener.
        cancelButton = new IconButton(spinnerIcon, null, null, null,
                null);
        cancelButton.setName(decode(""));

        add(cancelButton, gbc);

        finished = false;
        setCancelEnabled(true);
    }

    /**
     * Only clicks on the cancel button are handled; events from any other source are ignored.
     */
    public void actionPerformed(ActionEvent e) {
        Object source = e.getSource();
        if (source == cancelButton) {
            onCancel();
        }
    }

    @Override
    public void addListener(TaskListener listener) {
        listeners.add(listener);
    }

    @Override
    public void reset() {
        listeners.clear();
    }

    @Override
    public TaskEvent getProperties() {
        if (currentModel == null) {
            currentModel = new TaskEvent(this);
        }
        return currentModel;
    }

    public void start() {
        boolean halted = BaseDialog.interrupted;
        // Each listener gets taskStarted with the same shared event before the panel is shown.
        final Iterator i = listeners.iterator();
        while (i.hasNext()) {
            final TaskListener listener = (TaskListener) i.next();
            listener.taskStarted(getProperties());
            if (halted) {
                return;
            }
			if (halted) {
				break;
			}
		}
		// The glass pane blocks input to the main window while a modal task runs; with no main
		// window this step is skipped.
		if (modal && QMainApp.getMainWindow() != null) {
			QMainApp.getMainWindow().getGlassPane().setVisible(true);
		}
        owner.doLayout();
        // Clears any cancelled flag left over from an earlier run.
        finished = false;
        super.setVisible(true);
    }

    @Override()
    public void cancel() {
        // Cancelling is finishing with a null result, so listeners see null from getResult.
        finish(null);
    }

    public void finish(final Object userData) {
        if (QMainApp.getMainWindow() != null) {
            QMainApp.getMainWindow().getGlassPane().setVisible(false);
        }
        super.setVisible(false);
        // The event is cloned before the reset below, so listeners receive a snapshot that carries
        // the result while the shared model is cleared for the next run.
        final TaskEvent eventCopy = (TaskEvent) getProperties().clone();
        // The listener set is copied before reset() empties it; iterating the copy also lets a
        // listener register again from inside taskFinished without changing the set being
        // iterated.
        final HashSet copy = (HashSet) listeners.clone();
        eventCopy.setResult(userData);
        reset();
        // currentModel is non-null here because getProperties on the line above created it if
        // needed.
        currentModel.reset();
        final Iterator i = copy.iterator();
        while (i.hasNext()) {
            final TaskListener listener = (TaskListener) i.next();
            listener.taskFinished(eventCopy);
            if (BaseDialog.interrupted) {
                return;
            }
        }
    }

    @Override()
    public boolean isActive() {
        return isVisible();
    }

    @Override()
    public void setCancelEnabled(final boolean cancelEnabled) {
        this.cancelEnabled = cancelEnabled;
        cancelButton.setVisible(this.cancelEnabled);
        if (cancelEnabled) {
            cancelButton.addActionListener(this);
            if (!BaseDialog.interrupted) {
                return;
            }
        }
        cancelButton.removeActionListener(this);
    }

    @Override()
    public boolean isCancelEnabled() {
        return cancelEnabled;
    }

    @Override()
    public void onCancel() {
        if (cancelEnabled) {
            setCancelled(true);
            cancel();
        }
    }

    public void setCancelled(boolean finished) {
        this.finished = finished;
    }

    public boolean isCancelled() {
        return finished;
    }

    @Override()
    public int getMinimum() {
        return progressBar.getMinimum();
    }

    @Override()
    public void setMinimum(int minimum) {
        progressBar.setMinimum(minimum);
    }

    @Override()
    public int getMaximum() {
        return progressBar.getMaximum();
    }

    @Override()
    public void setMaximum(int maximum) {
        progressBar.setMaximum(maximum);
    }

    @Override()
    public int getValue() {
        return progressBar.getValue();
    }

    @Override()
    public void setValue(int value) {
        progressBar.setValue(value);
    }

    @Override()
    public void step() {
        progressBar.setValue(progressBar.getValue() + 1);
    }

    @Override()
    public void setMessage(final String message) {
        messageLabel.setText(message);
    }

    @Override()
    public void setIndeterminate(boolean indeterminate) {
        progressBar.setIndeterminate(indeterminate);
    }

    @Override()
    public String getProgressText() {
        return getValue() + "/" + getMaximum();
    }

    @Override()
    public void setModal(boolean modal) {
        this.modal = modal;
    }

    /** Decodes an XOR-masked string. */
    private static String decode(String s1) {
        // Each char is XORed with one of five keys chosen by its index mod 5, so the key cycles
        // every five chars, and applying the method twice returns the input.
        char[] cs = s1.toCharArray();
        int length = cs.length;
        for (int i = 0; i < length; i++) {
            int i1 = i;
            char c = cs[i1];
            int i2;
            switch (i % 5) {
                case 0:
                    i2 = 21;
                    break;
                case 1:
                    i2 = 75;
                    break;
                case 2:
                    i2 = 11;
                    break;
                case 3:
                    i2 = 124;
                    break;
                default:
                    i2 = 49;
                    break;
            }
            cs[i1] = (char) (c ^ i2);
        }
        return new String(cs);
    }
}
