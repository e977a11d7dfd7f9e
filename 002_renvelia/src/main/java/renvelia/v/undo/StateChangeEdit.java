package renvelia.v.undo;

import javax.swing.undo.StateEdit;
import javax.swing.undo.StateEditable;

/**
 * Extension of {@link StateEdit} to provide localization and
 * undo checking.
 */
public class StateChangeEdit extends StateEdit {
	
	private boolean notifyOnChange;
	
	/**
	 * @param inObject
	 */
	public StateChangeEdit(StateEditable inObject) {
		super(inObject);
	}

	/**
	 * @param inObject
	 */
	public StateChangeEdit(StateEditable inObject, boolean inNotifyOnChange) {
        // Set data
		super(inObject);
		notifyOnChange = inNotifyOnChange;
	}

	/**
	 * @param inObject
	 * @param inPresentationName
	 */
	public StateChangeEdit(StateEditable inObject, String inPresentationName) {
		super(inObject, inPresentationName);
	}

	/**
	 * @param inObject
	 * @param inPresentationName
	 */
	public StateChangeEdit(StateEditable inObject, String inPresentationName, boolean inNotifyOnChange) {
        // Set data
		super(inObject, inPresentationName);
		notifyOnChange = inNotifyOnChange;
	}


	/* (non-Javadoc)
	 * @see javax.swing.undo.StateEdit#redo()
	 */
	@Override
    public void redo() {
		if (notifyOnChange) {
			UndoDispatcher.dispatchUndo(object);	
		}
		super.redo();
	}

	/* (non-Javadoc)
	 * @see javax.swing.undo.StateEdit#undo()
	 */
	@Override
    public void undo() {
		if (notifyOnChange) {
			UndoDispatcher.dispatchUndo(object);	
		}
		super.undo();
	}

	// Overrides javax.swing.undo.UndoableEdit#getRedoPresentationName()
    public String getRedoPresentationName() {
        return LocalizedEdit.redoPrefix + " " + getPresentationName();
    }
    
    // Overrides javax.swing.undo.UndoableEdit#getUndoPresentationName()
    public String getUndoPresentationName() {
        return LocalizedEdit.undoPrefix + " " + getPresentationName();
    }

}
