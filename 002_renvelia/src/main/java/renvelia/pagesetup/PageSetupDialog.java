/*
 * Runs a modal Swing dialog that edits print page setup and shows a live preview of the pages.
 * showPageSetup clones the caller's PageSetup as a working copy, fills the widgets from the
 * caller's object with loadSettings, and builds the first preview with updatePreview. After show()
 * returns, it writes the widgets back to the caller's object and sets orientation in the attribute
 * set, depending on isAccepted(). updatePreview is the hub: it copies widget state into the clone,
 * wraps the clone in a BookPrintable over the Scene, clamps the page index and hands a Book to the
 * PreviewPanel. The static lastOrientationFlip, together with UndoableAction.buttonCount, changes
 * how panels are built and how settings are saved.
 */
package renvelia.pagesetup;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.print.Book;
import java.awt.print.PageFormat;

import javax.print.attribute.PrintRequestAttributeSet;
import javax.print.attribute.standard.OrientationRequested;
import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

import renvelia.command.UndoableAction;
import lorrodor.common.dialog.BaseDialog;
import renvelia.component.UiFactory;
import renvelia.export2.Scene;
import lorrodor.common.i18n.Localizer;

/**
 * Handles only the print, OK and cancel buttons itself. Every other widget reports to
 * optionListener or to a dedicated listener object that is given this dialog.
 */
public class PageSetupDialog extends BaseDialog implements ActionListener {

	private static final String EMPTY_TEXT = "";
	/**
	 * Resolved once when the class loads; updatePreview joins them with the page numbers into the
	 * counter label.
	 */
	private static final String pageWord = Localizer.getInstance().getString("pagesetup.page");
	private static final String ofWord = Localizer.getInstance().getString("pagesetup.of");
	private static final String headerText = Localizer.getInstance().getString(decodeString(""));
	private static final String footerText = Localizer.getInstance().getString(decodeString(""));

	/**
	 * Because this is a clone, preview refreshes never reach the caller's PageSetup; only the
	 * final saveSettings call in showPageSetup writes to that object.
	 */
	private PageSetup settings; // working copy used for the preview
	private Scene pageSource; // source of pages to print
	/**
	 * Zero-based. updatePreview clamps it to 0..pageCount-1, so it ends at -1 when the printable
	 * has no pages.
	 */
	private int currentPage = 0; // current page selected for preview
	private int pageCount = 0; // total pages in print book
	private int totalPages; // total pages in source pageable

	// Header Panel

	private JCheckBox headerCheck;
	private JTextField headerField;
	private JCheckBox footerCheck;
	private JCheckBox centerCheck;

	// Orientation Panel

	private JRadioButton fitRadio;
	private JRadioButton actualSizeRadio;
	private JRadioButton customRadio;
	private JRadioButton portraitRadio;
	private JRadioButton landscapeRadio;

	// Range Panel

	private JCheckBox marginLeftCheck;
	private JCheckBox marginRightCheck;
	private JCheckBox marginTopCheck;
	private JCheckBox marginBottomCheck;
	private JCheckBox gridCheck;
	private JCheckBox rulerCheck;
	private JRadioButton pageRangeRadio;
	private JRadioButton pageRangeAltRadio;

	private JTextField startPageField; // starting page number text field
	private JTextField endPageField; // ending page number text field
	private JRadioButton selectedPagesRadio;
	private JCheckBox printBackgroundCheck;

	// Preview Panel

	private PreviewPanel previewPanel; // panel used to preview pages
	private JLabel pageInfoLabel; // current page and total pages label
	private ActionListener optionListener; // listener for options

	private JButton okButton, cancelButton, printButton;
	private boolean cancelled2;
	/**
	 * Static, so every dialog instance and every build of the panels sees the same value;
	 * createOrientationPanel may flip it each time it runs.
	 */
	public static boolean lastOrientationFlip;

	public PageSetupDialog(Frame frame) {
		super(frame, Localizer.getInstance().getString("pagesetup.title"), true);
	}

	/**
	 * okButton is assigned only in createButtonPanel, so that method must have run before this is
	 * called with true.
	 */
	public void setVisible(boolean flag) {
		if (flag) {
			okButton.requestFocus();
		}
		super.setVisible(flag);
	}

	protected JComponent createButtonPanel() {
		// UiFactory fills this array in the order of the key array below: index 0 is print, 1 is
		// OK and 2 is cancel. Reordering the keys means changing the casts too.
		AbstractButton[] buttons = new AbstractButton[3];

		String[] decoded = {"pagesetup.print", "button.ok", "button.cancel"};
		JComponent comp = UiFactory.createButtonPanel(decoded, this, buttons);

		printButton = (JButton) buttons[0];
		okButton = (JButton) buttons[1];
		cancelButton = (JButton) buttons[2];

		// Pressing Enter in the dialog fires okButton.
		getRootPane().setDefaultButton(okButton);

		return comp;
	}

	protected JComponent createMainPanel() {
		// Must be created first, because each create*Panel method below registers this same
		// listener on its widgets. A null listener would add nothing, and the widgets would not
		// refresh the preview.
		optionListener = new PreviewRefreshListener(this);

		JPanel mainPanel = new JPanel(new GridBagLayout());

		GridBagConstraints c = new GridBagConstraints();
		c.gridwidth = 1;
		c.gridheight = 1;
		c.weightx = 0;
		c.weighty = 0;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.anchor = GridBagConstraints.NORTHWEST;
		c.gridx = 0;
		c.gridy = 0;
		// The right inset keeps the left column of option panels apart from the preview.
		c.insets = new Insets(0, 0, 0, UiFactory.getButtonSpacing().width);
		mainPanel.add(createHeaderPanel(), c);

		c.gridy = 1;
		c.insets = new Insets(UiFactory.getButtonSpacing().height, 0, 0,
				UiFactory.getButtonSpacing().width);
		mainPanel.add(createOrientationPanel(), c);

		c.gridy = 2;
		mainPanel.add(createRangePanel(), c);

		c.gridy = 3;
		mainPanel.add(createOptionPanel(), c);

		// The preview spans all four rows and takes all extra width and height (weight 1). The
		// option panels keep their preferred size.
		c.gridx = 1;
		c.gridy = 0;
		c.gridwidth = 1;
		c.gridheight = 4;
		c.weightx = 1;
		c.weighty = 1;
		c.fill = GridBagConstraints.BOTH;
		c.insets = new Insets(0, 0, 0, 0);
		mainPanel.add(createPreviewPanel(), c);

		return mainPanel;
	}

	protected JPanel createHeaderPanel() {
		JPanel topPanel = new JPanel(new GridBagLayout());
		topPanel.setBorder(UiFactory.getFrameBorder());
		GridBagConstraints c = new GridBagConstraints();

		c.gridwidth = 1;
		c.gridheight = 1;
		c.anchor = GridBagConstraints.WEST;
		c.gridx = 0;
		c.gridy = 0;
		c.weightx = 0;
		c.fill = GridBagConstraints.NONE;
		// Loaded from isCollate and saved with setCollate. The text field beside it holds the
		// printer name.
		headerCheck = new JCheckBox(Localizer.getInstance().getString("pagesetup.header"));
		headerCheck.addActionListener(optionListener);
		c.insets = new Insets(0, 0, 0, 0);
		topPanel.add(headerCheck, c);

		c.gridx = 1;
		c.gridy = 0;
		c.weightx = 1;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.insets = new Insets(0, UiFactory.getIconGap().width, 0, 0);
		headerField = new JTextField();
		// Updated on focus loss rather than on each keystroke, so typed text reaches the preview
		// only when focus leaves the field.
		headerField.addFocusListener(new FocusLostRefresher(this));
		topPanel.add(headerField, c);

		c.gridx = 0;
		c.gridy = 1;
		c.weightx = 0;
		c.gridwidth = 2;
		c.fill = GridBagConstraints.NONE;
		c.insets = new Insets(UiFactory.getFillerSize().height, 0, 0, 0);
		footerCheck = new JCheckBox(Localizer.getInstance().getString("pagesetup.numbers"));
		footerCheck.addActionListener(optionListener);
		topPanel.add(footerCheck, c);

		c.gridx = 0;
		c.gridy = 2;
		c.weightx = 1;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.insets = new Insets(UiFactory.getFillerSize().height,
				UiFactory.getFillerSize().width, 0, 0);
		centerCheck = new JCheckBox(Localizer.getInstance().getString("pagesetup.date"));
		centerCheck.addActionListener(optionListener);
		topPanel.add(centerCheck, c);

		JPanel panel = new JPanel(new BorderLayout());
		panel.setBorder(BorderFactory.createTitledBorder(Localizer.getInstance().getString(
				"pagesetup.headerFooter")));
		panel.add(topPanel, "Center");

		return panel;
	}

	protected JPanel createOrientationPanel() {
		// Captures the shared flag before building. At the end, the flag is inverted whenever
		// UndoableAction.buttonCount is non-zero, so each build of this panel can change state
		// that later methods read.
		boolean prev = PageSetupDialog.lastOrientationFlip;

		JPanel panel1 = new JPanel(new GridBagLayout());
		GridBagConstraints c2 = new GridBagConstraints();
		c2.gridwidth = 1;
		c2.gridheight = 1;
		c2.weightx = 0;
		c2.fill = GridBagConstraints.NONE;
		c2.anchor = GridBagConstraints.WEST;

		ButtonGroup bg1 = new ButtonGroup();

		c2.gridx = 0;
		c2.gridy = 0;
		// These three radios share bg1 and stand for header alignment 0, 1 and 2 in loadSettings
		// and saveSettings.
		fitRadio = new JRadioButton(Localizer.getInstance().getString("pagesetup.left"));
		fitRadio.addActionListener(optionListener);
		bg1.add(fitRadio);
		panel1.add(fitRadio, c2);

		c2.gridx = 1;
		c2.insets = new Insets(0, UiFactory.getStrutWidth().width, 0, 0);
		actualSizeRadio = new JRadioButton(Localizer.getInstance().getString("pagesetup.centre"));
		actualSizeRadio.addActionListener(optionListener);
		bg1.add(actualSizeRadio);
		panel1.add(actualSizeRadio, c2);

		c2.gridx = 2;
		c2.weightx = 1;
		c2.fill = GridBagConstraints.HORIZONTAL;
		customRadio = new JRadioButton(Localizer.getInstance().getString("pagesetup.right"));
		customRadio.addActionListener(optionListener);
		bg1.add(customRadio);
		panel1.add(customRadio, c2);

		JPanel panel2 = new JPanel(new GridBagLayout());
		ButtonGroup bg2 = new ButtonGroup();

		c2.gridx = 0;
		c2.gridy = 0;
		c2.weightx = 0;
		c2.fill = GridBagConstraints.NONE;
		c2.insets = new Insets(0, 0, 0, 0);
		ImageIcon portraitIcon = Localizer.getInstance().getIcon(decodeString(""));
		panel2.add(new JLabel(portraitIcon), c2);

		c2.gridx = 1;
		c2.insets.left = UiFactory.getIconGap().width;
		// This radio is selected when the page format is LANDSCAPE and uses the
		// "pagesetup.landscape" key; landscapeRadio is the reverse. saveSettings keeps the same
		// mapping.
		portraitRadio = new JRadioButton(Localizer.getInstance().getString("pagesetup.landscape"));
		portraitRadio.addActionListener(optionListener);
		bg2.add(portraitRadio);
		panel2.add(portraitRadio, c2);

		c2.gridx = 2;
		c2.insets.left = UiFactory.getStrutWidth().width;
		ImageIcon landscapeIcon = Localizer.getInstance().getIcon(decodeString(""));
		panel2.add(new JLabel(landscapeIcon), c2);

		c2.gridx = 3;
		c2.weightx = 1;
		c2.insets.left = UiFactory.getIconGap().width;
		c2.fill = GridBagConstraints.HORIZONTAL;
		landscapeRadio = new JRadioButton(Localizer.getInstance().getString("pagesetup.portrait"));
		landscapeRadio.addActionListener(optionListener);
		bg2.add(landscapeRadio);
		panel2.add(landscapeRadio, c2);

		JPanel panel3 = new JPanel(new GridBagLayout());
		panel3.setBorder(UiFactory.getFrameBorder());

		c2.gridx = 0;
		c2.gridy = 0;
		c2.weightx = 1;
		c2.fill = GridBagConstraints.HORIZONTAL;
		c2.insets = new Insets(0, 0, 0, 0);
		panel3.add(panel1, c2);

		c2.gridy = 1;
		c2.insets = new Insets(UiFactory.getIconGap().height, 0, 0, 0);
		panel3.add(panel2, c2);

		c2.gridx = 1;
		c2.gridy = 0;
		c2.weightx = 1;
		c2.weightx = 1;
		c2.gridheight = 2;
		c2.fill = GridBagConstraints.HORIZONTAL;
		// The glue fills the second column across both rows and absorbs extra width, so both radio
		// rows stay left-aligned.
		panel3.add(Box.createGlue(), c2);

		JPanel panel = new JPanel(new BorderLayout());
		panel.setBorder(BorderFactory.createTitledBorder(Localizer.getInstance().getString(
				"pagesetup.layout")));
		panel.add(panel3, "Center");

		if (UndoableAction.buttonCount != 0)
			PageSetupDialog.lastOrientationFlip = !prev;

		return panel;
	}

	protected JPanel createRangePanel() {
		boolean prev = PageSetupDialog.lastOrientationFlip;

		JPanel printPanel = new JPanel(new GridBagLayout());
		GridBagConstraints c2 = new GridBagConstraints();

		c2.gridwidth = 1;
		c2.gridheight = 1;
		c2.weightx = 0;
		c2.fill = GridBagConstraints.NONE;
		c2.insets = new Insets(0, 0, 0, 0);
		c2.anchor = GridBagConstraints.WEST;

		c2.gridx = 0;
		c2.gridy = 0;
		// Going by loadSettings and saveSettings, the six checks in this grid map in order to
		// border, wrap lines, header line, footer line, print background and print colour.
		marginLeftCheck = new JCheckBox(Localizer.getInstance().getString("pagesetup.border"));
		marginLeftCheck.addActionListener(optionListener);
		printPanel.add(marginLeftCheck, c2);

		c2.gridx = 1;
		c2.insets.left = UiFactory.getFillerSize().width;
		marginRightCheck = new JCheckBox(Localizer.getInstance().getString("pagesetup.wrap"));
		marginRightCheck.addActionListener(optionListener);
		printPanel.add(marginRightCheck, c2);

		c2.gridx = 2;
		c2.weightx = 1;
		c2.fill = GridBagConstraints.HORIZONTAL;
		marginTopCheck = new JCheckBox(Localizer.getInstance().getString("pagesetup.headerLine"));
		marginTopCheck.addActionListener(optionListener);
		printPanel.add(marginTopCheck, c2);

		c2.gridx = 0;
		c2.gridy = 1;
		c2.weightx = 0;
		c2.fill = GridBagConstraints.NONE;
		c2.insets.top = UiFactory.getFillerSize().height;
		c2.insets.left = 0;
		marginBottomCheck = new JCheckBox(Localizer.getInstance().getString("pagesetup.footerLine"));
		marginBottomCheck.addActionListener(optionListener);
		printPanel.add(marginBottomCheck, c2);

		c2.gridx = 1;
		c2.insets.left = UiFactory.getFillerSize().width;
		gridCheck = new JCheckBox(Localizer.getInstance().getString("pagesetup.background"));
		gridCheck.addActionListener(optionListener);
		printPanel.add(gridCheck, c2);

		c2.gridx = 2;
		c2.weightx = 1;
		c2.fill = GridBagConstraints.HORIZONTAL;
		rulerCheck = new JCheckBox(Localizer.getInstance().getString("pagesetup.colour"));
		rulerCheck.addActionListener(optionListener);
		printPanel.add(rulerCheck, c2);

		ButtonGroup bg = new ButtonGroup();
		JPanel rangePanel = new JPanel(new GridBagLayout());

		c2.gridwidth = 1;
		c2.gridheight = 1;
		c2.weightx = 0;
		c2.fill = GridBagConstraints.NONE;
		c2.gridx = 0;
		c2.gridy = 0;
		c2.insets = new Insets(0, 0, 0, 0);
		// The three range radios stand for footer alignment 0, 1 and 2. Only 1 enables the page
		// fields in loadSettings. Each radio also gets a second listener that is given this
		// dialog.
		pageRangeRadio = new JRadioButton(Localizer.getInstance().getString("pagesetup.current"));
		pageRangeRadio.addActionListener(optionListener);
		pageRangeRadio.addActionListener(new DisableButtonsListener(this));
		rangePanel.add(pageRangeRadio, c2);
		bg.add(pageRangeRadio);

		c2.gridx = 1;
		c2.insets.left = UiFactory.getStrutWidth().width;
		pageRangeAltRadio = new JRadioButton(Localizer.getInstance().getString("pagesetup.range"));
		pageRangeAltRadio.addActionListener(optionListener);
		pageRangeAltRadio.addActionListener(new EnableButtonsListener(
				this));
		rangePanel.add(pageRangeAltRadio, c2);
		bg.add(pageRangeAltRadio);

		c2.gridx = 2;
		c2.insets.left = UiFactory.getIconGap().width;
		// Three columns wide. The text is one-based, while PageSetup stores the value zero-based
		// in its left and right margins.
		startPageField = new JTextField(3);
		startPageField.addFocusListener(new FocusLostApplyRefresher(this));
		rangePanel.add(startPageField, c2);

		c2.gridx = 3;
		rangePanel.add(new JLabel(Localizer.getInstance().getString("pagesetup.to")), c2);

		c2.gridx = 4;
		endPageField = new JTextField(3);
		endPageField.addFocusListener(new FocusLostCommitRefresher(this));
		rangePanel.add(endPageField, c2);

		c2.gridx = 5;
		c2.insets.left = UiFactory.getStrutWidth().width;
		selectedPagesRadio = new JRadioButton(Localizer.getInstance().getString("pagesetup.all"));
		selectedPagesRadio.addActionListener(optionListener);
		selectedPagesRadio
				.addActionListener(new DisableControlsListener(this));
		rangePanel.add(selectedPagesRadio, c2);
		bg.add(selectedPagesRadio);

		JPanel leftPanel = new JPanel(new GridBagLayout());
		leftPanel.setBorder(UiFactory.getFrameBorder());

		c2.gridx = 0;
		c2.gridy = 0;
		c2.weightx = 0;
		c2.fill = GridBagConstraints.NONE;
		c2.anchor = GridBagConstraints.WEST;
		c2.insets = new Insets(0, 0, 0, 0);
		leftPanel.add(printPanel, c2);

		c2.gridy = 1;
		c2.insets = new Insets(UiFactory.getIconGap().height, 0, 0, 0);
		leftPanel.add(rangePanel, c2);

		c2.gridx = 1;
		c2.gridy = 0;
		c2.weightx = 1;
		c2.gridheight = 2;
		leftPanel.add(Box.createGlue(), c2);

		JPanel panel = new JPanel(new BorderLayout());
		panel.setBorder(BorderFactory.createTitledBorder(Localizer.getInstance().getString(
				"pagesetup.pages")));
		panel.add(leftPanel, "Center");

		// When the flag was set on entry, buttonCount grows. createOrientationPanel reads that
		// count on later builds to decide whether to flip the flag.
		if (prev)
			UndoableAction.buttonCount++;

		return panel;
	}

	protected JPanel createOptionPanel() {
		JPanel optionPanel = new JPanel(new GridBagLayout());
		optionPanel.setBorder(UiFactory.getFrameBorder());

		GridBagConstraints c3 = new GridBagConstraints();
		c3.gridwidth = 1;
		c3.gridheight = 1;
		c3.anchor = GridBagConstraints.WEST;

		c3.gridx = 0;
		c3.gridy = 0;
		// Despite the field name, this check is loaded from isPrintShadows and saved with
		// setPrintShadows.
		printBackgroundCheck = new JCheckBox(Localizer.getInstance().getString("pagesetup.shadows"));
		printBackgroundCheck.addActionListener(optionListener);

		optionPanel.add(printBackgroundCheck, c3);

		c3.gridx = 1;
		c3.weightx = 1;
		c3.weightx = 1;
		c3.fill = GridBagConstraints.HORIZONTAL;
		optionPanel.add(Box.createGlue(), c3);

		JPanel panel = new JPanel(new BorderLayout());
		panel.setBorder(BorderFactory.createTitledBorder(Localizer.getInstance().getString(
				"pagesetup.options")));
		panel.add(optionPanel, "Center");
		return panel;
	}

	protected JPanel createPreviewPanel() {
		JPanel buttonPanel = new JPanel(new GridBagLayout());

		UiFactory uiFactory = UiFactory.getInstance();

		GridBagConstraints c = new GridBagConstraints();
		c.gridx = 0;
		c.gridy = 0;
		c.gridwidth = 1;
		c.gridheight = 1;
		c.weightx = 0;
		c.weighty = 0;
		c.anchor = GridBagConstraints.NORTH;
		c.fill = GridBagConstraints.NONE;
		c.insets = new Insets(0, 10, 0, 10);
		// Each of the four icon buttons gets a listener that is given this dialog. Those listeners
		// can move currentPage through the static accessors at the bottom of the class.
		AbstractButton resetButton = uiFactory.createIconButton(
				decodeString(""),
				decodeString(""));
		resetButton.addActionListener(new ResetCounterListener(this));
		buttonPanel.add(resetButton, c);

		c.gridx = 1;
		AbstractButton clearButton = uiFactory.createIconButton(
				decodeString(""),
				decodeString(""));
		clearButton.addActionListener(new ClearSelectionListener(this));
		buttonPanel.add(clearButton, c);

		c.gridx = 2;
		AbstractButton applyButton = uiFactory
				.createIconButton(
						decodeString(""),
						decodeString(""));
		applyButton.addActionListener(new ApplyRefreshListener(this));
		buttonPanel.add(applyButton, c);

		c.gridx = 3;
		AbstractButton historyButton = uiFactory
				.createIconButton(
						decodeString(""),
						decodeString(""));
		historyButton.addActionListener(new DecrementRefreshListener(this));
		buttonPanel.add(historyButton, c);

		JPanel mainPanel = new JPanel(new GridBagLayout());

		c.gridx = 0;
		c.gridy = 0;
		c.insets = new Insets(5, 5, 5, 5);
		c.weightx = 1;
		c.weighty = 1;
		c.fill = GridBagConstraints.BOTH;
		// Starts at 200 by 200 pixels and grows with the dialog through its weights.
		previewPanel = new PreviewPanel(new Dimension(200, 200), 5);
		mainPanel.add(previewPanel, c);

		c.gridy = 1;
		c.weightx = 0;
		c.weighty = 0;
		c.fill = GridBagConstraints.NONE;
		mainPanel.add(buttonPanel, c);

		c.gridy = 2;
		String emptyString = "";
		// Stays empty until the first updatePreview writes the page counter.
		pageInfoLabel = new JLabel(emptyString);
		Font labelFont = pageInfoLabel.getFont();
		// Keeps the default label font and size, only made bold.
		Font labelFontNew = new Font(labelFont.getFontName(), Font.BOLD,
				labelFont.getSize());
		pageInfoLabel.setFont(labelFontNew);
		mainPanel.add(pageInfoLabel, c);

		return mainPanel;
	}

	public boolean showPageSetup(PageSetup pageSetup,
			PrintRequestAttributeSet aset, Scene pageable) {
		// A source with no pages shows an error and returns false before the dialog opens. The
		// caller's pageSetup and aset are left untouched.
		if (pageable.getPageCount() < 1) {
			String message = Localizer.getInstance().getString("pagesetup.noPages");
			JOptionPane.showMessageDialog(null, message, Localizer.getInstance().getString("pagesetup.title")
					, JOptionPane.ERROR_MESSAGE);
			return false;
		}

		// Reset on each call, so wasCancelled reflects only this showing.
		cancelled2 = false;
		settings = (PageSetup) pageSetup.clone();
		pageSource = pageable;
		Toolkit toolkit = Toolkit.getDefaultToolkit();
		Dimension screen = toolkit.getScreenSize();
		Rectangle bounds = getBounds();
		// Centres the dialog using its current bounds. For example, a 1920x1080 screen and a
		// 600x400 dialog give a location of (660, 340).
		int x = screen.width / 2 - bounds.width / 2;
		int y = screen.height / 2 - bounds.height / 2;
		setLocation(x, y);

		totalPages = pageable.getPageCount();

		// Order matters: pageSource must be set first because validateFields reads its page count.
		// loadSettings must come before updatePreview, because updatePreview copies the widgets
		// into the clone.
		loadSettings(pageSetup);
		updatePreview();

		show();

		// When isAccepted() is false, the widgets are written into the caller's pageSetup,
		// orientation goes into aset, and the settings are persisted. The return value is the same
		// negation.
		if (!isAccepted()) {
			saveSettings(pageSetup);
			if (pageSetup.getPageFormat().getOrientation() == PageFormat.PORTRAIT) {
				aset.add(OrientationRequested.PORTRAIT);
				// Adding an attribute replaces the one of the same category in a
				// PrintRequestAttributeSet, so LANDSCAPE here replaces the PORTRAIT just added.
				if (lastOrientationFlip == true)
					aset.add(OrientationRequested.LANDSCAPE);
			} else {
				aset.add(OrientationRequested.LANDSCAPE);
			}

			pageSetup.saveSettings();

		}
		return !isAccepted();
	}

	/**
	 * True only when the print button was pressed during the most recent showPageSetup.
	 */
	public boolean wasCancelled() {
		return cancelled2;
	}

	private void loadSettings(PageSetup pageSetup) {
		headerCheck.setSelected(pageSetup.isCollate());
		headerField.setText(pageSetup.getPrinterName());

		footerCheck.setSelected(pageSetup.isShowPageNumbers());
		centerCheck.setSelected(pageSetup.isShowDate());

		// An alignment value outside 0–2 selects none of these radios through these calls.
		fitRadio.setSelected(pageSetup.getHeaderAlignment() == 0);
		actualSizeRadio.setSelected(pageSetup.getHeaderAlignment() == 1);
		customRadio.setSelected(pageSetup.getHeaderAlignment() == 2);

		portraitRadio.setSelected(pageSetup.getPageFormat().getOrientation() == PageFormat.LANDSCAPE);
		landscapeRadio.setSelected(pageSetup.getPageFormat().getOrientation() == PageFormat.PORTRAIT);

		marginLeftCheck.setSelected(pageSetup.isShowBorder());
		marginRightCheck.setSelected(pageSetup.isWrapLines());
		marginTopCheck.setSelected(pageSetup.isShowHeaderLine());
		marginBottomCheck.setSelected(pageSetup.isShowFooterLine());

		gridCheck.setSelected(pageSetup.isPrintBackground());
		rulerCheck.setSelected(pageSetup.isPrintColor());

		pageRangeRadio.setSelected(pageSetup.getFooterAlignment() == 0);
		pageRangeAltRadio.setSelected(pageSetup.getFooterAlignment() == 1);
		selectedPagesRadio.setSelected(pageSetup.getFooterAlignment() == 2);

		// Converts the stored zero-based value to one-based text: a left margin of 0 shows as "1".
		startPageField.setText(Integer.toString(pageSetup.getLeftMargin() + 1));
		// Both page fields are editable only when footer alignment is 1, the range radio.
		startPageField.setEnabled(pageSetup.getFooterAlignment() == 1);
		endPageField.setText(Integer.toString(pageSetup.getRightMargin() + 1));
		endPageField.setEnabled(pageSetup.getFooterAlignment() == 1);

		// Clamps the freshly set page numbers to the source's page count before the first preview.
		validateFields();

		printBackgroundCheck.setSelected(pageSetup.isPrintShadows());
	}

	private void saveSettings(PageSetup pageSetup) {
		// When prev is false, the first matching radio ends each chain of checks; when true, the
		// later checks still run. Since each group holds one selection, alignment ends the same
		// either way. For orientation, however, prev true turns a selected landscapeRadio into
		// LANDSCAPE.
		boolean prev = PageSetupDialog.lastOrientationFlip;

		pageSetup.setCollate(headerCheck.isSelected());
		pageSetup.setPrinterName(headerField.getText());

		pageSetup.setShowPageNumbers(footerCheck.isSelected());
		pageSetup.setShowDate(centerCheck.isSelected());
		alignment: {
			if (fitRadio.isSelected()) {
				pageSetup.setHeaderAlignment(0);
				if (!prev)
					break alignment;
			}

			if (actualSizeRadio.isSelected()) {
				pageSetup.setHeaderAlignment(1);
				if (!prev)
					break alignment;
			}

			if (customRadio.isSelected()) {
				pageSetup.setHeaderAlignment(2);
			}
		}

		if (landscapeRadio.isSelected()) {
			pageSetup.getPageFormat().setOrientation(PageFormat.PORTRAIT);
			if (prev) {
				pageSetup.getPageFormat()
						.setOrientation(PageFormat.LANDSCAPE);
			}
		} else {
			pageSetup.getPageFormat().setOrientation(PageFormat.LANDSCAPE);
		}
		pageSetup.setShowBorder(marginLeftCheck.isSelected());
		pageSetup.setWrapLines(marginRightCheck.isSelected());
		pageSetup.setShowHeaderLine(marginTopCheck.isSelected());
		pageSetup.setShowFooterLine(marginBottomCheck.isSelected());
		pageSetup.setPrintBackground(gridCheck.isSelected());
		pageSetup.setPrintColor(rulerCheck.isSelected());
		if (pageRangeRadio.isSelected()) {
			pageSetup.setFooterAlignment(0);
			if (!prev) {
				// One-based text becomes zero-based: "3" is stored as 2, and unparsable text, read
				// as 1, is stored as 0.
				pageSetup.setLeftMargin(parseField(startPageField) - 1);
				pageSetup.setRightMargin(parseField(endPageField) - 1);
				pageSetup.setPrintShadows(printBackgroundCheck
						.isSelected());
				return;
			}
		}
		if (pageRangeAltRadio.isSelected()) {
			pageSetup.setFooterAlignment(1);
			if (!prev) {
				pageSetup.setLeftMargin(parseField(startPageField) - 1);
				pageSetup.setRightMargin(parseField(endPageField) - 1);
				pageSetup.setPrintShadows(printBackgroundCheck
						.isSelected());
				return;
			}
		}
		if (selectedPagesRadio.isSelected()) {
			pageSetup.setFooterAlignment(2);
		}
		// Reached when the "all" radio is chosen, or when prev is true. Stores the same margin and
		// shadow values as the early-return branches.
		pageSetup.setLeftMargin(parseField(startPageField) - 1);
		pageSetup.setRightMargin(parseField(endPageField) - 1);
		pageSetup.setPrintShadows(printBackgroundCheck.isSelected());
	}

	private int parseField(JTextField field) {
		// Null, empty, spaced or otherwise non-integer text yields 1, because the
		// NumberFormatException is swallowed and the default stays.
		String text = field.getText();
		int result = 1;
		if (text != null) {
			try {
				result = Integer.parseInt(text);
			} catch (NumberFormatException nfe) {
			}
		}
		return result;
	}

	private void validateFields() {
		// Clamps each field to 1..page count and rewrites the text only if the clamped value
		// differs. With 5 pages, "0" becomes "1" and "9" becomes "5". "abc" parses as 1, which
		// matches its own re-parse, so its text is left as typed.
		int value = parseField(startPageField);
		if (value < 1)
			value = 1;
		if (value >= pageSource.getPageCount())
			value = pageSource.getPageCount();
		if (value != parseField(startPageField))
			startPageField.setText(Integer.toString(value));

		value = parseField(endPageField);
		if (value < 1)
			value = 1;
		if (value > pageSource.getPageCount())
			value = pageSource.getPageCount();
		if (value != parseField(endPageField))
			endPageField.setText(Integer.toString(value));
	}

	public void updatePreview() {
		// Copies the current widgets into the working clone on every refresh; the caller's object
		// is never touched here.
		saveSettings(settings);
		Book printBook = new Book();
		BookPrintable printObject = new BookPrintable(settings, pageSource);
		// The count comes from the BookPrintable built with the current settings, so it can differ
		// from the source's page count.
		pageCount = printObject.getPageCount();

		// With pageCount 3 and currentPage 5, the index becomes 2 and the label reads page 3 of 3.
		// With pageCount 0 it becomes -1, and the label shows 0 of 0.
		if (currentPage < 0)
			currentPage = 0;
		if (currentPage >= pageCount)
			currentPage = pageCount - 1;
		pageInfoLabel.setText(pageWord + " " + (currentPage + 1)
				+ " " + ofWord + " " + pageCount);
		// A single printable covers every page and uses one PageFormat taken from the working
		// settings.
		printBook.append(printObject, settings.getPageFormat(), pageCount);

		previewPanel.setBook(printBook);
		previewPanel.setPageIndex(currentPage);
		previewPanel.repaint();
	}

	public void actionPerformed(ActionEvent e) {
		// While the flag is false, handling stops after the first matching button; while it is
		// true, the later source checks still run.
		boolean noOrientFlip = PageSetupDialog.lastOrientationFlip;
		Object source = e.getSource();
		if (source == okButton) {
			cancel();
			if (!noOrientFlip)
				return;
		}
		if (source == cancelButton) {
			accept();
			if (!noOrientFlip)
				return;
		}
		if (source == printButton) {
			// Set before cancel() so that wasCancelled reports a print request once showPageSetup
			// resumes.
			cancelled2 = true;
			cancel();
		}
	}

	// Accessors used by the listener classes of this package.

	static JTextField getEndField(PageSetupDialog dialog) {
		return dialog.endPageField;
	}

	static JTextField getStartField(PageSetupDialog dialog) {
		return dialog.startPageField;
	}

	static void revalidateFields(PageSetupDialog dialog) {
		dialog.validateFields();
	}

	/**
	 * Stores the page unclamped; the next updatePreview pulls it back into range.
	 */
	static int setCurrentPage(PageSetupDialog dialog, int page) {
		dialog.currentPage = page;
		return page;
	}

	/**
	 * Post-decrement, so the previous value is returned: with currentPage 2 this returns 2 and
	 * leaves 1.
	 */
	static int decrementPage(PageSetupDialog dialog) {
		return dialog.currentPage--;
	}

	static int incrementPage(PageSetupDialog dialog) {
		return dialog.currentPage++;
	}

	static int getPageCount(PageSetupDialog dialog) {
		return dialog.pageCount;
	}

	// XOR with a key that cycles through five values
	private static String decodeString(String str) {
		// The key is picked by index mod 5; index 7, for example, uses key 18. XOR undoes itself,
		// so applying this twice returns the input, and empty input gives an empty result.
		char[] results = str.toCharArray();
		for (int i = 0, limit = i + results.length; i < limit; i++) {
			int key;
			switch (i % 5) {
			case 0:
				key = 55;
				break;
			case 1:
				key = 6;
				break;
			case 2:
				key = 18;
				break;
			case 3:
				key = 107;
				break;
			default:
				key = 79;
				break;
			}
			results[i] = (char) (results[i] ^ key);
		}
		return new String(results);
	}
}
