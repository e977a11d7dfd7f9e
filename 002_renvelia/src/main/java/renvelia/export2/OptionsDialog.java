package renvelia.export2;

import java.awt.Frame;

import javax.swing.JComponent;

import renvelia.component.OkCancelDialog;
import renvelia.component.UiFactory;

class OptionsDialog extends OkCancelDialog {

  /**
   * The data object being edited.
   */
  private final DocumentFileLoader owner;

  /**
   * Create a new instance of {@link OptionsDialog}.
   * 
   * @param loader
   *          the owning loader
   */
  public OptionsDialog(DocumentFileLoader loader, Frame frame,
      boolean modal) {
    super(frame, DocumentFileLoader.STRING_A, modal);
    owner = loader;
  }

  /**
   * {@inheritDoc}.
   * 
   */
  protected JComponent createMainPanel() {
    return UiFactory.createTextArea(DocumentFileLoader.STRING_B, 300);
  }
}
