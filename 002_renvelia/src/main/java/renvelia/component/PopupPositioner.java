/*
 * Shows one component at a time in an AutoHideWindow placed relative to an owner window and kept
 * on screen. showCentered works out a point relative to the owner and passes it to showAt. showAt
 * first hides any current popup, then builds a fresh window, packs it and clamps its screen
 * position. The singleton also listens to the shown component, so hiding that component tears the
 * popup down through hide, which removes the listener and disposes the window.
 */
package renvelia.component;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.Window;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;

import javax.swing.JComponent;
import javax.swing.SwingUtilities;

import renvelia.ui.ScreenSizes;

public class PopupPositioner implements ComponentListener {
   /**
    * Returns the one shared instance; the constructor is private.
    */
   public static PopupPositioner getInstance() {
      return INSTANCE;
   }

   private PopupPositioner() {
   }

   public void showCentered(final Window owner,
         final JComponent popupComponent) {
      Dimension parentSize = owner.getSize();
      Dimension contentSize = popupComponent.getSize();

      Point relativeLocation = new Point();
      // Centers the content within the owner's size: an owner 800 wide with content 200 wide gives
      // x = 300. Content larger than the owner gives a negative offset.
      relativeLocation.x = (parentSize.width - contentSize.width) / 2;
      relativeLocation.y = (parentSize.height - contentSize.height) / 2;

      showAt(owner, popupComponent, relativeLocation);
   }

   public void showAt(final Window owner, final JComponent popupComponent,
         final Point relativeLocation) {
      // Only one popup exists at a time, so any previous one is closed and disposed before the new
      // one is built.
      hide();

      content = popupComponent;

      // Registers for componentHidden, so hiding the content closes the popup.
      content.addComponentListener(this);
      popup = new AutoHideWindow(owner);

      Container contentPane = popup.getContentPane();
      contentPane.setLayout(new BorderLayout());
      contentPane.add(popupComponent, "Center");
      popup.doLayout();
      // pack sizes the window before its width and height are used for the clamping below.
      popup.pack();

      Point location = relativeLocation;
      SwingUtilities.convertPointToScreen(location, owner);
      Dimension screenSize = ScreenSizes.getScreenSize();
      // Shifts left by the overflow: x 900 with width 200 on a 1024-wide screen moves to 824. The
      // later checks keep the top-left corner on screen even when the popup is larger than the
      // screen.
      if (location.x + popup.getWidth() > screenSize.width) {
         location.x -= location.x + popup.getWidth() - screenSize.width;
      }
      if (location.y + popup.getHeight() > screenSize.height) {
         location.y -= location.y + popup.getHeight() - screenSize.height;
      }
      if (location.x < 0) {
         location.x = 0;
      }
      if (location.y < 0) {
         location.y = 0;
      }

      popup.setLocation(location);
      popup.show();
   }

   public void hide() {
      // Does nothing unless a popup is both present and showing.
      if (isShowing()) {
         content.removeComponentListener(this);

         popup.hide();
         // Removes the content from this window so it can be added to the next popup window.
         popup.getContentPane().removeAll();
         popup.dispose();
         popup = null;
      }
   }

   public boolean isShowing() {
      return popup != null && popup.isShowing();
   }

   /**
    * Hiding the shown content closes its popup.
    */
   public void componentHidden(final ComponentEvent e) {
      hide();
   }

   public void componentMoved(final ComponentEvent e) {
   }

   public void componentResized(final ComponentEvent e) {
   }

   public void componentShown(final ComponentEvent e) {
   }

   /**
    * XORs each character with the cycling KEY.
    */
   private static String decode(final String s) {
      final char[] b = s.toCharArray();
      for (int i = 0, l = b.length; i < l; i++) {
         b[i] ^= (KEY[i % KEY.length]);
      }
      return new String(b);
   }

   private static final int[] KEY = {33, 85, 7, 106, 114};

   private static PopupPositioner INSTANCE = new PopupPositioner();

   /**
    * Current popup window; hide sets it back to null.
    */
   private AutoHideWindow popup;

   private JComponent content;
}
