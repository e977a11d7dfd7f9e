/*
 * Provides one status panel, created on first access: a command toolbar built from a localized
 * grip icon and the value 1. The private constructor makes getInstance the only way to obtain it.
 */
package renvelia.toolbar;

import javax.swing.ImageIcon;

import lorrodor.common.i18n.Localizer;

public class StatusPanel extends CommandToolBar {

    /** A singleton instance */
    private static StatusPanel instance = null;

    /**
     * Singleton accessor
     *
     * @return the singleton instance
     */
    public static StatusPanel getInstance() {
        if (instance == null) {
            instance = new StatusPanel(Localizer.getInstance().getIcon(decode("")));
        }

        return instance;
    }

    /**
     * Creates the status panel
     */
    private StatusPanel(final ImageIcon grip) {
        super(grip, 1);

    }

	private static String decode(String ciphertext)
	{
		char[]c=ciphertext.toCharArray();
		// Each character is XORed with a mask chosen from five values by its index modulo 5, so
		// the mask cycle repeats every five characters.
		for(int i=0;i<c.length;i++)
		{
			int mask;
			switch(i%5)
			{
				case 0: mask=49; break;
				case 1: mask=38; break;
				case 2: mask=85; break;
				case 3: mask=103; break;
				default: mask=99; break;
			}
			c[i]=(char)(c[i]^mask);
		}
		return new String(c);
	}
}
