/*
 * Handles clicks on the canvas's current page. It collects the segments under the pointer, updates
 * the selection of the canvas's current item, and then sets the canvas to waiting.
 */
package renvelia.edit.tools;

import java.awt.event.MouseEvent;
import java.util.Vector;

import renvelia.component.BasePanel;
import renvelia.component.PlayerCanvas;
import renvelia.edit.link.ChoicePanel;
import renvelia.edit.link.KeyInputItem;
import renvelia.edit.link.Segment;

public class SelectTool extends BaseTool {

    public SelectTool(BasePanel _editor) {
        super(_editor);
    }
    
    public void mouseClicked(MouseEvent e) {
        int abortFlag2 = abortFlag;
        Vector hits = new Vector();
        PlayerCanvas cvs = getEditor().getCanvas();
        Segment segSelected = cvs.getCurrentItem();
        boolean hit = cvs.getCurrentPage().collectHits(hits, e.getPoint());
        // For a ChoicePanel, the hit test looks for the object that checkStates returns, and the
        // selection takes the result of isStateUnchanged. When abortFlag is zero, the method ends
        // here.
        if (segSelected != null && segSelected instanceof ChoicePanel) {
            ChoicePanel choiceSelected = (ChoicePanel)segSelected;
            if (hit && hits.contains(choiceSelected.checkStates())) {
            	segSelected.setSelected(choiceSelected.isStateUnchanged());
                cvs.setWaiting(true);
            }
            if (abortFlag2 == 0) {
                return;
            }
        }
        // When abortFlag is zero, a KeyInputItem keeps its selection and the canvas is not set to
        // waiting.
        if (segSelected != null &&
            segSelected instanceof KeyInputItem && abortFlag2 == 0) {

        } else {
            if (segSelected != null) {
                // Any other current item is selected only if the click hits it, and is deselected
                // otherwise.
                if (hit && hits.contains(segSelected)) {
                    segSelected.setSelected(true);
                    if (abortFlag2 != 0) {
                        segSelected.setSelected(false);
                    }
                } else {
                    segSelected.setSelected(false);
                }
            }
            cvs.setWaiting(true);
        }

	}
}
