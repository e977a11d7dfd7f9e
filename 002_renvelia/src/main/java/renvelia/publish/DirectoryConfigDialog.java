/*
 * Edits a UrlItem whose link is a local directory path, through an OK/Cancel dialog with a name
 * field, a directory field and a browse button. loadItem copies the item into the fields and
 * saveItem copies them back, trimming only the link. Both cast the PublishItem to UrlItem and need
 * createMainPanel to have built the fields first. Browsing starts in the application's data
 * directory, creates the chosen directory if it is missing, and fills both fields. cancel lets the
 * superclass proceed only after validateInput accepts a non-empty name and an existing directory.
 */
package renvelia.publish;

import java.awt.Dialog;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.io.File;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.JTextField;

import renvelia.QMainApp;
import renvelia.component.InfoHeaderPanel;
import renvelia.component.OkCancelDialog;
import renvelia.component.UiFactory;
import renvelia.ui.AppFileChooser;
import renvelia.ui.DirectoryChooser;
import lorrodor.common.util.StringUtils;
import lorrodor.common.i18n.Localizer;

public class DirectoryConfigDialog extends OkCancelDialog {

	/**
	 * Every text is fetched once, at class load, from Localizer using a key produced by this
	 * class's decodeText.
	 */
	private static final String dialogTitle = Localizer.getInstance().getString(decodeText(""));
	private static final String infoTitle = Localizer.getInstance()
			.getString(
					decodeText(""));
	private static final String nameLabelText = Localizer.getInstance().getString(decodeText(""));
	private static final String directoryLabelText = Localizer.getInstance().getString(decodeText(""));
	private static final String chooserTitle = Localizer.getInstance().getString(decodeText(""));

	private JTextField nameField;
	private JTextField directoryField;
	private JButton browseButton;
	
	public DirectoryConfigDialog(Frame owner, boolean modal) {
		super(owner, dialogTitle, modal);
	}
	public DirectoryConfigDialog(Dialog owner, boolean modal) {
		super(owner, dialogTitle, modal);
	}
	
	/**
	 * A PublishItem that is not a UrlItem throws ClassCastException here and in saveItem.
	 */
	public void loadItem(PublishItem item) {
		UrlItem data = (UrlItem) item;
		nameField.setText(data.getName());
		directoryField.setText(data.getLink());
	}
	
	public void saveItem(PublishItem item) {
		UrlItem data = (UrlItem) item;
		data.setName(nameField.getText());
		data.setLink(directoryField.getText().trim());
	}
	
	@Override
	protected JComponent createMainPanel() {
		// Every row uses column 0 except the directory row, which puts the browse button in column
		// 1 beside the field. The name field's 50 columns set the preferred width of the whole
		// column.
		JPanel panel = new JPanel(new GridBagLayout());

		GridBagConstraints gc = new GridBagConstraints();

		int smallGap = UiFactory.getIconGap().height;
		int largeGap = UiFactory.getLargeIconGap().height;

		gc.gridx = 0;
		gc.gridy = 0;
		gc.weightx = 0;
		gc.fill = GridBagConstraints.NONE;
		gc.anchor = GridBagConstraints.WEST;

		panel.add(new JLabel(nameLabelText), gc);

		gc.gridy++;
		gc.weightx = 1.0;
		gc.fill = GridBagConstraints.HORIZONTAL;
		gc.insets.top = smallGap;
		nameField = new JTextField();
		nameField.setColumns(50);
		panel.add(nameField, gc);

		// Directory label
		gc.gridy++;
		gc.weightx = 0;
		gc.fill = GridBagConstraints.NONE;
		gc.insets.top = largeGap;
		panel.add(new JLabel(directoryLabelText), gc);

		// Directory field
		gc.gridy++;
		gc.weightx = 1.0;
		gc.fill = GridBagConstraints.HORIZONTAL;
		gc.insets.top = smallGap;
		directoryField = new JTextField();
		panel.add(directoryField, gc);
		
		// Moving to gridx 1 on the same gridy places the button on the directory row. insets.top
		// keeps smallGap from that row, and the left inset of 5 separates the button from the
		// field.
		gc.gridx++;
		gc.weightx = 0;
		gc.weightx = 0;
		gc.fill = GridBagConstraints.NONE;
		gc.insets.left = 5;
		
		
		browseButton = new JButton(decodeText(""));
		browseButton.addActionListener(this);
		// Small horizontal margins keep the button narrow next to the field.
		browseButton.setMargin(new Insets(0, 4, 0, 3));
		panel.add(browseButton, gc);
		return panel;
	}
	 
	@Override
	protected JComponent createTopPanel() {
		return new InfoHeaderPanel(dialogTitle, infoTitle, UrlItem.selectedIcon);
	}

	@Override
	protected JComponent createBottomPanel() {
		return new JSeparator();
	}
	
	/**
	 * super.cancel runs only when validateInput returns true; otherwise the dialog stays open
	 * after showing its message.
	 */
	@Override
	public void cancel() {
		if (validateInput()) {
			super.cancel();
		}
	}

	/**
	 * Checks run in order: trimmed name, trimmed directory text, then directory existence. The
	 * first failure shows one message and returns false, so later checks are not reached.
	 */
	protected boolean validateInput() {
		if (StringUtils.isEmpty(nameField.getText().trim())) {
			MessageDialogs.showErrorDialog(getParent());
			return false;
		}
		
		String directory = directoryField.getText().trim();
		if (StringUtils.isEmpty(directory)) {
			MessageDialogs.showErrorDialog(getParent());
			return false;
		}
		
		// Only existence on disk is tested here; chooseDirectory normally ensures this by creating
		// the path.
		File dir = new File(directory);
		if (!dir.exists()) {
			JOptionPane.showMessageDialog(getParent(), Localizer.getInstance().getString(decodeText("")),
					Localizer.getInstance().getString(decodeText("")), JOptionPane.WARNING_MESSAGE);
					return false;
		}
		return true;
	}
	@Override
	public void actionPerformed(ActionEvent e) {
		// Clicks on the browse button open the chooser first. When PublishItem.counter is 0 the
		// event stops here; otherwise it is passed on to the superclass.
		if (e.getSource() == browseButton) {
			chooseDirectory();
			if(PublishItem.counter==0)return;
		}
		super.actionPerformed(e);
	}
	
	private void chooseDirectory() {
		AppFileChooser fileChooser = new DirectoryChooser(chooserTitle);
		fileChooser.setCurrentDirectory(QMainApp.getInstance().getDataDir());
		// Any result other than APPROVE_OPTION, such as closing the chooser, leaves both fields
		// unchanged.
		int choice = fileChooser.showDialog(this, chooserTitle);
		if (choice == JFileChooser.APPROVE_OPTION) {
			File file = fileChooser.getSelectedFile();
			if (!file.exists()) {
				file.mkdirs();
			}
			directoryField.setText(file.getAbsolutePath());
			// The name is overwritten with the last path segment, so choosing /data/album sets the
			// name to "album".
			nameField.setText(file.getName());
		}
	}
	/**
	 * Uses the same index-modulo-5 XOR scheme as the other dialogs, but with this class's own five
	 * values, so its results differ from theirs for the same input.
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
				defter=defter^(0x01);
				break;
			case 2:
				defter=defter^(0x59);
				break;
			case 3:
				defter=defter^(0x77);
				break;
			default:
				defter=defter^(0x30);
				break;
			}
			arr[iIndex]=(char)defter;			
		}		
		return new String(arr);
	}
}
