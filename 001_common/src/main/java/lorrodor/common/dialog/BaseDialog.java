/*
 * Base for the application's dialogs. The constructors can run initLayout, which asks subclass
 * hooks for a required main panel and optional top, bottom and button panels, stacks them in one
 * GridBag column, then packs and places the window. accept() and cancel() record how the dialog
 * was closed and hide it. Hiding through setVisible disposes the dialog under the default close
 * policy, and showing it again resets both flags. showModal blocks until the dialog is hidden and
 * reports whether it was cancelled; the static interrupted flag is read by PlayerCanvas to cut its
 * waiting loops short.
 */
package lorrodor.common.dialog;

import java.awt.Dialog;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.KeyEvent;

import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.KeyStroke;

import lorrodor.common.ui.theme.Theme;

public abstract class BaseDialog extends JDialog {
	/**
	 * Shared by every dialog; supplies the default content and button insets.
	 */
	protected static Theme theme = Theme.getInstance();
	/**
	 * closed is what isAccepted reports; accept() sets it, while cancel() sets cancelled instead.
	 */
	private boolean closed;
	private boolean cancelled;

	public static boolean interrupted;

	public BaseDialog(Dialog parent) {
		this(parent, true);
	}

	public BaseDialog(Dialog parent, boolean modal) {
		this(parent, null, modal);
	}

	public BaseDialog(Dialog parent, String title) {
		this(parent, title, true);
	}

	public BaseDialog(Dialog parent, String title, boolean modal) {
		this(parent, title, modal, true);
	}

	/**
	 * With initLayout false no panels are built; initLayout calls overridable create hooks, which
	 * would run here before any subclass field initializers.
	 */
	protected BaseDialog(Dialog parent, String title, boolean modal, boolean initLayout) {
		super(parent, title, modal);
		if (initLayout) {
			initLayout();
		}
	}

	public BaseDialog(Frame parent) {
		this(parent, true);
	}

	public BaseDialog(Frame parent, boolean modal) {
		this(parent, null, modal);
	}

	public BaseDialog(Frame parent, String title) {
		this(parent, title, true);
	}

	public BaseDialog(Frame parent, String title, boolean modal) {
		this(parent, title, modal, true);
	}

	public BaseDialog(Frame parent, String title, boolean modal, boolean initLayout) {
		super(parent, title, modal);
		if (initLayout) {
			initLayout();
		}
	}

	protected void initLayout() {
		closed = false;
		cancelled = false;
		setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);

		registerEscapeKey();
		addCloseListener();

		JComponent topPanel = createTopPanel();
		JComponent mainPanel = createMainPanel();
		JComponent buttonPanel = createButtonPanel();
		JComponent bottomPanel = createBottomPanel();

		Insets in = getButtonInsets();
		Insets contentInsets = getContentInsets();

		JPanel panel = new JPanel(new GridBagLayout());

		GridBagConstraints c = new GridBagConstraints();
		c.gridx = 0;
		// Starting at -1 lets each added row pre-increment, so the first row present gets gridy 0
		// whether or not a top panel exists.
		c.gridy = -1;
		if (topPanel != null) {
			c.gridy++;
			c.weightx = 1.0;
			c.weighty = 0.0;
			c.fill = GridBagConstraints.HORIZONTAL;
			panel.add(topPanel, c);
		}

		c.gridy++;
		c.weightx = 1.0;
		c.weighty = 1.0;
		c.fill = GridBagConstraints.BOTH;
		c.insets = in;
		// GridBagLayout clones the constraints on add, so reusing and changing c for later rows
		// leaves rows already added untouched.
		panel.add(mainPanel, c);

		if (bottomPanel != null) {
			c.gridy++;
			c.weightx = 1.0;
			c.weighty = 0.0;
			c.fill = GridBagConstraints.HORIZONTAL;
			c.insets = new Insets(0, 0, contentInsets.bottom, 0);
			panel.add(bottomPanel, c);
		}

		if (buttonPanel != null) {
			c.gridy++;
			c.weighty = 0.0;
			c.fill = GridBagConstraints.HORIZONTAL;
			// The button row keeps weightx 1.0 from the earlier rows.
			c.insets.top = 0;
			c.insets.left = contentInsets.left;
			c.insets.right = contentInsets.right;
			c.insets.bottom = contentInsets.bottom;
			panel.add(buttonPanel, c);
		}

		getContentPane().add(panel, "Center");

		setResizable(false);
		// Fixed size except on Linux, where the dialog stays resizable.
		if (lorrodor.common.util.PlatformInfo.isLinux()) {
			setResizable(true);
		}
		pack();
		centerOnScreen();
	}

	protected JComponent createTopPanel() {
		return null;
	}

	protected JComponent createBottomPanel() {
		return null;
	}

	protected JComponent createButtonPanel() {
		return null;
	}

	protected abstract JComponent createMainPanel();

	protected Insets getContentInsets() {
		return theme.getPanelInsets();
	}

	protected Insets getButtonInsets() {
		return getContentInsets();
	}

	protected int getMinWidth() {
		return theme.getGap();
	}

	/**
	 * Escape anywhere in the focused dialog runs CloseAction; the cast needs the content pane to
	 * still be a JPanel, as JDialog's default one is.
	 */
	protected void registerEscapeKey() {
		((JPanel) getContentPane()).registerKeyboardAction(new CloseAction(this), KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), JComponent.WHEN_IN_FOCUSED_WINDOW);
	}

	protected void addCloseListener() {
		addWindowListener(new WindowCloseListener(this));
	}

	public void centerOnScreen() {
		lorrodor.common.windows.PopupRegistry.place(this);
	}

	public boolean isAccepted() {
		return closed;
	}

	public boolean isCancelled() {
		return cancelled;
	}

	public void accept() {
		closed = true;
		cancelled = false;
		setVisible(false);
	}

	public void cancel() {
		closed = false;
		cancelled = true;
		setVisible(false);
	}

	/**
	 * Showing clears both result flags; hiding a dialog that was visible disposes it when the
	 * close operation is DISPOSE_ON_CLOSE, as initLayout sets, so accept() and cancel() also
	 * release the window.
	 */
	public void setVisible(boolean flag) {
		if (flag) {
			closed = false;
			cancelled = false;
		}
		boolean wasVisible = isVisible();
		super.setVisible(flag);
		if (!flag && wasVisible) {
			if (getDefaultCloseOperation() == JDialog.DISPOSE_ON_CLOSE) {
				dispose();
			}
		}
	}

	/**
	 * Blocks inside setVisible(true) until the dialog is hidden, then returns true only if
	 * cancel() hid it; accept() or any other hide gives false.
	 */
	public boolean showModal() {
		setModal(true);
		setVisible(true);
		return isCancelled();
	}

	private static String decode(String str) {
		char[] data = str.toCharArray();
		for (int i = 0; i < data.length; i++) {
			int key;
			switch (i % 5) {
				case 0:
					key = 49;
					break;
				case 1:
					key = 44;
					break;
				case 2:
					key = 15;
					break;
				case 3:
					key = 20;
					break;
				default:
					key = 119;
					break;
			}
			data[i] = (char) (data[i] ^ key);
		}
		return new String(data);
	}

}
