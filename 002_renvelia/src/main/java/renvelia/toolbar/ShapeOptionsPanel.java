/*
 * Builds a toolbar of edit, previous and next page, unmark and mark, deselect and select all, and
 * flag-toggle buttons, all made by shared action instances in the constructor. Unlike the option
 * panels, it holds no state driven by a handler. The single instance is built on the first
 * getInstance call.
 */
package renvelia.toolbar;

import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;

import renvelia.command.action2.DeselectAllAction;
import renvelia.command.action2.EditAction;
import renvelia.command.action2.MarkAction;
import renvelia.command.action2.NextPageAction;
import renvelia.command.action2.PreviousPageAction;
import renvelia.command.action2.SelectAllAction;
import renvelia.command.action2.ToggleFlagAction;
import renvelia.command.action2.UnmarkAction;
import renvelia.ui3.PaintedButton;
import lorrodor.common.i18n.Localizer;

public class ShapeOptionsPanel extends CommandToolBar {
	
	private static ShapeOptionsPanel instance = null;
	
	public static ShapeOptionsPanel getInstance() {
		if (instance == null) {
			instance = new ShapeOptionsPanel(Localizer.getInstance().getIcon(xorDecode("")));
		}
		return instance;
	}

	private ShapeOptionsPanel(ImageIcon icon) {
		super(icon, 1);

		addComponent(EditAction.INSTANCE.createMenuComponent());
		addComponent(PreviousPageAction.INSTANCE.createMenuComponent());
		addComponent(NextPageAction.INSTANCE.createMenuComponent());

		// Grouping the unmark and mark buttons means that selecting one deselects the other.
		ButtonGroup grp = new ButtonGroup();

		// ButtonGroup.add accepts only an AbstractButton, so PaintedButton has to be one.
		PaintedButton b = UnmarkAction.INSTANCE.createMenuComponent();

		grp.add(b);
		addComponent(b);

		// The same variable is reused. Each button is added to the group and to the toolbar before
		// the next one replaces it.
		b = MarkAction.INSTANCE.createMenuComponent();

		grp.add(b);
		addComponent(b);

		addSpacer();
		
		addComponent(DeselectAllAction.INSTANCE.createMenuComponent());
		addComponent(SelectAllAction.INSTANCE.createMenuComponent());
		
		addSpacer();
		
		addComponent(ToggleFlagAction.INSTANCE.createMenuComponent());
	}

    // Decodes a literal XOR-encoded with a repeating five-value key.
    private static String xorDecode(String s) {
        final char[] chars = s.toCharArray();
        final int n = chars.length;

        for (int i = 0; i < n; i++) {
            final int idx = i;
            final char current = chars[idx];
            final int mod = i % 5;

            final int keyByte;
            switch (mod) {
                case 0:
                    keyByte = 0x6D;
                    break;
                case 1:
                    keyByte = 0x14;
                    break;
                case 2:
                    keyByte = 0x36;
                    break;
                case 3:
                    keyByte = 0x0C;
                    break;
                case 4:
                default:
                    keyByte = 0x4A;
                    break;
            }

            chars[idx] = (char) (current ^ keyByte);
        }

        return new String(chars);
    }
}
