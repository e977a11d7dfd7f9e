/*
 * Builds one shared toolbar, created on first access, on top of the stroke options panel. It
 * stacks an opacity panel and a dialog menu component, each followed by a spacer, then two
 * alignment buttons for horizontal and vertical centering. Clearing its actions also refreshes the
 * opacity command.
 */
package renvelia.toolbar;

import javax.swing.ImageIcon;

import renvelia.command.style.DialogCommand;
import renvelia.command.style.OpacityCommand;
import renvelia.edit.AlignmentActions;
import lorrodor.common.i18n.Localizer;

public class PrimaryToolbar extends StrokeOptionsPanel {

    /** A singleton instance */
    private static PrimaryToolbar instance = null;

    /**
     * Singleton accessor
     *
     * @return the singleton instance
     */
    public static PrimaryToolbar getInstance() {
        if (instance == null) {
            // The grip icon name is produced by decode and looked up through the localizer only
            // when the first instance is built.
            instance = new PrimaryToolbar(Localizer.getInstance().getIcon(decode("")));
        }

        return instance;
    }

    /**
     * Creates the primary toolbar
     */
    protected PrimaryToolbar(final ImageIcon grip) {
        super(grip);

        /* add the opacity actions */
        addComponent(OpacityCommand.INSTANCE.createPanel());

        addSpacer();

        /* add the dialog */
        addComponent(DialogCommand.instance.createMenuComponent());
        addSpacer();

        // add the alignment buttons
        AlignmentActions align = AlignmentActions.getInstance();
        addComponent(align.getCenterHorizontalAction().createMenuComponent());
        addComponent(align.getCenterVerticalAction().createMenuComponent());
    }

    /** Clears the state of these options */
    @Override
    public void clearActions() {
        super.clearActions();

        // This runs after the superclass has cleared its actions, so the opacity refresh is the
        // last step.
        OpacityCommand.INSTANCE.refreshState();
    }

	private static String decode(String ciphertext)
	{
		char[]c=ciphertext.toCharArray();
		// Each character is XORed with one of five masks chosen by its index modulo 5, so the same
		// masks repeat every five characters.
		for(int i=0;i<c.length;i++)
		{
			int mask;
			switch(i%5)
			{
				case 0: mask=91; break;
				case 1: mask=93; break;
				case 2: mask=27; break;
				case 3: mask=64; break;
				default: mask=51; break;
			}
			c[i]=(char)(c[i]^mask);
		}
		return new String(c);
	}
}
