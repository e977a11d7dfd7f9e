/*
 * Opens the shared preferences dialog on its advanced tab through QPreferenceCommand.ACTION. It
 * does not override isAvailable, so it keeps UndoableAction's availability check.
 */
package renvelia.command.tools;

import java.awt.event.ActionEvent;

import renvelia.command.QPreferenceCommand;
import renvelia.command.UndoableAction;
import renvelia.preferences.PreferencesDialog;

/**
 * Opens the preferences at their advanced page.
 */
public class PluginsCommand extends UndoableAction {

    public static PluginsCommand INSTANCE = new PluginsCommand();

    private PluginsCommand() {
        super("plugins");
    }

    public void actionPerformed(ActionEvent e) {
        if (!isEnabled()) {
            return;
        }
        // The tab is chosen by its title constant from PreferencesDialog.
        QPreferenceCommand.ACTION.showPreferenceDialog(PreferencesDialog.advancedTabTitle);
    }
}
