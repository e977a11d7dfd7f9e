/*
 * Modal dialog that shows an error text, the saved report's path with a button to open it, and
 * Close and Send buttons. The constructor chooses the text before initLayout builds the panels.
 * pathField is created in createMainPanel, so the path can only be filled in after initLayout.
 * Layout and button handling also read and change static state shared with ExceptionReporter:
 * QExceptionManager.reportCount and Localizer.toggled.
 */
package lorrodor.common.exception;

import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JTextField;

import lorrodor.common.app.DesktopLauncher;
import lorrodor.common.i18n.Localizer;
import lorrodor.common.widgets.WidgetFactory;
import lorrodor.common.dialog.BaseDialog;

public class ExceptionDialog extends BaseDialog implements ActionListener {
  private static final String title = 
          Localizer.getInstance().getString("error.title");

  private static final String defaultMessage = 
          Localizer.getInstance().getString("error.message");

  private static final String footerText = 
          Localizer.getInstance().getString("error.footer");

  /**
   * Width given to both the message area and the footer link, so the two wrap at the same width.
   */
  private static final int labelWidth = 300;
  private Throwable throwable;
  private String message;
  private File reportFile;
  private String displayMessage;
  private JTextField pathField;
  private JButton openButton;
  private JButton submitButton;
  private JButton closeButton;

  public ExceptionDialog(Frame parent, Throwable throwable, String message, File reportFile) {
    super(parent, title, true, false);
    this.throwable = throwable;
    // Example: message "disk full" with reportCount 0 gives "disk full", a blank line, then
    // defaultMessage. Once reportCount is nonzero, only defaultMessage is shown, as it is for a
    // null or empty message.
    if (message != null && message.length() > 0) {
      displayMessage = message + "\n\n" + defaultMessage;
      if(QExceptionManager.reportCount != 0) displayMessage = defaultMessage;
    } else {
      displayMessage = defaultMessage;
    }
    this.reportFile = reportFile;
    initLayout();
    pathField.setText(this.reportFile.getAbsolutePath());
    invalidate();
  }

  protected JComponent createMainPanel() {
    // reportCount is read before layout so the toggle at the end depends on its value when
    // building starts.
    int traceCountTemp = QExceptionManager.reportCount;
    JPanel panel = new JPanel(new GridBagLayout());
    GridBagConstraints gbc = new GridBagConstraints();
    gbc.gridx = 0;
    gbc.gridy = 0;
    gbc.weightx = 1.0;
    gbc.fill = GridBagConstraints.HORIZONTAL;

    panel.add(WidgetFactory.createTextArea(displayMessage, labelWidth), gbc);

    gbc.gridy++;
    gbc.insets.top = 8;

    pathField = new JTextField();
    pathField.setEditable(false);
    pathField.setOpaque(false);

    panel.add(pathField, gbc);

    // The open button shares the path row in column 1, separated from the field by the theme's
    // horizontal spacing.
    gbc.gridx++;
    gbc.insets.left = theme.getSpacing().width;

    openButton = new JButton(Localizer.getInstance().getString("error.open"));
    openButton.setMargin(new Insets(0, 3, 0, 3));
    openButton.addActionListener(this);
    panel.add(openButton, gbc);

    // gbc is reused, so column, weight, fill and left inset are reset here; otherwise the footer
    // would inherit the open button's column and inset.
    gbc.gridx = 0;
    gbc.gridy++;
    gbc.weightx = 1.0;
    gbc.fill = GridBagConstraints.HORIZONTAL;
    gbc.insets.left = 0;
    gbc.insets.top = 10;

    panel.add(WidgetFactory.createLinkLabel(footerText, labelWidth), gbc);
    
    // A nonzero reportCount flips Localizer.toggled. ExceptionReporter.buildException raises
    // reportCount only while toggled is true, so the next report's counting depends on this flip.
    if(traceCountTemp != 0)
      Localizer.toggled = Localizer.toggled == true ? false : true; 

    return panel;
  }

  protected JComponent createButtonPanel() {
    // The code takes buttons[0] as Close and buttons[1] as Send, matching the order of the two
    // label keys.
    AbstractButton[] buttons = new AbstractButton[3];
    JPanel panel = WidgetFactory.createButtonRow(new String[]{"error.close", "error.send"}, this, buttons);
    closeButton = (JButton) buttons[0];
    submitButton = (JButton) buttons[1];
    // Enter activates Send.
    getRootPane().setDefaultButton(submitButton);
    return panel;
  }

  /**
   * Send calls cancel() and Close calls accept(). With reportCount 0, each returns at once;
   * otherwise control falls through to the later checks, which cannot match the same source.
   */
  public void actionPerformed(ActionEvent event) {
    int traceCountTemp = QExceptionManager.reportCount;
    Object source = event.getSource();
    if (source == submitButton) {
      cancel();
      if(traceCountTemp == 0) return;
    }
    if (source == closeButton) {
      accept();
      if(traceCountTemp == 0) return;
    }
    if (source == openButton) {
      try {
        // Opens the report through its file URL; any failure is ignored and the dialog stays open.
        DesktopLauncher.getInstance().launchUrl(reportFile.toURL());
      } catch (Exception e) {
      }
    }
  }

  // Decodes an obfuscated string constant.
  private static String decode(String s) {
    char[] chars = s.toCharArray();
    int length = chars.length;
    for (int index = 0; index < length; index++) {
      char ch = chars[index];
      int key;
      switch (index % 5) {
        case 0:
          key = 119;
          break;
        case 1:
          key = 46;
          break;
        case 2:
          key = 55;
          break;
        case 3:
          key = 1;
          break;
        default:
          key = 26;
          break;
      }
      chars[index] = (char) (ch ^ key);
    }
    return new String(chars);
  }
}
