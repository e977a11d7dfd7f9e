package renvelia.border;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Rectangle;
import java.util.Iterator;

import javax.swing.JTextPane;

import renvelia.edit.ElementRecord;

/**
 * The text pane of a text block; underlines the words that the
 * spell checker marked in the block.
 */
public class EditPane extends JTextPane {

  private final StyledTextBlock block;

  public EditPane(StyledTextBlock block) {
    this.block = block;
    setOpaque(false);
    // the block is sized to its text and its border's insets: the pane adds none of its own
    setMargin(new Insets(0, 0, 0, 0));
  }

  public StyledTextBlock getBlock() {
    return block;
  }

  protected void paintComponent(Graphics g) {
    super.paintComponent(g);
    if (block.getHighlights() == null) {
      return;
    }
    g.setColor(Color.red);
    for (Iterator i = block.getHighlights().iterator(); i.hasNext();) {
      Rectangle r = ((ElementRecord) i.next()).bounds;
      if (r == null) {
        continue;
      }
      int y = r.y + r.height - 1;
      for (int x = r.x; x < r.x + r.width; x += 2) {
        g.drawLine(x, y + ((x - r.x) / 2) % 2, x + 2, y + ((x - r.x) / 2 + 1) % 2);
      }
    }
  }
}
