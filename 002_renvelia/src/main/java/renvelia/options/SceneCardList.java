/*
 * A card list for an OptionsDialog. Before showing a card, it saves the outgoing editor into the
 * working scene, loads the incoming editor from it, and records that editor as current.
 */
package renvelia.options;

import renvelia.component.CardListPanel;

class SceneCardList extends CardListPanel {
    private final OptionsDialog editor;

    SceneCardList(OptionsDialog sceneEditor) {
	super();
        editor = sceneEditor;
    }

    public void showCard (String componentId) {
        if (OptionsDialog.getCurrentEditor(editor) != null) {
            OptionsDialog.getCurrentEditor(editor).save(OptionsDialog.getWorkingScene(editor));
        }
        RecordEditor newSelectable = OptionsDialog.findCurrentPanel(editor);
        // If no editor is found, nothing is loaded and the current editor becomes null, so the
        // next switch saves nothing.
        if (newSelectable != null) newSelectable.load(OptionsDialog.getWorkingScene(editor));
        OptionsDialog.setCurrentEditor(editor, newSelectable);
        super.showCard(componentId);
    }
}
