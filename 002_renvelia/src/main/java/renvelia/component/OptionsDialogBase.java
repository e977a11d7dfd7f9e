/*
 * Base Swing dialog for choosing how a value item and a position are set: a column of radio
 * buttons, one per mode, switches a card panel beside it to that mode's editor, under a top panel
 * that subclasses supply. bindEditable fills the page list and spinner limits from an
 * UndoablePosition, and bindItem then selects the radio and card for a type string and loads the
 * item's value; bindEditable must run first because bindItem's select branch reads the editor.
 * cancel() writes the chosen mode's input back into the ValueItem and the position choice into the
 * editor, then repaints the canvas and calls refreshAfterApply. The ready flag keeps the
 * spinner-limit listener idle while bindEditable changes the direction combo.
 */
package renvelia.component;

import java.awt.CardLayout;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.io.File;

import javax.swing.Box;
import javax.swing.ButtonGroup;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JSeparator;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingConstants;
import javax.swing.undo.StateEditable;

import renvelia.QMainApp;
import renvelia.export2.Page;
import renvelia.export2.Scene;
import renvelia.export2.TreeNode;
import renvelia.export2.SwfExportTask;
import renvelia.export2.UndoablePosition;
import renvelia.item.ValueItem;
import renvelia.edit.link.LinkEdge;
import renvelia.ui.AppFileChooser;
import renvelia.ui.CommonUtils;
import renvelia.ui.ExtensionFileFilter;
import renvelia.ui.FileIconView;

import lorrodor.common.i18n.Localizer;

import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;

/**
 * Abstract dialog whose cancel() stores the user's choices rather than discarding them; subclasses
 * provide the top panel and the refresh step that runs after the choices are stored.
 */
@SuppressWarnings({ "serial", "rawtypes" })
public abstract class OptionsDialogBase extends OkCancelDialog
		implements ActionListener {
	
	// Logger whose name comes from decodeText, like every other string literal in this class.
	private static Logger log = LogManager.getLogger(decodeText(""));

	// Localized labels looked up by decoded keys; the seven radio labels also serve as the
	// CardLayout card names, so they must stay distinct for each button to reach its own card.
	protected static final String
		labelNone = Localizer.getInstance().getString(decodeText("")),
		labelSelect = Localizer.getInstance().getString(decodeText("")),
		labelSpinner = Localizer.getInstance().getString(decodeText("")),
		labelFile = Localizer.getInstance().getString(decodeText("")),
		labelText = Localizer.getInstance().getString(decodeText("")),
		labelList = Localizer.getInstance().getString(decodeText("")),
		labelOther = Localizer.getInstance().getString(decodeText("")),
		labelTitle = Localizer.getInstance().getString(decodeText("")),
		chooserTitle = Localizer.getInstance().getString(decodeText("")),
		itemPrefix = Localizer.getInstance().getString(decodeText("")),
		spinnerLabel = Localizer.getInstance().getString(decodeText("")),
		textLabel = Localizer.getInstance().getString(decodeText("")),
		browseLabel = Localizer.getInstance().getString(decodeText("")),
		listLabel = Localizer.getInstance().getString(decodeText("")),
		browseText = Localizer.getInstance().getString(decodeText("")),
		indexLabel = Localizer.getInstance().getString(decodeText("")),
		optionFirst = Localizer.getInstance().getString(decodeText("")),
		optionSecond = Localizer.getInstance().getString(decodeText(""));
	
	// Upper bound on entries kept in the text and list history combos; cancel() trims from the end
	// past this count.
	protected static final int maxHistory = 10;
	
	private static final String emptyValue = "";
	
	private static final String emptyPath = "";
	
	// One radio per mode, all in one ButtonGroup, so at most one is selected; getSelectedType and
	// getSelectedMode test them in a fixed order.
	private JRadioButton radioNone;
	private JRadioButton radioSelect;
	private JRadioButton radioSpinner;
	private JRadioButton radioFile;
	private JRadioButton radioText;
	private JRadioButton radioList;
	private JRadioButton radioOther;
	
	// Item being edited: set by bindItem and written back by cancel() in text, list and file
	// modes, so it must be non-null before cancel() runs in those modes.
	protected ValueItem item;
	
	// Position being edited, cast from the StateEditable given to bindEditable; cancel() writes
	// the relative or absolute index into it.
	protected UndoablePosition editor;
	
	protected JSpinner spinner;
	
	private SpinnerNumberModel spinnerModel;
	
	// Spinner limits for the two directions: maxIndex counts the siblings after the editor's
	// parent, and minIndex counts those before it.
	private Integer
			maxIndex,
			minIndex;
	
	private JLabel label;
	
	private JComboBox indexCombo;
	
	// False until bindEditable finishes, so that setting viewCombo there does not let
	// MaxValueListener apply limits that are not yet computed.
	private boolean ready;
	
	private LinkEdge filterChoice;
	
	// History models for the text and list combos; cancel() puts new entries at the front.
	private DefaultComboBoxModel
			textModel,
			pathModel;
	
	private JComboBox
			viewCombo,
			textCombo,
			pathCombo;
	
	private JCheckBox
		checkOne,
		checkTwo;
	
	private JTextField pathField;
	
	private JButton browseButton;
	
	private AppFileChooser fileChooser;
	
	private SourceSelectorPanel fileListPanel;
	
	private SourceSelectorPanel textPanel;
	
	private JPanel
			cardPanel,
			sparePanel;
	
	// Separator placed between the item prefix and the page number in the page list labels.
	private String space = " ";
	
	// Absolute path of the chosen file, set by the chooser or taken from the item's comment in
	// bindItem; cancel() copies files against it in file mode.
	private String currentPath = emptyPath;
	
	protected String pendingName;
	
	protected LinkEdge fileFilter;

	// The modal argument is not passed on: the superclass always receives true.
	protected OptionsDialogBase(Frame frame, String title, boolean modal) {
		super(frame, title, true);
	}
	
	/* (non-Javadoc)
	 * @see renvelia.component.OkCancelDialog#createMainPanel()
	 */
	@Override
	protected JComponent createMainPanel() {
		// Row 0 holds the subclass panel across all three columns; row 1 holds the radios, a
		// vertical separator and the card panel, which takes the spare width and height.
		JPanel panel = new JPanel( new GridBagLayout() );
		GridBagConstraints gConst = new GridBagConstraints();
		
		gConst.gridx = 0;
		gConst.gridy = 0;
		gConst.anchor = GridBagConstraints.NORTHWEST;
		gConst.gridwidth = 3;
		gConst.fill = GridBagConstraints.HORIZONTAL;
		gConst.weightx = 1;
		gConst.insets.bottom = 12;
		panel.add( createMainPanel2(), gConst );

		// Resets gridwidth and the bottom inset that row 0 set, because the same constraints
		// object is reused.
		gConst.gridx = 0;
		gConst.gridy = 1;
		gConst.gridwidth = 1;
		gConst.fill = GridBagConstraints.NONE;
		gConst.weightx = 1;
		gConst.insets.bottom = 0;
		panel.add( createOptionsPanel(), gConst );

		// The separator gets weighty 1 and vertical fill so it spans the row, with 10 pixels on
		// each side.
		gConst.gridx++;
		gConst.weightx = 0;
		gConst.weighty = 1;
		gConst.insets.left = 10;
		gConst.insets.right = 10;
		gConst.fill = GridBagConstraints.VERTICAL;
		JSeparator sep = new JSeparator(SwingConstants.VERTICAL);
		panel.add(sep, gConst);

		// Clears the side insets set for the separator before adding the card panel.
		gConst.gridx++;
		gConst.weightx = 1;
		gConst.weighty = 1;
		gConst.fill = GridBagConstraints.BOTH;
		gConst.insets.left = 0;
		gConst.insets.right = 0;
		panel.add(createCardsPanel(), gConst);

		return panel;
	}

	// Supplies the panel shown across the top of the dialog, above the radios and cards.
	protected abstract JPanel createMainPanel2();
	
	public void setFileFilter(LinkEdge filter) {
		this.fileFilter = filter;
	}

	// Requires createMainPanel to have run, since it fills indexCombo, viewCombo and spinnerModel;
	// the node must be an UndoablePosition whose scene children are Pages, or the casts throw.
	protected void bindEditable(StateEditable node) {
		editor = (UndoablePosition) node;
		ready = false;
		Scene parent = editor.getNode();
		DefaultComboBoxModel model = new DefaultComboBoxModel();
		
		// Builds one 1-based label per page: for the third child this is the item prefix, a space
		// and "3", followed by a decoded separator and the page name when the name is non-empty.
		for( int i = 0; i < parent.getChildCount(); i++ ) {
			Page page = (Page) parent.getChild(i);
			StringBuffer leaf = new StringBuffer();
			leaf.append(itemPrefix);
			leaf.append(space);
			leaf.append(Integer.toString(i + 1));
			if (page.getName() != null && page.getName().length() > 0) {
				leaf.append(decodeText(""));
				leaf.append(page.getName());
			}
			model.addElement(leaf.toString());
		}
		// Replaces the model, so any earlier list is dropped; the editor's node index selects the
		// matching entry.
		indexCombo.setModel(model);
		int index = editor.getNodeIndex();
		indexCombo.setSelectedIndex( index );
		
		// A child index of zero or more selects the first direction, a negative one the second.
		if (editor.getChildIndex() >= 0) {
			viewCombo.setSelectedIndex(0);
		} else {
			viewCombo.setSelectedIndex(1);
		}
		
		// Worked case: with 5 children and the editor's parent at index 1, maxIndex is 5 - 1 - 1 =
		// 3 and minIndex is 1.
		index = parent.indexOfChild((TreeNode) editor.getParent());
		maxIndex = new Integer(parent.getChildCount() - index - 1);
		minIndex = new Integer(index);
		// Sets the limit directly because the listener is still disabled while ready is false.
		spinnerModel.setMaximum(editor.getChildIndex() >= 0 ? maxIndex : minIndex);
		// The spinner shows the magnitude only; the sign lives in viewCombo, so a child index of
		// -2 shows 2 with the second direction selected.
		Integer value = new Integer(Math.abs(editor.getChildIndex()));
		spinner.setValue(value);
		
		// From here on, direction changes in viewCombo update the spinner maximum.
		ready = true;
	}
	
	// Every radio shares one Listener, which shows the card whose name equals the radio's text.
	protected JPanel createOptionsPanel() {
		Listener listener = new Listener(this);
		ButtonGroup group = new ButtonGroup();
		radioNone = new JRadioButton(labelNone);
		radioNone.addActionListener(listener);
		group.add(radioNone);
		
		radioSelect = new JRadioButton(labelSelect);
		radioSelect.addActionListener(listener);
		group.add(radioSelect);
		
		radioSpinner = new JRadioButton(labelSpinner);
		radioSpinner.addActionListener(listener);
		group.add(radioSpinner);
		
		radioFile = new JRadioButton(labelFile);
		radioFile.addActionListener(listener);
		group.add(radioFile);
		
		radioText = new JRadioButton(labelText);
		radioText.addActionListener(listener);
		group.add(radioText);
		
		radioList = new JRadioButton(labelList);
		radioList.addActionListener(listener);
		group.add(radioList);
		
		radioOther = new JRadioButton(labelOther);
		radioOther.addActionListener(listener);
		group.add(radioOther);

		// Stacks the radios one per row, anchored top-left.
		JPanel panel = new JPanel(new GridBagLayout());
		GridBagConstraints gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
		panel.add(radioNone,gridBagConstraints);
		gridBagConstraints.gridy++;
		panel.add(radioSelect,gridBagConstraints);
		gridBagConstraints.gridy++;
		panel.add(radioSpinner,gridBagConstraints);
		gridBagConstraints.gridy++;
		panel.add(radioFile,gridBagConstraints);
		gridBagConstraints.gridy++;
		panel.add(radioText,gridBagConstraints);
		gridBagConstraints.gridy++;
		panel.add(radioList,gridBagConstraints);
		gridBagConstraints.gridy++;
		panel.add(radioOther,gridBagConstraints);
		
		return panel;
	}
	
	// fileListPanel and textPanel are created before the path and text panels because those
	// builders add them to their layouts.
	protected JPanel createCardsPanel() {
		cardPanel = new JPanel (new CardLayout());
		
		fileListPanel = new SourceSelectorPanel();
		fileListPanel.setVisible(Boolean.valueOf(true));
		
		textPanel = new SourceSelectorPanel();
		textPanel.setVisible(Boolean.valueOf(true));
		
		// Cards are added under the same labels as the radios; the first and last modes have empty
		// cards.
		cardPanel.add( new JPanel(), labelNone );
		cardPanel.add( createIndexPanel(), labelSelect );
		cardPanel.add( createSpinnerPanel(), labelSpinner );
		cardPanel.add( createPathPanel(), labelFile );
		cardPanel.add( createTextPanel(), labelText );
		cardPanel.add( createListPanel(), labelList );
		cardPanel.add( new JPanel(), labelOther );
		
		return cardPanel;
	}
	
	// Label and page combo on one row, with glue below to push them to the top of the card.
	protected JPanel createIndexPanel() {
		JPanel panel = new JPanel( new GridBagLayout() );
		GridBagConstraints gConst = new GridBagConstraints();
		
		gConst.gridx = 0;
		gConst.gridy = 0;
		gConst.anchor = GridBagConstraints.WEST;
		panel.add( new JLabel(itemPrefix), gConst );
		
		gConst.gridx = 1;
		gConst.weightx = 1;
		gConst.fill = GridBagConstraints.HORIZONTAL;
		gConst.insets.left = UiFactory.getIconGap().width;
		indexCombo = new JComboBox();
		panel.add( indexCombo, gConst );
		
		gConst.gridx = 0;
		gConst.gridy = 1;
		gConst.gridwidth = 2;
		gConst.weightx = 1;
		gConst.weighty = 1;
		gConst.fill = GridBagConstraints.BOTH;
		panel.add( Box.createGlue(), gConst );
		
		return panel;
	}
	
	// Direction combo, count spinner and trailing label on one row; the combo's listener switches
	// the spinner maximum between maxIndex and minIndex.
	protected JPanel createSpinnerPanel() {
		String [] data = {
				optionFirst,
				optionSecond
			};
		viewCombo = new JComboBox(data);
		// The prototype value from CommonUtils sets the combo's width independently of the
		// selection.
		viewCombo.setPrototypeDisplayValue(CommonUtils.xPlaceholder(data));
		viewCombo.addItemListener(new MaxValueListener(this));
		
		// Starts at 0 with limits 0 to 999; bindEditable later replaces the maximum.
		spinnerModel = new SpinnerNumberModel(0, 0, 999, 1);
		spinnerModel.setMinimum(new Integer(0));
		spinner = new JSpinner(spinnerModel);
		spinner.setEditor( new JSpinner.NumberEditor(spinner, decodeText("")) );
		
		JPanel panel = new JPanel( new GridBagLayout() );
		GridBagConstraints gridBagConstraints = new GridBagConstraints();
		
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.anchor = GridBagConstraints.WEST;
		panel.add( new JLabel(indexLabel), gridBagConstraints );
		
		gridBagConstraints.gridx = 1;
		gridBagConstraints.insets.left = UiFactory.getIconGap().width;
		panel.add( viewCombo, gridBagConstraints );
		
		gridBagConstraints.gridx = 2;
		gridBagConstraints.insets.left = 2 * UiFactory.getIconGap().width;
		Dimension size = viewCombo.getPreferredSize();
		// Matches the spinner height to the combo so the row lines up.
		spinner.setPreferredSize( new Dimension(spinner.getPreferredSize().width, size.height) );
		panel.add( spinner, gridBagConstraints );
		
		gridBagConstraints.gridx = 3;
		gridBagConstraints.insets.left = UiFactory.getIconGap().width;
		panel.add( new JLabel(spinnerLabel), gridBagConstraints );
		
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 1;
		gridBagConstraints.gridwidth = 4;
		gridBagConstraints.weightx = 1;
		gridBagConstraints.weighty = 1;
		gridBagConstraints.fill = GridBagConstraints.BOTH;
		panel.add( Box.createGlue(), gridBagConstraints );
		
		return panel;
	}
	
	// Path field and browse button on the first row, the file source panel below, then glue.
	protected JPanel createPathPanel() {
		pathField = new JTextField();
		browseButton = new JButton(browseText);
		// Builds the shared chooser now, so the browse listener always finds it.
		fileChooser = getFileChooser();
		browseButton.addActionListener(new FileChooseListener(this));
		
		JPanel panel = new JPanel( new GridBagLayout() );
		GridBagConstraints gridBagConstraints = new GridBagConstraints();
		
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.anchor = GridBagConstraints.WEST;
		panel.add( new JLabel(browseLabel), gridBagConstraints );
		
		gridBagConstraints.gridx = 1;
		gridBagConstraints.weightx = 1;
		gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints.insets.left = UiFactory.getIconGap().width;
		panel.add(pathField, gridBagConstraints);
		
		gridBagConstraints.gridx = 2;
		gridBagConstraints.weightx = 0.0;
		panel.add(browseButton, gridBagConstraints);
		
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 1;
		gridBagConstraints.gridwidth = 3;
		gridBagConstraints.insets.left = 0;
		gridBagConstraints.insets.top = UiFactory.getButtonSpacing().height;
		panel.add(fileListPanel, gridBagConstraints);
		
		gridBagConstraints.gridy = 2;
		gridBagConstraints.insets.top = 0;
		gridBagConstraints.weightx = 1;
		gridBagConstraints.weighty = 1;
		gridBagConstraints.fill = GridBagConstraints.BOTH;
		panel.add( Box.createGlue(), gridBagConstraints );
		
		return panel;
	}
	
	// The new model is empty, so the decoded default text is always inserted at index 0 and
	// selected; the combo is editable so typed text becomes its selected item.
	protected JPanel createTextPanel() {
		textModel = new DefaultComboBoxModel();
		String text = decodeText("");
		if (textModel.getSize() == 0 || (textModel.getSize() > 0
				&& textModel.getElementAt(0).equals(emptyValue))) {
			textModel.insertElementAt(text, 0);
		}
		textCombo = new JComboBox(textModel);
		textCombo.setEditable(Boolean.valueOf(true));
		textCombo.setRequestFocusEnabled(Boolean.valueOf(true));
		textCombo.setFocusable(Boolean.valueOf(true));
		textCombo.setSelectedIndex(0);
		
		JPanel panel = new JPanel( new GridBagLayout() );
		GridBagConstraints constraints = new GridBagConstraints();
		
		constraints.gridx = 0;
		constraints.gridy = 0;
		constraints.anchor = GridBagConstraints.WEST;
		panel.add( new JLabel(textLabel), constraints );
		
		constraints.gridx = 1;
		constraints.weightx = 1;
		constraints.fill = GridBagConstraints.HORIZONTAL;
		constraints.insets.left = UiFactory.getIconGap().width;
		panel.add(textCombo, constraints);
		
		constraints.gridx = 0;
		constraints.gridy = 1;
		constraints.gridwidth = 2;
		constraints.insets.left = 0;
		constraints.insets.top = UiFactory.getButtonSpacing().height;
		panel.add(textPanel, constraints);
		
		constraints.gridy = 2;
		constraints.insets.top = 0;
		constraints.weightx = 1;
		constraints.weighty = 1;
		constraints.fill = GridBagConstraints.BOTH;
		panel.add(Box.createGlue(), constraints);
		
		return panel;
	}
	
	// Set up the same way as the text panel but for the list history model, and without a source
	// panel below the combo.
	protected JPanel createListPanel() {
		pathModel = new DefaultComboBoxModel();
		String text = decodeText("");
		if (pathModel.getSize() == 0 || (pathModel.getSize() > 0
				&& pathModel.getElementAt(0).equals(emptyValue))) {
			pathModel.insertElementAt(text, 0);
		}
		pathCombo = new JComboBox(pathModel);
		pathCombo.setVisible(Boolean.valueOf(true));
		pathCombo.setEditable(Boolean.valueOf(true));
		pathCombo.setRequestFocusEnabled(Boolean.valueOf(true));
		pathCombo.setFocusable(Boolean.valueOf(true));
		pathCombo.setSelectedIndex(0);
		
		JPanel panel = new JPanel( new GridBagLayout() );
		GridBagConstraints constraints = new GridBagConstraints();
		
		constraints.gridx = 0;
		constraints.gridy = 0;
		panel.add( new JLabel(listLabel), constraints );
		
		constraints.gridx = 1;
		constraints.weightx = 1;
		constraints.fill = GridBagConstraints.HORIZONTAL;
		constraints.insets.left = UiFactory.getIconGap().width;
		panel.add(pathCombo, constraints);
		
		constraints.gridy = 1;
		constraints.weightx = 1;
		constraints.weighty = 1;
		constraints.gridwidth = 2;
		constraints.fill = GridBagConstraints.BOTH;
		panel.add(Box.createGlue(), constraints);
		
		return panel;
	}
	
	// Created once on first use: files only, one extension filter with no accept-all choice, icons
	// from FileIconView, starting in the application's work directory.
	protected AppFileChooser getFileChooser() {
		if (fileChooser == null) {
			FileIconView iconView = new FileIconView();
			ExtensionFileFilter filter = new ExtensionFileFilter( iconView );
			filter.addExtension(decodeText(""));
			filter.addExtension(decodeText(""));
			filter.setDescription(decodeText(""));
			fileChooser = new AppFileChooser( decodeText("") );
			fileChooser.setAcceptAllFileFilterUsed(Boolean.valueOf(false));
			fileChooser.addChoosableFileFilter(filter);
			fileChooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
			fileChooser.setFileView(iconView);
			fileChooser.setCurrentDirectory( QMainApp.getInstance().getWorkDir() );
			fileChooser.setDialogTitle(chooserTitle);
		}
		return fileChooser;
	}
	
	// Finds the last decoded separator and returns the text before it with one more character
	// dropped: a separator at index 8 yields the first 7 characters; a separator at index 0 or
	// none at all yields null.
	protected String getParentPath(String filePath) {
		String result = filePath;
		int col = filePath.lastIndexOf(decodeText(""));
		if (col > 0) {
			result = result.substring(0, col - 1);
		} else {
			result = null;
		}
		return result;
	}
	
	// The field holds only the file name; the full path is kept in currentPath.
	protected void setPathText(String path) {
		pathField.setText(path);
	}
	
	protected String getPathText() {
		return pathField.getText();
	}
	
	// Selects the radio and card that match type, ignoring case, and loads the item into that
	// mode's editor; type must be non-null, and for the select mode bindEditable must already have
	// run.
	protected void bindItem(ValueItem it, String type) {
		
		this.item = it;
		
		// A null item leaves the radios and the visible card unchanged.
		if (item == null) {
			return;
		}
		
		// Defaults to the first radio, so an unmatched type shows that card while no radio is
		// selected.
		JRadioButton first = radioNone;
		if( type.equalsIgnoreCase(decodeText("")) ) {
			radioNone.setSelected(Boolean.valueOf(true));
			first = radioNone;
		}
		
		else if( type.equalsIgnoreCase(decodeText("")) ) {
			radioSelect.setSelected(Boolean.valueOf(true));
			// Reselects the page from the editor, because the user may have changed the combo
			// since bindEditable.
			indexCombo.setSelectedIndex(editor.getNodeIndex());
			first = radioSelect;
		}
		
		else if( type.equalsIgnoreCase(decodeText("")) ) {
			radioSpinner.setSelected(Boolean.valueOf(true));
			first = radioSpinner;
		}
		
		else if( type.equalsIgnoreCase(decodeText("")) ) {
			radioFile.setSelected(Boolean.valueOf(true));
			if (item == null) {
				return;
			}
			// The item's value must be a String here; its comment supplies the full path used
			// later by the file copy.
			setPathText((String) item.getValue());
			currentPath = item.getComment();
			first = radioFile;
			fileListPanel.setValue(it);
		}
		
		else if( type.equalsIgnoreCase(decodeText("")) ) {
			radioText.setSelected(Boolean.valueOf(true));
			first = radioText;
			textCombo.setEditable(Boolean.valueOf(true));
			textCombo.setModel(textModel);
			// Adds a non-empty value to the history front only if it is not already present, so
			// rebinding the same value creates no duplicate.
			if (item.getValue() != null && !item.getValue().equals(emptyValue)
					&& textModel.getIndexOf(item.getValue()) < 0) {
				textModel.insertElementAt( item.getValue(), 0);
			}
			textCombo.setSelectedItem( item.getValue() );
			textPanel.setValue(it);
		}
		
		else if( type.equalsIgnoreCase(decodeText("")) ) {
			radioList.setSelected(Boolean.valueOf(true));
			first = radioList;
			pathCombo.setEditable(Boolean.valueOf(true));
			pathCombo.setModel(pathModel);
			// Same rule as the text branch, applied to the list history.
			if (item.getValue() != null && !item.getValue().equals(emptyValue)
					&& pathModel.getIndexOf(item.getValue()) < 0) {
				pathModel.insertElementAt( item.getValue(), 0);
			}
			pathCombo.setSelectedItem( item.getValue() );
		}
		
		else if( type.equalsIgnoreCase(decodeText("")) ) {
			radioOther.setSelected(Boolean.valueOf(true));
			first = radioOther;
		}
		
		((CardLayout) cardPanel.getLayout()).show( cardPanel, first.getText() );
	}
	
	// Applies the dialog: mode 1, 2 or 5 writes into the item, then the selected position radio
	// writes into the editor, and finally the canvas repaints, refreshAfterApply runs and the
	// superclass closes the dialog.
	@SuppressWarnings("boxing")
	public void cancel() {
		int type = getSelectedMode();
		
		// Mode 3 and the -2 case skip this block, so item is neither read nor changed.
		if (type == 1 || type == 2 || type == 5) {
			
			String text = null;
			String trimmed = emptyValue;
			DefaultComboBoxModel model = new DefaultComboBoxModel();
			
			// Text and list modes share the history logic and differ only in which combo they
			// read.
			if (type == 1 || type == 2) {
				if (type == 1) {
					text = (String) textCombo.getSelectedItem();
					if (text != null) {
						trimmed = text.trim();
					}
					model = (DefaultComboBoxModel) textCombo.getModel();
					// && binds before ||: an empty history always takes the text, even when it is
					// null or blank, while a non-empty history takes it only if it is new and
					// non-blank after trimming.
					if (model.getSize() == 0 || model.getSize() > 0
							&& model.getIndexOf(text) < 0
							&& !trimmed.equals(emptyValue)) {
						model.insertElementAt(text, 0);
					}
				} else if (type == 2) {
					text = (String) pathCombo.getSelectedItem();
					if (text != null) {
						trimmed = text.trim();
					}
					model = (DefaultComboBoxModel) pathCombo.getModel();
					if (model.getSize() == 0 || model.getSize() > 0
							&& model.getIndexOf(text) < 0
							&& !trimmed.equals(emptyValue)) {
						model.insertElementAt(text, 0);
					}
				}
				// Worked case: ten entries plus one new entry at the front gives 11, so the last
				// one is removed to get back to maxHistory.
				while (model.getSize() > maxHistory) {
					model.removeElementAt(model.getSize() - 1);
				}
				// Both text and list modes take the item name from textPanel.
				item.setName(textPanel.getValue());
				item.setComment(emptyValue);
			} else if (type == 5) {
				// The value stored is the bare file name from the field, while the comment keeps
				// the full path.
				text = getPathText();
				item.setName(fileListPanel.getValue());
				item.setComment(currentPath);
				// Creates the project's temporary directory if needed, since the copies below name
				// files inside it.
				File p = QMainApp.getMainWindow().getProject()
						.getTempDir();
				if (!p.exists()) {
					p.mkdirs();
				}
				// Copy failures are logged and do not stop the item from being stored.
				try {
					CommonUtils.copyFile(new File(
							p.getAbsolutePath() + File.separator + text),
							new File(currentPath));
				} catch (Exception e) {
					log.error(decodeText(""), e);
				}
				try {	// copy the companion files as well
					String name = currentPath;
					// For a path with the first decoded suffix, a platform-specific companion name
					// is built from SwfExportTask.osNameLower and copied against the temp
					// directory file of the same name; name then becomes that companion path so
					// the next check can match it.
					if (name.endsWith(decodeText(""))) {
						String temp = name.substring(0, 
								name.lastIndexOf(decodeText("")))
								+ SwfExportTask.osNameLower + decodeText("") + decodeText("");
						File f = new File(temp);
						String refName = f.getName();
						CommonUtils.copyFile(
								new File(p.getAbsolutePath() + File.separator
										+ refName), f);
						name = temp;
					}
					// For a name with the platform-specific ending, the plain-suffix companion is
					// handled the same way.
					if (name.endsWith(SwfExportTask.osNameLower + decodeText("") + decodeText(""))) {
						String temp = name.substring(0, 
								name.lastIndexOf(SwfExportTask.osNameLower + decodeText("") + decodeText("")))
								+ decodeText("");
						File f = new File(temp);
						String refName = f.getName();
						CommonUtils.copyFile(
								new File(p.getAbsolutePath() + File.separator
										+ refName), f);
					}
				} catch (Exception e) {
					e.printStackTrace(System.out);
				}
			}
			// Runs for all three item modes; type stores the mode code.
			item.setValue(text);
			item.setType(type);
			item.setSelected(Boolean.valueOf(true));
			setItem( item );
		}
		
		// The first position radio makes the position relative with child index 1.
		if ( radioNone.isSelected() ) {
			editor.setRelative(Boolean.valueOf(true));
			editor.setChildIndex(1);
		}
		
		// The page combo's selected index becomes an absolute index.
		if ( radioSelect.isSelected() ) {
			editor.setRelative(Boolean.valueOf(false));
			int value = (int) indexCombo.getSelectedIndex();
			editor.setIndex(Integer.valueOf(value));
		}
		
		// Unboxing the spinner value requires an Integer, which the numeric spinner model
		// provides.
		if ( radioSpinner.isSelected() ) {
			editor.setRelative(Boolean.valueOf(true));
			Integer value = (Integer) spinner.getValue();
			// The first direction returns early after the same repaint, refresh and close steps
			// that the fall-through path runs, so both paths end alike.
			if (viewCombo.getSelectedIndex() == 0) {
				editor.setChildIndex(value);	// positive
				QMainApp.getMainWindow().getCanvas().repaint();
				refreshAfterApply();
				super.cancel();
				return;
			} else if (viewCombo.getSelectedIndex() == 1) {
				editor.setChildIndex(-value);	// negative
			}
		}
		
		// Runs for every mode, including the case where no radio is selected.
		QMainApp.getMainWindow().getCanvas().repaint();
		refreshAfterApply();
		
		super.cancel();
	}
	
	// Called after the item and editor are updated and the canvas repainted, and before the dialog
	// closes.
	protected abstract void refreshAfterApply();
	
	// Returns the decoded type name of the first selected radio, checked in display order, or
	// emptyValue when none is selected.
	protected String getSelectedType() {
		String type = emptyValue;
		if ( radioNone.isSelected() ) {
			type = decodeText("");
			return type;
		}
		if ( radioSelect.isSelected() ) {
			type = decodeText("");
			return type;
		}
		if ( radioSpinner.isSelected() ) {
			type = decodeText("");
			return type;
		}
		if ( radioFile.isSelected() ) {
			type = decodeText("");
			return type;
		}
		if ( radioText.isSelected() ) {
			type = decodeText("");
			return type;
		}
		if ( radioList.isSelected() ) {
			type = decodeText("");
			return type;
		}
		if ( radioOther.isSelected() ) {
			type = decodeText("");
		}
		return type;
	}
	
	// mode codes: 1 text, 2 list, 5 file, 3 position, -2 nothing to store
	protected int getSelectedMode() {
		// The other mode and the case with no selection both fall through to -2.
		if ( radioText.isSelected() ) {
			return 1;
		} else if ( radioList.isSelected() ) {
			return 2;
		} else if ( radioFile.isSelected() ) {
			return 5;
		} else if ( radioNone.isSelected() || radioSelect.isSelected()
				|| radioSpinner.isSelected() ) {
			return 3;
		}
		return -2;
	}
	
	// Returns the bound item, which cancel() re-sets to itself after writing into it.
	protected ValueItem getItem() {
		return this.item;
	}
	
	protected void setItem(ValueItem item) {
		this.item = item;
	}
	
	// These static accessors give code elsewhere in the package access to the dialog's private
	// widgets and state.
	static JPanel getCardPanel(OptionsDialogBase dialog) {
		return dialog.cardPanel;
	}
	
	static JButton getBrowseButton(OptionsDialogBase dialog) {
		return dialog.browseButton;
	}
	
	static AppFileChooser getFileChooserOf(OptionsDialogBase dialog) {
		return dialog.getFileChooser();
	}
	
	static void setLastPath(OptionsDialogBase dialog, String path) {
		dialog.currentPath = path;
	}
	
	static JTextField getPathField(OptionsDialogBase dialog) {
		return dialog.pathField;
	}
	
	static boolean isReady(OptionsDialogBase dialog) {
		return dialog.ready;
	}
	
	static JComboBox getViewCombo(OptionsDialogBase dialog) {
		return dialog.viewCombo;
	}
	
	static Integer getMaxIndex(OptionsDialogBase dialog) {
		return dialog.maxIndex;
	}
	
	static Integer getMinIndex(OptionsDialogBase dialog) {
		return dialog.minIndex;
	}
	
	static SpinnerNumberModel getSpinnerModel(OptionsDialogBase dialog) {
		return dialog.spinnerModel;
	}
	
	// Each character is XORed with one of five fixed keys chosen by its position mod 5, so
	// position 7 uses the third key; running the method twice gives back the input.
	private static String decodeText(String encoded) {
		char [] chars = encoded.toCharArray();
		int key;
		// An empty input gives an empty result, since the loop does not run.
		for (int i = 0, size=chars.length; i < size; i++) {
			switch (i % 5) {
			case 0:
				key = 0x55;
				break;
			case 1:
				key = 0x08;
				break;
			case 2:
				key = 0x39;
				break;
			case 3:
				key = 0x36;
				break;
			default:
				key = 0x5d;
				break;
			}
			chars[i] ^= key;
		}
		return new String(chars);
	}
	
	// Shows the card named after the clicked radio's text; it reads the outer dialog's cardPanel.
	private class Listener implements ActionListener {
		private OptionsDialogBase dialog;
		
		protected Listener(OptionsDialogBase dialog) {
			this.dialog = dialog;
		}
		
		public void actionPerformed(ActionEvent e) {
			Object o = e.getSource();
			
			// Events from any source other than a radio are ignored.
			if (!(o instanceof JRadioButton)) {
				return;
			}
			
			((CardLayout) cardPanel.getLayout()).show( cardPanel, ((JRadioButton) o).getText() );
		}
	}

	// Updates the spinner maximum when the direction combo changes.
	private class MaxValueListener implements ItemListener {
		private OptionsDialogBase dialog;
		
		public MaxValueListener(OptionsDialogBase dialog) {
			this.dialog = dialog;
		}
		
		public void itemStateChanged(ItemEvent event) {
			
			// Does nothing until bindEditable has computed the limits.
			if (ready == false) {
				return;
			}
			
			// The first direction caps the spinner at maxIndex, the second at minIndex; using the
			// example of 5 children with the parent at 1, the caps are 3 and 1.
			if (viewCombo.getSelectedIndex() == 0) {
				spinnerModel.setMaximum(maxIndex);
			} else if (viewCombo.getSelectedIndex() == 1) {
				spinnerModel.setMaximum(minIndex);
			}
		}
	}

	// Opens the shared file chooser from the browse button.
	private class FileChooseListener implements ActionListener {
		@SuppressWarnings("hiding")
		private OptionsDialogBase dialog;
		
		public FileChooseListener(OptionsDialogBase dialog) {
			this.dialog = dialog;
		}
		
		/**
		 * The chooser is modal and anchored to the browse button.
		 */
		public void actionPerformed(ActionEvent event) {
			int returnVal = fileChooser.showOpenDialog(browseButton);
			
			// Only an approved choice changes anything: the full path goes to currentPath and just
			// the file name to the field.
			if (returnVal == JFileChooser.APPROVE_OPTION) {
				File selected = fileChooser.getSelectedFile();
				currentPath = selected.getAbsolutePath();
				pathField.setText(selected.getName());
			}
		}
	}
	
}
