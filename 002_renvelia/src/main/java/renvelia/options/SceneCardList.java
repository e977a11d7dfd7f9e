package renvelia.options;

import renvelia.component.CardListPanel;

class SceneCardList extends CardListPanel {
    private final SceneEditor editor;

    SceneCardList(SceneEditor sceneEditor) {
	super();
        editor = sceneEditor;
    }

    public void showCard (String componentId) {
        if (SceneEditor.getCurrent(editor) != null) {
            SceneEditor.getCurrent(editor).save(SceneEditor.getScene(editor));
        }
        Selectable newSelectable = SceneEditor.getNext(editor);
        if (newSelectable != null) newSelectable.load(SceneEditor.getScene(editor));
        SceneEditor.setCurrent(editor, newSelectable);
        super.showCard(componentId);
    }
}
