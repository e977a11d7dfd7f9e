/*
 * Wraps one component in a centered panel. The first PaintedButton found inside it is made to
 * close the owning toolbar's overflow popup when pressed. The constructor adds this panel as that
 * button's action listener, and detachListener() removes it again.
 */
package renvelia.toolbar;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JPanel;

import renvelia.ui.CommonUtils;
import renvelia.ui3.PaintedButton;

class PopupDismissPanel extends JPanel implements ActionListener {
    private Component myComp;

    private PaintedButton dismissButton;

    private final CommandToolBar host;

    /**
     constructor
     */
    public PopupDismissPanel(CommandToolBar owner, Component wrapMe) {
        super();
        host = owner;
        myComp = wrapMe;
        setLayout(new GridBagLayout());
        GridBagConstraints gbc = new GridBagConstraints();
        gbc.gridx = 0;
        gbc.gridy = 0;
        gbc.anchor = GridBagConstraints.CENTER;
        // Leaves a 2 pixel margin on every side of the wrapped component.
        gbc.insets = new Insets(2, 2, 2, 2);
        add(myComp, gbc);
        // The PaintedButton class is loaded by name once and cached in CommandToolBar.loadedClass,
        // and later wrappers reuse the cached class. Only the wrapped component is searched. If no
        // button is found, dismissButton stays null and this wrapper never closes the popup.
        dismissButton = (PaintedButton)
                CommonUtils.findComponent(myComp, CommandToolBar.loadedClass == null ? (CommandToolBar.loadedClass = CommandToolBar.loadClass("renvelia.ui3.PaintedButton")) : CommandToolBar.loadedClass);

        // closes the popup when the wrapped button is pressed
        if (dismissButton != null) {
            dismissButton.addActionListener(this);
        }
    }

    public void detachListener() {
        if (dismissButton != null) {
            dismissButton.removeActionListener(this);
        }
    }

    public void actionPerformed(ActionEvent e) {
        // Hides the popup only when the host has one and it is showing, so a press with no popup
        // open does nothing.
        if (CommandToolBar.getOverflowPopup(host) != null && CommandToolBar.getOverflowPopup(host).isShowing()) {
            CommandToolBar.getOverflowPopup(host).hide();
        }
    }

    private static String decodeString(String str) {
        char[] array = str.toCharArray();
        for (int i = 0; i < array.length; i++) {
            int key;
            switch (i % 5) {
                case 0: {
                    key = 0x3C;
                    break;
                }
                case 1: {
                    key = 0x4C;
                    break;
                }
                case 2: {
                    key = 0x41;
                    break;
                }
                case 3: {
                    key = 0x3E;
                    break;
                }
                default: {
                    key = 0x6F;
                    break;
                }
            }
            array[i] = (char) (array[i] ^ key);
        }
        return new String(array);
    }
}
