/*
 * Menu command that leaves the current selection and switches to drawing options. It clears the
 * view's selection, deactivates an active SelectionTool and repaints. Then it installs the
 * EditOptionsPanel toolbar with no action handler as the view's current panel and activates
 * EllipseCommand.
 */
package renvelia.command.actions;

import java.awt.event.ActionEvent;

import renvelia.QMainApp;
import renvelia.command.UndoableAction;
import renvelia.command.shape.EllipseCommand;
import renvelia.component.DocumentView;
import renvelia.edit.tools.BaseTool;
import renvelia.edit.tools.SelectionTool;
import renvelia.edit.tools.ToolManager;
import renvelia.profile.NodeAttribute;
import renvelia.profile.ProfileManager;
import renvelia.toolbar.CommandToolBar;
import renvelia.toolbar.EditOptionsPanel;
import renvelia.toolbar.MenuHost;
import renvelia.ui.CommonUtils;
import lorrodor.common.i18n.Localizer;

public class ResetEditCommand extends UndoableAction {

    public static final String tooltip = "";
    private static final String description = "";

    private static final String enabledLabel = Localizer.getInstance().getString("menu.drawing");
    private static final String disabledLabel = "";

    private ResetEditCommand(String key, String title) {
        super(key, title);
        // The title is set once here, from the localized drawing label plus the key stroke text.
        setTitle(enabledLabel + decode("") + CommonUtils.keyStrokeText(getKeyStroke()));
        setIconKey(decode(""));
        setLargeIconKey(decode(""));
        setSmallIconKey(decode(""));
    }

    /**
     * Declared after the label fields, so enabledLabel is already initialized when the constructor
     * reads it during static initialization.
     */
    public static ResetEditCommand instance =
            new ResetEditCommand("menu.drawing", decode(""));

    public void actionPerformed(ActionEvent evt) {
        if (!isEnabled()) {
            return;
        }
        // Assumes the current panel is a DocumentView; any other panel throws ClassCastException.
        DocumentView view = (DocumentView) QMainApp.getMainWindow().getCurrentPanel();

        view.clearSelection();
        // Only a SelectionTool is deactivated; other active tools are left as they are, after the
        // selection has been cleared.
        BaseTool activeTool = ToolManager.getInstance().getActiveTool();
        if (activeTool instanceof SelectionTool) {
            ((SelectionTool) activeTool).deactivate();
        }
        view.repaint();

        CommandToolBar toolBar = EditOptionsPanel.getInstance();
        // The toolbar's handler is cleared before it becomes the view's current panel.
        toolBar.setActionHandler((MenuHost) null);
        view.setCurrentPanel(toolBar);
        // EllipseCommand is activated last, after the toolbar is in place.
        EllipseCommand.INSTANCE.activate();
    }

    public boolean isAvailable() {
        return !isEditorFocused() && !isPrimaryMode();
    }

    public NodeAttribute createEditState() {
        return ProfileManager.getEntry(decode(""), decode(""));
    }

    // XOR-decodes a string with a repeating five-key cycle
    private static String decode(String cipherText) {
        char[] data = cipherText.toCharArray();
        int dataLen = data.length;
        for (int i = 0; i < dataLen; i++) {
            // Each character is XORed with the key at its position modulo 5; running the routine
            // twice restores the input.
            data[i] ^= (i % 5 == 0) ? 80 : ((i % 5 == 1) ? 91 : ((i % 5 == 2) ? 61 : ((i % 5 == 3) ? 96 : 127)));
        }
        return new String(data);
    }

}
