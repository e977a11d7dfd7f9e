package renvelia.toolbar;

import java.awt.Component;
import java.util.Enumeration;
import java.util.Locale;
import java.util.Vector;

import javax.swing.ButtonGroup;
import javax.swing.JMenuItem;
import javax.swing.JSeparator;

import renvelia.activation.Config;
import renvelia.activation.EditionListener;
import renvelia.command2.ChangeListener2;
import renvelia.command2.CopyAction;
import renvelia.command2.CutAction;
import renvelia.command2.ForegroundColorAction;
import renvelia.command2.FindDialogAction;
import renvelia.command2.LocaleMenuAction;
import renvelia.command2.NamedDocumentAction;
import renvelia.command2.PasteAction;
import renvelia.command2.PresetAction;
import renvelia.command2.PresetAltAction;
import renvelia.command2.PresetItemAction;
import renvelia.command2.SwitchLevel0Action;
import renvelia.command2.SwitchLevel1Action;
import renvelia.command2.SwitchLevel2Action;
import renvelia.command2.ToggleAction;
import renvelia.command2.ToggleFlagAction;
import renvelia.command2.ToggleOptionAction;
import renvelia.component.ActionUpdatingMenu;
import renvelia.edit.SpellingManager;
import renvelia.edit.StyleEditor;
import lorrodor.common.i18n.Localizer;

/**
 * Context menu with clipboard, suggestion and language actions.
 */
public class RecentFilesMenu extends ContextPopupMenu implements EditionListener, ChangeListener2
{ 
	/*
	 * Creates the elements of this menu.
	 */
	protected RecentFilesMenu()
	{
		editions.addListener(this);
		add(CutAction.instance.createMenuItem());
		add(CopyAction.instance.createMenuItem());
		add(PasteAction.instance.createMenuItem());
		add(new JSeparator());

		if (Config.getEdition() != 3) {
			fileItems = new ActionUpdatingMenu(fileGroupLabel);
			add(fileItems);
			
			recentItems = new ActionUpdatingMenu(editGroupLabel);
			add(recentItems);
			add(PresetAction.instance.createMenuItem());
			add(PresetAltAction.instance.createMenuItem());
	
			localeItems = new ActionUpdatingMenu(localeLabel);
			add(localeItems);
			refresh();
			refreshLocales();
	
			add(new JSeparator());
			add(FindDialogAction.instance.createMenuItem());
			add(new JSeparator());
		}

		add(ToggleFlagAction.instance.createMenuItem());
		add(ToggleOptionAction.instance.createMenuItem());
		add(ToggleAction.instance.createMenuItem());
		
		add(new JSeparator());

		add(ForegroundColorAction.instance.createMenuItem());		
		add(new JSeparator());

		ButtonGroup bgroup = new ButtonGroup();
		
		JMenuItem item = SwitchLevel0Action.instance.createMenuItem();
		bgroup.add(item);
		add((Component) item);
		
		item = SwitchLevel1Action.instance.createMenuItem();
		bgroup.add(item);
		add((Component) item);
		
		item = SwitchLevel2Action.instance.createMenuItem();
		bgroup.add(item);
		add((Component) item);

		Config.addEditionListener(this);
	}
	
	private static RecentFilesMenu instance = null;
	
	public static RecentFilesMenu getInstance()
	{
		if (instance == null) {
			instance = new RecentFilesMenu();
		}
		return instance;
	}
	
	/*
	 * Reset shared instance
	 */
	public void editionChanged()
	{
		instance = null;
	}

	/*
	 * Spelling manager, events and languages
	 */
	protected SpellingManager editions = StyleEditor.getInstance().getSettings();
	
	protected ActionUpdatingMenu fileItems;
	
	protected ActionUpdatingMenu recentItems;
	
	private static String fileGroupLabel = Localizer.getInstance().getString("spelling.suggestions");
	
	private static String editGroupLabel = Localizer.getInstance().getString("spelling.changeAll");
	
	protected ActionUpdatingMenu localeItems;
	
	private static String localeLabel = Localizer.getInstance().getString("spelling.language");
	
	private static String extraLabel = Localizer.getInstance().getString(xorDecode(""));

	protected ActionUpdatingMenu spareItems;

	/*
	 * Rebuilds the suggestion submenus.
	 */
	public void refresh()
	{
		reload(false);
	}
	
	/*
	 * Rebuilds the suggestion submenus for the word at the caret.
	 */
	public void reload(boolean guess)
	{
		int flowFlag = CommandToolBar.flowFlag;
		if (Config.getEdition() == 3) {
		 	return;
		}

		String existingWord = editions.findWordAtCaret(guess);
		if (existingWord != null && !existingWord.equals("") && !editions.isCorrectlySpelled(existingWord)) {
			
			recentFiles = editions.suggest(existingWord);
			
			if (recentFiles == null) {
				fileItems.setEnabled(false);
				recentItems.setEnabled(false);
				return;
			}
			
			fileItems.setEnabled(true);
			recentItems.setEnabled(true);
			PresetAction.instance.setEnabled(true);
			PresetAltAction.instance.setEnabled(true);
			
			if (fileItems != null) {
				fileItems.removeAll();
			}
			
			if (recentItems != null) {
				recentItems.removeAll();
			}
			
			while (recentFiles.hasMoreElements()) {

				String key = (String) recentFiles.nextElement();

				NamedDocumentAction namedPreset = new NamedDocumentAction(key);
				fileItems.add(namedPreset.createMenuItem());

				PresetItemAction preset = new PresetItemAction(key);
				preset.setTarget(existingWord);
				recentItems.add(preset.createMenuItem());
				
				if (flowFlag != 0) {
					return;
				}
				if (flowFlag != 0) {
					break;
				}
			}
			
			PresetAction.instance.setTarget(existingWord);
			PresetAltAction.instance.setTarget(existingWord);
		} else {
			fileItems.setEnabled(false);
			recentItems.setEnabled(false);
			
			PresetAction.instance.setEnabled(false);
			PresetAltAction.instance.setEnabled(false);
		}
	}
	
	protected Enumeration recentFiles;	

	/*
	 * Rebuilds the language submenu from the installed locales.
	 */
	public void refreshLocales()
	{
		Vector locales = editions.getInstalledLocales();
		if (localeItems != null) {
			localeItems.removeAll();
		}

		int i = 0;
		while (i < locales.size()) {
			Locale locale = (Locale) locales.get(i);
			LocaleMenuAction localeAction = new LocaleMenuAction(locale);
			localeItems.add(localeAction.createMenuItem());
			i++;

			if (CommandToolBar.flowFlag != 0) {
				break;
			}
		}
	}
	
	/*
	 * Refreshes the language submenu.
	 */
	public void onEditionsChanged()
	{
		refreshLocales();
	}

	public void notifyChanged()
	{
		
	}

	public void show(Component invoker, int x, int y)
	{
		reload(true);
		super.show(invoker, x, y);
	}

    private static String xorDecode(String s) { char[] c=s.toCharArray(); final int l=c.length; for (int j=0; j<l; j++){char k;switch (j%5) {case 0: k= '5'; break;case 1: k= '\u0005'; break;case 2: k= '\u0015'; break;case 3: k= 'Z'; break;default: k= '('; }c[j]=(char)(c[j]^k);}return new String(c);}

}
