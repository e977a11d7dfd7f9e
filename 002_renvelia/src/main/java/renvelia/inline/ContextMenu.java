/*
 * Builds one shared popup menu of page commands: a bold title item, clipboard, show and selection
 * commands, a submenu with its own mnemonic, then document and file commands that depend on the
 * edition and restriction settings, and finally options. getInstance builds the menu lazily and
 * keeps it in a static field until clearInstance drops it, so the Config checks run only when a
 * new menu is built. Each command item comes from a shared command object's createMenuItem, and
 * the order of the add calls is the order shown on screen.
 */
package renvelia.inline;

import java.awt.Font;

import javax.swing.JMenuItem;
import javax.swing.JSeparator;

import renvelia.activation.Config;
import renvelia.command.OpenCommand;
import renvelia.command.ToolbarAction;
import renvelia.command.ApplyDocumentAction;
import renvelia.command.CollectionColorAction;
import renvelia.command.InsertImageCommand;
import renvelia.command.UndoableAction;
import renvelia.command.action.CopyCommand;
import renvelia.command.action.DeselectAction;
import renvelia.command.action.DuplicateCommand;
import renvelia.command.action.MoveAction;
import renvelia.command.action.ExecuteAction;
import renvelia.command.action.CutCommand;
import renvelia.command.action.PasteAction;
import renvelia.command.action.RunCommand;
import renvelia.command.action.SelectAction;
import renvelia.command.action.ShowAction;
import renvelia.command.actions.CaptureScreenshotAction;
import renvelia.command.actions.ExportPagesAction;
import renvelia.command.actions.SetBackgroundColorCommand;
import renvelia.command.file.ExportXmlCommand;
import renvelia.command.file.RefreshCommand;
import renvelia.command.file.ReloadCommand;
import renvelia.command.file.SaveAsCommand;
import renvelia.command.menu.ShowDocumentViewAction;
import renvelia.command.tools.OptionsCommand;
import renvelia.component.ActionUpdatingMenu;
import renvelia.toolbar.ContextPopupMenu;
import lorrodor.common.i18n.Localizer;

/**
 * This class provides a popup menu.
 */
public class ContextMenu extends ContextPopupMenu {

    /**
     * Submenu title, looked up once from the localizer when the class is initialized.
     */
    private static final String titleMenu = Localizer.getInstance()
            .getString("menu.pages");
    /**
     * The mnemonic is the first character of the localized string, so an empty localized value
     * makes charAt(0) throw while the class is initialized.
     */
    private static final char acceleratorMenu = Localizer.getInstance()
            .getString("menu.pages.mnemonic")
            .charAt(0);
    /**
     * Lazily built shared menu. It is null until the first getInstance call and again after
     * clearInstance.
     */
    private static ContextMenu sInstance = null;

    /**
     * Builds the menu on the first call and returns that same object on every later call until
     * clearInstance resets it.
     */
    public static ContextMenu getInstance() {
        if (sInstance == null) sInstance = new ContextMenu();
        return sInstance;
    }

    /**
     * Drops the cached menu, so the next getInstance builds a new one and reads the Config edition
     * and restriction settings again.
     */
    public static void clearInstance() {
        sInstance = null;
    }

    /**
     * Protected, so other code gets the menu through getInstance while subclasses can still call
     * the constructor.
     */
    protected ContextMenu() {
        super();
        // Captures ViewerPanel.abortFlag before the menu is built. The last step of the
        // constructor uses this value.
        boolean sellShow = ViewerPanel.abortFlag;
        // add a label
        final JMenuItem miTitle = ShowDocumentViewAction.INSTANCE.createMenuItem();
        // Derives a bold variant of the item's own font, so its family and size are kept.
        Font font = miTitle.getFont().deriveFont(Font.BOLD);
        miTitle.setFont(font);
        add(miTitle);
        add(new JSeparator());
        // add top-level registered commands
        add(CutCommand.INSTANCE.createMenuItem());
        add(CopyCommand.INSTANCE.createMenuItem());
        add(PasteAction.pasteAction.createMenuItem());
        add(ExecuteAction.executeAction.createMenuItem());
        add(DuplicateCommand.INSTANCE.createMenuItem());
        add(new JSeparator());
        add(ShowAction.showAction.createMenuItem());
        add(RunCommand.INSTANCE.createMenuItem());
        add(new JSeparator());
        add(SelectAction.selectAction.createMenuItem());
        add(DeselectAction.deselectAction.createMenuItem());
        add(new JSeparator());
        // add the submenu
        final ActionUpdatingMenu moreMenu = new ActionUpdatingMenu(titleMenu);
        moreMenu.setMnemonic(acceleratorMenu);
        // When Config.getEdition() returns 3, the submenu gets only the open and move items.
        if (Config.getEdition() != 3) {
            moreMenu.add(SetBackgroundColorCommand.INSTANCE.createMenuItem());
            moreMenu.add(ExportPagesAction.instance.createMenuItem());
            moreMenu.add(CaptureScreenshotAction.instance.createMenuItem());
        }
        final OpenCommand more = OpenCommand.openCommand;
        moreMenu.add(more.createMenuItem());
        moreMenu.add(MoveAction.moveAction.createMenuItem());
        add(moreMenu);
        add(new JSeparator());
        // The same edition test applies to the main menu. With 3, this whole block is left out and
        // the options item comes straight after the submenu's separator.
        if (Config.getEdition() != 3) {
            add(ToolbarAction.INSTANCE.createMenuItem());
            add(ApplyDocumentAction.instance.createMenuItem());
            add(new JSeparator());
            add(ReloadCommand.instance.createMenuItem());
            add(RefreshCommand.instance.createMenuItem());
            add(SaveAsCommand.instance.createMenuItem());
            // XML export is added only when Config.isRestricted() returns false.
            if (!Config.isRestricted()) {
                add(ExportXmlCommand.instance.createMenuItem());
            }
            add(new JSeparator());
            add(CollectionColorAction.instance.createMenuItem());
            add(InsertImageCommand.INSTANCE.createMenuItem());
            add(new JSeparator());
        }
        add(OptionsCommand.INSTANCE.createMenuItem());
        // When UndoableAction.buttonCount is nonzero, ViewerPanel.abortFlag is set to the inverse
        // of the value captured at the start of the constructor.
        if (UndoableAction.buttonCount != 0) {
            ViewerPanel.abortFlag = !sellShow;
        }
    }

    /**
     * Returns a string of the same length in which each character is XORed with one of five fixed
     * values, chosen by its position modulo 5. Positions 0 and 5 use the first value, and position
     * 4 falls to the default branch.
     */
    private static String decrypt(String str) {
        char[] chars = str.toCharArray();
        int key = 0;
        for (char c : chars) {
            switch (key % 5) {
                case 0: c ^= 1;
                    break;
                case 1: c ^= 29;
                    break;
                case 2: c ^= 50;
                    break;
                case 3: c ^= 61;
                    break;
                default: c ^= 84;
            }
            chars[key] = c;
            key++;
        }
        return new String(chars);
    }

}
