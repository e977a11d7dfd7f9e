/*
 * Builds the single shared toolbar of page commands that sits above the page list, filling it with
 * one button per command from each command's shared instance, in groups split by spacers. The
 * instance is created lazily by getInstance and kept until resetInstance drops it. Some groups
 * depend on the edition and on a system property, and both are read only while the toolbar is
 * built. A change to either therefore shows only after resetInstance and a new getInstance call,
 * which is the sequence ViewerPanel runs in editionChanged.
 */
package renvelia.inline;

import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;

import renvelia.QMainApp;
import renvelia.activation.Config;
import renvelia.command.CollectionColorAction;
import renvelia.command.InsertImageCommand;
import renvelia.command.OpenCommand;
import renvelia.command.ToolbarAction;
import renvelia.command.action.CopyCommand;
import renvelia.command.action.DeselectAction;
import renvelia.command.action.DuplicateCommand;
import renvelia.command.action.CutCommand;
import renvelia.command.action.PasteAction;
import renvelia.command.action.SelectAction;
import renvelia.command.action.ShowAction;
import renvelia.command.actions.CaptureScreenshotAction;
import renvelia.command.actions.ExportPagesAction;
import renvelia.command.actions.SetBackgroundColorCommand;
import renvelia.command.history.ClearHistory;
import renvelia.command.action.RefreshCommand;
import renvelia.command.action.ReloadAction;
import renvelia.command.publish.PublishPopupCommand;
import renvelia.toolbar.CommandToolBar;
import renvelia.ui3.PaintedButton;
import renvelia.viewletfarm.actions.ShowPanelAction;

import lorrodor.common.i18n.Localizer;
import lorrodor.common.system.SystemInfo;

public class ToolbarMenu extends CommandToolBar
{

	/**
	 * Null until the first getInstance call, and null again after resetInstance.
	 */
	private static ToolbarMenu instance = null;

	/**
	 * Builds the toolbar on the first call and returns that same object afterwards, so every
	 * caller shares one set of buttons.
	 */
	public static ToolbarMenu getInstance()
	{
		if ( instance == null )
		{
			instance = new ToolbarMenu( Localizer.getInstance().getIcon( decode("") ) );
		}
		return instance;
	}

	/**
	 * Drops the shared toolbar so the next getInstance builds a fresh one. The fresh one re-reads
	 * the edition and the publish property. The old toolbar is not removed from any container that
	 * holds it.
	 */
	public static void resetInstance()
	{
		if ( instance != null )
		{
			instance = null;
		}

	}

	protected ToolbarMenu( ImageIcon icon )
	{
		super( icon, 2 );

		// Buttons are added only after the superclass constructor has run, because addComponent
		// and addSpacer belong to CommandToolBar.
		buildMenus();
	}

	private void buildMenus()
	{
		PaintedButton selectButton = SelectAction.selectAction.createMenuComponent();
		PaintedButton deselectButton = DeselectAction.deselectAction.createMenuComponent();
		addComponent( selectButton );
		addComponent( deselectButton );
		// Putting select and deselect in one ButtonGroup means at most one of the two is selected
		// at a time.
		ButtonGroup buttonGroup = new ButtonGroup();
		buttonGroup.add( selectButton );
		buttonGroup.add( deselectButton );
		addSpacer();
		addComponent( CutCommand.INSTANCE.createMenuComponent() );
		addComponent( DuplicateCommand.INSTANCE.createMenuComponent() );
		addComponent( PasteAction.pasteAction.createMenuComponent() );
		addComponent( CopyCommand.INSTANCE.createMenuComponent() );
		addComponent( ShowAction.showAction.createMenuComponent() );

		addSpacer();
		// Edition 3 gets none of the background, screenshot, export, open, toolbar, collection
		// color or image buttons.
		if (Config.getEdition() != 3)
		{
			addComponent( SetBackgroundColorCommand.INSTANCE.createMenuComponent() );
			addComponent( CaptureScreenshotAction.instance.createMenuComponent() );
			addComponent( ExportPagesAction.instance.createMenuComponent() );
			addComponent( OpenCommand.openCommand.createMenuComponent() );
			addSpacer();
			addComponent( ToolbarAction.INSTANCE.createMenuComponent() );
			addSpacer();
			addComponent( CollectionColorAction.instance.createMenuComponent() );
			addComponent( InsertImageCommand.INSTANCE.createMenuComponent() );
			addSpacer();
		}

		addComponent( RefreshCommand.INSTANCE.createMenuComponent() );
		addComponent( ReloadAction.reloadAction.createMenuComponent() );
		addComponent( ClearHistory.INSTANCE.createMenuComponent() );

		// The publish buttons appear only when this system property is set at the time the toolbar
		// is built.
		if(SystemInfo.getInstance().isPropertySet("publish.toolbar") )
		{
			addSpacer();
			addComponent( PublishPopupCommand.INSTANCE.createMenuComponent() );
			addComponent(ShowPanelAction.INSTANCE.createMenuComponent() );

		}
	}

	protected ViewerPanel getViewerPanel()
	{
		// Looks up the viewer panel through the main window on every call instead of keeping a
		// reference.
		return QMainApp.getMainWindow().getViewerPanel();
	}

	public void clearActions()
	{
		super.clearActions();
	}

	// XOR-decodes an encoded string literal
	private static String decode(String s) { char[] ch = s.toCharArray(); final int len = ch.length; for (int i = 0; i < len; i++) { char c = ch[i]; int round = 0; switch (i % 5) { case 0: round = 101; break; case 1: round = 113; break; case 2: round = 96; break; case 3: round = 100; break; default: round = 66; break; } ch[i] = (char)(c ^ round); } return new String(ch); }

}
