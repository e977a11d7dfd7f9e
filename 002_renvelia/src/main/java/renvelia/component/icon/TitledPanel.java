/*
 * Panel with a titled border whose inner content panel fills the centre and carries UiFactory's
 * frame border. Callers add their components to getContent() rather than to this panel.
 */
package renvelia.component.icon;

import java.awt.BorderLayout;

import javax.swing.BorderFactory;
import javax.swing.JPanel;

import renvelia.component.UiFactory;

public class TitledPanel extends JPanel {
    private JPanel content;

    public TitledPanel() {
        // An empty title gives the titled border without a caption.
        this("");
    }

    public TitledPanel(String title) {
        super();
        setLayout(new BorderLayout());
        setBorder(BorderFactory.createTitledBorder(title));
        content = new JPanel();
        content.setBorder(UiFactory.getFrameBorder());
        add(content, "Center");
    }

    public JPanel getContent() {
        return content;
    }

    /**
     * Each character is XORed with a key that cycles through five values by index mod 5, so
     * applying the method twice returns the input.
     */
    private static String xorDecode(String encoded) {
        char[] array = encoded.toCharArray();
        int loop = array.length;
        for (int i = 0; i < loop; i++) {
            array[i] = (char) (array[i] ^
                    ((i % 5 == 0) ? 47 : (i % 5 == 1) ? 117 : (i % 5 == 2) ? 39 : (i % 5 == 3) ? 49 : 39));
        }
        return new String(array);
    }
}
