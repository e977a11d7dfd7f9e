/*
 * A text field with a character limit that forms a doubly linked chain with neighbouring fields.
 * Its document model, LimitedDocument, refuses over-length input and moves focus to the next field
 * once the field is full, while a backspace in an empty field moves focus to the previous one. The
 * limit starts as the constructor's column count and can be changed with setMaxChars. The links
 * are set separately with setPrevious and setNext, and a null link turns off movement in that
 * direction.
 */
package renvelia.activation;

import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.event.KeyEvent;

import javax.swing.JTextField;
import javax.swing.text.Document;

public class AutoAdvanceField extends JTextField
{
    /**
     * Character limit that LimitedDocument reads through columnsOf; getPreferredSize also uses it
     * as its loop bound.
     */
    private int columns;
    private AutoAdvanceField previous;
    private AutoAdvanceField next;

    public AutoAdvanceField(int i)
    {
        super(i);
        columns = i;
    }

    public int getMaxChars()
    {
        return columns;
    }

    public void setMaxChars(int i)
    {
        columns = i;
    }

    public AutoAdvanceField getPrevious()
    {
        return previous;
    }

    public void setPrevious(AutoAdvanceField autoadvancefield)
    {
        previous = autoadvancefield;
    }

    public AutoAdvanceField getNext()
    {
        return next;
    }

    public void setNext(AutoAdvanceField autoadvancefield)
    {
        next = autoadvancefield;
    }

    /**
     * The JTextField constructor calls this, so the document is bound to this field before the
     * constructor assigns columns; the limit is read only later, at insert time.
     */
    protected Document createDefaultModel()
    {
        return new LimitedDocument(this);
    }

    // Backspace in an empty field moves focus back to the previous field.
    protected void processKeyEvent(KeyEvent keyevent)
    {
        int i = keyevent.getKeyCode();
        // Key code 8 is VK_BACK_SPACE, and the char test also catches key-typed events, which
        // carry no key code; both kinds are consumed so the text component never sees them.
        if(previous != null && (i == 8 || keyevent.getKeyChar() == '\b') && (getText() == null || getText().length() == 0))
        {
            keyevent.consume();
            // 401 is KEY_PRESSED, so focus moves once per keystroke rather than once for each
            // event it produces.
            if(keyevent.getID() == 401)
                previous.requestFocus();
        } else
        {
            super.processKeyEvent(keyevent);
        }
    }

    public Dimension getPreferredSize()
    {
        String s = "";
        FontMetrics fontmetrics = getFontMetrics(getFont());
        int i = 0;
        do
        {
            if(i >= columns)
                break;
            s = new StringBuffer().append(s).append("").toString();
            i++;
            if(Config.flag != 0)
                break;
        } while(true);
        return new Dimension(fontmetrics.stringWidth(s) + getInsets().left + getInsets().right, fontmetrics.getHeight() + getInsets().top + getInsets().bottom);
    }

    public Dimension getMinimumSize()
    {
        return getPreferredSize();
    }

    /**
     * Package-level accessors that let LimitedDocument read the limit and the next link.
     */
    static int columnsOf(AutoAdvanceField autoadvancefield)
    {
        return autoadvancefield.columns;
    }

    static AutoAdvanceField nextOf(AutoAdvanceField autoadvancefield)
    {
        return autoadvancefield.next;
    }
}
