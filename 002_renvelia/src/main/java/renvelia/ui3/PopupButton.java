/*
 * Color-picking button whose fill color comes from two places: the Action's color property and a
 * ColorDialog that is built on first click. paintBase draws that color as a rectangle inside the
 * insets. A click fires the action, then opens the dialog below the button. A StateListener turns
 * the dialog's property changes into this button's own property events, and a VisibilityAdapter
 * forwards the dialog's show and hide to the listeners registered here. The option flag and title
 * live in fields while the dialog is hidden and in the dialog while it shows. The dialog is
 * reloaded from the fields each time it opens.
 */
package renvelia.ui3;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.util.Vector;

import javax.swing.Action;
import javax.swing.SwingUtilities;

import renvelia.palette.ColorDialog;

public class PopupButton extends PaintedButton {

   /**
    * fireShown and fireHidden cast every element to ComponentListener, so only ComponentListeners
    * may be added.
    */
   private Vector listeners;


   private Color fillColor = Color.WHITE;
   private ColorDialog popup;
   private boolean selected = false;
   private String popupText = "";

   public PopupButton(Action action) {
      super(action);
      listeners = new Vector();
      action.addPropertyChangeListener(new ColorListener(this));
   }

   public Color getFillColor() {
      return fillColor;
   }

   public void setFillColor(Color c) {
      fillColor = c;
      repaint();
   }

   /**
    * While the dialog is showing, it holds the live value; otherwise the field does.
    */
   public boolean isPopupOptionSelected() {
      if ((popup != null) && popup.isShowing()) {
         return popup.isOptionSelected();
      } else {
         return selected;
      }
   }

   public void setPopupOptionSelected(boolean b) {
      if ((popup != null) && popup.isShowing()) {
         popup.setOptionSelected(b);
         if (!PaintedButton.skipFlag) {
            return;
         }
      }
      selected = b;
   }

   public String getPopupText() {
      if ((popup != null) && popup.isShowing()) {
         return popup.getTitle();
      } else {
         return popupText;
      }
   }

   public void setPopupText(String s) {
      if ((popup != null) && popup.isShowing()) {
         popup.setTitle(s);
         if (!PaintedButton.skipFlag) {
            return;
         }
      }
      popupText = s;
   }

   public void addVisibilityListener(ComponentListener listener) {
      listeners.add(listener);
   }

   public void removeVisibilityListener(ComponentListener listener) {
      listeners.remove(listener);
   }

   public void fireShown(ComponentEvent e) {
      for (int i = 0; i < listeners.size(); i++) {
         ((ComponentListener) listeners.elementAt(i)).componentShown(e);
         if (PaintedButton.skipFlag) {
            break;
         }
      }
   }

   public void fireHidden(ComponentEvent e) {
      for (int i = 0; i < listeners.size(); i++) {
         ((ComponentListener) listeners.elementAt(i)).componentHidden(e);
         if (PaintedButton.skipFlag) {
            break;
         }
      }
   }

   @Override
   public void paintBase(Graphics g) {
      if (isEnabled()) {
         Insets insets = getInsets();
         Dimension d = getSize();
         g.setColor(fillColor);
         // The fill is inset two more pixels on each side. With the 3-pixel padding border, a
         // 30x20 button fills a 20x10 rectangle at (5,5).
         g.fillRect(insets.top + 2, insets.left + 2, d.width - (insets.left + insets.right + 4), d.height -
                 (insets.top + insets.bottom + 4));
         g.setColor(Color.BLACK);
      }
      super.paintBase(g);
   }

   /**
    * Action listeners are notified first, then the color dialog opens.
    */
   public void fireActionPerformed(ActionEvent e) {
      super.fireActionPerformed(e);
      showPopup();
   }

   public void showPopup() {
      // The dialog is created only here, owned by the button's window, and then reused. Its two
      // listeners are therefore registered once.
      if (popup == null) {
         Window w = SwingUtilities.getWindowAncestor(this);
         popup = new ColorDialog(w);
         popup.addPropertyChangeListener(new StateListener(this));
         popup.addComponentListener(new VisibilityAdapter(this));
      }
      popup.setColor(fillColor);
      popup.setOptionSelected(selected);
      popup.setTitle(popupText);

      // The dialog's top left goes to the button's bottom left in screen coordinates. For example,
      // a 20-pixel-tall button at screen (100,50) places it at (100,70).
      Point where = getBottomLeft();
      SwingUtilities.convertPointToScreen(where, this);
      popup.setLocation(where);

      popup.pack();
      popup.show();
   }

   /**
    * firePropertyChange is protected in the AWT component classes. These static relays let the
    * same-package listeners fire events on the button.
    */
   static void relayPropertyChange(PopupButton target, String propertyName, Object oldValue, Object newValue) {
      target.firePropertyChange(propertyName, oldValue, newValue);
   }

   static void relayAnotherPropertyChange(PopupButton target, String propertyName, Object oldValue, Object newValue) {
      target.firePropertyChange(propertyName, oldValue, newValue);
   }

   static ColorDialog getPopup(PopupButton target) {
      return target.popup;
   }

}
