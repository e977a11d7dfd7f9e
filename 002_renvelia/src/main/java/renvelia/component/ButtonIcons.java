/*
 * Builds button images by painting icons into translucent offscreen images that match the default
 * screen, and dresses Swing buttons with them. Source images come from Localizer under an icon
 * name plus a suffix, and are stacked in a fixed order into an ImageIcon. styleButton turns off
 * the button's own painting, sizes the button from its icon or its measured label, renders normal
 * and pressed icons with text drawn over them, and can then add a badge through shiftIcons.
 * applyIcons, shiftIcons and setButtonContent reuse the pressed image for the selected state, and
 * for rollover when rollover is enabled.
 */
package renvelia.component;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.GraphicsConfiguration;
import java.awt.GraphicsEnvironment;
import java.awt.Insets;
import java.awt.Transparency;
import java.awt.image.BufferedImage;
import java.util.Collection;
import java.util.Iterator;

import javax.swing.AbstractButton;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.SwingConstants;
import javax.swing.UIDefaults;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.plaf.basic.BasicBorders;

import renvelia.plaf.QInterfaceColors;
import renvelia.ui.CommonUtils;
import lorrodor.common.i18n.Localizer;
import lorrodor.common.dialog.BaseDialog;

public class ButtonIcons
{
    /**
     * Fixed pixel rectangle, 21 by 20 starting at (1, 2), that colorizeIcon overwrites with its
     * color. These are static and not final, so one change affects every later call.
     */
    private static int regionX = 1;
    private static int regionY = 2;
    private static int regionWidth = 21;
    private static int regionHeight = 20;

    /**
     *  @param button          the target component to receive new icons
     *  @param icon            base glyph icon
     *  @param pressedShape    optional icon used when pressed or rolled over
     *  @param alignLocation   alignment constant used in joining the icons
     */
    public static void applyIcons (final AbstractButton button, final Icon icon, final Icon pressedShape, final int alignLocation)
    {
        // Zero padding, so the new glyph sits flush against the existing icon.
        applyIcons (button, icon, pressedShape, alignLocation, 0);
    }

    /**
     *  @param button          the target component to receive new icons
     *  @param icon            base glyph icon
     *  @param pressedShape    optional icon used when pressed or rolled over
     *  @param alignLocation   alignment constant used in joining the icons
     *  @param padding         distance separating the 'icon' from the 'pressedShape' icon (in pixels)
     */
    public static void applyIcons (final AbstractButton button, final Icon icon, final Icon pressedShape, final int alignLocation, final int padding)
    {
        // The new glyphs are joined to the icons already on the button instead of replacing them.
        // The button must already carry both a normal and a pressed icon, because joinIcons reads
        // their sizes.
        final Icon oldIcon = button.getIcon ();
        final Icon oldPIcon = button.getPressedIcon ();

        final Icon newIcon =     ButtonIcons.joinIcons (oldIcon, icon, alignLocation, padding);
        // Without a pressedShape, the pressed state joins the base glyph to the old pressed icon.
        final Icon newPressed = ButtonIcons.joinIcons (oldPIcon, ((pressedShape != null) ? pressedShape : icon), alignLocation, padding);

        // The size comes from the joined normal icon. Minimum, preferred and maximum are pinned to
        // it so layouts keep the exact size.
        button.setSize (newIcon.getIconWidth (), newIcon.getIconHeight ());
        button.setPreferredSize (button.getSize ());
        button.setMaximumSize (button.getSize ());
        button.setMinimumSize (button.getSize ());

        button.setIcon (newIcon);
        button.setSelectedIcon (newPressed);
        button.setPressedIcon (newPressed);

        if (button.isRolloverEnabled ()) {
            button.setRolloverIcon (newPressed);
        }
    }

    /**
     * The image is base width plus patch width plus pad wide, and as tall as the base alone. For
     * example, a 40x20 base, a 16x12 patch and a pad of 4 give a 60x20 image; with EAST the patch
     * is painted at (44, 4). Any loc other than EAST or WEST returns a blank image of that size.
     */
    private static Icon joinIcons (final Icon base, final Icon patch, final int loc, final int pad)
    {
        final GraphicsEnvironment env = GraphicsEnvironment.getLocalGraphicsEnvironment ();
        final GraphicsConfiguration config = env.getDefaultScreenDevice ().getDefaultConfiguration ();

        // create the image to paint
        final int images_width = base.getIconWidth () + patch.getIconWidth () + pad;
        final int images_height = base.getIconHeight ();
        final BufferedImage image = config.createCompatibleImage (images_width, images_height, Transparency.TRANSLUCENT);
        final Graphics2D graphics = image.createGraphics ();

        try
        {
            if (loc == SwingConstants.EAST)
            {
                final int patchOffsetX = base.getIconWidth () + pad;
                // Integer division centers the patch vertically and rounds odd gaps down. A height
                // difference of 7 gives an offset of 3.
                final int patchOffsetY = (base.getIconHeight () - patch.getIconHeight ()) / 2;
                base.paintIcon (null, graphics, 0, 0);
                patch.paintIcon (null, graphics, patchOffsetX, patchOffsetY);
            }
            if (loc == SwingConstants.WEST)
            {
                // For WEST the patch goes at the left edge and the base shifts right by the patch
                // width plus the pad.
                final int patchOffsetX = patch.getIconWidth () + pad;
                final int overlayOffsetY = (base.getIconHeight () - patch.getIconHeight ()) / 2;
                patch.paintIcon (null, graphics, 0, overlayOffsetY);
                base.paintIcon (null, graphics, patchOffsetX, 0);
            }
        }
        finally
        {
            // Disposing in finally releases the graphics even if an icon's paintIcon throws.
            graphics.dispose ();
        }

        return (new ImageIcon (image));
    }

    public static JButton createButton (final String actionName, final String labelText, final Icon actionIcon,
                final Icon pressedIcon, final Font labelFont, final boolean includeShadow)
    {
        final JButton button = new JButton ();
        // includeShadow is passed on as makeTransparent, which adds the badge through shiftIcons.
        styleButton (button, actionName, labelText, actionIcon, pressedIcon, labelFont, includeShadow);
        return (button);
    }

    public static void styleButton (final AbstractButton button, final String actionName, final String labelText,
                                          final Icon actionIcon,   final Icon pressedIcon,
                                          final Font labelFont, final boolean makeTransparent)
    {
        // Turns off every painting step Swing does on its own and sets a fully transparent
        // background, so only the icons show.
        button.setOpaque (false);
        button.setContentAreaFilled (false);
        button.setBorderPainted (false);
        button.setFocusPainted (false);
        button.setBackground (new Color (0, 0, 0, 0));
        // Rollover is enabled only when a pressed icon exists, because the rollover state reuses
        // it.
        button.setRolloverEnabled (pressedIcon != null);

        // Order matters: setButtonContent renders its icons at the button's current size, so
        // sizing must come first. actionName sets the size and is the normal-state text, while
        // labelText becomes the pressed-state text.
        setButtonSize (button, actionName, actionIcon);
        setButtonContent (button, actionName, labelText, actionIcon, pressedIcon, labelFont);

        if (makeTransparent)
        {
            // The badge widens and heightens both icons and resizes the button again.
            shiftIcons (button);
        }
    }

    public static ImageIcon loadIcon (final String iconName)
    {
        // Defaults to the inactive state and to the color mode reported by QInterfaceColors.
        return (loadIcon (iconName, false, QInterfaceColors.isDeepColor ()));
    }

    public static ImageIcon loadPlainIcon (final String iconName)
    {
        return (loadPlainIcon (iconName, false));
    }

    public static ImageIcon loadIcon (final String iconName, final boolean isActive)
    {
        return (loadIcon (iconName, isActive, QInterfaceColors.isDeepColor ()));
    }

    public static ImageIcon loadPlainIcon (final String iconName, final boolean isActive)
    {
        return (loadPlainIcon (iconName, isActive, QInterfaceColors.isDeepColor ()));
    }

    /**
     * The normal and plain variants differ only in the bareBones flag passed to composeIconState.
     */
    public static ImageIcon loadIcon (final String iconName, final boolean isActive, final boolean deepColor)
    {
        final BufferedImage result = composeIconState (iconName, false, isActive, deepColor);
        return (new ImageIcon (result));
    }

    public static ImageIcon loadPlainIcon (final String iconName, final boolean isActive, final boolean deepColor)
    {
        final BufferedImage result = composeIconState (iconName, true, isActive, deepColor);
        return (new ImageIcon (result));
    }

    /**
     *  Builds a button state image: a colored background cut to a mask,
     *  layered between the glyph and the main image.
     */
    private static BufferedImage composeIconState (final String iconName, final boolean bareBones, final boolean isActive, final boolean deepColor)
    {
        // load source images
        final ImageIcon mainImage = Localizer.getInstance ().getIcon (iconName + ButtonIcons.decodeString (""));
        // All three images share the icon name and differ only by suffix. The main image's size
        // sets the result's size, and the others are painted unscaled at the origin.
        final ImageIcon glyphImage = Localizer.getInstance ().getIcon (iconName + ButtonIcons.decodeString (""));
        final ImageIcon maskImage = Localizer.getInstance ().getIcon (iconName + ButtonIcons.decodeString (""));

        // create a target image
        final GraphicsEnvironment env = GraphicsEnvironment.getLocalGraphicsEnvironment ();
        final GraphicsConfiguration config = env.getDefaultScreenDevice ().getDefaultConfiguration ();
        // This image holds only the colored background, which is masked next.
        final BufferedImage result = config.createCompatibleImage (mainImage.getIconWidth (), mainImage.getIconHeight (), Transparency.TRANSLUCENT);
        final Graphics2D resultGraphics = result.createGraphics ();

        try
        {
            // paint the background
            if (deepColor)
            {
                // Deep color mode gets the bevel fill and the other mode the flat fill. isActive
                // selects the variant in either case.
                QInterfaceColors.fillBevelBackground (resultGraphics, mainImage.getIconWidth (), mainImage.getIconHeight (), isActive);
                if (BaseDialog.interrupted)
                    QInterfaceColors.fillFlatBackground (resultGraphics, mainImage.getIconWidth (), mainImage.getIconHeight (), isActive);
            }
            else
            {
                QInterfaceColors.fillFlatBackground (resultGraphics, mainImage.getIconWidth (), mainImage.getIconHeight (), isActive);
            }

            // cut the background to the mask
            resultGraphics.setComposite (AlphaComposite.DstIn);
            // With DstIn the existing background keeps only the alpha of the mask. Transparent
            // mask pixels erase it and opaque ones keep it. The composite must return to SrcOver
            // before anything else is drawn with these graphics.
            maskImage.paintIcon (null, resultGraphics, 0, 0);
            // reset alpha compositing
            resultGraphics.setComposite (AlphaComposite.SrcOver);

            // paint the glyph, the masked background and the main image
            final BufferedImage cooked2 = config.createCompatibleImage (mainImage.getIconWidth (), mainImage.getIconHeight (), Transparency.TRANSLUCENT);
            // A second image is needed so the masked background can sit between the glyph below
            // and the main image above.
            final Graphics2D resultGraphics2 = cooked2.createGraphics ();
            try
            {
                glyphImage.paintIcon (null, resultGraphics2, 0, 0);
                // The plain variants add another fill image between the glyph and the masked
                // background.
                if (bareBones)
                {
                    final ImageIcon backgroundFill = Localizer.getInstance ().getIcon (iconName + ButtonIcons.decodeString (""));
                    backgroundFill.paintIcon (null, resultGraphics2, 0, 0);
                }
                // A BufferedImage is fully loaded, so a null image observer is enough here.
                resultGraphics2.drawImage (result, 0, 0, null);
                mainImage.paintIcon (null, resultGraphics2, 0, 0);
            }
            finally
            {
                resultGraphics2.dispose ();
            }
            // Returning from inside the nested try still runs both finally blocks, so both
            // graphics get disposed.
            return (cooked2);
        }
        finally
        {
            resultGraphics.dispose ();
        }
    }

    public static ImageIcon loadIcon(final String iconName, final String iconSuffix)
    {
        // Plain lookup with no compositing.
        return Localizer.getInstance().getIcon(iconName + iconSuffix);
    }

    /**
     *  Paints the main image over the mask image.
     */
    public static ImageIcon composeIcon(final String iconName, final String overlaySuffix, final String maskSuffix)
    {
        // The mask is painted first, so the main image ends up on top. The result takes the main
        // image's size.
        final ImageIcon mainImage = Localizer.getInstance().getIcon(iconName + overlaySuffix);
        final ImageIcon maskImage = Localizer.getInstance().getIcon(iconName + maskSuffix);

        final GraphicsEnvironment env = GraphicsEnvironment.getLocalGraphicsEnvironment();
        final GraphicsConfiguration config = env.getDefaultScreenDevice().getDefaultConfiguration();
        final BufferedImage cooked = config.createCompatibleImage(mainImage.getIconWidth(), mainImage.getIconHeight(), Transparency.TRANSLUCENT);
        final Graphics2D resultGraphics = cooked.createGraphics();

        try
        {
            maskImage.paintIcon(null, resultGraphics, 0, 0);
            mainImage.paintIcon(null, resultGraphics, 0, 0);

            return new ImageIcon(cooked);
        } finally
        {
            resultGraphics.dispose();
        }
    }

    /**
     *  Paints the optional mask image, the main image and the optional base image on top.
     *  Returns null when no main suffix is given.
     */
    public static ImageIcon composeIcon(final String iconName, final String overlaySuffix, final String maskSuffix, final String baseSuffix)
    {
        // A null mask or base suffix skips that layer. A null overlay suffix returns null before
        // anything is loaded. The base layer is painted last, over the main image.
        ImageIcon maskImage = null;
        ImageIcon glyphImage = null;
        if (overlaySuffix == null)
        {
            return null;
        }
        final ImageIcon mainImage = Localizer.getInstance().getIcon(iconName + overlaySuffix);
        if (maskSuffix != null)
        {
            maskImage = Localizer.getInstance().getIcon(iconName + maskSuffix);
        }
        if (baseSuffix != null)
        {
            glyphImage = Localizer.getInstance().getIcon(iconName + baseSuffix);
        }

        final GraphicsEnvironment env = GraphicsEnvironment.getLocalGraphicsEnvironment();
        final GraphicsConfiguration config = env.getDefaultScreenDevice().getDefaultConfiguration();
        final BufferedImage cooked = config.createCompatibleImage(mainImage.getIconWidth(), mainImage.getIconHeight(), Transparency.TRANSLUCENT);
        final Graphics2D resultGraphics = cooked.createGraphics();

        try
        {
            if (maskImage != null)
            {
                maskImage.paintIcon(null, resultGraphics, 0, 0);
            }
            mainImage.paintIcon(null, resultGraphics, 0, 0);
            if (glyphImage != null)
            {
                glyphImage.paintIcon(null, resultGraphics, 0, 0);
            }
        } finally
        {
            resultGraphics.dispose();
        }

        return new ImageIcon(cooked);
    }

    /// Paints the text image, fills a fixed region with the given color
    /// and paints the under image over it.
    public static ImageIcon colorizeIcon(final String iconName, final String textSuffix, final String overSuffix, final String underSuffix, Color colors)
    {
        // The text image is painted first. The fixed region is then overwritten with raw color
        // pixels, and the image loaded with underSuffix is painted over everything.
        boolean breakUp = BaseDialog.interrupted;
        final ImageIcon mainImage = Localizer.getInstance().getIcon(iconName + textSuffix);
        final ImageIcon maskImage = Localizer.getInstance().getIcon(iconName + underSuffix);

        final GraphicsEnvironment env = GraphicsEnvironment.getLocalGraphicsEnvironment();
        final GraphicsConfiguration config = env.getDefaultScreenDevice().getDefaultConfiguration();
        final BufferedImage cooked = config.createCompatibleImage(mainImage.getIconWidth(), mainImage.getIconHeight(), Transparency.TRANSLUCENT);
        final Graphics2D resultGraphics = cooked.createGraphics();

        int[] sArray = new int[cooked.getWidth() * cooked.getHeight()];
        for (int i = 0; i < cooked.getWidth(); i++)
        {
            if (breakUp)
                return new ImageIcon(cooked);
            for (int j = 0; j < cooked.getHeight(); j++)
            {
                // Fills the buffer in row-major order, index = x + y * width, with the same color
                // in every entry.
                sArray[i + j * cooked.getWidth()] = colors.getRGB();
            }
        }
        mainImage.paintIcon(null, resultGraphics, 0, 0);
        // setRGB writes raw pixel values instead of blending, so any text pixels inside the region
        // are replaced by the color.
        cooked.setRGB(regionX, regionY, regionWidth, regionHeight, sArray, 0, 1);

        try
        {
            // The under image is drawn with normal SrcOver blending on top of the colored region.
            maskImage.paintIcon(null, resultGraphics, 0, 0);
        } finally
        {
            resultGraphics.dispose();
        }

        return new ImageIcon(cooked);
    }

    /// Paints the optional patch icon, the base icon and the optional mask icon on top.
    public static ImageIcon overlayIcons(final Icon baseIcon, final Icon patchIcon, final Icon maskIcon)
    {
        final GraphicsEnvironment env = GraphicsEnvironment.getLocalGraphicsEnvironment();
        final GraphicsConfiguration config = env.getDefaultScreenDevice().getDefaultConfiguration();
        // The result takes the base icon's size. A null patch or mask is skipped, so the patch
        // lies under the base and the mask over it.
        final BufferedImage cooked = config.createCompatibleImage(baseIcon.getIconWidth(), baseIcon.getIconHeight(), Transparency.TRANSLUCENT);
        final Graphics2D resultGraphics = cooked.createGraphics();

        try
        {
            if (patchIcon != null)
            {
                patchIcon.paintIcon(null, resultGraphics, 0, 0);
            }
            baseIcon.paintIcon(null, resultGraphics, 0, 0);
            if (maskIcon != null)
            {
                maskIcon.paintIcon(null, resultGraphics, 0, 0);
            }

            return new ImageIcon(cooked);
        } finally
        {
            resultGraphics.dispose();
        }
    }

    /// Sizes the button to the icon, or to the label text when there is no icon.
    private static void setButtonSize(final AbstractButton button, final String labelText, final Icon actionIcon)
    {
        // With no icon, the size is the label measured in the UiFactory default font, not in any
        // font the caller passes.
        int width;
        int height;

        if (actionIcon == null)
        {
            final Font f = UiFactory.getInstance().getDefaultFont();
            final Dimension size = UiFactory.getInstance().measureText(labelText, f);

            width = (int) size.getWidth();
            height = (int) size.getHeight();

            if (BaseDialog.interrupted)
            {
                width = actionIcon.getIconWidth();
                height = actionIcon.getIconHeight();
            }
        } else
        {
            // With an icon, the icon's dimensions win and the text is ignored.
            width = actionIcon.getIconWidth();
            height = actionIcon.getIconHeight();
        }

        /// resize the button
        button.setSize(width, height);
        // Pinning minimum, preferred and maximum keeps layouts from stretching the button away
        // from the image size.
        button.setPreferredSize(button.getSize());
        button.setMaximumSize(button.getSize());
        button.setMinimumSize(button.getSize());
    }

    public static void setButtonContent(final AbstractButton button, final String labelText, final String pressedText,
                                        final Icon actionIcon, final Icon pressedIcon, final Font labelFont)
    {
        // Both images are rendered at the button's current size, so the button must be sized
        // before this is called.
        int height = button.getSize().height;
        int width = button.getSize().width;

        /// prepare for the fallback
        final Icon backupIcon = (pressedIcon == null) ? actionIcon : pressedIcon;
        final String backupText = pressedText == null ? labelText : pressedText;

        /// add text over the glyph rendition
        final Icon finalGlyph = renderLabelIcon(labelText, actionIcon, width, height, false, labelFont);
        // lowerRequired is true only when there is no action icon, which makes drawCenteredText
        // use text mode 3 for the pressed image.
        final Icon pressedGlyph = renderLabelIcon(backupText, backupIcon, width, height, (actionIcon == null), labelFont);

        /// assign the icons to the button
        button.setIcon(finalGlyph);
        button.setSelectedIcon(pressedGlyph);
        button.setPressedIcon(pressedGlyph);
        if (button.isRolloverEnabled())
        {
            /// use the pressed icon for rollover if enabled
            button.setRolloverIcon(pressedGlyph);
        }
    }

    public static void shiftIcons(final AbstractButton button)
    {
        /// default is no shift
        shiftIcons(button, 0);
    }

    /// Adds the badge to the button's normal and pressed icons and resizes the button.
    public static void shiftIcons(final AbstractButton button, int shiftX)
    {
        // Both states get a badge, so the button must already have a normal and a pressed icon.
        final Icon actionIcon = button.getIcon();
        final Icon pressedIcon = button.getPressedIcon();

        final Icon finalIcon = addBadge(actionIcon, shiftX);
        final Icon pressedGlyph = addBadge(pressedIcon, shiftX);

        /// hand off to the button
        button.setSize(finalIcon.getIconWidth(), finalIcon.getIconHeight());
        // The button follows the badged size, which is larger than the icon it replaces.
        button.setPreferredSize(button.getSize());
        button.setMaximumSize(button.getSize());
        button.setMinimumSize(button.getSize());
        button.setIcon(finalIcon);
        button.setSelectedIcon(pressedGlyph);
        button.setPressedIcon(pressedGlyph);

        /// use the pressed icon for rollover if enabled
        if (button.isRolloverEnabled())
        {
            button.setRolloverIcon(pressedGlyph);
        }
    }

    /// Paints the glyph and a badge image at its lower right corner.
    private static Icon addBadge(final Icon glyph, int horShift)
    {
        final GraphicsEnvironment env = GraphicsEnvironment.getLocalGraphicsEnvironment();
        final GraphicsConfiguration config = env.getDefaultScreenDevice().getDefaultConfiguration();

        final Icon mask = Localizer.getInstance().getIcon(ButtonIcons.decodeString (""));
        // The image grows by 6 plus horShift in width and by 3 in height. A 24x24 glyph with no
        // shift becomes 30x27.
        final int targetWidth = glyph.getIconWidth() + 6 + horShift;
        final int targetHeight = glyph.getIconHeight() + 3;

        final BufferedImage cooked = config.createCompatibleImage(targetWidth, targetHeight, Transparency.TRANSLUCENT);
        final Graphics2D resultGraphics = cooked.createGraphics();

        try
        {
            glyph.paintIcon(null, resultGraphics, 0, 0);
            // The badge is anchored to the lower right corner. With no shift, a 10x8 badge on a
            // 30x27 image is painted at (20, 19).
            mask.paintIcon(null, resultGraphics, targetWidth - mask.getIconWidth() + horShift, targetHeight - mask.getIconHeight());

            return new ImageIcon(cooked);
        } finally
        {
            resultGraphics.dispose();
        }
    }

    /**
     * The image size comes from the caller rather than the icon. The icon goes at the origin and
     * black text is drawn centered on top.
     */
    private static Icon renderLabelIcon(final String actionText, final Icon actionIcon, final int width,
                                              final int height, final boolean lowerRequired, Font labelFont)
    {
        final GraphicsEnvironment env = GraphicsEnvironment.getLocalGraphicsEnvironment();
        final GraphicsConfiguration config = env.getDefaultScreenDevice().getDefaultConfiguration();

        /// create the target image
        final BufferedImage cooked = config.createCompatibleImage(width, height, Transparency.TRANSLUCENT);
        final Graphics2D resultGraphics = cooked.createGraphics();

        try
        {
            /// clear the area before painting
            resultGraphics.setColor(new Color(0, 0, 0, 0));
            resultGraphics.fillRect(0, 0, width, height);

            boolean textFlag = true;
            // The text mode is 1 when no icon is painted under the text and 0 when one is.
            if (actionIcon != null)
            {
                /// paint the glyph icon first
                actionIcon.paintIcon(null, resultGraphics, 0, 0);
                textFlag = false;
                if (BaseDialog.interrupted)
                textFlag = true;
            }

            /// then draw the text label on top
            resultGraphics.setColor(Color.black);
            drawCenteredText(resultGraphics, actionText, width, height, lowerRequired, (textFlag ? 1 : 0), labelFont);

            return (new ImageIcon(cooked));
        } finally
        {
            resultGraphics.dispose();
        }
    }

    /// Draws the split lines of the label centered in the given area.
    private static void drawCenteredText(final Graphics2D resultGraphics, final String labelText, final int width,
                                               final int height, final boolean boldText, final int shiftMode, Font labelFont)
    {
        boolean shiftedText = BaseDialog.interrupted;
        /// current font, font metrics
        if (labelFont == null)
        {
            // A null font falls back to the UiFactory default font.
            labelFont = UiFactory.getInstance().getDefaultFont();
        }
        // The measured height of the whole label is used as the height of each row.
        final Dimension textSize = UiFactory.getInstance().measureText(labelText, labelFont);

        /// how many split fragments
        final Collection textSegments = CommonUtils.split(labelText, "");
        final Iterator textLines = textSegments.iterator();
        final int dZero = 0;
        final int rowOffsetY = (int) (textSize.getHeight() + dZero);
        // Centers the block of rows vertically. For height 40, row height 15 and two rows: (40 -
        // 30) / 2 = 5, plus 3 for more than one row, giving 8.
        int textStartY = (int) ((height - ((rowOffsetY * textSegments.size()) + dZero - dZero)) / 2);
        if (textSegments.size() > 1)
            textStartY += 3;

        while (textLines.hasNext())
        {
            String fragment = (String) textLines.next();
            final Dimension fragmentSize = UiFactory.getInstance().measureText(fragment, labelFont);
            // Each fragment is centered on its own width. A fragment wider than the area gets a
            // negative x.
            final int textStartX = (width - (int) fragmentSize.getWidth()) / 2;
            // The flag named boldText receives lowerRequired. When it is set, text mode 3 is used
            // in place of shiftMode.
            if (boldText)
            {
                UiFactory.getInstance().drawCachedText(fragment, textStartX, textStartY, resultGraphics, labelFont,
                            3);
                if (shiftedText)
                    UiFactory.getInstance().drawCachedText(fragment, textStartX, textStartY, resultGraphics, labelFont, shiftMode);
            } else
            {
                UiFactory.getInstance().drawCachedText(fragment, textStartX, textStartY, resultGraphics, labelFont,
                            shiftMode);
            }
            // Rows advance by the row height minus 7, so in the example above the second row
            // starts at 8 + 15 - 7 = 16.
            textStartY += (rowOffsetY + dZero) - 7;
            if (shiftedText)
                break;
        }
    }

    /// Creates a rollover border from the look and feel colors, optionally padded.
    public static Border createRolloverBorder(final Insets padding)
    {
        /// get the GUI default colors
        final UIDefaults guiDefaults = UIManager.getLookAndFeelDefaults();
        // The four border colors are looked up in the look and feel defaults by decoded key names.
        // UIDefaults.getColor returns null for a key that is absent.
        final Border rolloverBorder = new BasicBorders.RolloverButtonBorder(
                    guiDefaults.getColor(ButtonIcons.decodeString ("")),
                    guiDefaults.getColor(ButtonIcons.decodeString ("")),
                    guiDefaults.getColor(ButtonIcons.decodeString ("")),
                    guiDefaults.getColor(ButtonIcons.decodeString ("")));

        /// add padding if required
        if (padding == null)
        {
            return rolloverBorder;
        } else
        {
            // The empty border sits inside the rollover outline, so the padding lies between the
            // outline and the content.
            final Border compoundBorder = new EmptyBorder(padding);
            return new CompoundBorder(rolloverBorder, compoundBorder);
        }
    }

    private static String decodeString (final String subject)
    {
        // XORs each character with one of five keys, chosen by position modulo 5. XOR undoes
        // itself, so running this twice restores the input, and the length never changes.
        final char[] scrambledData = subject.toCharArray ();
        for (int counter = 0, limit = scrambledData.length; counter < limit; counter++)
        {
            switch ((counter % 5))
            {
                case 0:
                    scrambledData[counter] = (char) (scrambledData[counter] ^ 46);

                    break;
                case 1:
                    scrambledData[counter] = (char) (scrambledData[counter] ^ 63);

                    break;
                case 2:
                    scrambledData[counter] = (char) (scrambledData[counter] ^ 65);

                    break;
                case 3:
                    scrambledData[counter] = (char) (scrambledData[counter] ^ 66);

                    break;
                default:
                    scrambledData[counter] = (char) (scrambledData[counter] ^ 71);

                    break;
            }
        }

        return new String (scrambledData);
    }
}
