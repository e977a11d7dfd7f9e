/*
 * Shows nine buttons, one per balloon tab style, in a three-column grid. A click sets that style
 * on the node bound by setNode, closes the recorded change as one edit, posts it to the main
 * window's document for undo, and closes the palette.
 */
package renvelia.edit.palette;

import java.awt.GridLayout;
import java.awt.event.ActionEvent;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.border.EmptyBorder;
import javax.swing.undo.StateEditable;

import renvelia.QMainApp;
import renvelia.border.SelectableNode;
import renvelia.border.ShapeBorder;

/**
 * The palette of balloon shapes: sets where the tab of the bound
 * balloon points.
 */
public class EditSession extends PaletteComponent {

  private SelectableNode node;

  public EditSession() {
    JPanel palette = new JPanel(new GridLayout(0, 3, 4, 4));
    palette.setBorder(new EmptyBorder(5, 5, 5, 5));
    for (int type = 1; type <= 9; type++) {
      JButton button = new JButton(ShapeBorder.getShapeName(type));
      // The command carries the style number, 1 to 9, which actionPerformed parses back as a byte.
      button.setActionCommand(Integer.toString(type));
      button.setFocusPainted(false);
      button.addActionListener(this);
      palette.add(button);
    }
    getContentPanel().add(palette);
    setSize(getPreferredSize());
  }

  public void setNode(SelectableNode node) {
    this.node = node;
    bindItem(node);
  }

  public StateEditable getNode() {
    return node;
  }

  public void actionPerformed(ActionEvent event) {
    if (node != null) {
      node.setStyle(Byte.parseByte(event.getActionCommand()));
      // The state edit is ended first so that it takes the node's new style; the compound that
      // holds it is ended after.
      getEditState().end();
      getCurrentEdit().end();
      if (QMainApp.getMainWindow() != null && QMainApp.getMainWindow().getDocument() != null) {
        QMainApp.getMainWindow().getDocument().postEdit(getCurrentEdit());
      }
    }
    super.actionPerformed(event);
  }
}
