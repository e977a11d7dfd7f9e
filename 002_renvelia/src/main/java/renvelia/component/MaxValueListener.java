/*
 * When the options dialog's view combo selects an item, it switches the spinner's upper limit. The
 * limit is the max index when the first entry is selected and the min index otherwise. It clamps
 * the current value to that limit, sets it as the model maximum, then refreshes the document.
 */
package renvelia.component;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import renvelia.QMainApp;

class MaxValueListener implements ItemListener
{

	private final OptionsDialogBase base_;
	MaxValueListener(OptionsDialogBase base)
	{
		base_ = base;
	}
	public void itemStateChanged(ItemEvent e)
	{
		// Ignored until the dialog reports ready, so events fired while it is being built change
		// nothing.
		if(!OptionsDialogBase.isReady(base_)) return;
		if(e.getStateChange() == ItemEvent.SELECTED)
		{
			boolean current = OptionsDialogBase.getViewCombo(base_).getSelectedIndex() == 0;

			Integer value = (Integer) base_.spinner.getValue();
			Integer maxToUse = current ? OptionsDialogBase.getMaxIndex(base_) : OptionsDialogBase.getMinIndex(base_);
			// Example: value 12 with limit 8 sets the spinner to 8 before the maximum drops, so
			// the value never exceeds it.
			if(value.intValue() > maxToUse.intValue())
			{
				value = new Integer(maxToUse.intValue());
				base_.spinner.setValue(value);
			}
			OptionsDialogBase.getSpinnerModel(base_).setMaximum(maxToUse);
			QMainApp.getMainWindow().refreshDocument();
		}
	} /* itemStateChanged */
} /* MaxValueListener */
