package renvelia.border;

import java.util.Map;

import javax.swing.JTextPane;

import org.jdom.Element;

/**
 * A plain text box: a text block with a rectangular border, sized
 * by the user.
 */
public class SizedItem extends StyledTextBlock {

  public SizedItem() {
    setDecoration(new Border2());
  }

  public SizedItem(Element element, Map map) {
    this();
    load(element, map);
  }

  public JTextPane getView() {
    return getTextPane();
  }

  public void setOffset(int start) {
    setStart(start);
  }

  public String getLabel() {
    return getText();
  }

  public String getLabelText() {
    return getText();
  }
}
