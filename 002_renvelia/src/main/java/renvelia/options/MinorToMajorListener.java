package renvelia.options;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import renvelia.export2.UndoController;

class MinorToMajorListener implements PropertyChangeListener{

	private final VersionOptionsPanel owner;

	MinorToMajorListener(VersionOptionsPanel owner){
		this.owner = owner;
	}

	// Updates the major version if the control for the minor version is
	// changed
	public void propertyChange(PropertyChangeEvent ev){
		if(VersionOptionsPanel.isLoading(owner)) return;

		if(VersionOptionsPanel.getMinorField(owner).getValue() == null) return;

		// Ignores change of values that came from synching the major
		// version and the minor version
		if(VersionOptionsPanel.isSyncingValues(owner)) return;

		UndoController undo = VersionOptionsPanel.getProject(owner).getController();
		double ratio = (double)undo.getWidth() / undo.getHeight();

		int value = (int)Math.round(new Double(Integer.parseInt(
			VersionOptionsPanel.getMinorField(owner).getValue().toString())).doubleValue() *
			ratio);

		Integer majorValue = new Integer(value);

		VersionOptionsPanel.setIgnoringEvents(owner, true);
		VersionOptionsPanel.getMajorField(owner).setValue(majorValue);
		VersionOptionsPanel.setIgnoringEvents(owner, false);
	}

}
