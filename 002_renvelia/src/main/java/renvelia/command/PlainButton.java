package renvelia.command;

import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.plaf.basic.BasicButtonUI;

/**
 * Button which appears without any text, used internally by the module.
 */
class PlainButton extends JButton {

  private final UndoableAction owner;

  /**
   * Creates a new button instance.
   *
   * @param owner the owner <tt>UndoableAction</tt>
   * @param a     action to send the button
   */
  PlainButton(UndoableAction owner, Action a) {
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

  // always use the basic button UI
  @Override
  public void updateUI() {
    super.updateUI();
    setUI(BasicButtonUI.createUI(this));

  }

}
