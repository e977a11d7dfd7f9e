/*
 * Builds one shared toolbar, created on first access, on top of the stroke options panel. It holds
 * an opacity panel and a dialog menu component, each followed by a spacer. Clearing its actions
 * also refreshes the opacity command.
 */
package renvelia.toolbar;

import javax.swing.ImageIcon;

import renvelia.command.style.DialogCommand;
import renvelia.command.style.OpacityCommand;
import lorrodor.common.i18n.Localizer;

public class SecondaryToolbar extends StrokeOptionsPanel {

	/** A singleton instance */
	private static SecondaryToolbar instance = null;

	/**
	 * Singleton accessor
	 *
	 * @return the singleton instance
	 */
	public static SecondaryToolbar getInstance() {
		// The grip icon is fetched from the localizer only when the first instance is built.
		if (instance == null) {
			instance = new SecondaryToolbar(Localizer.getInstance().getIcon(decode("")));
		}

		return instance;
	}

	/**
	 * Creates the secondary toolbar
	 *
	 * @param grip The grip image
	 */
	protected SecondaryToolbar(final ImageIcon grip) {
		super(grip);

		addComponent(OpacityCommand.INSTANCE.createPanel());

		addSpacer();

		addComponent(DialogCommand.instance.createMenuComponent());

		addSpacer();
	}

	/** Clears the state of these options */
	@Override
	public void clearActions() {
		super.clearActions();

		OpacityCommand.INSTANCE.refreshState();
	}

	private static String decode(String ciphertext)
	{
		char[]c=ciphertext.toCharArray();
		// XORs each character with one of five masks picked by its index modulo 5. These masks
		// differ from those in the other toolbar classes.
		for(int i=0;i<c.length;i++)
		{
			int mask;
			switch(i%5)
			{
				case 0: mask=12; break;
				case 1: mask=61; break;
				case 2: mask=49; break;
				case 3: mask=5; break;
				default: mask=62; break;
			}
			c[i]=(char)(c[i]^mask);
		}
		return new String(c);
	}
}
