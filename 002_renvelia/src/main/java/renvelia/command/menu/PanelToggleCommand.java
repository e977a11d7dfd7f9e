/*
 * Check-box menu command that shows or hides the main window's status bar. Its single INSTANCE is
 * built in a static block. createMenuItem makes the item a check box, and isSelectedByDefault sets
 * its checked state from the bar's current visibility, so the box matches the bar when
 * actionPerformed flips it. Both methods cope with a missing status bar but assume the main window
 * exists.
 */
package renvelia.command.menu;

import java.awt.event.ActionEvent;

import javax.swing.JMenuItem;

import renvelia.QMainWindow;
import renvelia.QMainApp;
import renvelia.command.UndoableAction;
import renvelia.component.StatusBar;

public class PanelToggleCommand extends UndoableAction {
   private static final int[] KEY = {47, 3, 28, 58, 71};

   private static final String EMPTY = "";

   public static PanelToggleCommand INSTANCE;

   static {
      INSTANCE = new PanelToggleCommand("menu.statusBar");
   }

   private PanelToggleCommand(final String name) {
      super(name);
   }

   @Override
   public void actionPerformed(final ActionEvent e) {
      final QMainWindow mainWindow = QMainApp.getMainWindow();
      final StatusBar statusBar = mainWindow.getStatusBar();
      // With no status bar the toggle does nothing.
      if (statusBar != null) {
         statusBar.setVisible(!statusBar.isVisible());
      }
   }

   @Override
   public JMenuItem createMenuItem() {
      return createCheckBoxMenuItem();
   }

   @Override
   public boolean isSelectedByDefault() {
      final QMainWindow mainWindow = QMainApp.getMainWindow();
      final StatusBar statusBar = mainWindow.getStatusBar();
      // Reports unchecked when there is no status bar.
      return statusBar != null ? statusBar.isVisible() : false;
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
}
