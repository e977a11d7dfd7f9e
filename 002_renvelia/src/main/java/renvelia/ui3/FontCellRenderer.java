/*
 * Renders the Font entries of a FontComboBox list. The shared default font gets a labeled entry
 * with a bar on top. Every other font shows its family name, drawn in that font when the font can
 * display its own name. Colors and a plain 12-point font are read once from the look-and-feel
 * defaults in the constructor, so a later look-and-feel change does not reach an existing
 * renderer.
 */
package renvelia.ui3;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JList;
import javax.swing.UIDefaults;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;

class FontCellRenderer extends DefaultListCellRenderer {

   private Border plainBorder;
   private Border highlightBorder;

   private Color background;
   private Color selectedBackground;
   private Color foreground;
   private Color selectedForeground;
   private Font font;

   private final FontComboBox model;

   public FontCellRenderer(FontComboBox model) {
      super();
      this.model = model;

      UIDefaults defaults = UIManager.getDefaults();
      background = defaults.getColor("List.background");
      selectedBackground = defaults.getColor("List.selectionBackground");
      foreground = defaults.getColor("List.foreground");
      selectedForeground = defaults.getColor("List.selectionForeground");
      // Only the name of the list font is kept, and style and size are fixed to plain 12, so every
      // fallback row has the same size.
      font = new Font(defaults.getFont("List.font").getName(), Font.PLAIN, 12);

      plainBorder = new EmptyBorder(0, 2, 0, 2);
      // The highlight bar is filled with the list background read above.
      highlightBorder = new TopBarBorder(background);
   }

   @Override
   public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
      // For a null value, such as an empty selection, the renderer is returned with whatever text,
      // font and colors the previous call left.
      if (value == null) {
         return this;
      }
      Font showFont = (Font) value;

      render:
      {
         // This is an identity test, so only the exact shared default Font instance takes this
         // branch. A different Font object with the same attributes does not. The label depends on
         // the model's show-all state.
         if (showFont == FontComboBox.getDefaultFont()) {
            if (FontComboBox.isShowAllFonts(model)) {
               setText(FontComboBox.getSizeKey());
               if (PaintedButton.skipFlag) {
                  setText(FontComboBox.getFontKey());
               }
            } else {
               setText(FontComboBox.getFontKey());
            }
            setFont(FontComboBox.getDefaultFont());
            setBorder(highlightBorder);
            if (!PaintedButton.skipFlag) {
               break render;
            }
         }
         // A font is shown in itself only if it can display its own name
         if (showFont.canDisplayUpTo(showFont.getFontName()) == -1) {
            setFont(showFont);
            if (PaintedButton.skipFlag) {
               setFont(font);
            }
         } else {
            // Fall back on the plain font.
            setFont(font);
         }
         setText(showFont.getFamily());
         setBorder(plainBorder);
      }

      // One renderer instance is reused for every row, so both branches must set both colors.
      // Otherwise a selected row's colors would leak into the next row.
      if (isSelected) {
         setForeground(selectedForeground);
         setBackground(selectedBackground);
         if (!PaintedButton.skipFlag) {
            return this;
         }
      }
      setForeground(foreground);
      setBackground(background);
      return this;
   }

   private static String decode(String s) {
      char[] chars = s.toCharArray();
      int len = chars.length;

      for (int i = 0; i < len; i++) {
         int index = i;
         char c = chars[index];
         switch (i % 5) {
            case 0:
               c ^= 10;
               break;
            case 1:
               c ^= 31;
               break;
            case 2:
               c ^= 105;
               break;
            case 3:
               c ^= 30;
               break;
            default:
               c ^= 114;
               break;
         }
         chars[index] = c;
      }

      return new String(chars);
   }

}
