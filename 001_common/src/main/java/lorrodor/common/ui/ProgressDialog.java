/*
 * Shows a modal progress window for a job on another thread: showDialog() blocks in
 * setVisible(true) until close() hides the window, and close() may be called from any thread. The
 * job polls isCancelled(), which the Cancel button and the window's close box both set. Neither of
 * them hides the window, so the job must still call close(). setValue and setNote post their
 * change to the event thread, while the other setters change the bar directly.
 */
package lorrodor.common.ui;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

/**
 * Modal dialog showing the progress of a job that runs on another thread.
 * showDialog() blocks until the job calls close(); the user may cancel.
 */
public class ProgressDialog extends JDialog implements ActionListener {

    private JLabel noteLabel;
    private JProgressBar progressBar;
    private JButton cancelButton;
    /**
     * Volatile because the event thread writes these flags and the job thread reads them (and the
     * reverse for closed).
     */
    private volatile boolean cancelled;
    private volatile boolean closed;

    public ProgressDialog(Frame owner, String title) {
        super(owner, title, true);
        setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
        addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent e) {
                cancelled = true;
            }
        });
        JPanel panel = new JPanel(new BorderLayout(0, 6));
        panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        noteLabel = new JLabel(" ");
        progressBar = new JProgressBar();
        cancelButton = new JButton(UIManager.getString("OptionPane.cancelButtonText"));
        cancelButton.addActionListener(this);
        JPanel buttons = new JPanel();
        buttons.add(cancelButton);
        panel.add(noteLabel, BorderLayout.NORTH);
        panel.add(progressBar, BorderLayout.CENTER);
        panel.add(buttons, BorderLayout.SOUTH);
        getContentPane().add(panel);
        pack();
        // Keeps at least 320 pixels of width so a short note does not shrink the bar; the height
        // stays as packed.
        setSize(Math.max(getWidth(), 320), getHeight());
        setLocationRelativeTo(owner);
    }

    public void actionPerformed(ActionEvent e) {
        cancelled = true;
        // Disabled so repeated clicks do nothing more; showDialog enables it again for the next
        // job.
        cancelButton.setEnabled(false);
    }

    /**
     * Shows the dialog and waits until close() is called.
     */
    public void showDialog() {
        cancelled = false;
        cancelButton.setEnabled(true);
        // If close() has already been called, the window is not shown at all.
        if (!closed) {
            setVisible(true);
        }
        // Cleared so the next showDialog call shows the window again.
        closed = false;
    }

    /**
     * Hides the dialog; may be called from any thread.
     */
    public void close() {
        closed = true;
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                setVisible(false);
                dispose();
            }
        });
    }

    public boolean isCancelled() {
        return cancelled;
    }

    public void setMinimum(int minimum) {
        progressBar.setMinimum(minimum);
    }

    public int getMaximum() {
        return progressBar.getMaximum();
    }

    public void setMaximum(int maximum) {
        progressBar.setMaximum(maximum);
    }

    /**
     * Posted to the event thread so the job thread can report progress; JProgressBar's model
     * clamps values outside its range.
     */
    public void setValue(final int value) {
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                progressBar.setValue(value);
            }
        });
    }

    public void setIndeterminate(boolean indeterminate) {
        progressBar.setIndeterminate(indeterminate);
    }

    public void setNote(final String note) {
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                noteLabel.setText(note);
            }
        });
    }
}
