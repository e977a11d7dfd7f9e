/*
 * Menu command that switches the main window to its viewer panel, and is offered only while
 * another panel is current. One shared INSTANCE is created at class load. actionPerformed acts
 * only when the command is enabled, and isAvailable decides whether the switch applies at all.
 */
package renvelia.command.menu;

import java.awt.event.ActionEvent;

import renvelia.QMainWindow;
import renvelia.QMainApp;
import renvelia.command.UndoableAction;
import renvelia.inline.ViewerPanel;

public class DisplayModeCommand extends UndoableAction {
   /**
    * XOR key used by decode, cycled by character index.
    */
   private static final int[] KEY = {50, 47, 83, 20, 80};

   public static DisplayModeCommand INSTANCE = new DisplayModeCommand("menu.allPages", decode(""));

   public DisplayModeCommand(final String name, final String label) {
      super(name, label);
      setIconKey(decode(""));
      setSelectedIconKey(decode(""));
   }

   @Override
   public void actionPerformed(final ActionEvent e) {
      if (!isEnabled()) {
         return;
      }

      final QMainWindow mainWindow = QMainApp.getMainWindow();
      mainWindow.setCurrentPanel(mainWindow.getViewerPanel());
   }

   @Override
   public boolean isAvailable() {
      // Both conditions are checked before the main window is looked up, so an editor with focus
      // or primary mode makes the command unavailable.
      if (isEditorFocused() || isPrimaryMode()) {
         return false;
      }

      // A null main window yields false rather than an exception.
      if (QMainApp.getMainWindow() != null) {
         final QMainWindow mainWindow = QMainApp.getMainWindow();
         final ViewerPanel viewer = mainWindow.getViewerPanel();
         // True only when the viewer is not already current, so the command never reselects the
         // panel already shown.
         if (mainWindow.getCurrentPanel() != viewer) {
            return true;
         }
      }
      return false;
   }

   /**
    * XORs each character with KEY[i % KEY.length] and builds a new string from the result.
    */
   private static String decode(final String s) {
      final char[] b = s.toCharArray();
      for (int i = 0, l = b.length; i < l; i++) {
         b[i] ^= (KEY[i % KEY.length]);
      }
      return new String(b);
   }
}
