/*
 * Fill-colour command kept as one shared instance. Its reads and writes go through the figure's
 * line colour (getLineColor and setLineColor). applyColor changes either the selected figure alone
 * or every figure of the same class in the active scene, marking each enclosing Page expanded, and
 * then calls the base applyColor.
 */
package renvelia.command.style;

import java.awt.Color;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;

import renvelia.command.ConfirmableAction;
import renvelia.export2.Page;
import renvelia.export2.Scene;
import renvelia.item.BasicFigure;
import renvelia.node.SceneNode;
import renvelia.profile.NodeAttribute;
import renvelia.profile.SettingsNode;
import lorrodor.common.i18n.Localizer;

/**
 * 填充颜色命令
 */
public class FillColorCommand extends AbstractColorCommand {

	/**
	 * Shared instance; the constructor is private.
	 */
	public static FillColorCommand instance = new FillColorCommand(
			"menu.fillColour", null);
	/**
	 * Page class, loaded by loadClass on first use and then reused.
	 */
	static Class cachedClass;

	private FillColorCommand(String name, String tooltip) {
		super(name, tooltip);
	}

	/**
	 * A horizontal box holds the localized label, a 2-pixel gap and the menu component; the
	 * label's tooltip is the command title.
	 */
	public JPanel createLabeledPanel() {
		JPanel panel = new JPanel();
		panel.setOpaque(false);
		panel.setLayout(new BoxLayout(panel, 0));
		JLabel label = new JLabel(Localizer.getInstance().getString(
				"menu.fillColour"));
		label.setOpaque(false);
		label.setToolTipText(getTitle());
		panel.add(label);
		panel.add(Box.createHorizontalStrut(2));
		panel.add(createMenuComponent());
		panel.setOpaque(false);
		return panel;
	}

	/**
	 * 获取当前的线颜色
	 */
	public Color getColor() {
		BasicFigure style = getSelectedStyle();
		if (style != null) {
			return style.getLineColor();
		}
		return null;
	}

	/**
	 * With applyToAll false, only the selected figure is recoloured, and when
	 * ConfirmableAction.flag is zero the method returns right after the base applyColor. Otherwise
	 * every figure of the selected figure's class in the active scene gets the colour.
	 */
	public void applyColor(Color color, boolean applyToAll) {
		int flag = ConfirmableAction.flag;
		BasicFigure figure = this.getSelectedStyle();
		if (figure != null) {
			if (!applyToAll) {
				figure.setLineColor(color);
				super.applyColor(color, applyToAll);
				if (flag == 0) {
					return;
				}
			}

			Scene scene = this.getActiveDocumentView();
			if (scene != null) {
				Class figureClass = figure.getClass();
				List figures = new LinkedList();
				// Matches are gathered into a fresh list, so nothing carries over between calls.
				scene.collectByClass(figureClass, figures);
				Iterator iterator = figures.iterator();

				while (iterator.hasNext()) {
					BasicFigure other = (BasicFigure) iterator.next();
					other.setLineColor(color);
					SceneNode owner = other.getOwner();
					if (flag != 0) {
						return;
					}

					// Finds the Page above each changed figure's owner so that page is marked
					// expanded.
					Page page = (Page) owner
							.findAncestorOfClass(cachedClass == null ? (cachedClass = loadClass("renvelia.export2.Page"))
									: cachedClass);
					if (page != null) {
						page.setExpanded(true);
					}

					if (flag != 0) {
						break;
					}
				}

				// A single base call after the loop repaints once for the whole batch.
				super.applyColor(color, applyToAll);
			}
		}
	}

	/**
	 * Null when no figure is selected or the figure has no style source.
	 */
	protected NodeAttribute createEditState() {
		BasicFigure figure = this.getSelectedStyle();
		SettingsNode node;
		if (figure != null && (node = figure.getStyleSource()) != null) {
			return node.findAttribute(decode(""));
		}

		return null;
	}

	/**
	 * A missing class becomes a NoClassDefFoundError with its cause attached, rethrown unchecked.
	 */
	static Class loadClass(String className) {
		try {
			try {
				return Class.forName(className);
			} catch (ClassNotFoundException ex) {
				throw new NoClassDefFoundError().initCause(ex);
			}
		} catch (Throwable thrown) {
			throw sneakyThrow(thrown);
		}
	}

	/**
	 * XORs each char with one of five keys chosen by index mod 5; the output has the same length
	 * as the input.
	 */
	private static String decode(String text) {
		char[] chars = text.toCharArray();
		int length = chars.length;

		for (int i = 0; i < length; ++i) {
			chars[i] ^= i % 5 != 0 ? (i % 5 != 1 ? (i % 5 != 2 ? (i % 5 != 3 ? 27 : 3) : 1)
					: 12) : 55;
		}
		return new String(chars);
	}

	/**
	 * 不声明受检异常地重新抛出
	 */
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		throw (T) thrown;
	}

}
