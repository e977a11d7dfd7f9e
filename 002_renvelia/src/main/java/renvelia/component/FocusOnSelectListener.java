/*
 * Listens for item changes on its ConfigDialog and moves keyboard focus to the dialog's valueCombo
 * when an item becomes selected.
 */
package renvelia.component;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

/**
 *  Moves the focus to the value combo when an item gets selected.
 */
class FocusOnSelectListener
        implements ItemListener
{
    final private ConfigDialog owner;

    private FocusOnSelectListener (final ConfigDialog ownerArg)
    {
        owner = ownerArg;
    }

    public void itemStateChanged (final ItemEvent evt)
    {
        // Deselection events are ignored, so a single selection change requests focus only once.
        if (evt.getStateChange () == ItemEvent.SELECTED)
        {
            owner.valueCombo.requestFocus();
        }
    }

    FocusOnSelectListener (final ConfigDialog ownerArg, final ComboAccessTag cat)
    {
        this (ownerArg);
    }
}
