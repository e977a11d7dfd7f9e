/*
 * Base for actions on the selected link edge. findTarget and findGroup accept only a single
 * selected item. They resolve a ContainerItem through its container and a ComponentNode through
 * its component. isAvailable reports whether findTarget finds anything. The static state field is
 * read and written by several actions in the package to steer their branches.
 */
package renvelia.command.actions2;

import renvelia.command.UndoableAction;
import renvelia.component.ClipboardSelectionBase;
import renvelia.border.ContainerItem;
import renvelia.edit.link.LinkEdge;
import renvelia.edit.link.PasswordInputNode;
import renvelia.node.ComponentNode;

public abstract class ObjectAction extends UndoableAction {
    /** Shared flag consulted by the control flow of the actions in this package. */
    public static int state;

    protected ObjectAction(final String label, final String labelInvocation) {
        super(label, labelInvocation);
    }

    /**
     * True only when exactly one selected item resolves to an edge.
     */
    public boolean isAvailable() {
        return findTarget()!=null;
    }

    protected LinkEdge findTarget(){
        final ClipboardSelectionBase activeSelection = getStatusBar();
        if (activeSelection != null && !activeSelection.isSelectionEmpty()) {
			if (activeSelection.getSelected().size() == 1) {
				final Object selected = activeSelection.getSelected().iterator().next();
				if (selected instanceof ContainerItem) {
					final ContainerItem item = (ContainerItem)selected;
                    return item.getContainer();
				}
				else if(selected instanceof ComponentNode) {
					final ComponentNode node=(ComponentNode)selected;
					if(node.getComponent() instanceof LinkEdge) {
						return (LinkEdge)node.getComponent();
					}
				}
			}
		}
        return null;
    }

    /**
     * Works like findTarget but returns only a PasswordInputNode. For a ContainerItem whose
     * container is not one, state 0 ends the search with null. With a nonzero state, the item is
     * also tested as a ComponentNode.
     */
    protected PasswordInputNode findGroup() {
        final ClipboardSelectionBase activeSelection = getStatusBar();
        if (activeSelection != null && !activeSelection.isSelectionEmpty()) {
            if (activeSelection.getSelected().size() == 1) {
                final Object selected = activeSelection.getSelected().iterator().next();
                if (selected instanceof ContainerItem) {
                    final ContainerItem item = (ContainerItem)selected;
                    final LinkEdge anode=item.getContainer();
                    if(anode instanceof PasswordInputNode) {
                        return (PasswordInputNode)anode;
                    }
                    if(state==0) {
                        return null;
                    }
                }
                if(selected instanceof ComponentNode) {
                    final ComponentNode node=(ComponentNode)selected;
                    if(node.getComponent() instanceof PasswordInputNode) {
                        return (PasswordInputNode)node.getComponent();
                    }
                }
            }
        }
        return null;
    }
}
