package renvelia.publish;

import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.net.URL;

import javax.swing.JComponent;
import javax.swing.SwingUtilities;

import renvelia.QMainApp;
import renvelia.component.ButtonDialog;
import renvelia.export2.Document2;
import renvelia.export2.ScreenshotProject;
import lorrodor.common.i18n.Localizer;
import lorrodor.common.app.DesktopLauncher;

public class PublishDialog extends ButtonDialog implements PublishListener
{
	/**
	 * The dialog title.
	 */
	private static final String TITLE = Localizer.getInstance().getString("publish.preview.title");

	/**
	 * The panel showing progress of the publishing process.
	 */
	private PublishProgressPage page;

	/**
	 * Creates the publish dialog.
	 *
	 * @param owner The owner dialog.
	 * @param modal Specifies whether the dialog is modal or not.
	 */
	public PublishDialog(Dialog owner, boolean modal)
	{
		super(owner, TITLE, modal);

	}

	/**
	 * Creates the publish dialog.
	 *
	 * @param owner The owner frame.
	 * @param modal Specifies whether the dialog is modal or not.
	 */
	public PublishDialog(Frame owner, boolean modal)
	{
		super(owner, TITLE, modal);
	}

	/*
	 * (non-Javadoc)
	 * @see renvelia.component.ButtonDialog#createMainPanel()
	 */
	protected JComponent createMainPanel()
	{
		JComponent panel = null;

		page = new PublishProgressPage(this);
		panel = page;
		return panel;
	}

	/*
	 * (non-Javadoc)
	 * @see renvelia.component.ButtonDialog#getButtonInsets()
	 */
	protected Insets getButtonInsets()
	{
		return new Insets(0, 0, 10, 0);
	}

	/*
	 * (non-Javadoc)
	 * @see renvelia.component.ButtonDialog#accept()
	 */
	public void accept()
	{
		if (page.tryCancel()==true) super.accept();
	}
	
	/**
	 * Handles publish state events.
	 * 
	 * @param e The publish state event.
	 */
	public void onItemChosen(PublishStateEvent e)
	{
		if (e.getStage() == 0) {
			// nothing runs any more (the save was declined or failed): the dialog closes
			super.accept();
			if (PublishItem.counter == 0) return;
		}
        if (e.getStage() == 2) {
        	if ( e.getKind() == 1 ) {
        		this.accept();
				Document2 doc = QMainApp.getMainWindow().getDocument();
				if ( doc != null) {
					ScreenshotProject impl = doc.getUndoManager();
					if ( impl != null) {
						try {
							URL url = impl.getExportFile().toURL();
							DesktopLauncher.getInstance().launchUrl(url);
						} catch( Exception e2) {
							// ignored
						}
					}
				}
        	}
        }
	}

	/*
	 * (non-Javadoc)
	 * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
	 */
	public void actionPerformed(ActionEvent e)
	{
		if (e.getSource() == getOkButton()) accept();
	}

	/*
	 * (non-Javadoc)
	 * @see java.awt.Component#setVisible(boolean)
	 */
	public void setVisible(boolean visible)
	{
		if (visible == true)
		{
			SwingUtilities.invokeLater(new ResetTask(this));
		}
		super.setVisible(visible);
	}

	static PublishProgressPage getPage(PublishDialog publishDialog){
		return publishDialog.page;
		
	}
		
	private static String decodeString(String str) {
		char [] chars=str.toCharArray();
		for(int i=0,size=chars.length;i<size;i++)
		{
			switch(i%5)
			{
			case 0:
				chars[i]=(char)(chars[i]^(int)35);
				break;
			case 1:
				chars[i]=(char)(chars[i]^(int)74);
				break;
			case 2:
				chars[i]=(char)(chars[i]^(int)72);
				break;
			case 3:
				chars[i]=(char)(chars[i]^(int)6);
				break;
			default:
				chars[i]=(char)(chars[i]^(int)3);
				break;
			}
		}
		return new String(chars);
	}

}
