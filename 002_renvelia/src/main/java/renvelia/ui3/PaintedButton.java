package renvelia.ui3;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Point;

import javax.swing.Action;
import javax.swing.ButtonModel;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.SwingConstants;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;
import javax.swing.plaf.basic.BasicButtonUI;

import renvelia.component.IconFrame;
import lorrodor.common.i18n.Localizer;

/**
 * A button that paints icon frames behind its content depending on the rollover and pressed state.
 * <p>
 * There is a margin of 3 pixels on all sides of this button.
 * <p>
 * The text is only shown when enabled with {@link #setTextVisible(boolean)}.
 */
public class PaintedButton extends JButton {

   private boolean textVisible;


   /**
    * Empty border of 3 pixels on every side.
    */
   protected static final Border PADDING_BORDER = new EmptyBorder(3, 3, 3, 3);

   /**
    * Painted in the normal state and on rollover.
    */
   private IconFrame normalPainter;
   /**
    * Painted while the button is pressed.
    */
   private IconFrame armedPainter;
   /**
    * Painted on rollover.
    */
   private IconFrame hoverPainter;

   public PaintedButton() {
      this(SwingConstants.HORIZONTAL);
   }

   /**
    * @param align not used
    */
   public PaintedButton(int align) {
      super();
      initialize(align);
   }

   /**
    * Creates an icon only button.
    *
    * @param image the icon to set
    */
   public PaintedButton(final Icon image) {
      this(image, SwingConstants.HORIZONTAL);
   }

   /**
    * @param image the icon to set
    * @param align not used
    */
   public PaintedButton(final Icon image, int align) {
      super(image);
      initialize(align);
   }

   /**
    * Creates a button with a looked up title.
    *
    * @param text the key suffix of the title string
    */
   public PaintedButton(final String text) {
      this(text, SwingConstants.HORIZONTAL);
   }

   /**
    * @param text  the key suffix of the title string
    * @param align not used
    */
   public PaintedButton(final String text, final int align) {
      super(Localizer.getInstance().getString(decode("") + text));
      initialize(align);
   }

   /**
    * Creates a button configured by an Action.
    *
    * @param action the action providing meta data
    */
   public PaintedButton(final Action action) {
      this(action, SwingConstants.HORIZONTAL);
   }

   /**
    * @param action the action providing meta data
    * @param align  not used
    */
   public PaintedButton(final Action action, final int align) {
      super(action);
      initialize(align);
   }

   /**
    * Installs the basic button UI.
    */
   public void updateUI() {
      super.updateUI();
      setUI(BasicButtonUI.createUI(this));
   }


   /**
    * Getter for the <i>normalPainter</i>, created on first use.
    *
    * @return the IconFrame
    */
   public IconFrame getNormalPainter() {
      if (normalPainter == null) {
         normalPainter = new IconFrame("background", true);
      }
      return normalPainter;
   }

   /**
    * Setter for the <i>normalPainter</i> member.
    *
    * @param normalFrame the normalFrame to set
    */
   public void setNormalPainter(IconFrame normalFrame) {
      this.normalPainter = normalFrame;
   }

   /**
    * Getter for the <i>armedPainter</i>, created on first use.
    *
    * @return the IconFrame
    */
   public IconFrame getArmedPainter() {
      if (armedPainter == null) {
         armedPainter = new IconFrame("background", true);
      }
      return armedPainter;
   }

   /**
    * Setter for the <i>armedPainter</i> member.
    *
    * @param armedFrame the IconFrame to set
    */
   public void setArmedPainter(IconFrame armedFrame) {
      this.armedPainter = armedFrame;
   }

   /**
    * Getter for the <i>hoverPainter</i>, created on first use.
    *
    * @return the IconFrame
    */
   public IconFrame getHoverPainter() {
      if (hoverPainter == null) {
         hoverPainter = new IconFrame("background", true);
      }
      return hoverPainter;
   }

   /**
    * Setter for the <i>hoverPainter</i> member.
    *
    * @param hoverFrame the IconFrame to set
    */
   public void setHoverPainter(IconFrame hoverFrame) {
      this.hoverPainter = hoverFrame;
   }

   //***************************************************
   // the two flags
   //***************************************************

   public boolean getTextVisible() {
      return textVisible;
   }

   public void setTextVisible(boolean textVisible) {
      this.textVisible = textVisible;
   }

   public boolean getPaintBackground() {
      return paintBackground;
   }

   public void setPaintBackground(boolean paintBackground) {
      this.paintBackground = paintBackground;
   }

   private boolean paintBackground;

   /**
    * Configures icons from a passed action.
    */
   @Override
   protected void configurePropertiesFromAction(Action action) {
      super.configurePropertiesFromAction(action);
      Object disabledIcon = action.getValue("DisabledIcon");
      if (disabledIcon != null) {
         setDisabledIcon((Icon) disabledIcon);
      }
      Object disabledSelectedIcon = action.getValue("DisabledSelectedIcon");
      if (disabledSelectedIcon != null) {
         setDisabledSelectedIcon((Icon) disabledSelectedIcon);
      }
      Object pressedIcon = action.getValue("PressedIcon");
      if (pressedIcon != null) {
         setPressedIcon((Icon) pressedIcon);
      }
      Object rolloverIcon = action.getValue("RolloverIcon");
      if (rolloverIcon != null) {
         setRolloverIcon((Icon) rolloverIcon);
      }
      Object rolloverSelectedIcon = action.getValue("RolloverSelectedIcon");
      if (rolloverSelectedIcon != null) {
         setRolloverSelectedIcon((Icon) rolloverSelectedIcon);
      }
      Object selectedIcon = action.getValue("SelectedIcon");
      if (selectedIcon != null) {
         setSelectedIcon((Icon) selectedIcon);
      }
   }

   protected void reset() {
      initialize(SwingConstants.HORIZONTAL);
   }

   protected void initialize(int align) {
      if ((getToolTipText() == null) || (getToolTipText().length() == 0)) {
         setToolTipText(decode(""));
      }

      setOpaque(false);
      setBorder(PADDING_BORDER);
      setBorderPainted(true);
      setRolloverEnabled(true);
      setFocusPainted(false);
      setFocusable(false);

      setPaintBackground(false);
      setTextVisible(false);
   }

   @Override
   public String getText() {
      if (textVisible) {
         return super.getText();
      } else {
         return null;
      }
   }

   @Override
   public void paintComponent(Graphics g) {
      ButtonModel m = getModel();

      if ((paintBackground && (!m.isRollover()))
              || (paintBackground && m.isRollover() && m.isArmed() && (!m.isPressed()))
              || ((m.isRollover() && (!m.isPressed()) && (!m.isArmed())))) {
         paintNormal(g);
      }

      if (m.isRollover() && m.isPressed() && m.isArmed()) {
         paintArmed(g);
      }

      if (m.isRollover() && (!m.isPressed()) && (!m.isArmed())) {
         paintHover(g);
      }
      paintBase(g);
   }

   protected void paintBase(Graphics g) {
      super.paintComponent(g);
   }

   /**
    * Paints the normal painter frame over the whole button.
    *
    * @param g the graphics context to use
    */
   protected void paintNormal(Graphics g) {
      Dimension d = getSize();
      getNormalPainter().paint(this, g, 0, 0, d.width, d.height);
   }

   /**
    * Paints the armed painter frame over the whole button.
    *
    * @param g the graphics context to use
    */
   protected void paintArmed(Graphics g) {
      Dimension d = getSize();
      getArmedPainter().paint(this, g, 0, 0, d.width, d.height);
   }

   protected void paintHover(Graphics g) {
      Dimension d = getSize();
      getHoverPainter().paint(this, g, 0, 0, d.width, d.height);
   }

   /**
    * Returns the bottom left corner in the button's own coordinates.
    *
    * @return the coordinates of the bottom left corner
    */
   public Point getBottomLeft() {
      Dimension d = getSize();
      Point point = new Point();
      point.x = 0;
      point.y = d.height;
      return point;
   }

   /**
    * Decodes an XOR-obfuscated string.
    */
   private static String decode(String s) {
      char[] chars = s.toCharArray();
      int len = chars.length;

      for (int i = 0; i < len; i++) {
         int index = i;
         char c = chars[index];
         switch (i % 5) {
            case 0:
               c ^= 22;
               break;
            case 1:
               c ^= 102;
               break;
            case 2:
               c ^= 85;
               break;
            case 3:
               c ^= 30;
               break;
            default:
               c ^= 75;
               break;
         }
         chars[index] = c;
      }

      return new String(chars);
   }

   public static boolean skipFlag = false;
}
