package renvelia.edit.palette;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.JPanel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.undo.CompoundEdit;
import javax.swing.undo.StateEdit;
import javax.swing.undo.StateEditable;

import renvelia.v.undo.StateChangeEdit;

/**
 * A palette shown in a popup: a choice made in it is applied to the
 * item bound to it, recorded as one undoable edit, and closes it.
 */
public class PaletteComponent extends JPanel implements ActionListener {

  private final JPanel contentPanel = new JPanel(new BorderLayout());
  private final Vector listeners = new Vector();
  private CompoundEdit currentEdit;
  private StateEdit editState;

  public PaletteComponent() {
    super(new BorderLayout());
    add(contentPanel, BorderLayout.CENTER);
  }

  public JPanel getContentPanel() {
    return contentPanel;
  }

  /**
   * Starts recording the changes made to the item through the palette.
   */
  public void bindItem(StateEditable item) {
    currentEdit = new CompoundEdit();
    editState = new StateChangeEdit(item, true);
    currentEdit.addEdit(editState);
  }

  public CompoundEdit getCurrentEdit() {
    return currentEdit;
  }

  public StateEdit getEditState() {
    return editState;
  }

  public void addChangeListener(ChangeListener l) {
    listeners.add(l);
  }

  protected void fireStateChanged() {
    ChangeEvent event = new ChangeEvent(this);
    for (int i = 0; i < listeners.size(); i++) {
      ((ChangeListener) listeners.get(i)).stateChanged(event);
    }
  }

  /**
   * A choice was made: tells the listeners and closes the palette.
   */
  public void actionPerformed(ActionEvent event) {
    fireStateChanged();
    setVisible(false);
  }
}
