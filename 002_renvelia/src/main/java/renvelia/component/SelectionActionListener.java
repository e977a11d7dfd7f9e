package renvelia.component;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 *  Enables or disables the dialog's controls according to the enable check box.
 */
class SelectionActionListener
        implements ActionListener
{
    private final ConfigDialog owner;

    private SelectionActionListener (final ConfigDialog ownerArg)
    {
        owner = ownerArg;
    }

    public void actionPerformed (final ActionEvent evt)
    {
        owner.setControlsEnabled (owner.enableCheckBox.isSelected ());
    }

    SelectionActionListener (final ConfigDialog ownerArg, final ComboAccessTag cat)
    {
        this (ownerArg);
    }
}
