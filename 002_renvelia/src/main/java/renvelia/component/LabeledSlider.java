/*
 * A horizontal-only slider, drawn by QAbsoluteSliderUI, that shows a tooltip for the tick under
 * the mouse. The tooltip is the label at that value's index when labels are set; otherwise it is
 * the caption followed by the value. Setting the labels or the caption fires a property change so
 * the UI can refresh.
 */
package renvelia.component;

import java.awt.Point;
import java.awt.event.MouseEvent;
import java.util.Vector;

import javax.swing.BoundedRangeModel;
import javax.swing.JSlider;

import renvelia.plaf.QAbsoluteSliderUI;

public class LabeledSlider extends JSlider {
  private Vector labels;
  private String caption;
  
  public LabeledSlider() {
  }
  
  public LabeledSlider(int min, int max) {
    super(min, max);
  }
  
  public LabeledSlider(int min, int max, int value) {
    super(min, max, value);
  }
  
  public LabeledSlider(BoundedRangeModel brm) {
    super(brm);
  }
  
  public void updateUI() {
    super.updateUI();
    // The custom UI is installed after every look-and-feel update and replaces whatever
    // super.updateUI installed.
    setUI(new QAbsoluteSliderUI(this));
  }
  
  public void setLabels(Vector labels) {
    // Setting an empty, non-null tooltip registers the slider with the tooltip manager, so
    // getToolTipText(MouseEvent) is called.
    setToolTipText("");
    this.labels = labels;
    // The old and new values always differ, since one is the negation of getPaintTicks, so the
    // event is never dropped as unchanged.
    firePropertyChange(decodeText(""),
                      ! getPaintTicks(), getPaintTicks());
  }
  
  public Vector getLabels() {
    return labels;
  }
  
  public String getLabel(int number) {
    if (labels != null) {
      // The slider value is used directly as a vector index, so labels must line up with values
      // starting at 0. With min 0, labels.elementAt(3) names value 3.
      return (String)labels.elementAt(number);
    }
    
    return null;
  }
  
  
  public void setCaption(String caption) {
    this.caption = caption;
    firePropertyChange(decodeText(""),
                      ! getPaintTicks(), getPaintTicks());
  }
  
  public String getCaption() {
    return caption;
  }
  
  public void setOrientation(int orientation) {
    // Any orientation other than HORIZONTAL throws a RuntimeException.
    if (orientation != JSlider.HORIZONTAL) {
      throw new RuntimeException(decodeText(""));
    }
    super.setOrientation(JSlider.HORIZONTAL);
  }
  
  public String getToolTipText(MouseEvent event) {
    Point point = event.getPoint();
    if (ui instanceof QAbsoluteSliderUI) {
      QAbsoluteSliderUI qui = (QAbsoluteSliderUI)ui;
      if (qui.isPointInTicks(point)) {
        int value = qui.valueForXPosition(point.x);
        // A result of -1 from valueForXPosition means there is no value at that x, and no tooltip
        // is returned.
        if (value != -1) {
          String label = getLabel(value);
          if (label != null) {
            return label;
          }
          else {
            // For example, the caption "Level" at value 3 gives "Level 3".
            return new StringBuffer()
              .append(getCaption()).append(" ")
              .append(value)
              .toString();
          }
        }
      }
    }
    return null;
  }

    private static String decodeText(String obj) {
        char[] chars = obj.toCharArray();
        int l = chars.length;

        for (int i = 0; i < l; i++) {
            char c0 = chars[i];
            int r = i % 5;
            char e;
            if (r == 0) {
                e = '\033';
            } else if (r == 1) {
                e = '9';
            } else if (r == 2) {
                e = 'I';
            } else if (r == 3) {
                e = '.';
            } else {
                e = ']';
            }
            chars[i] = (char) (c0 ^ e);
        }

        return new String(chars);

    }
}
