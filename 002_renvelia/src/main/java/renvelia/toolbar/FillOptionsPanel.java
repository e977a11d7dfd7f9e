/*
 * A BaseOptionsPanel variant that puts apply, refresh and cycle-state buttons and a spacer ahead
 * of the inherited controls. It reads its handler as a ChoicePanel. The single instance is built
 * on the first getInstance14 call.
 */
package renvelia.toolbar;

import javax.swing.ImageIcon;

import renvelia.command.actions2.ApplyAction;
import renvelia.command.actions2.CycleStateAction;
import renvelia.command.actions2.RefreshAction;
import renvelia.edit.link.ChoicePanel;
import lorrodor.common.i18n.Localizer;

public class FillOptionsPanel extends BaseOptionsPanel {
	
	private static FillOptionsPanel instance14 = null;	
	
	public static FillOptionsPanel getInstance14() {
		if (instance14 == null) {
			instance14 = new FillOptionsPanel(Localizer.getInstance().getIcon(xorDecode4("")));
		}
		return instance14;
	}
	
	/**
	 * Its initializer runs after the base constructor has already built the controls. It is set to
	 * true only around the inherited setActionHandler call.
	 */
	private boolean updating2 = false;

	private FillOptionsPanel(ImageIcon icon) {
		super(icon);
	}
	
	/**
	 * Runs from inside the base constructor. Adding these buttons before super.buildComponents
	 * makes them the leftmost entries.
	 */
	protected void buildComponents() {
		addComponent(ApplyAction.INSTANCE.createMenuComponent());
		addComponent(RefreshAction.INSTANCE.createMenuComponent());
		addComponent(CycleStateAction.INSTANCE.createMenuComponent());
		addSpacer();
		super.buildComponents();
	}
	
	/**
	 * Empty override, so nothing is prepared before the base controls are built.
	 */
	protected void configure() {
	}

	public void setActionHandler(MenuHost menuHandler) {
		updating2 = true;
		super.setActionHandler(menuHandler);
		updating2 = false;
	}
	
	public void clearActions() {
		super.clearActions();
	}
	
	/**
	 * This is the same handler object that the inherited setActionHandler casts to LinkEdge. It
	 * must be an instance of both types for both methods to succeed.
	 */
	public ChoicePanel getFillOptions() {
		return (ChoicePanel)getActionHandler();
	}

    // Decodes a literal XOR-encoded with a repeating five-value key.
    private static String xorDecode4(String s) {
        final char[] chars = s.toCharArray();
        final int n = chars.length;

        for (int i = 0; i < n; i++) {
            final int idx = i;
            final char current = chars[idx];
            final int offset = i % 5;

            final int keyByte;
            switch (offset) {
                case 0:
                    keyByte = 0x0C;
                    break;
                case 1:
                    keyByte = 0x4B;
                    break;
                case 2:
                    keyByte = 0x0C;
                    break;
                case 3:
                    keyByte = 0x2F;
                    break;
                case 4:
                default:
                    keyByte = 0x36;
                    break;
            }

            chars[idx] = (char) (current ^ keyByte);
        }

        return new String(chars);
    }
}
