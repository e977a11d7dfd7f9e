/*
 * Radio-button listener for the options dialog: it shows the card whose name equals the clicked
 * button's text, then asks the main window to refresh the document.
 */
package renvelia.component;

import java.awt.CardLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JRadioButton;

import renvelia.QMainApp;

class CardSwitchListener implements ActionListener
{

	private final OptionsDialogBase base_;
	CardSwitchListener(OptionsDialogBase base)
	{
		base_ = base;
	}
	public void actionPerformed(ActionEvent e)
	{
		JRadioButton radio = (JRadioButton)e.getSource();
		CardLayout layout = (CardLayout)OptionsDialogBase.getCardPanel(base_).getLayout();
		// Card names must match the radio texts exactly; CardLayout ignores an unknown name and
		// leaves the current card showing.
		layout.show(OptionsDialogBase.getCardPanel(base_),radio.getText());

		QMainApp.getMainWindow().refreshDocument();
	} /* actionPerformed */
} /* CardSwitchListener */
