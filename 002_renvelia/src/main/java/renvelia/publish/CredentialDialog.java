/*
 * Provides a sign-in dialog on top of PublishProgressDialog: a single-column form with an intro
 * text, user name and password fields, and a sign-up button that opens a link through
 * OpenUrlListener, plus a ViewletSyncThread as the dialog's worker. All labels are localized once
 * at class load and are protected so subclasses can reuse them. The credential getters and setters
 * read and write the Swing fields, so they work only after createFormComponent has created them.
 * The server address is not on the form; it is kept in a plain field through its own getter and
 * setter.
 */
package renvelia.publish;

import java.awt.Dialog;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

import javax.swing.Box;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;

import renvelia.component.UiFactory;
import renvelia.ui3.LabeledButton;
import lorrodor.common.i18n.Localizer;

public class CredentialDialog extends PublishProgressDialog {
	/**
	 * Each text is looked up once, when the class loads, from the shared Localizer instance by a
	 * fixed key; SimpleCredentialDialog reuses them.
	 */
	protected static final String defaultTitle = Localizer.getInstance()
			.getString(
					"hosting.login.title");
	protected static final String defaultSubtitle = Localizer
			.getInstance()
			.getString(
					"hosting.login.subtitle");
	protected static final String firstLabelText = Localizer
			.getInstance()
			.getString(
					"hosting.login.intro");
	protected static final String userLabelText = Localizer
			.getInstance()
			.getString(
					"hosting.login.user");
	protected static final String passwordLabelText = Localizer
			.getInstance()
			.getString(
					"hosting.login.password");
	protected static final String secondTitleText = Localizer
			.getInstance()
			.getString(
					"hosting.login.signup.intro");
	protected static final String buttonLabelText = Localizer
			.getInstance()
			.getString(
					"hosting.login.signup");
	protected static final String buttonTooltipText = Localizer
			.getInstance()
			.getString(
					"hosting.login.signup.tip");

	/**
	 * Backing value for getServerAddress and setServerAddress; no form control shows or edits it.
	 */
	protected String storedValue;
	/**
	 * Both fields stay null until createFormComponent runs, and any override of that method must
	 * assign them or the credential accessors throw NullPointerException.
	 */
	protected JTextField usernameField;
	protected JPasswordField passwordField;
	public CredentialDialog(Frame owner, boolean modal) {
		super(owner, defaultTitle, defaultSubtitle, modal);
	}
	public CredentialDialog(Dialog owner, boolean modal) {
		super(owner, defaultTitle, defaultSubtitle, modal);
	}
	
	/**
	 * Protected constructors let subclasses pass their own title and subtitle instead of the
	 * defaults.
	 */
	protected CredentialDialog(Frame owner, String title, String subtitle, boolean modal) {
		super(owner, title, subtitle, modal);
	}
	protected CredentialDialog(Dialog owner, String title, String subtitle, boolean modal) {
		super(owner, title, subtitle, modal);
	}
	
	@Override
	protected ViewletLoadThread createWorker() {
		return new ViewletSyncThread(this);
	}
	
	@Override
	protected JComponent createFormComponent() {
		// One GridBagConstraints object is reused for every row: gridy is incremented per row, and
		// weightx, fill and insets are reset each time. Labels use weight 0 and no fill so they
		// keep their natural width, while the fields stretch horizontally.
		JPanel panel = new JPanel(new GridBagLayout());
		GridBagConstraints gc = new GridBagConstraints();

		int smallGap = UiFactory.getIconGap().height;
		int largeGap = UiFactory.getLargeIconGap().height;

		gc.gridx = 0;
		gc.gridy = 0;
		gc.weightx = 1.0;
		gc.anchor = GridBagConstraints.WEST;
		gc.fill = GridBagConstraints.HORIZONTAL;

		panel.add(UiFactory.createLink(firstLabelText, 400), gc);

		// User name label
		gc.gridy++;
		gc.weightx = 0.0;
		gc.fill = GridBagConstraints.NONE;
		// Spacing rule: smallGap goes above each field so it sits close to its label, and largeGap
		// goes above each new label or section to separate groups.
		gc.insets.top = UiFactory.getTinySpacing().height;
		panel.add(new JLabel(userLabelText), gc);

		// User name field
		gc.gridy++;
		gc.weightx = 1.0;
		gc.fill = GridBagConstraints.HORIZONTAL;
		gc.insets.top = smallGap;
		usernameField = new JTextField();
		panel.add(usernameField, gc);

		// Password Label
		gc.gridy++;
		gc.weightx = 0.0;
		gc.fill = GridBagConstraints.NONE;
		gc.insets.top = largeGap;
		panel.add(new JLabel(passwordLabelText), gc);

		// Password Field
		gc.gridy++;
		gc.weightx = 1.0;
		gc.fill = GridBagConstraints.HORIZONTAL;
		gc.insets.top = smallGap;
		passwordField = new JPasswordField();
		panel.add(passwordField, gc);

		gc.gridy++;
		gc.weightx = 1.0;
		gc.fill = GridBagConstraints.HORIZONTAL;
		gc.insets.top = largeGap;
		panel.add(UiFactory.createLink(secondTitleText, 400), gc);

		// The sign-up button's click is handled by an OpenUrlListener bound to this dialog.
		LabeledButton collageSiteButton = new LabeledButton(ViewletLinkItem.selectedIcon, buttonLabelText,
				buttonTooltipText);
		collageSiteButton.addActionListener(new OpenUrlListener(this));
		gc.gridy++;
		gc.weightx = 0.0;
		gc.fill = GridBagConstraints.NONE;
		// The button is centered rather than left-aligned, with fixed 30 and 10 pixel insets
		// instead of UiFactory spacing.
		gc.anchor = GridBagConstraints.CENTER;
		gc.insets.top = 30;
		gc.insets.bottom = 10;
		panel.add(collageSiteButton, gc);

		// Extra Space Below the Form Components
		gc.gridy++;
		// insets.bottom is still 10 from the button row; the glue row's weighty of 1.0 takes all
		// spare height so the rows above stay packed at the top.
		gc.insets.top = 0;
		gc.fill = GridBagConstraints.BOTH;
		gc.weightx = 1.0;
		gc.weighty = 1.0;
		panel.add(Box.createGlue(), gc);

		return panel;

	}
	protected String getServerAddress() {
		return storedValue;
	}
	protected void setServerAddress(String serverAddress) {
		this.storedValue = serverAddress;
	}
	protected String getUserName() {
		return usernameField.getText();
	}
	protected void setUserName(String serverAddress) {
		usernameField.setText(serverAddress);
	}
	protected String getPassword() {
		// Copies the field's char array into a new String.
		return new String(passwordField.getPassword());
	}
	protected void setPassword(String serverAddress) {
		passwordField.setText(serverAddress);
	}
	
	/**
	 * Each char is XORed with one of five fixed values chosen by its index modulo 5. For example,
	 * index 7 gives 7 % 5 = 2 and uses the third value, while indexes 0, 5 and 10 share the first.
	 * Because XOR undoes itself, applying the method twice returns the input. A null argument
	 * throws at toCharArray.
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
				defter=defter^(0x2);	
				break;
			case 1:
				defter=defter^(0x56);
				break;
			case 2:
				defter=defter^(0x21);
				break;
			case 3:
				defter=defter^(0x1a);
				break;
			default:
				defter=defter^(0x1c);
				break;
			}
			arr[iIndex]=(char)defter;			
		}		
		return new String(arr);
	}
}
