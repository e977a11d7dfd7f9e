package renvelia.command;

import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.JRadioButtonMenuItem;

/**
 * Radio button menu item which appears without icons or tooltip, used internally by the module.
 */
class PlainRadioMenuItem extends JRadioButtonMenuItem {

  private final UndoableAction owner;

  /**
   * Creates a new menu item instance.
   *
   * @param owner the owner <tt>UndoableAction</tt>
   * @param a     action to send the menu item
   */
  PlainRadioMenuItem(UndoableAction owner, Action a) {
    super(a);
    this.owner = owner;
  }

  // don't even allow the menu item to display an icon
  @Override
  public void setIcon(Icon icon) {
  }

  @Override
  public void setToolTipText(String s) {
    super.setToolTipText(null);
  }

}
