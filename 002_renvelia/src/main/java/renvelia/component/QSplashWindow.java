/*
 * Undecorated dialog that shows a splash image with version, detail and status labels layered over
 * it. It can be shown with a status line or, through showAbout, as an about box the user can
 * close. A single static instance is created on first show, sized, centered on the screen or on
 * the parent, and made modal only when it has a parent. setStatus updates the status line while
 * the window exists, and close disposes the window and clears the reference. The constructor reads
 * label positions, colour and feature switches from SystemInfo properties.
 */
package renvelia.component;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Toolkit;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.Iterator;
import java.util.Locale;

import javax.swing.ImageIcon;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JLayeredPane;
import javax.swing.SwingConstants;

import renvelia.QMainApp;
import renvelia.activation.Config;
import renvelia.app.LocaleSettings;
import renvelia.app.SettingsManager;
import renvelia.component.icon.AntialiasedLabel;
import renvelia.ui.CommonUtils;

import lorrodor.common.system.SystemInfo;
import lorrodor.common.i18n.Localizer;
import lorrodor.common.dialog.BaseDialog;

public class QSplashWindow extends JDialog implements MouseListener {
   /**
    * Fonts built once at class load from the UI factory's font family: bold 12 for the version,
    * plain 11 for the detail and status lines.
    */
   private static final Font titleFont = new Font(UiFactory.getInstance().getFontFamily(),
      Font.BOLD, 12);
   private static final Font subtitleFont = new Font(UiFactory.getInstance().getFontFamily(),
      Font.PLAIN, 11);
   private static final Font bodyFont = new Font(UiFactory.getInstance()
      .getFontFamily(), Font.PLAIN, 11);

   /**
    * Shared window; null until the first show and again after close.
    */
   private static QSplashWindow instance = null;

   public static void show(final Frame parent, final String status,
         final boolean userClosable) {
      // Later calls reuse the existing window, so the status and userClosable values from the
      // first call stay in force.
      if (instance == null) {
         instance = new QSplashWindow(parent, status, userClosable);
      }
      instance.pack();
      if (parent == null) {
         instance.center();
         if (BaseDialog.interrupted) {
            instance.centerOn(parent);
         }
      } else {
         instance.centerOn(parent);
      }
      // Modal only when there is a parent, so with a null parent show returns without blocking.
      instance.setModal(parent != null);
      instance.show();
   }

   public static void showAbout() {
      show(QMainApp.getMainWindow(), null, true);
   }

   /**
    * Requires an open window; instance must not be null here.
    */
   public static void close() {
      instance.setVisible(false);
      instance.dispose();
      instance = null;

   }

   /**
    * Ignored when no window exists.
    */
   public static void setStatus(final String text) {
      if (instance != null) {
         instance.statusLabel.setText(text);
      }
   }

   private QSplashWindow(final Frame parent, final String status,
         final boolean userClosable) {
      super(parent);

      setUndecorated(true);

      layeredPane = new JLayeredPane();
      JLabel iconLabel = new JLabel(createIcon());
      // The image label keeps its preferred size, which later also sizes the layered pane.
      iconLabel.setSize(iconLabel.getPreferredSize());

      StringBuffer versionText = new StringBuffer();
      SystemInfo systemInfo = SystemInfo.getInstance();
      // When this SystemInfo switch is true, which is the default, the detail text starts with
      // locale information from the settings.
      boolean edition =
         systemInfo.getBoolean(decode(""), true);
      if (edition) {
         LocaleSettings settings = SettingsManager.getInstance().getSettings();
         if (settings != null) {
            versionText.append(settings.getSecondary());

            // Appends either a fixed text or the English names of the configured locales. With
            // secondary text X and locales French and German, the result is X, a space, French,
            // the separator, German, then a trailing space.
            if (settings.isFlag()) {
               versionText.append(decode(""));
            } else {
               StringBuffer langs = new StringBuffer();
               Iterator iterator = settings.getLocales().iterator();
               while (iterator.hasNext()) {
                  // Language names are always given in English, whatever the default locale is.
                  Locale locale = (Locale)iterator.next();
                  // separator between language names
                  if (langs.length() > 0) {
                     langs.append(decode(""));
                  }
                  String displayName = locale.getDisplayLanguage(Locale.ENGLISH);
                  langs.append(displayName);
               }

               if (langs.length() > 0) {
                  versionText.append(" ");
               }

               versionText.append(langs.toString());
            }
            versionText.append(" ");
         }
      }

      // Next come the product name and, when its switch is on, the build number, with an extra
      // suffix in debug mode.
      versionText.append(decode(""));
      versionText.append(systemInfo.getName());
      if (systemInfo.getBoolean(decode(""), true)) {
         versionText.append(decode(""));
         versionText.append(systemInfo.getBuild());

         if (systemInfo.isDebug()) {
            versionText.append(decode(""));
         }
      }

      // Colour applied to all the text labels; black when splash.color is not set.
      String versionFrom = systemInfo.getProperty("splash.color",
         "#000000");
      Color color = CommonUtils.parseColor(versionFrom);
      JLabel versionLabel = new AntialiasedLabel(Config.getVersionText());
      versionLabel.setFont(titleFont);
      versionLabel.setSize(versionLabel.getPreferredSize());
      // Properties are parsed with Integer.parseInt, so a non-numeric value throws
      // NumberFormatException and the window is not built.
      String xs = systemInfo.getProperty("splash.x", "316");
      int x = Integer.parseInt(xs);
      versionLabel.setBounds(137, 182, 179, versionLabel.getPreferredSize().height);
      versionLabel.setHorizontalAlignment(SwingConstants.RIGHT);
      versionLabel.setForeground(color);

      final String yValue = systemInfo.getProperty("splash.y", "200");
      String ys = yValue;
      int y = Integer.parseInt(ys);
      JLabel versionDetailLabel = new AntialiasedLabel(versionText.toString());
      versionDetailLabel.setFont(subtitleFont);
      versionDetailLabel.setSize(versionDetailLabel.getPreferredSize());
      // The detail line spans from the left edge to x and is right-aligned, so with the defaults
      // its text ends at pixel 316 on row 200.
      versionDetailLabel.setBounds(0, y, x, versionDetailLabel.getPreferredSize().height);
      versionDetailLabel.setHorizontalAlignment(SwingConstants.RIGHT);
      versionDetailLabel.setForeground(color);

      final String statusXValue = systemInfo.getProperty("splash.status.x",
         "10");
      String statusXs = statusXValue;
      int statusX = Integer.parseInt(statusXs);

      final String statusYValue = systemInfo.getProperty("splash.status.y",
         "220"
         );
      String statusYs = statusYValue;
      int statusY = Integer.parseInt(statusYs);
      statusLabel = new AntialiasedLabel();
      statusLabel.setFont(bodyFont);
      statusLabel.setHorizontalAlignment(SwingConstants.LEFT);
      // Status text is left-aligned in a 200-pixel box at the status position, 10,220 by default,
      // and uses the detail label's height.
      statusLabel.setBounds(statusX, statusY, 200, versionDetailLabel.getPreferredSize().height);
      statusLabel.setForeground(color);
      if (status != null) {
         statusLabel.setText(status);
      }

      // JLayeredPane has no layout manager by default, so each label is placed by its bounds. The
      // image sits on layer 0 and the text labels on layer 1 above it.
      layeredPane.setPreferredSize(iconLabel.getPreferredSize());
      layeredPane.add(iconLabel, new Integer(0));
      // The version label is added only when its switch is on, which is the default.
      if (systemInfo.getBoolean(decode(""), true)) {
         layeredPane.add(versionLabel, new Integer(1));
      }
      layeredPane.add(versionDetailLabel, new Integer(1));
      layeredPane.add(statusLabel, new Integer(1));

      getContentPane().add(layeredPane);

      // Only a user-closable window reacts to the mouse; otherwise the caller must call close.
      if (userClosable) {
         this.addMouseListener(this);
      }
   }

   private void center() {
      Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
      // Centers the window on the default screen using integer arithmetic.
      setLocation((int)(screenSize.getWidth() - getWidth()) / 2,
            (int)(screenSize.getHeight() - getHeight()) / 2);
   }

   private void centerOn(Component component) {
      // Centers on the component's own position: a parent at 100,100 sized 800x600 with a 400x300
      // window gives 300,250.
      setLocation(component.getX() +
            (component.getWidth() - getWidth()) / 2, component.getY() +
            (component.getHeight() - getHeight()) / 2);
   }

   private ImageIcon createIcon() {
      Localizer localizer = Localizer.getInstance();

      // The edition number chooses the splash image; any edition other than 2, 3 or 4 uses the
      // "splash" icon.
      switch (Config.getEdition()) {
         case 2: {
            return localizer.getIcon(decode(""));
         }

         case 3: {
            return localizer.getIcon(
               decode(""));
         }

         case 4: {
            return localizer.getIcon(
               decode(""));
         }

         default: {
            return localizer.getIcon("splash");
         }
      }
   }

   private JLayeredPane layeredPane;

   private JLabel statusLabel;

   public void mouseClicked(final MouseEvent e) {
   }

   public void mousePressed(final MouseEvent e) {
   }

   /**
    * Removes itself as a listener first, then close disposes the window and clears the shared
    * instance.
    */
   public void mouseReleased(final MouseEvent e) {
      this.removeMouseListener(this);
      setVisible(false);
      close();
   }

   public void mouseEntered(final MouseEvent e) {
   }

   public void mouseExited(final MouseEvent e) {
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

   private static final int[] KEY = {107, 54, 87, 93, 35};
}
