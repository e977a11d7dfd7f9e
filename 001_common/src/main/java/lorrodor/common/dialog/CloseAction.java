/*
 * Swing action that, whenever fired, calls accept on the BaseDialog given to its constructor.
 */
package lorrodor.common.dialog;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

class CloseAction extends AbstractAction
{
	private final BaseDialog base_;
	CloseAction(BaseDialog base)
	{
		base_ = base;
	}

	public void actionPerformed(ActionEvent e)
	{
		base_.accept();
	}
} /* CloseAction */
