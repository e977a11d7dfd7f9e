/*
 * Base for the colour menu actions. findTarget picks the link edge behind a single selected item.
 * applyColor, after the parent's handling, expands the active page and repaints the main panel so
 * a new colour shows at once.
 */
package renvelia.command.actions2;

import java.awt.Color;

import renvelia.command.PopupItemAction;
import renvelia.component.BasePanel;
import renvelia.component.ClipboardSelectionBase;
import renvelia.border.ContainerItem;
import renvelia.edit.link.LinkEdge;
import renvelia.node.ComponentNode;
import renvelia.export2.Page;

public abstract class ColorableAction extends PopupItemAction {
    protected ColorableAction(final String label, final String invocation) {
        super(label, invocation);
    }

    /**
     * Returns an edge only for exactly one selected item. A ContainerItem yields its container,
     * and a ComponentNode yields its component when that is a LinkEdge. An empty selection,
     * several items or any other type give null.
     */
    protected LinkEdge findTarget(){
        final ClipboardSelectionBase activeSelection = getStatusBar();
        if (activeSelection != null && !activeSelection.isSelectionEmpty()) {
            if (activeSelection.getSelected().size() == 1) {
                final Object selected = activeSelection.getSelected().iterator().next();
                if (selected instanceof ContainerItem) {
                    final ContainerItem item = (ContainerItem)selected;
                    return item.getContainer();
                } else if (selected instanceof ComponentNode) {
                    final ComponentNode node=(ComponentNode)selected;
                    if(node.getComponent() instanceof LinkEdge) {
                        return (LinkEdge)node.getComponent();
                    }
                }
            }
        }
        return null;
    }

	@Override
	public void applyColor(final Color color, final boolean alt){
		super.applyColor(color, alt);
        // Subclasses call this after setting colours. The active page and the main panel may each
        // be absent, and each is touched only when present.
        final Page firstSignatureItem=getActiveDocument();
        if(firstSignatureItem!=null){
            firstSignatureItem.setExpanded(true);
        }
		final BasePanel mainPanel=getMainPanel();
		if(mainPanel!=null){
			mainPanel.repaint();
		}
	}
}
