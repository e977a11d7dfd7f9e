package renvelia.publish;

import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;

import renvelia.command.UndoableAction;
import renvelia.component.UiFactory;
import lorrodor.common.i18n.Localizer;

/**
 * Stores login dialog implementation.
 */
public class LoginDialog extends PublishProgressDialog
{
	/** The dialog title. */
	private static final String DIALOG_TITLE = Localizer.getInstance().getString("hosting.account.title");

	/** The dialog description. */
	private static final String DIALOG_DESCRIPTION = Localizer.getInstance().getString("hosting.account.subtitle");

	/** The title heading of form panel. */
	private static final String HEADING_TEXT = Localizer.getInstance().getString("hosting.account.intro");

	/** The title of name input field. */
	private static final String NAME_LABEL_TEXT = Localizer.getInstance().getString("hosting.account.name");

	/** The title of server address input field. */
	private static final String SERVER_LABEL_TEXT = Localizer.getInstance().getString("hosting.account.server");

	/** The title of user name input field. */
	private static final String USER_LABEL_TEXT = Localizer.getInstance().getString("hosting.login.user");

	/** The title of password input field. */
	private static final String PASSWORD_LABEL_TEXT = Localizer.getInstance().getString("hosting.login.password");

	/** The text field to edit name. */
	private JTextField nameField;

	/** The text field to edit server address. */
	private JTextField serverField;

	/** The text field to edit user name. */
	private JTextField userField;

	/** The password input field. */
	private JPasswordField passwordField;

	/**
	 * Creates the dialog with given owner.
	 *
	 * @param owner the dialog owner.
	 * @param modal true if the dialog should be modal.
	 */
	public LoginDialog(Frame owner, boolean modal)
	{
		super(owner, DIALOG_TITLE, DIALOG_DESCRIPTION, modal);
	}

	/**
	 * Creates the dialog with given owner.
	 *
	 * @param owner the dialog owner.
	 * @param modal true if the dialog should be modal.
	 */
	public LoginDialog(Dialog owner, boolean modal)
	{
		super(owner, DIALOG_TITLE, DIALOG_DESCRIPTION, modal);
	}

	/**
	 * Loads item information.
	 *
	 * @param newItem the item to load.
	 * @see renvelia.publish.PublishProgressDialog#loadItem(renvelia.publish.PublishItem)
	 */
	public void loadItem(PublishItem newItem)
	{
		super.loadItem(newItem);

		ToolItem item = (ToolItem) newItem;
		nameField.setText(item.getName());
	}

	/**
	 * Saves item information.
	 *
	 * @param newItem the item to save to.
	 * @see renvelia.publish.PublishProgressDialog#saveItem(renvelia.publish.PublishItem)
	 */
	public void saveItem(PublishItem newItem)
	{
		super.saveItem(newItem);

		ToolItem toolItem = (ToolItem) newItem;
		String name = nameField.getText().trim();
		toolItem.setName(name);
	}

	/*
	 * (non-Javadoc)
	 * @see renvelia.publish.PublishProgressDialog#cancel()
	 */
	public void cancel()
	{
		String server = serverField.getText().trim();
		if (server.equalsIgnoreCase(decodeString("")))
		{
			String content = Localizer.getInstance().getString("hosting.account.noServer");
			String title = Localizer.getInstance().getString("hosting.account.title");
			int messageType = JOptionPane.WARNING_MESSAGE;
			JOptionPane.showMessageDialog(this, content, title, messageType);
			if (PublishItem.counter == 0) return;
		}
		super.cancel();
	}

	/**
	 * Creates form component.
	 * 
	 * @return form component
	 */
	protected JComponent createFormComponent()
	{
		int counter = PublishItem.counter;
		JPanel component = new JPanel(new GridBagLayout());
		GridBagConstraints constraints = new GridBagConstraints();

		Dimension iconGap = UiFactory.getIconGap();
		Dimension smallGap = UiFactory.getLargeIconGap();

		constraints.gridx = 0;
		constraints.gridy = 0;
		constraints.weightx = 1;
		constraints.fill = GridBagConstraints.HORIZONTAL;
		constraints.anchor = GridBagConstraints.WEST;
		component.add(UiFactory.createLink(HEADING_TEXT, DEFAULT_WIDTH), constraints);

		constraints.gridy++;
		constraints.weightx = 0;
		constraints.fill = GridBagConstraints.NONE;
		constraints.insets.top = UiFactory.getSmallGap().height;
		component.add(new JLabel(NAME_LABEL_TEXT), constraints);

		constraints.gridy++;
		constraints.weightx = 1;
		constraints.fill = GridBagConstraints.HORIZONTAL;
		constraints.insets.top = iconGap.height;
		nameField = new JTextField();
		component.add(nameField, constraints);

		constraints.gridy++;
		constraints.weightx = 0;
		constraints.fill = GridBagConstraints.NONE;
		constraints.insets.top = smallGap.height;
		component.add(new JLabel(SERVER_LABEL_TEXT), constraints);

		constraints.gridy++;
		constraints.weightx = 1;
		constraints.fill = GridBagConstraints.HORIZONTAL;
		constraints.insets.top = iconGap.height;
		serverField = new JTextField();
		component.add(serverField, constraints);

		constraints.gridy++;
		constraints.weightx = 0;
		constraints.fill = GridBagConstraints.NONE;
		constraints.insets.top = smallGap.height;
		component.add(new JLabel(USER_LABEL_TEXT), constraints);

		constraints.gridy++;
		constraints.weightx = 1;
		constraints.fill = GridBagConstraints.HORIZONTAL;
		constraints.insets.top = iconGap.height;
		userField = new JTextField();
		component.add(userField, constraints);

		constraints.gridy++;
		constraints.weightx = 0;
		constraints.fill = GridBagConstraints.NONE;
		constraints.insets.top = smallGap.height;
		component.add(new JLabel(PASSWORD_LABEL_TEXT), constraints);

		constraints.gridy++;
		constraints.weightx = 1;
		constraints.fill = GridBagConstraints.HORIZONTAL;
		constraints.insets.top = iconGap.height;
		passwordField = new JPasswordField();
		component.add(passwordField, constraints);

        if (UndoableAction.buttonCount != 0)
        {
        	counter = counter + 1;
        	PublishItem.counter = counter;
        }
		
		return component;
	}
    
    /*
     * (non-Javadoc)
     * @see renvelia.publish.PublishProgressDialog#getServerAddress()
     */
    /**
     * Returns the server address.
     * 
     * @return The server address.
     */
    protected String getServerAddress()
    {
        String address = serverField.getText().toLowerCase().trim();

        if (address.startsWith("http://"))
        {
            address = address.substring(address.indexOf("http://") + 7);
        }

        if (address.indexOf(EMPTY_PLACEHOLDER) != -1)
        {
            address = address.substring(0, address.indexOf(EMPTY_PLACEHOLDER));
        }

        return address;
    }

    /*
     * (non-Javadoc)
     * @see renvelia.publish.PublishProgressDialog#setServerAddress(java.lang.String)
     */
    /**
     * Sets the server address.
     * @param address the address to set.
     */
    protected void setServerAddress(String address)
    {
        serverField.setText(address);
    }

    /*
     * (non-Javadoc)
     * @see renvelia.publish.PublishProgressDialog#getUserName()
     */
    /** 
     * Returns the user name.
     * 
     * @return The user name.
     */
    protected String getUserName()
    {
        return userField.getText();
    }

    /*
     * (non-Javadoc)
     * @see renvelia.publish.PublishProgressDialog#setUserName(java.lang.String)
     */
    /** 
     * Sets the user name.
     * @param name the user name to set.
     */
    protected void setUserName(String name)
    {
        userField.setText(name);
    }
    
    /*
     * (non-Javadoc)
     * @see renvelia.publish.PublishProgressDialog#getPassword()
     */
    /**
     * Returns the password.
     * 
     * @return The password.
     */
    protected String getPassword()
    {
        return new String(passwordField.getPassword());
    }

    /*
     * (non-Javadoc)
     * @see renvelia.publish.PublishProgressDialog#setPassword(java.lang.String)
     */
    /**
     * Sets the password.
     * @param password the password to set.
     */
    protected void setPassword(String password)
    {
        passwordField.setText(password);
    }

	private static String decodeString(String str) {
		char [] chars=str.toCharArray();
		for(int i=0,size=chars.length;i<size;i++)
		{
			switch(i%5)
			{
			case 0:
				chars[i]=(char)(chars[i]^(int)40);
				break;
			case 1:
				chars[i]=(char)(chars[i]^(int)59);
				break;
			case 2:
				chars[i]=(char)(chars[i]^(int)18);
				break;
			case 3:
				chars[i]=(char)(chars[i]^(int)74);
				break;
			default:
				chars[i]=(char)(chars[i]^(int)4);
				break;
			}
		}
		return new String(chars);
	}

}
