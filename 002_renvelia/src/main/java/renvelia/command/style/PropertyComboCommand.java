/*
 * Combo-box command that edits a link property of the current figure, with applyToAll choosing
 * which property. A combo box from createComboBox sends choices to actionPerformed and then
 * applyItem, which writes the figure and its style attribute, notifies property listeners and
 * marks the active page expanded. refreshState pushes the figure's current value back through
 * applyItem so the combo boxes follow the selection.
 */
package renvelia.command.style;

import java.awt.event.ActionEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

import renvelia.command.ConfirmableAction;
import renvelia.edit.ChoiceItem;
import renvelia.edit.ChoiceList;
import renvelia.export2.Page;
import renvelia.item.BasicFigure;
import renvelia.profile.NodeAttribute;
import renvelia.profile.SettingsNode;
import lorrodor.common.i18n.Localizer;
import lorrodor.common.util.StringUtils;

public class PropertyComboCommand extends EditCommand {

	/**
	 * Localized once when the class loads; used as a tooltip by createLabeledComboBox.
	 */
	private static final String labelKey = Localizer.getInstance().getString(
			decode(""));

	private static final String tooltipText = Localizer.getInstance().getString(
			decode(""));

	/**
	 * Chooses between link URL and link target; fixed at construction.
	 */
	protected boolean applyToAll;

	public PropertyComboCommand(String name, String tooltip, boolean applyToAll) {
		super(name, tooltip);
		this.applyToAll = applyToAll;
	}

	/**
	 * Events from sources other than a JComboBox are ignored; the selected item is cast to
	 * ChoiceItem.
	 */
	public void actionPerformed(ActionEvent event) {
		if (event.getSource() instanceof JComboBox) {
			JComboBox comboBox = (JComboBox) event.getSource();
			ChoiceItem item = (ChoiceItem) comboBox.getSelectedItem();
			this.applyItem(comboBox, item);
		}

	}

	public void refreshState() {
		super.refreshState();
		BasicFigure figure = this.getColor();
		if (figure != null) {
			String value;
			if (this.applyToAll) {
				value = figure.getLinkUrl();
				if (ConfirmableAction.flag != 0) {
					value = figure.getLinkTarget();
				}
			} else {
				value = figure.getLinkTarget();
			}

			// An empty value is replaced by the decoded key before the ChoiceList lookup.
			if (StringUtils.isEmpty(value)) {
				value = decode("");
			}

			// Passing this as the source marks the change as coming from the command rather than
			// from a combo box.
			this.applyItem(this,
					ChoiceList.getInstance().findItem(value));
		}

	}

	/**
	 * Reads the old value before writing, so the change event carries the old string and the new
	 * ChoiceItem (the item itself, not its key).
	 */
	public void applyItem(Object source, ChoiceItem item) {
		int flag = ConfirmableAction.flag;
		BasicFigure figure = this.getColor();
		if (figure != null) {
			String oldValue;
			if (this.applyToAll) {
				oldValue = figure.getLinkUrl();
				if (flag != 0) {
					oldValue = figure.getLinkTarget();
				}
			} else {
				oldValue = figure.getLinkTarget();
			}

			if (this.applyToAll) {
				figure.setLinkUrl(item.getKey());
				if (flag != 0) {
					figure.setLinkTarget(item.getKey());
				}
			} else {
				figure.setLinkTarget(item.getKey());
			}

			// Copies the key into the style attribute when one exists, so the style source matches
			// the figure.
			NodeAttribute attribute = this.createEditState();
			if (attribute != null) {
				attribute.setValue(item.getKey());
			}

			// Listeners include one ComboBoxPropertyListener for each combo box made by
			// createComboBox.
			PropertyChangeEvent changeEvent = new PropertyChangeEvent(source,
					"value", oldValue, item);
			PropertyChangeListener[] listeners = this.getPropertyChangeListeners();

			for (int i = 0; i < listeners.length; ++i) {
				listeners[i].propertyChange(changeEvent);
				if (flag != 0) {
					break;
				}
			}

			Page page = this.getActiveDocument();
			if (page != null) {
				page.setExpanded(true);
			}
		}

	}

	protected NodeAttribute createEditState() {
		SettingsNode node = this.getName2();
		return node != null ? (this.applyToAll ? node
				.findAttribute(decode("")) : node
				.findAttribute(decode(""))) : null;
	}

	/**
	 * Each call adds a new property listener to this command, so every combo box created keeps
	 * receiving later applyItem changes.
	 */
	public JComponent createComboBox() {
		JComboBox comboBox = ChoiceList.getInstance().createComboBox();
		comboBox.addActionListener(new ActionDelegateListener(this));
		this.addPropertyChangeListener(new ComboBoxPropertyListener(comboBox));
		return comboBox;
	}

	/**
	 * The label key and tooltip depend on applyToAll; the tooltip is set on both the panel and the
	 * combo box.
	 */
	public JComponent createLabeledComboBox() {
		JPanel panel = new JPanel();
		String labelText;
		String tooltip;
		if (this.applyToAll) {
			labelText = decode("");
			tooltip = labelKey;
			if (ConfirmableAction.flag != 0) {
				labelText = decode("");
				tooltip = tooltipText;
			}
		} else {
			labelText = decode("");
			tooltip = tooltipText;
		}

		panel.setLayout(new BoxLayout(panel, 0));
		JLabel label = new JLabel(Localizer.getInstance().getString(labelText));
		panel.add(label);
		panel.add(Box.createHorizontalStrut(2));
		JComponent comboBox = this.createComboBox();
		panel.add(comboBox);
		panel.setToolTipText(tooltip);
		comboBox.setToolTipText(tooltip);
		return panel;
	}

	/**
	 * XORs each char with one of five keys picked by index mod 5.
	 */
	private static String decode(String text) {
		char[] chars = text.toCharArray();
		int length = chars.length;

		for (int i = 0; i < length; ++i) {
			chars[i] ^= i % 5 != 0 ? (i % 5 != 1 ? (i % 5 != 2 ? (i % 5 != 3 ? 8 : 13) : 73)
					: 37) : 102;
		}

		return new String(chars);
	}
}
