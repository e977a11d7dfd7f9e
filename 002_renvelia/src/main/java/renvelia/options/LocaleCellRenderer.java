/*
 * Shows each Locale in a list by its display name in the locale LocaleManager currently holds,
 * keeping the default renderer's selection styling.
 */
package renvelia.options;

import java.awt.Component;
import java.util.Locale;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JList;

import lorrodor.common.i18n.LocaleManager;

class LocaleCellRenderer extends DefaultListCellRenderer{

	/**
	 * Private; package classes construct it through the LocaleItemListener overload, whose
	 * argument is ignored.
	 */
	private LocaleCellRenderer(){
		super();
	}

	public Component getListCellRendererComponent(JList list, Object value,
		int index, boolean isSelected, boolean cellHasFocus){

		super.getListCellRendererComponent(list, value, index, isSelected,
			cellHasFocus);

		// Values must be Locale objects. For example, Locale.FRENCH shows as "French" when the
		// current locale is English.
		Locale locale = (Locale)value;

		setText(locale.getDisplayName(LocaleManager.getInstance().getLocale()));

		return this;
	}

	// Lets other classes of the package create the renderer
	LocaleCellRenderer(LocaleItemListener marker){
		this();
	}

}
