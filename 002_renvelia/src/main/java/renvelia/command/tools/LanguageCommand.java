/*
 * Opens the shared preferences dialog on its general tab, where the language is chosen, through
 * QPreferenceCommand.ACTION. It does nothing while disabled.
 */
package renvelia.command.tools;

import java.awt.event.ActionEvent;

import renvelia.command.QPreferenceCommand;
import renvelia.command.UndoableAction;
import renvelia.preferences.PreferencesDialog;

/**
 * Opens the preferences at their general page, where the language is chosen.
 */
public class LanguageCommand extends UndoableAction {

    public static LanguageCommand INSTANCE = new LanguageCommand();

    private LanguageCommand() {
        super("language");
    }

    public void actionPerformed(ActionEvent e) {
        if (!isEnabled()) {
            return;
        }
        // The tab is chosen by its title constant from PreferencesDialog.
        QPreferenceCommand.ACTION.showPreferenceDialog(PreferencesDialog.generalTabTitle);
    }
}
