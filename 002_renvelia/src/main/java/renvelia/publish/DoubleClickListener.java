/*
 * Mouse listener that asks its owning item list panel to edit an item whenever a click's count is
 * above one, so double and triple clicks both start editing.
 */
package renvelia.publish;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

class DoubleClickListener extends MouseAdapter
{
    private final ItemListPanel owner;

    DoubleClickListener(final ItemListPanel owner)
    {
        super();
        this.owner = owner;
    }

    public void mouseClicked(final MouseEvent e)
    {
        if (e.getClickCount() > 1)
            owner.editItem();
    }
}
