/*
 * Handles the options dialog's browse button. It shows the dialog's file chooser over the main
 * window. On approval it stores the chosen file's absolute path as the last path, puts a text
 * built from the file name into the path field and refreshes the document. If any of those steps
 * throws, it shows a warning, clears the path field and moves focus back to it. Events from other
 * sources are ignored.
 */
package renvelia.component;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;

import renvelia.QMainApp;

import lorrodor.common.i18n.Localizer;

class FileChooseListener implements ActionListener
{

	private final OptionsDialogBase base_;
	FileChooseListener(OptionsDialogBase base)
	{
		base_ = base;
	}
	public void actionPerformed(ActionEvent e)
	{
		if(e.getSource() == OptionsDialogBase.getBrowseButton(base_))
		{
			/* select file */
			if( OptionsDialogBase.getFileChooserOf(base_).showDialog(QMainApp.getMainWindow(),Localizer.getInstance().getString(decode(""))) == JFileChooser.APPROVE_OPTION)
			{
				File file = OptionsDialogBase.getFileChooserOf(base_).getSelectedFile();
				try
				{
					// Only the file name goes into the path field; the full path is kept
					// separately through setLastPath.
					String newName = decode("") + file.getName();
					OptionsDialogBase.setLastPath(base_,file.getAbsolutePath());
					base_.setPathText(newName);
					QMainApp.getMainWindow().refreshDocument();
				}
				catch (Exception e2)
				{
					JOptionPane.showMessageDialog(QMainApp.getMainWindow(),OptionsDialogBase.labelTitle,
						Localizer.getInstance().getString(decode("")),JOptionPane.WARNING_MESSAGE);
					base_.setPathText("");
					OptionsDialogBase.getPathField(base_).requestFocus();
				}
			}
		}
	} /* actionPerformed */

	// XOR-decodes an embedded string
	private static String decode(String s)
	{
		// XORs each character with one of five keys, chosen by its position modulo 5; XOR is its
		// own inverse, so the same routine both encodes and decodes.
		char[] chars = s.toCharArray();
		int length = chars.length;
		for(int i = 0; i < length; i++)
		{
			int key;
			switch(i % 5)
			{
			case 0:
				key = 10;
				break;
			case 1:
				key = 29;
				break;
			case 2:
				key = 14;
				break;
			case 3:
				key = 100;
				break;
			default:
				key = 35;
				break;
			}
			chars[i] = (char)(chars[i] ^ key);
		}
		return new String(chars);
	}
} /* FileChooseListener */
