/*
 * Copies the font family chosen in the owner's first control into the shared StyleEditor, acting
 * once per selection and never while the owner is updating.
 */
package renvelia.toolbar;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import renvelia.edit.StyleEditor;

class EditToggleListener implements ItemListener {
    private final ToolbarPanel owner;

    EditToggleListener(ToolbarPanel owner) {
        this.owner = owner;
    }

    public void itemStateChanged(ItemEvent event) {
        if(event.getStateChange() == 1 && !ToolbarPanel.isUpdating(this.owner)) {
            StyleEditor editor = StyleEditor.getInstance();
            editor.setFontFamily(ToolbarPanel.getFirstControl(this.owner).getSelectedFamily());
            // Saving comes after the family is set, so the stored formatting includes the new
            // family.
            editor.saveFormatting();
        }

    }
}
