package renvelia.edit;

import javax.swing.JComponent;

/**
 * Something that offers a component to show it with.
 */
public interface ViewProvider {

    public JComponent getView();
}
