/*
 * Border-colour command kept as one shared instance. getColor reads the selected figure's border
 * colour for display. applyColor writes the colour either to that figure alone or to every figure
 * of the same class in the active scene, marking each figure's enclosing Page expanded, and then
 * calls the base applyColor, which marks the active page and repaints. createLabeledPanel builds
 * the labelled widget for the command.
 */
package renvelia.command.style;

import java.awt.Color;

import renvelia.command.PopupItemAction;
import renvelia.component.BasePanel;
import renvelia.component.ClipboardSelectionBase;
import renvelia.export2.Page;
import renvelia.item.BasicFigure;
import renvelia.node.ComponentNode;

/**
 * 所有处理颜色的命令父类
 */
public abstract class AbstractColorCommand extends PopupItemAction {

	/**
	 * constructor
	 * @param name		名称/ key
	 * @param tooltip	工具提示/ key
	 */
	protected AbstractColorCommand(String name, String tooltip) {
		super(name, tooltip);
	}

	/**
	 * After the superclass handles the colour, marks the active page expanded and repaints the
	 * main panel so the change shows; each step is skipped when its object is null.
	 */
	public void applyColor(Color color, boolean applyToAll) {
		super.applyColor(color, applyToAll);
		Page page = getActiveDocument();
		if (page != null) {
			page.setExpanded(true);
		}
		BasePanel panel = getMainPanel();
		if (panel != null) {
			panel.repaint();
		}
	}

	/**
	 * Returns a figure only when exactly one item is selected, that item is a ComponentNode, and
	 * its component is a BasicFigure; an empty or multiple selection gives null.
	 */
	protected BasicFigure getSelectedStyle() {
		ClipboardSelectionBase selection = getStatusBar();
		if (selection != null && !selection.isSelectionEmpty() && selection.getSelected().size() == 1) {
			Object selected = selection.getSelected().iterator().next();
			if (selected instanceof ComponentNode) {
				ComponentNode node = (ComponentNode) selected;
				if (node.getComponent() instanceof BasicFigure) {
					return (BasicFigure) node.getComponent();
				}
			}
		}

		return null;
	}

	/**
	 * Returns an empty string, not null, when no single figure is selected.
	 */
	protected String getName2() {
		BasicFigure figure = this.getSelectedStyle();
		return figure != null ? figure.getName() : "";
	}
}
