/*
 * Shows one shared, auto-hiding window that holds a single localized image. showDialog builds the
 * window on its first call and makes the window its own mouse listener. On every call it then
 * packs, registers the popup and shows the window. The icon key handed to the localizer comes from
 * a position-keyed XOR routine.
 */
package renvelia.ui2;

import java.awt.Window;

import javax.swing.JLabel;

import renvelia.component.AutoHideWindow;
import lorrodor.common.i18n.Localizer;

public class AboutDialog2 extends AutoHideWindow {

    /**
     * Created lazily by showDialog and reused afterwards, so the owner passed on later calls has
     * no effect.
     */
    private static AboutDialog2 instance;
        
    public static void showDialog(Window owner) {
        if (instance == null) {
            instance = new AboutDialog2(owner);
            instance.addMouseListener(instance);
        }
        instance.pack();
        instance.registerPopup();
        instance.show();
    }
    
    public AboutDialog2(Window owner) {
        super(owner);
        JLabel image = new JLabel(Localizer.getInstance().getIcon(unscramble("")));
        getContentPane().add(image, "Center");
        
    }
       
    /**
     * Each char is XORed with one of five masks, chosen by its index modulo 5; for example,
     * indexes 0 and 5 share the mask 0x5B. Because XOR undoes itself, running the routine twice on
     * a string gives back that string.
     */
    private static String unscramble(String scrambled) {
        char[] s = scrambled.toCharArray();
        int len = s.length;
        int mask;
        for(int i=0; i<len; i++) {
            switch (i%0x05) {
                case 0x00: {
                    mask = 0x5B;
                    break;
                }
                case 0x01: {
                    mask = 0x7E;
                    break;
                }
                case 0x02: {
                    mask = 0x2D;
                    break;
                }
                case 0x03: {
                    mask = 0x7E;
                    break;
                }
                default: {
                    mask = 0x65;
                    break;
                }
            }
            s[i] ^= mask;
        }
        return new String(s);
    }

}
