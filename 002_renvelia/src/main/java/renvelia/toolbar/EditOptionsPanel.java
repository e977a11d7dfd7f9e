/*
 * Extends the stroke toolbar with four shape-command buttons, labeled fill and border colour
 * panels, opacity and line-width panels, a dialog button and two centring actions from
 * AlignmentActions. They are added in that order, with spacers between the groups. One shared
 * instance is built on the first getInstance call. clearActions runs the inherited clearing and
 * then asks the opacity and line-width commands to refresh their state.
 */
package renvelia.toolbar;

import javax.swing.ImageIcon;

import renvelia.command.shape.EllipseCommand;
import renvelia.command.shape.PolygonCommand;
import renvelia.command.shape.PolygonSelectCommand;
import renvelia.command.shape.RectangleCommand;
import renvelia.command.style.BorderColorCommand;
import renvelia.command.style.DialogCommand;
import renvelia.command.style.FillColorCommand;
import renvelia.command.style.LineWidthCommand;
import renvelia.command.style.OpacityCommand;
import renvelia.edit.AlignmentActions;
import lorrodor.common.i18n.Localizer;

public class EditOptionsPanel extends StrokeOptionsPanel {
	
	private static EditOptionsPanel instance = null;
	
	public static EditOptionsPanel getInstance() {
		if (instance == null) {
			instance = new EditOptionsPanel(Localizer.getInstance().getIcon(xorDecode6("")));
		}
		return instance;
	}

	/**
	 * These components are added after the StrokeOptionsPanel constructor returns, so they come
	 * after anything CommandToolBar's constructor adds.
	 */
	protected EditOptionsPanel(ImageIcon icon) {
		super(icon);

		addComponent(EllipseCommand.INSTANCE.createMenuComponent());
		addComponent(RectangleCommand.INSTANCE.createMenuComponent());
		addComponent(PolygonCommand.INSTANCE.createMenuComponent());
		addComponent(PolygonSelectCommand.INSTANCE.createMenuComponent());
		addSpacer();
		addComponent(FillColorCommand.instance.createLabeledPanel());
		addSpacer();
		addComponent(OpacityCommand.INSTANCE.createPanel());
		addSpacer();
		addComponent(BorderColorCommand.instance.createLabeledPanel());
		addSpacer();
		addComponent(LineWidthCommand.INSTANCE.createPanel());
		addSpacer();
		addComponent(DialogCommand.instance.createMenuComponent());
		addSpacer();
		
		// Both centring buttons come from the one shared AlignmentActions instance.
		AlignmentActions aligns = AlignmentActions.getInstance();
		addComponent(aligns.getCenterHorizontalAction().createMenuComponent());
		addComponent(aligns.getCenterVerticalAction().createMenuComponent());
	}

	/**
	 * The two refreshState calls run only after the superclass has finished clearing its actions.
	 */
	public void clearActions() {
		super.clearActions();

		OpacityCommand.INSTANCE.refreshState();
		LineWidthCommand.INSTANCE.refreshState();
	}

    // Decodes a literal XOR-encoded with a repeating five-value key.
    private static String xorDecode6(String s) {
        final char[] chars = s.toCharArray();
        final int n = chars.length;
        for (int i = 0; i < n; i++) {
            final int idx = i;
            final char current = chars[idx];
            // The key value cycles every five characters, by the character's position in the
            // string.
            final int rem = i % 5;

            final int keyByte;
            switch (rem) {
                case 0:
                    keyByte = 0x63;
                    break;
                case 1:
                    keyByte = 0x12;
                    break;
                case 2:
                    keyByte = 0x2A;
                    break;
                case 3:
                    keyByte = 0x72;
                    break;
                case 4:
                default:
                    keyByte = 0x30;
                    break;
            }

            chars[idx] = (char) (current ^ keyByte);
        }

        return new String(chars);
    }
}
