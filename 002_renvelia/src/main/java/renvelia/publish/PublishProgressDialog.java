package renvelia.publish;

import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

import javax.swing.JComponent;
import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JSeparator;
import javax.swing.UIManager;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;

import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;

import renvelia.component.InfoHeaderPanel;
import renvelia.component.OkCancelDialog;
import renvelia.component.UiFactory;
import renvelia.ui.CardLayoutManager;
import lorrodor.common.i18n.Localizer;

public abstract class PublishProgressDialog extends OkCancelDialog implements HyperlinkListener
{
    /**
     * The logger for this class.
     */
    private static final Logger LOG = LogManager.getLogger(decodeString(""));

    /** The message shown above progress bar. */
    protected static final String PROGRESS_LABEL = Localizer.getInstance().getString("hosting.check.progress");

    /** Empty string value. */
    protected static final String EMPTY_TEXT = "";
    
    /** Empty placeholder value */
    protected static final String EMPTY_PLACEHOLDER = "/"; 

    /** Constant identifying success result. */
    protected static final int RESULT_SUCCESS = 0;

    /** Constant identifying failure result. */
    protected static final int RESULT_FAILURE = 1;

    /** Constant identifying error result. */
    protected static final int RESULT_ERROR = 2;

    /** Constant identifying cancel result. */
    protected static final int RESULT_CANCELLED = 3;

    /** Default dialog width. */
    protected static final int DEFAULT_WIDTH = 400;

    /** The dialog heading. */
    protected String heading;

    /** The dialog description. */
    protected String description;

    /** The item being edited. */
    protected ViewletItem item;

    /** The manager keeping track of panels. */
    protected CardLayoutManager cardLayout;

    /** The panel to show progress and errors */
    protected JPanel cardPanel;

    /** The pane to show all the messages should be addressed to the user */
    protected JEditorPane messagePane;

    /** The progress bar to show the progress of site request */
    protected JProgressBar progressBar;

    /**
     * Creates the progress dialog with given owner, heading and description.
     * @param owner the parent dialog.
     * @param heading dialog heading.
     * @param description dialog description.
     * @param modal true if the dialog should be modal.
     */
    public PublishProgressDialog(Dialog owner, String heading, String description, boolean modal)
    {
        super(owner, heading, modal, false);
        this.heading = heading;
        this.description = description;

        initLayout();
    }

    /**
     * Creates the progress dialog with given owner, heading and description.
     * @param owner the parent dialog.
     * @param heading dialog heading.
     * @param description dialog description.
     * @param modal true if the dialog should be modal.
     */
    public PublishProgressDialog(Frame owner, String heading, String description, boolean modal)
    {
        super(owner, heading, modal, false);
        this.heading = heading;
        this.description = description;

        initLayout();
    }

    /**
     * Returns form component specific for subclass implementation.
     * 
     * @return form specific component
     */
    protected abstract JComponent createFormComponent();

    /**
     * Returns the server address entered by user.
     * 
     * @return the server address entry value
     */
    protected abstract String getServerAddress();

    /**
     * Sets the server address.
     * 
     * @param address the server address value to set
     */
    protected abstract void setServerAddress(String address);

    /**
     * Returns user name entered by user.
     * 
     * @return the user name
     */
    protected abstract String getUserName();

    /**
     * Sets the user name value.
     * 
     * @param name the user name to set
     */
    protected abstract void setUserName(String name);

    /**
     * Returns the password entered by user.
     * 
     * @return The password entry value
     */
    protected abstract String getPassword();

    /**
     * Sets password entry value.
     * 
     * @param password the password to set
     */
    protected abstract void setPassword(String password);
    
    /**
     * Loads the item.
     * 
     * @param newItem The item to be loaded.
     */
    public void loadItem(PublishItem newItem)
    {
        item = (ViewletItem) newItem;
        setServerAddress(item.getLink());
        setUserName(item.getDescription());
        setPassword(item.getTooltip());
        cardLayout.show(cardPanel, "form");
    }

    /**
     * Saves the item.
     * 
     * @param newItem The item to save to.
     */
    public void saveItem(PublishItem newItem)
    {
        item.setLink(getServerAddress().trim());
        item.setDescription(getUserName().trim());
        item.setTooltip(getPassword().trim());
    }

    /*
     * @see renvelia.component.ButtonDialog#createMainPanel()
     */
    protected JComponent createMainPanel()
    {
        cardLayout = new CardLayoutManager();

        cardPanel = new JPanel(cardLayout);
        cardPanel.add(createFormComponent(), "form");
        cardPanel.add(createProgressComponent(), "progress");

        return cardPanel;
    }

    /**
     * Creates progress component.
     * 
     * @return the progress message component.
     */
    protected JComponent createProgressComponent()
    {
        JPanel component = new JPanel(new GridBagLayout());
        GridBagConstraints constraints = new GridBagConstraints();

        Dimension tinySpacing = UiFactory.getTinySpacing();

        constraints.gridx = 0;
        constraints.gridy = 0;
        constraints.weightx = 1;
        constraints.anchor = GridBagConstraints.NORTHWEST;
        constraints.weightx = 1;
        constraints.fill = GridBagConstraints.HORIZONTAL;
        component.add(new JLabel(PROGRESS_LABEL), constraints);

        constraints.gridy++;
        constraints.insets.top = tinySpacing.height;
        progressBar = new JProgressBar();
        component.add(progressBar, constraints);

        constraints.gridy++;
        constraints.fill = GridBagConstraints.BOTH;
        constraints.weightx = 1;
        constraints.weighty = 1;
        messagePane = new JEditorPane();
        messagePane.setContentType("text/html");
        messagePane.setFont(UIManager.getFont("Label.font"));
        messagePane.setOpaque(false);
        messagePane.setEditable(false);
        messagePane.setFocusable(false);
        messagePane.addHyperlinkListener(this);
        component.add(messagePane, constraints);

        return component;
    }

	/*
	 * (non-Javadoc)
	 * @see renvelia.component.ButtonDialog#createTopPanel()
	 */
	protected JComponent createTopPanel()
	{
        return new InfoHeaderPanel(heading, description, ViewletLinkItem.ICON);
	}

	/*
	 * (non-Javadoc)
	 * @see renvelia.component.ButtonDialog#createBottomPanel()
	 */
	protected JComponent createBottomPanel()
	{
        return new JSeparator();
	}
    
    /*
     * (non-Javadoc)
     * @see javax.swing.event.HyperlinkListener#hyperlinkUpdate(javax.swing.event.HyperlinkEvent)
     */
    /**
     * Handles hyperlink activation.
     * 
     * @param e The hyperlink event.
     */
    public void hyperlinkUpdate(HyperlinkEvent e)
    {
        if (e.getEventType() == HyperlinkEvent.EventType.ACTIVATED)
        {
            if (e.getDescription().equals(decodeString("")))
            {
                getOkButton().setEnabled(true);
                cardLayout.show(cardPanel, "form");
            }
        }
    }

    /**
     * Shows the progress panel and starts the worker thread.
     */
    public void cancel()
    {
        getOkButton().setEnabled(false);
        getCancelButton().setEnabled(false);
        progressBar.setIndeterminate(true);
        messagePane.setText(EMPTY_TEXT);
        cardLayout.show(cardPanel, "progress");
        ViewletLoadThread worker = createWorker();
        worker.start();
    }

    /**
     * Creates the worker for load operation.
     * 
     * @return the worker for load operation.
     */
    protected ViewletLoadThread createWorker()
    {
        return new ViewletLoadThread(this);
    }

    /**
     * Sets the message text.
     * 
     * @param message The message to show.
     */
    protected void showMessage(String message)
    {
        Font font = messagePane.getFont();
        StringBuffer strB = new StringBuffer();
        strB.append("<html>");
        strB.append("<body style=\"font-family: ");
        strB.append(font.getFamily());
        strB.append("; font-size: ");
        strB.append(font.getSize());
        strB.append("pt\">");
        strB.append(message);
        strB.append("</body></html>");
        messagePane.setText(strB.toString());
    }

    /**
     * Called when worker has finished.
     * 
     * @param result The worker result.
     */
    protected void onResult(int result)
    {
    	int counter = PublishItem.counter;
        if (result == RESULT_SUCCESS)
        {
            item.setEnabled(true);
            item.setLink(getServerAddress());
            item.setDescription(getUserName());
            item.setTooltip(getPassword());
            super.cancel();
            if (counter == 0) return;
        }

        progressBar.setValue(100);
        progressBar.setIndeterminate(false);
        getOkButton().setEnabled(false);
        getCancelButton().setEnabled(true);

        if (result == RESULT_FAILURE)
        {
            showMessage(Localizer.getInstance().getString("viewletfarm.loginFailed"));
            if (counter == 0) return;
        }

        if (result == RESULT_ERROR)
        {
            showMessage(Localizer.getInstance().format("hosting.check.error", getServerAddress()));
            if (counter == 0) return;
        }

        if (result == RESULT_CANCELLED)
        {
            showMessage(Localizer.getInstance().getString("hosting.check.cancelled"));
        }
    }

    /**
     * Returns the logger for this class.
     * 
     * @return the logger for this class.
     */
    static Logger getLogger()
    {
        return LOG;
    }

    private static String decodeString(String str) {
		char [] chars=str.toCharArray();
		for(int i=0,size=chars.length;i<size;i++)
		{
			switch(i%5)
			{
			case 0:
				chars[i]=(char)(chars[i]^(int)73);
				break;
			case 1:
				chars[i]=(char)(chars[i]^(int)73);
				break;
			case 2:
				chars[i]=(char)(chars[i]^(int)73);
				break;
			case 3:
				chars[i]=(char)(chars[i]^(int)75);
				break;
			default:
				chars[i]=(char)(chars[i]^(int)76);
				break;
			}
		}
		return new String(chars);
	}

}
