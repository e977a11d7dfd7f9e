package renvelia.component;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

/**
 *  On selection, updates the value model and the editable state of the parameters panel.
 */
class SelectionStateListener
        implements ItemListener
{
    final private ConfigDialog owner;

    private SelectionStateListener (final ConfigDialog ownerArg)
    {
        owner = ownerArg;
    }

    public void itemStateChanged (final ItemEvent evt)
    {
        if (evt.getStateChange () == ItemEvent.SELECTED)
        {
            /// update the model
            if (owner.settings == null)
                return;
            owner.updateValueModel ();

            /// make the controls consistent
            owner.paramsPanel.setControlsEnabled (!owner.settings.isReadOnly () && owner.selectedMode () == 1);
        }
    }

    SelectionStateListener (final ConfigDialog ownerArg, final ComboAccessTag cat)
    {
        this (ownerArg);
    }
}
