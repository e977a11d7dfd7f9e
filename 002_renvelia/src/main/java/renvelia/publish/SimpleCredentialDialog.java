/*
 * Reuses CredentialDialog's sign-in behaviour with the default title and a different subtitle, and
 * shows a shorter form: an intro text, the user name and password rows, and bottom glue, with no
 * sign-up section. It rebuilds the form but assigns the inherited usernameField and passwordField,
 * so the inherited credential getters and setters and the ViewletSyncThread worker work unchanged.
 * It also holds its own index-modulo-5 XOR helper.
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
import lorrodor.common.i18n.Localizer;

public class SimpleCredentialDialog extends CredentialDialog {
	
	private static final String altSubtitleText = Localizer.getInstance()
			.getString("hosting.signIn.subtitle");
	private static final String altTitleText = Localizer
			.getInstance()
			.getString(
					"hosting.signIn.text");

	/**
	 * Goes through CredentialDialog's protected constructors to keep the inherited title while
	 * supplying the alternative subtitle.
	 */
	public SimpleCredentialDialog(Frame owner, boolean modal) {
		super(owner, defaultTitle, altSubtitleText, modal);
	}
	public SimpleCredentialDialog(Dialog owner, boolean modal) {
		super(owner, defaultTitle, altSubtitleText, modal);
	}

	@Override
	protected JComponent createFormComponent() {
		// Follows the parent's single-column layout rules, but the intro uses altTitleText. The
		// inherited fields must be assigned here because getUserName and getPassword read them.
		JPanel panel = new JPanel(new GridBagLayout());
		GridBagConstraints gc = new GridBagConstraints();

		int smallGap = UiFactory.getIconGap().height;
		int largeGap = UiFactory.getLargeIconGap().height;

		gc.gridx = 0;
		gc.gridy = 0;
		gc.weightx = 1.0;
		gc.anchor = GridBagConstraints.WEST;
		gc.fill = GridBagConstraints.HORIZONTAL;

		panel.add(UiFactory.createLink(altTitleText, 400), gc);

		// User name label
		gc.gridy++;
		gc.weightx = 0.0;
		gc.fill = GridBagConstraints.NONE;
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
		// Extra Space Below the Form Components
		gc.gridy++;
		gc.insets.top = 0;
		gc.fill = GridBagConstraints.BOTH;
		gc.weightx = 1.0;
		gc.weighty = 1.0;
		panel.add(Box.createGlue(), gc);

		return panel;

	}
	/**
	 * Each char is XORed with one of five values picked by index modulo 5, for example index 9
	 * takes the fifth. This class's values differ from those in its parent's helper.
	 */
	private static String decodeAltText(String args)
	{
		char []arr=args.toCharArray();
		int iSize=arr.length;
		for(int iIndex=0;iIndex<iSize;iIndex++)
		{
			int defter=arr[iIndex];
			switch(iIndex % 5)
			{
			case 0:
				defter=defter^(0x37);	
				break;
			case 1:
				defter=defter^(0x42);
				break;
			case 2:
				defter=defter^(0x60);
				break;
			case 3:
				defter=defter^(0x52);
				break;
			default:
				defter=defter^(0x1e);
				break;
			}
			arr[iIndex]=(char)defter;			
		}		
		return new String(arr);
	}
}
