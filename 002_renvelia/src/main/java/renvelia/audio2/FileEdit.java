/*
 * Makes undoable the swap of the SoundClip that a ClipListener holds. The clip held at
 * construction becomes the undo state, so the edit must be built before the new clip is attached,
 * as startOperation does. Undo and redo reattach the stored clip and then rebind an existing
 * DocumentView.
 */
package renvelia.audio2;

import renvelia.component.DocumentView;
import renvelia.v.undo.LocalizedEdit;

public class FileEdit
  extends LocalizedEdit {

  protected SoundClip previousState;
  protected SoundClip newState;
  protected ClipListener document;
  protected String presentationName;
  private final DocumentController owner;

  public FileEdit(DocumentController owner, ClipListener view, SoundClip operation, String label) {
    this.owner = owner;
    this.document = view;
    this.newState = operation;
    // This reads the listener's clip now, so it only gives the prior state if the new clip is not
    // yet attached.
    this.previousState = this.document.getClip();
    this.presentationName = label;
  }

  public void redo() {
    applyState(true);
    super.redo();
  }

  public void undo() {
    applyState(false);
    super.undo();
  }

  protected void applyState(boolean in) {
    // With guard 0, redo attaches only the new clip; undo attaches only the previous one.
    if (in) {
      document.attach(newState);
      if (OperationRunner.guard != 0) {
        document.attach(previousState);
      }
    } else {
      document.attach(previousState);
    }
    // getInstance(false) is checked first so that undo or redo never creates a DocumentView just
    // to rebind it.
    if (DocumentView.getInstance(false) != null) {
      DocumentView.getOrCreateInstance().bindDocument();
    }
  }

  public String getPresentationName() {
    return presentationName;
  }
}
