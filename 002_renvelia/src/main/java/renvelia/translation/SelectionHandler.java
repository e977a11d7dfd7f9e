/*
 * Passes each settled selection change of the entry list to the translator, which shows the
 * selected entry. Events that arrive while a selection is still adjusting, or while the translator
 * is loading, are ignored.
 */
package renvelia.translation;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Shows the entry selected in the list of entries.
 */
class SelectionHandler implements ListSelectionListener {

    private final QTranslator translator;

    SelectionHandler(QTranslator translator) {
        this.translator = translator;
    }

    public void valueChanged(ListSelectionEvent event) {
        if (!event.getValueIsAdjusting() && !QTranslator.isLoading(translator)) {
            translator.showEntry((TranslationEntry) QTranslator.getEntryList(translator).getSelectedValue());
        }
    }
}
