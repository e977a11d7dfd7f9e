/*
 * When the dialog's window closes while it is neither accepted nor cancelled, it accepts the
 * dialog, so closing the window counts as acceptance.
 */
package lorrodor.common.dialog;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class WindowCloseListener extends WindowAdapter
{

	private final BaseDialog base_;
	WindowCloseListener(BaseDialog base)
	{
		base_ = base;
	}
	public void windowClosed(WindowEvent e)
	{
		if(!(base_.isAccepted() || base_.isCancelled()))
			base_.accept();
	}
} /* WindowCloseListener */
