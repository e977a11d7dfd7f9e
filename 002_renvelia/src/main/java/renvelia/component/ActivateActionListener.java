/*
 * Listens for an action and, whenever one fires, turns on every control of its SourceSelectorPanel
 * by calling setControlsEnabled(true).
 */
package renvelia.component;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 *  Enables the panel's controls when an action is performed.
 */
class ActivateActionListener
        implements ActionListener
{
    private final SourceSelectorPanel owner;

    private ActivateActionListener (final SourceSelectorPanel ownerArg)
    {
        owner = ownerArg;
    }

    public void actionPerformed (final ActionEvent evt)
    {
        owner.setControlsEnabled (true);
    }

    /**
     * The tag argument is never read. Requiring a PanelAccessTag lets only package code reach the
     * private constructor through this one.
     */
    ActivateActionListener (final SourceSelectorPanel ownerArg, final PanelAccessTag at)
    {
        this (ownerArg);
    }
}
