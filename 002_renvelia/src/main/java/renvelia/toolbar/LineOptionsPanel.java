/*
 * A BaseOptionsPanel variant that adds one PropertiesAction2 button ahead of the inherited
 * controls and reads its handler as a KeyInputItem. It keeps its own single instance, built on the
 * first getInstance13 call.
 */
package renvelia.toolbar;

import javax.swing.ImageIcon;

import renvelia.command.actions2.PropertiesAction2;
import renvelia.edit.link.KeyInputItem;
import lorrodor.common.i18n.Localizer;

public class LineOptionsPanel extends BaseOptionsPanel {
	
	private static LineOptionsPanel instance13 = null;
	
	public static LineOptionsPanel getInstance13() {
		if (instance13 == null) {
			instance13 = new LineOptionsPanel(Localizer.getInstance().getIcon(xorDecode3("")));
		}
		return instance13;
	}

	private LineOptionsPanel(ImageIcon icon) {
		super(icon);
	}
	
	/**
	 * Runs inside the base constructor. The button is added first, so it appears leftmost.
	 */
	protected void buildComponents() {
		addComponent(PropertiesAction2.INSTANCE.createMenuComponent());
		super.buildComponents();
	}
	
	protected void configure() {
	}
	
	/**
	 * Only delegates. The inherited version also casts the handler to LinkEdge, so the handler
	 * must satisfy that cast as well as the one in getLineOptions.
	 */
	public void setActionHandler(MenuHost menuHandler) {
		super.setActionHandler(menuHandler);
	}
	
	public void clearActions() {
		super.clearActions();
	}
	
	public KeyInputItem getLineOptions() {
		return (KeyInputItem)getActionHandler();
	}

    // Decodes a literal XOR-encoded with a repeating five-value key.
    private static String xorDecode3(String s) {
        final char[] chars = s.toCharArray();

        final int n = chars.length;
        for (int i = 0; i < n; i++) {
            final int idx = i;
            final char currentChar = chars[idx];
            final int offset = i % 5;

            final int mask;
            switch (offset) {
                case 0:
                    mask = 0x6B;
                    break;
                case 1:
                    mask = 0x35;
                    break;
                case 2:
                    mask = 0x5E;
                    break;
                case 3:
                    mask = 0x6A;
                    break;
                case 4:
                default:
                    mask = 0x42;
                    break;
            }

            chars[idx] = (char) (currentChar ^ mask);
        }

        return new String(chars);
    }
}
