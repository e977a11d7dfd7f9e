/*
 * Edits a ViewletOptionsItem through an OK/Cancel dialog with a two-column grid of labels and
 * controls. loadItem and saveItem map each control to one item property: hostField to name,
 * nameField to url, domainField to link, instanceField to label, passwordField to tooltip,
 * timeoutSpinner to size and sslCheckBox to visible. Both cast to ViewletOptionsItem and need
 * createMainPanel to have run. validateInput requires host, nameField, instanceField and password
 * text, and replaces a blank number with 21, the same default saveItem uses. Building the panel
 * can increment the shared static UndoableAction.buttonCount, depending on PublishItem.counter.
 */
package renvelia.publish;

import java.awt.Dialog;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JSeparator;
import javax.swing.JTextField;

import renvelia.command.UndoableAction;
import renvelia.component.IntTextField;
import renvelia.component.InfoHeaderPanel;
import renvelia.component.OkCancelDialog;
import renvelia.component.UiFactory;
import lorrodor.common.util.StringUtils;
import lorrodor.common.i18n.Localizer;

public class ServerConfigDialog extends OkCancelDialog {

	/**
	 * Each label is resolved once, at class load, from Localizer by its fixed key.
	 */
	private static final String hostLabelText = Localizer.getInstance().getString("ftp.form.name");
	private static final String dialogTitle = Localizer.getInstance().getString("ftp.form.title");
	private static final String helpTitle = Localizer.getInstance().getString("ftp.form.intro");
	private static final String portLabelText = Localizer.getInstance().getString("ftp.form.server");
	private static final String userLabelText = Localizer.getInstance().getString("ftp.form.folder");
	private static final String passwordLabelText = Localizer.getInstance().getString("ftp.form.user");
	private static final String timeoutLabelText = Localizer.getInstance().getString("ftp.form.password");
	private static final String retryLabelText = Localizer.getInstance().getString("ftp.form.port");
	private static final String sslLabelText = Localizer.getInstance().getString("ftp.form.connection");
	private static final String sslCheckText = Localizer.getInstance().getString("ftp.form.passive");

	private JTextField hostField;
	private JTextField nameField;
	private JTextField domainField;
	private JTextField instanceField;
	private JPasswordField passwordField;
	private IntTextField timeoutSpinner;
	private JCheckBox sslCheckBox;
	
	public ServerConfigDialog(Dialog owner, boolean modal) {
		super(owner, dialogTitle, modal);
	}
	public ServerConfigDialog(Frame owner, boolean modal) {
		super(owner, dialogTitle, modal);
	}

	public void loadItem(PublishItem item) {
		// A PublishItem that is not a ViewletOptionsItem throws ClassCastException here and in
		// saveItem.
		ViewletOptionsItem data = (ViewletOptionsItem) item;
		hostField.setText(data.getName());
		nameField.setText(data.getUrl());
		// When the link is empty, domainField is first cleared and is refilled from the link only
		// if PublishItem.counter is non-zero; a non-empty link is always copied directly.
		if(StringUtils.isEmpty(data.getLink())){
			domainField.setText("");
			if(PublishItem.counter!=0)
				domainField.setText(data.getLink());
		}else domainField.setText(data.getLink());
		
		instanceField.setText(data.getLabel());
		passwordField.setText(data.getTooltip());
		// The size is shown as plain decimal text, for example 21 becomes "21".
		timeoutSpinner.setText(Integer.toString(data.getSize()));
		sslCheckBox.setSelected(data.isVisible());
	}
	
	public void saveItem(PublishItem item) {
		ViewletOptionsItem data = (ViewletOptionsItem) item;
		// The host text is stored as typed, while every other text value is trimmed before saving.
		data.setName(hostField.getText());
		data.setUrl(nameField.getText().trim());
		data.setLink(domainField.getText().trim());
		data.setLabel(instanceField.getText().trim());
		data.setTooltip(new String(passwordField.getPassword()).trim());
		// Unparsable text falls back to 21: "" or "abc" gives 21, and "300" gives 300. A value
		// beyond int range such as "99999999999" also throws NumberFormatException and gives 21.
		int timeout = 21;
		try {
			timeout = Integer.parseInt(timeoutSpinner.getText().trim());
		} catch (NumberFormatException e) {
			//use default.
		}		
		data.setSize(timeout);
		data.setVisible(sslCheckBox.isSelected());
	}
	
	@Override
	protected JComponent createMainPanel() {
		// Read once before the layout is built, and used at the end to decide whether buttonCount
		// is incremented.
		int counter = PublishItem.counter;
		// Width of the icon gap, used as the left inset between each label and its control.
		int smallGap = UiFactory.getIconGap().width;
		int secGap = UiFactory.getSectionSpacer().height;
		JPanel panel = new JPanel(new GridBagLayout());

		GridBagConstraints gc = new GridBagConstraints();
		gc.gridx = 0;
		gc.gridy = 0;
		gc.weightx = 0;
		gc.fill = GridBagConstraints.NONE;
		gc.anchor = GridBagConstraints.WEST;

		
		// Each row puts its label in column 0 with no weight, no fill and a left inset of 0, and
		// its control in column 1 with weight 1.0 and a left inset of smallGap.
		panel.add(new JLabel(hostLabelText), gc);

		gc.gridx = 1;
		gc.weightx = 1.0;
		gc.fill = GridBagConstraints.HORIZONTAL;
		// Set after the first label is added and never reset, so every cell from the host field on
		// has secGap above it, while the first label has none.
		gc.insets.top = secGap;
		gc.insets.left = smallGap;
		hostField = new JTextField();
		hostField.setColumns(50);
		panel.add(hostField, gc);

		gc.gridx = 0;
		gc.gridy++;
		gc.weightx = 0;
		gc.fill = GridBagConstraints.NONE;
		gc.insets.left = 0;
		panel.add(new JLabel(portLabelText), gc);

		gc.gridx = 1;
		gc.weightx = 1.0;
		gc.fill = GridBagConstraints.HORIZONTAL;
		gc.insets.left = smallGap;
		nameField = new JTextField();
		panel.add(nameField, gc);
		
		gc.gridx = 0;
		gc.gridy++;
		gc.weightx = 0;
		gc.fill = GridBagConstraints.NONE;
		gc.insets.left = 0;
		panel.add(new JLabel(userLabelText), gc);

		gc.gridx = 1;
		gc.weightx = 1.0;
		gc.fill = GridBagConstraints.HORIZONTAL;
		gc.insets.left = smallGap;
		domainField = new JTextField();
		panel.add(domainField, gc);
		
		gc.gridx = 0;
		gc.gridy++;
		gc.weightx = 0;
		gc.fill = GridBagConstraints.NONE;
		gc.insets.left = 0;
		panel.add(new JLabel(passwordLabelText), gc);

		// Fixed at 20 columns without fill. Setting the minimum size to the preferred size stops
		// GridBagLayout from shrinking the field when space is short.
		gc.gridx = 1;
		gc.weightx = 1.0;
		gc.fill = GridBagConstraints.NONE;
		gc.insets.left = smallGap;
		instanceField = new JTextField();
		instanceField.setColumns(20);
		instanceField.setMinimumSize(instanceField.getPreferredSize());
		panel.add(instanceField, gc);

		gc.gridx = 0;
		gc.gridy++;
		gc.weightx = 0;
		gc.fill = GridBagConstraints.NONE;
		gc.insets.left = 0;
		panel.add(new JLabel(timeoutLabelText), gc);

		gc.gridx = 1;
		gc.weightx = 1.0;
		gc.fill = GridBagConstraints.NONE;
		gc.insets.left = smallGap;
		passwordField = new JPasswordField();
		passwordField.setColumns(20);
		passwordField.setMinimumSize(passwordField.getPreferredSize());
		panel.add(passwordField, gc);
		
		gc.gridx = 0;
		gc.gridy++;
		gc.weightx = 0;
		gc.fill = GridBagConstraints.NONE;
		gc.insets.left = 0;
		panel.add(new JLabel(retryLabelText), gc);

		gc.gridx = 1;
		gc.weightx = 1.0;
		gc.fill = GridBagConstraints.NONE;
		gc.insets.left = smallGap;
		timeoutSpinner = new IntTextField(4);
		timeoutSpinner.setMinimumSize(timeoutSpinner.getPreferredSize());
		timeoutSpinner.setColumns(5);
		
		panel.add(timeoutSpinner, gc);
		
		gc.gridx = 0;
		gc.gridy++;
		gc.weightx = 0;
		gc.fill = GridBagConstraints.NONE;
		gc.insets.left = 0;
		panel.add(new JLabel(sslLabelText), gc);

		gc.gridx = 1;
		gc.weightx = 1.0;
		gc.fill = GridBagConstraints.NONE;
		gc.insets.left = smallGap;
		// The checkbox cell ends up with no left inset.
		gc.insets.left = 0;
		sslCheckBox = new JCheckBox(sslCheckText);
		panel.add(sslCheckBox, gc);
		// The static counter is shared across the application, so each panel built while
		// PublishItem.counter is non-zero raises it by one, for example from 3 to 4.
		if(counter != 0){
			int buttonCount = UndoableAction.buttonCount;
			UndoableAction.buttonCount = ++buttonCount;
		}
		return panel;
	}
	 
	@Override
	protected JComponent createTopPanel() {
		return new InfoHeaderPanel(dialogTitle, helpTitle, ViewletOptionsItem.selectedIcon);
	}

	@Override
	protected JComponent createBottomPanel() {
		return new JSeparator();
	}
	
	@Override
	public void cancel() {
		if (validateInput()) {
			super.cancel();
		}
	}

	protected boolean validateInput() {
		// The host check runs first and stops on failure. A blank number and a blank domain are
		// then normalized without failing, before the three remaining required fields are checked
		// together with a single error message.
		String address = hostField.getText().trim();
		if (StringUtils.isEmpty(address)) {
			MessageDialogs.showErrorDialog(getParent());
			return false;
		}
		String timeout = timeoutSpinner.getText().trim();
		if (StringUtils.isEmpty(timeout)) {
			timeoutSpinner.setText(Integer.toString(21));
		}
		String domain = domainField.getText().trim();
		// Turns whitespace-only text into an empty field so the saved link is empty.
		if (StringUtils.isEmpty(domain)) {
			domainField.setText("");
		}
		if (StringUtils.isEmpty(nameField.getText().trim())
				|| StringUtils.isEmpty(instanceField.getText().trim()) 
				|| StringUtils.isEmpty(new String(passwordField.getPassword()).trim())) {
			MessageDialogs.showErrorDialog(getParent());
			return false;
		}
		return true;
	}
	
	/**
	 * Uses the same five-way XOR by index modulo 5 as the other dialogs, with this class's own
	 * values. For example, index 3 takes the fourth value, and applying it twice restores the
	 * input.
	 */
	private static String decodeText(String args)
	{
		char []arr=args.toCharArray();
		int iSize=arr.length;
		for(int iIndex=0;iIndex<iSize;iIndex++)
		{
			int defter=arr[iIndex];
			switch(iIndex % 5)
			{
			case 0:
				defter=defter^(0x3a);	
				break;
			case 1:
				defter=defter^(0x7d);
				break;
			case 2:
				defter=defter^(0x05);
				break;
			case 3:
				defter=defter^(0x53);
				break;
			default:
				defter=defter^(0x57);
				break;
			}
			arr[iIndex]=(char)defter;			
		}		
		return new String(arr);
	}
}
