/*
 * Extends the base option toolbar with case-sensitivity and alternate-field toggle buttons and a
 * combo that chooses Enter, Tab or none. It reads its handler as a PasswordInputNode.
 * buildComponents adds these after the inherited controls, and it runs inside the base
 * constructor. setActionHandler sets updating3, lets the base copy its values, then sets the
 * optional check box and the key combo from the handler before clearing the flag.
 */
package renvelia.toolbar;

import java.awt.event.KeyEvent;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

import renvelia.command.actions2.CaseSensitiveToggleAction;
import renvelia.command.actions2.AlternateFieldToggleAction;
import renvelia.edit.link.PasswordInputNode;
import renvelia.ui.CommonUtils;
import lorrodor.common.i18n.Localizer;

public class TextOptionsPanel extends BaseOptionsPanel {
	
	private static TextOptionsPanel instance15 = null;	
	
	public static TextOptionsPanel getInstance15() {
		if (instance15 == null) {
			instance15 = new TextOptionsPanel(Localizer.getInstance().getIcon(xorDecode5("")));
		}
		return instance15;
	}
	
	/**
	 * Stays set for the whole of setActionHandler, including the inherited part, so it covers
	 * changes to the base controls as well as to this class's own.
	 */
	private boolean updating3 = false;
	
	/**
	 * Looked up once, at class initialization, through the Localizer.
	 */
	private static final String lineLabelText = Localizer.getInstance().getString(xorDecode5(""));
	private static final String headerText = Localizer.getInstance().getString(xorDecode5(""));
	private static final String checkBoxText = Localizer.getInstance().getString(xorDecode5(""));
	private static final String checkBoxTip = Localizer.getInstance().getString(xorDecode5(""));
	private static final String keyComboTip = Localizer.getInstance().getString(xorDecode5(""));
	private static final String hintText = Localizer.getInstance().getString(xorDecode5(""));

	/**
	 * Assigned by build methods. A method called from the base constructor keeps its assignment,
	 * because these fields have no initializers. The check box exists only if buildCheckBox is
	 * called.
	 */
	private JCheckBox checkBox;
	private JComboBox keyCombo;
	
	protected TextOptionsPanel(ImageIcon icon) {
		super(icon);
	}

	/**
	 * The inherited controls come first. The toggle buttons and the key combo follow, each group
	 * after a spacer.
	 */
	protected void buildComponents() {
		super.buildComponents();
		
		addSpacer();
		
		addComponent(CaseSensitiveToggleAction.INSTANCE.createMenuComponent());
		addComponent(AlternateFieldToggleAction.INSTANCE.createMenuComponent());
		addSpacer();
		buildKeyCombo();   //Create the Key Combobox
	}
	
	protected void configure() {
	}
	
	/**
	 * The check box goes straight into the toolbar, not into a labeled panel like the other
	 * controls.
	 */
	protected void buildCheckBox() {
		this.checkBox = new JCheckBox(checkBoxText);
		this.checkBox.setToolTipText(checkBoxTip);                //Set the tooltip Text for the checkbox
		this.checkBox.addActionListener(new CheckBoxActionListener(this));  //Set the action listener for the checkbox
		addComponent((JComponent) this.checkBox);                 //Add the checkbox
	}
	
	protected void buildKeyCombo() {
		JPanel panel = new JPanel();         //Panel to hold everything
		panel.setOpaque(false);
		panel.setLayout(new BoxLayout(panel, BoxLayout.X_AXIS));
		JLabel label;            //Create a label
		label = new JLabel(Localizer.getInstance().getIcon(xorDecode5("")));
		label.setToolTipText(keyComboTip);
		label.setOpaque(false);
		panel.add(label);
		
		panel.add(Box.createHorizontalStrut(2));    //Add some space between the label and the combo box
		
		// KeyEvent.getKeyText returns the runtime's display name for each key, so these item texts
		// can differ between locales.
		String enterText = KeyEvent.getKeyText(KeyEvent.VK_ENTER);
		String tabText = KeyEvent.getKeyText(KeyEvent.VK_TAB);
		// The item order fixes the index mapping that setActionHandler uses: 0 for Enter, 1 for
		// Tab and 2 for none.
		String items[] = {                               //Create items for the JComboBox
	            enterText,
	            tabText,
	            thirdItemText,
	        };
		
		this.keyCombo = new JComboBox(items);             //Create the Key Combo box
		this.keyCombo.setPrototypeDisplayValue(CommonUtils.xPlaceholder(items));
		this.keyCombo.setFocusable(false);
		this.keyCombo.setToolTipText(keyComboTip);			//Set the Tool Tip text
		this.keyCombo.addItemListener(new ComboSelectionListener(this));       //Set the item listener for the Key Combobox
		panel.add(this.keyCombo);
		addComponent(panel);
	}
	
	public void setActionHandler(MenuHost menuHandler) {
		this.updating3 = true;
		super.setActionHandler(menuHandler);

		if (this.checkBox != null) {
			this.checkBox.setSelected(getTextOptions().isEnabled());
		}

		// getMode must return a value from -1 to 2. setSelectedIndex throws
		// IllegalArgumentException outside that range, and -1 clears the selection.
		this.keyCombo.setSelectedIndex(getTextOptions().getMode());

		this.updating3 = false;
	}

	/**
	 * Casts the handler that the inherited setActionHandler also casts to LinkEdge, so one handler
	 * has to pass both casts.
	 */
	public PasswordInputNode getTextOptions() {
		return (PasswordInputNode)getActionHandler();
	}
	
	static boolean isUpdating(TextOptionsPanel textPanel) {
		return textPanel.updating3;
	}
	
	/**
	 * Gives package code the combo without making the field public.
	 */
	static JComboBox getKeyCombo(TextOptionsPanel textPanel) {
		return textPanel.keyCombo;
	}

    // Decodes a literal XOR-encoded with a repeating five-value key.
    private static String xorDecode5(String s) {
        final char[] chars = s.toCharArray();
        final int n = chars.length;
        for (int i = 0; i < n; i++) {
            final int idx = i;
            final char current = chars[idx];
            // Selects one of five key values by the character's position, repeating every five
            // characters.
            final int keyIndex = i % 5;

            final int keyByte;
            switch (keyIndex) {
                case 0:
                    keyByte = 0x67;
                    break;
                case 1:
                    keyByte = 0x49;
                    break;
                case 2:
                    keyByte = 0x2C;
                    break;
                case 3:
                    keyByte = 0x21;
                    break;
                case 4:
                default:
                    keyByte = 0x60;
                    break;
            }

            chars[idx] = (char) (current ^ keyByte);
        }
        return new String(chars);
    }
}
