/*
 * Shows a tips dialog with an intro message, three numbered tip rows and a "don't show again"
 * checkbox, whose state isChecked reports. createMainPanel stacks these rows vertically.
 * createTipRow builds each tip from localized strings and an icon, with keys derived from the tip
 * number and image name. The constructor gives the OK button its own localized caption.
 */
package renvelia.component;

import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.ImageIcon;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

import lorrodor.common.i18n.Localizer;

public class TipDialog extends ButtonDialog {

	private static final String title      = Localizer.getInstance().getString("record.tip.title");
	private static final String message    = Localizer.getInstance().getString("record.tip.message");
	private static final String checkBoxLabel = Localizer.getInstance().getString("record.tip.dontShow");

	private static final int WIDTH = 360;
	/**
	 * Created in createMainPanel, so isChecked works only after the main panel is built.
	 */
	private JCheckBox dontShowAgainBox;

	public TipDialog(Frame parent, boolean modal) {
		super(parent, title, modal);
		getOkButton().setText(Localizer.getInstance().getString("record.tip.ok"));
	}

	public boolean isChecked() {
		return dontShowAgainBox.isSelected();
	}

	protected JComponent createMainPanel() {
		JPanel mainPanelWithInsets = new JPanel(new GridBagLayout());
		GridBagConstraints c = new GridBagConstraints();
		c.gridx = 0;
		c.gridy = 0;
		c.weightx = 1;
		c.weighty = 0;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.anchor = GridBagConstraints.NORTHWEST;
		mainPanelWithInsets.add(UiFactory.createTextArea(message), c);
		// From here on every row, the checkbox included, keeps the same top inset of the separator
		// height, since c.insets is not changed again.
		c.gridy++;
		c.insets = new Insets(UiFactory.getSeparatorSize().height, 0, 0, 0);
		
		mainPanelWithInsets.add(createTipRow(1, xorDecode("")), c);
		c.gridy++;
		
		mainPanelWithInsets.add(createTipRow(2, xorDecode("")), c);
		c.gridy++;
		
		mainPanelWithInsets.add(createTipRow(3, xorDecode("")), c);
		c.gridy++;
		
		dontShowAgainBox = new JCheckBox(TipDialog.checkBoxLabel);
		mainPanelWithInsets.add(dontShowAgainBox, c);
		
		return mainPanelWithInsets;
	}

	private JPanel createTipRow(int tipNumber, String imageName) {
		ImageIcon tipImage = Localizer.getInstance().getIcon(xorDecode("") + imageName);
		// Keys follow the tip number, so tip 2 reads "record.tip2.title" and "record.tip2.text".
		String headerKey = "record.tip" + tipNumber + ".title";
		String textKey   = "record.tip" + tipNumber + ".text";
		
		String tipHeader = Localizer.getInstance().getString(headerKey);
		String tipText   = Localizer.getInstance().getString(textKey );

		JPanel tipPanel = new JPanel(new GridBagLayout());
		GridBagConstraints c = new GridBagConstraints();
		c.gridx = 0;
		c.gridy = 0;
		c.anchor = GridBagConstraints.WEST;
		// The right inset spaces the header from the icon; it is reset to 0 for the icon, the last
		// cell in its row.
		c.insets = new Insets(0, 0, 0, UiFactory.getWideSpacer().width);
		JLabel headerLabel = new JLabel(tipHeader);
		headerLabel.setFont(UiFactory.getInstance().getBoldFont());
		tipPanel.add(headerLabel, c);
		c.gridx = 1;
		c.insets.right = 0;
		tipPanel.add(new JLabel(tipImage), c);
		c.gridx = 0;
		c.gridy++;
		c.weightx = 1;
		c.weightx = 1;
		// The tip text spans both columns under the header and icon, 2 pixels below them, and is
		// created with WIDTH (360).
		c.gridwidth = 2;
		c.anchor = GridBagConstraints.NORTHWEST;
		c.insets = new Insets(2, 0, 0, 0);
		tipPanel.add(UiFactory.createTextArea(tipText, TipDialog.WIDTH), c);
		return tipPanel;
	}

	/**
	 * XORs each character with the five-character mask, cycling through it by position; the length
	 * is unchanged.
	 */
	private static String xorDecode(String input) {
		char [] mask = {'\022', ')', 'Z', 'R', 'F'};
		char[] output = input.toCharArray();
		int length = output.length;
		for (int i = 0; i < length; i++){
			output[i] = (char) (output[i] ^ mask[i % 5]);
		}
		return new String(output);
	}
}
