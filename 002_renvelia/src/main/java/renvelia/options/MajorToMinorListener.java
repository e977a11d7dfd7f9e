package renvelia.options;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import renvelia.export2.UndoController;

class MajorToMinorListener implements PropertyChangeListener{

	private final VersionOptionsPanel owner;

	MajorToMinorListener(VersionOptionsPanel owner){
		this.owner = owner;
	}

	// Updates the minor version if the control for the major version is
	// changed
	public void propertyChange(PropertyChangeEvent ev){
		if(VersionOptionsPanel.isLoading(owner)) return;

		if(VersionOptionsPanel.getMajorField(owner).getValue() == null) return;

		// Ignores change of values that came from synching the major
		// version and the minor version
		if(VersionOptionsPanel.isIgnoringEvents(owner)) return;

		UndoController undo = VersionOptionsPanel.getProject(owner).getController();
		double ratio = (double)undo.getHeight() / undo.getWidth();
		int value = (int)Math.round(new Double(Integer.parseInt(
			VersionOptionsPanel.getMajorField(owner).getValue().toString())).doubleValue() *
			ratio);

		Integer minorValue = new Integer(value);

		VersionOptionsPanel.setSyncingValues(owner, true);
		VersionOptionsPanel.getMinorField(owner).setValue(minorValue);
		VersionOptionsPanel.setSyncingValues(owner, false);
	}

}
