/*
 * Base for commands that act on exactly one selected figure: getColor walks the current selection
 * down to a BasicFigure, and getName2 returns that figure's style source. A command is available
 * only while getColor finds such a figure. The static recursionDepth counter is read by the
 * listeners and commands of this package.
 */
package renvelia.command.style;

import java.util.Collection;

import renvelia.command.UndoableAction;
import renvelia.component.ClipboardSelectionBase;
import renvelia.item.BasicFigure;
import renvelia.node.ComponentNode;
import renvelia.profile.SettingsNode;

/** Base class for commands that edit the single selected figure. */
public abstract class EditCommand extends UndoableAction {
    public static int recursionDepth;
    
    protected EditCommand(String commandName, String commandLabel) {
        super(commandName, commandLabel);
    }
    
    public boolean isAvailable() {
        return getColor() != null;
    }
    
    /**
     * Returns null for no selection, an empty or multi-item selection, a model that is not a
     * ComponentNode, or a component that is not a BasicFigure.
     */
    protected BasicFigure getColor() {
        ClipboardSelectionBase selection = getStatusBar();
        if (selection != null && !selection.isSelectionEmpty()) {
            Collection selectedModels = selection.getSelected();
            if (selectedModels.size() == 1) {
                Object selectedModel = selectedModels.iterator().next();
                if (selectedModel instanceof ComponentNode) {
                    ComponentNode node = (ComponentNode) selectedModel;
                    if (node.getComponent() instanceof BasicFigure) {
                        return (BasicFigure) node.getComponent();
                    }
                }
            }
        }
        return null;
    }
    
    protected SettingsNode getName2() {
        BasicFigure color = getColor();
        if (color != null) {
            return color.getStyleSource();
        }
        return null;
    }
}
