/*
 * A bevelled panel that stacks ImageButtons in one grid column, each stretched to the column
 * width; the short addButton passes no image and zero alignment and layout type.
 */
package renvelia.resource;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Image;
import java.awt.event.ActionListener;

public class ComponentPanel extends BevelPanel {
  GridBagLayout layout = new GridBagLayout();

  public ComponentPanel() {
    setLayout(layout);
  }

  public ImageButton addButton(String command, ActionListener listener) {
    return addButton(command, null, 0, 0, listener);
  }

  public ImageButton addButton(String command, Image image, int align, int layoutType, ActionListener listener) {
    ImageButton button = new ImageButton(command, image, align, layoutType, listener);

    GridBagConstraints c = new GridBagConstraints();
    c.fill = GridBagConstraints.HORIZONTAL;
    // gridx 0 with the default RELATIVE gridy puts each button below the previous one.
    c.gridx = 0;
    layout.setConstraints(button, c);
    add(button);

    return button;
  }
}
