package renvelia.command;

import javax.swing.Action;
import javax.swing.JButton;

/**
 * Button which appears without any text, used internally by the module.
 */
class TextlessButton extends JButton {

  private final ButtonAction owner;

  /**
   * Creates a new button instance.
   *
   * @param owner the owner <tt>ButtonAction</tt>
   * @param a     action to send the button
   */
  TextlessButton(ButtonAction owner, Action a) {
    super(a);
    this.owner = owner;
  }

  @Override
  public String getText() {
    return null;
  }

  @Override
  public void setText(String text) {
  }

}
