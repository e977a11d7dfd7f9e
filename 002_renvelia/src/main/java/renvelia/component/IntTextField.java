/*
 * A text field that accepts only digits, through DigitsDocument, and reads and writes its content
 * as an int.
 */
package renvelia.component;

import javax.swing.JTextField;
import javax.swing.text.Document;

public class IntTextField extends JTextField {
  public IntTextField(int columns) {
    super(columns);
  }
  
  public int getIntValue() {
    // Empty text, or a number too large for an int, fails to parse and gives 0.
    int value = 0;
    try {
      value = Integer.parseInt(getText());
    }
    catch (NumberFormatException ex) {
    }
    return value;
  }
  
  public void setIntValue(int value) {
    setText(Integer.toString(value));
  }
  
  protected Document createDefaultModel() {
    return new DigitsDocument(this);
  }
  
}
