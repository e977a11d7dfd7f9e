/*
 * Check-box menu command that turns Swing tooltips on or off for the whole application through the
 * shared ToolTipManager. It also stores the new setting through setStartupEnabled on the
 * application instance. isSelectedByDefault reads the same manager, so the check box starts out
 * matching the live state.
 */
package renvelia.command.menu;

import java.awt.event.ActionEvent;

import javax.swing.JMenuItem;
import javax.swing.ToolTipManager;

import renvelia.QMainApp;
import renvelia.command.UndoableAction;

public class TooltipToggleCommand extends UndoableAction {
   private static final int[] KEY = {85, 38, 47, 69, 14};

   private static final String EMPTY = "";

   public static TooltipToggleCommand INSTANCE = new TooltipToggleCommand("menu.tooltips", null);

   private TooltipToggleCommand(final String name, final String label) {
      super(name, label);
   }

   @Override
   public void actionPerformed(final ActionEvent e) {
      if (!isEnabled()) {
         return;
      }

      // Inverts the current global state, so enabled true becomes false, and that same value is
      // then both applied and stored.
      final boolean enabled = !ToolTipManager.sharedInstance().isEnabled();
      ToolTipManager.sharedInstance().setEnabled(enabled);
      final QMainApp main = QMainApp.getInstance();
      main.setStartupEnabled(enabled);
   }

   @Override
   public JMenuItem createMenuItem() {
      return createCheckBoxMenuItem();
   }

   @Override
   public boolean isSelectedByDefault() {
      return ToolTipManager.sharedInstance().isEnabled();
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
