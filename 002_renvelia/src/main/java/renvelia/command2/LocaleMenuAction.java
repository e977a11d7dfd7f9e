/*
 * Check menu item that switches the style editor's settings to one locale. It shows as selected
 * while the spelling manager's locale equals that locale. It takes the locale's display name as
 * its name and calls refreshState at construction, so its check mark starts out right.
 */
package renvelia.command2;

import java.awt.event.ActionEvent;
import java.util.Locale;

import javax.swing.JMenuItem;

import renvelia.command.UndoableAction;
import renvelia.edit.SpellingManager;
import renvelia.edit.StyleEditor;

public class LocaleMenuAction extends UndoableAction
{
	protected Locale locale;


	public LocaleMenuAction(Locale newLocale)
	{
		super(null, null);

		locale = newLocale;

		setName(locale.getDisplayName());

		refreshState();
	}


	/**
	 * This constructor leaves locale null, so refreshState never marks the item selected and
	 * actionPerformed passes null to setLocale.
	 */
	public LocaleMenuAction()
	{
		super(null, null);
	}


	public void actionPerformed(ActionEvent e)
	{
		StyleEditor.getInstance().getSettings().setLocale(locale);
	}


	public void refreshState()
	{
		super.refreshState();

		if (SpellingManager.getInstance().getLocale().equals(locale))
		{
			setSelected(true);

			if (SwitchLevel2Action.pendingCount == 0)
				return;
		}

		setSelected(false);
	}


	public JMenuItem createMenuItem()
	{
		return createCheckBoxMenuItem();
	}
}
