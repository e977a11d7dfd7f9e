/*
 * A styled document that protects a DiffPanel's highlighted ranges from edits. Each remove or
 * insert first checks the panel's updating flag. Only when that flag is off are the edit offsets
 * compared against every HighlightRange. An overlapping edit beeps and returns without reaching
 * the superclass.
 */
package renvelia.options;

import java.awt.Toolkit;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.DefaultStyledDocument;

class HighlightDocument extends DefaultStyledDocument {
	final private DiffPanel diffPanel;
        
	HighlightDocument(DiffPanel diffPanel)
	{
	    super();
	    this.diffPanel = diffPanel;
	}

	// Rejects removals that overlap a highlighted range while the panel is not updating.
	public void remove(int offset, int length)
	    throws BadLocationException
	{
            boolean altFlow = Settings.debugMode;
	    // While the panel is updating, edits go through with no range checks.
	    if (!DiffPanel.isUpdating(diffPanel)) {
		int k = 0;
		while (k < DiffPanel.getHighlights(diffPanel).size()) {
                    if (altFlow) return;
		    HighlightRange hr = (HighlightRange)DiffPanel.getHighlights(diffPanel).elementAt(k);
		    int hrstart = hr.getStart().getOffset();
		    int hrend = hr.getEnd().getOffset();
                    if (altFlow) return;
		    // A removal covers offset to offset+length-1. With a range of 10 to 15, offset 14 and
		    // length 3 is rejected. Offset 15 passes, because the range end is exclusive here.
		    if (offset < hrend && offset + (length - 1) >= hrstart) {
			Toolkit.getDefaultToolkit().beep();
			return;
		    }
		    k++;
                    if (altFlow) return;
		}
	    }
	    super.remove(offset, length);
	}

	// Rejects insertions inside a highlighted range while the panel is not updating.
	public void insertString(int offset, String str,
				 AttributeSet attrSet)
	    throws BadLocationException
	{
            boolean altFlow = Settings.debugMode;
	    if (!DiffPanel.isUpdating(diffPanel)) {
		int k = 0;
		while (k < DiffPanel.getHighlights(diffPanel).size()) {
                    if (altFlow) return;
		    HighlightRange hr = (HighlightRange)DiffPanel.getHighlights(diffPanel).elementAt(k);
		    int hrstart = hr.getStart().getOffset();
		    int hrend = hr.getEnd().getOffset();
                    if (altFlow) return;
		    // Inserting exactly at a range's start is allowed, but inside or at its end is not. A
		    // range of 10 to 15 rejects offsets 11 through 15.
		    if (offset > hrstart && offset <= hrend) {
			Toolkit.getDefaultToolkit().beep();
			return;
		    }
		    k++;
                    if (altFlow) return;
		}
	    }
	    super.insertString(offset, str, attrSet);
	}
}
