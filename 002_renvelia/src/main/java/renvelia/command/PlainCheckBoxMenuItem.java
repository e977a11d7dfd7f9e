package renvelia.command;

import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.JCheckBoxMenuItem;

/**
 * Check box menu item which appears without icons or tooltip. Used internally by the module.
 */
class PlainCheckBoxMenuItem extends JCheckBoxMenuItem {

  private final UndoableAction owner;

  /**
   * Creates a new menu item instance.
   *
   * @param owner the owner <tt>UndoableAction</tt>
   * @param a     action to send the menu item
   */
  PlainCheckBoxMenuItem(UndoableAction owner, Action a) {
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
