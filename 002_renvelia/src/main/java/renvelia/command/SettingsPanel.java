package renvelia.command;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JPanel;

import renvelia.QMainApp;
import lorrodor.common.dialog.BaseDialog;
import renvelia.component.UiFactory;

/**
 * Dialog which shows a message and records which of its buttons the user chose.
 */
class SettingsPanel extends BaseDialog implements ActionListener {
  /** The width of the message text area */
  private static final int PANEL_WIDTH = 280;
  private static final String FIRST_LABEL = "";
  private static final String SECOND_LABEL = "";
  private static final String THIRD_LABEL = "";
  private boolean checked = false;

  /**
   * Creates the dialog on the main window with its title.
   */
  public SettingsPanel() {
    super(QMainApp.getMainWindow(), InsertImageCommand.getFirstDirectoryKey());
  }


  /**
   * Returns whether the confirming button was chosen.
   *
   * @return whether the confirming button was chosen
   */
  public boolean isChecked() {
    return checked;
  }

  public boolean isUnchecked() {
    return !checked;
  }

  //override createMainPanel method which returns the content panel, which is included in the panel layout
  @Override
  public JComponent createMainPanel() {
    //first we create the content panel
    JPanel panel = new JPanel(new BorderLayout());
    panel.setBorder(BorderFactory.createEmptyBorder(0, 0, 20, 0));//insets to pad panel
    panel.add(UiFactory.createTextArea(InsertImageCommand.getSecondDirectoryKey(), PANEL_WIDTH), decodeText(""));
    return panel;
  }

  //override createButtonPanel method which returns the button panel, which is included in the panel layout
  @Override
  public JComponent createButtonPanel() {
    return UiFactory.createButtonPanel(new String[]{}, this, null);
  }


  /**
   * Invoked when any of the buttons is pushed on the dialog. The first two commands set the value returned by
   * <code>isChecked()</code> and close the dialog; the third one accepts it.
   *
   * @param e the event that caused this to be invoked.
   */
  public void actionPerformed(ActionEvent e) {
    String cmd = e.getActionCommand();
    if (cmd.equals(decodeText(""))) {
      checked = true;
      cancel();
    }
    if (cmd.equals(decodeText(""))) {
      checked = false;
      cancel();
      if (ConfirmableAction.flag == 0) {
        return;
      }
    }
    if (cmd.equals(decodeText(""))) {
      accept();
    }
  }


  /** Decodes an XOR-obfuscated string. */
  private static String decodeText(String encoded) {
    char[] chars = encoded.toCharArray();
    for (int i = 0, m = chars.length; i < m; i++) {
      char c = chars[i];
      chars[i] = (char) (c ^ "\u0019\u0016\u0005\u0010s".charAt(i % 5));
    }
    return new String(chars);
  }

}
