package renvelia.border;

import java.awt.FontMetrics;

import javax.swing.text.BadLocationException;
import javax.swing.text.DefaultStyledDocument;
import javax.swing.text.Element;

/**
 * The styled document of a text block, which measures its own text:
 * the widest word bounds how narrow the block may get, the widest
 * unbroken line how wide it needs to get.
 */
public class MeasuredDocument extends DefaultStyledDocument {

  /**
   * Width in pixels of the widest single word.
   */
  public int getMinimumWidth() {
    return measure(true);
  }

  /**
   * Width in pixels of the widest paragraph laid out on one line.
   */
  public int getMaximumWidth() {
    return measure(false);
  }

  private int measure(boolean words) {
    int widest = 0;
    Element root = getDefaultRootElement();
    for (int p = 0; p < root.getElementCount(); p++) {
      Element paragraph = root.getElement(p);
      int line = 0;
      int word = 0;
      for (int r = 0; r < paragraph.getElementCount(); r++) {
        Element run = paragraph.getElement(r);
        FontMetrics fm = StyledTextBlock.measureFont(getFont(run.getAttributes()));
        String text;
        try {
          text = getText(run.getStartOffset(), run.getEndOffset() - run.getStartOffset());
        }
        catch (BadLocationException e) {
          continue;
        }
        for (int i = 0; i < text.length(); i++) {
          char c = text.charAt(i);
          if (c == '\n') {
            continue;
          }
          int w = fm.charWidth(c);
          line += w;
          word = Character.isWhitespace(c) ? 0 : word + w;
          widest = Math.max(widest, words ? word : line);
        }
      }
    }
    return widest;
  }
}
