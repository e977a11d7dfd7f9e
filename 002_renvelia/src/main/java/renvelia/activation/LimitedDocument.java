/*
 * A plain document that enforces its owning AutoAdvanceField's character limit and passes focus
 * onward once the field fills. Each insert compares the owner's current length plus the new text
 * against the limit. After the insert, if the field is exactly full with the caret at its end and
 * a next field is linked, focus moves there and that field's existing text is selected so that
 * typing replaces it.
 */
package renvelia.activation;

import java.awt.Toolkit;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

public class LimitedDocument extends PlainDocument
{
    private final AutoAdvanceField owner;

    protected LimitedDocument(AutoAdvanceField autoadvancefield)
    {
    	super();
        owner = autoadvancefield;
    }

    // Rejects input beyond the field's length and moves focus to the next field once it is full.
    public void insertString(int i, String s, AttributeSet attributeset)
        throws BadLocationException
    {
        // Example: with a limit of 4 and text "ab", pasting "xyz" gives 2 + 3 = 5 > 4, so the
        // insert is refused with a beep unless Config.flag is nonzero.
        if(owner.getText().length() + s.length() > AutoAdvanceField.columnsOf(owner))
        {
            Toolkit.getDefaultToolkit().beep();
            if(Config.flag != 0)
                super.insertString(i, s, attributeset);
        } else
        {
            super.insertString(i, s, attributeset);
        }
        int j = owner.getText().length();

        // The caret test keeps focus in place after an edit that is not at the end: filling a
        // four-character field by typing at position 0 leaves the caret at 1.
        if(AutoAdvanceField.nextOf(owner) != null && j == AutoAdvanceField.columnsOf(owner) && owner.getCaretPosition() == AutoAdvanceField.columnsOf(owner))
        {
            AutoAdvanceField.nextOf(owner).requestFocus();
            if(AutoAdvanceField.nextOf(owner).getText().length() != 0)
            {
                AutoAdvanceField.nextOf(owner).setSelectionStart(0);
                AutoAdvanceField.nextOf(owner).setSelectionEnd(AutoAdvanceField.nextOf(owner).getText().length());
            }
        }
    }
}
