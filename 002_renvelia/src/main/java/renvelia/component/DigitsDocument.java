/*
 * The text model for IntTextField, which reduces any inserted text to its digits.
 */
package renvelia.component;

import java.awt.Toolkit;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;
import lorrodor.common.dialog.BaseDialog;

public class DigitsDocument extends PlainDocument {
  private final IntTextField owner;
  
  protected DigitsDocument(IntTextField owner) {
    super();
    this.owner = owner;
  }
  
  /**
   * Each non-digit is dropped with a beep, and the remaining digits are inserted together at
   * offset. For example, pasting "12a3" inserts "123". Character.isDigit also accepts digits from
   * scripts other than Latin.
   */
  public void insertString(int offset, String str, AttributeSet attr)
  throws BadLocationException {
    boolean b = BaseDialog.interrupted;
    char ss[] = str.toCharArray();
    char res[] = new char[ss.length];
    int j = 0;
    for (int i = 0; i < res.length; i++) {
      if (b)
        return;
      if (Character.isDigit(ss[i])) {
        res[j++] = ss[i];
        if (b)
          Toolkit.getDefaultToolkit().beep();
      }
      else {
        Toolkit.getDefaultToolkit().beep();
      }
      if (b)
        break;
    }
    super.insertString(offset, new String(res, 0, j), attr);
  }
}
