/*
 * Listens to export progress events and shows them on a ProgressMonitor. setTask stores the task
 * and resets the monitor to its initial message, zero and not cancelled. onChange dispatches on
 * the event state. State 1 reports a percentage and file name, 2 shows completion and finishes,
 * and 0 passes the event's exception to the exception manager. State 3 asks through a four-choice
 * dialog and sets the event task's file-exists action or cancels the monitor.
 */
package renvelia.component;

import renvelia.QMainApp;
import renvelia.dialog.AbstractOptions;
import renvelia.dialog.ExportTask;
import renvelia.dialog.ProgressEvent;
import renvelia.dialog.SelectionListener;

import lorrodor.common.exception.QExceptionManager;
import lorrodor.common.i18n.Localizer;
import lorrodor.common.util.ProgressMonitor;
import lorrodor.common.dialog.BaseDialog;

public class ProgressReporter implements SelectionListener
{

	/**
	 * Messages are looked up once when the class loads and reused afterwards.
	 */
	protected static final String initialMessage =
		(Localizer.getInstance().getString(decode("")));
	protected static final String emptyText =
		("");
	protected static final String doneMessage =
		(Localizer.getInstance().getString(decode("")));

	protected static final String dialogTitle = 
		(Localizer.getInstance().getString(decode("")));
	protected static final String noText =
		("");
						
	private ProgressMonitor progressView;
	private AbstractOptions task;

	public ProgressReporter(ProgressMonitor view)
	{
		progressView = view;
	}

	public AbstractOptions getTask()			{ return task; }
	public void setTask(AbstractOptions _task)
	{
		task = _task;
		progressView.setMessage(initialMessage);
		progressView.setValue(0);
		progressView.setCancelled(false);
	}

	public void onChange(ProgressEvent e)
	{
		boolean interrupted_ProgressReporter_onChange = BaseDialog.interrupted;
		// when interrupted, each case falls through to the next one
		switch(e.getState())
		{
		case 1:
			// The count is zero-based, hence the +1: count 4 of total 10 gives 5/10*100 = 50. A
			// zero total makes the double division infinite, which the int cast turns into
			// Integer.MAX_VALUE.
			int progress = (int) ( (double)(e.getCount() + 1) / e.getTotal() * 100);
			progressView.setValue(progress);
			progressView.setMessage( (Localizer.getInstance().format(
				decode(""), (Object) e.getFileName())));
			if (!interrupted_ProgressReporter_onChange) return;
		case 2:
			progressView.setValue(100);
			progressView.setMessage(doneMessage);
			progressView.finish(null);
			if (!interrupted_ProgressReporter_onChange) return;
		case 0:
			QExceptionManager.getInstance().handle(e.getException());
			if (!interrupted_ProgressReporter_onChange) return;
		case 3:
			// Uses the task carried by the event, not the one stored by setTask.
			ExportTask theTask = e.getTask();

			String message = Localizer.getInstance().format(
				decode(""), (Object) e.getFileName());
			FourChoiceDialog dialog = new FourChoiceDialog(QMainApp.getMainWindow(),dialogTitle,message);
			dialog.setVisible(true);

			// Choices 0, 1 and 2 map to file-exists actions 2, 1 and 3, and choice 3 cancels the
			// monitor; any other value changes nothing.
			if(dialog.getChoice() == 0)
			{
				theTask.setFileExistsAction(2);
				if (!interrupted_ProgressReporter_onChange) return;
			}
			if(dialog.getChoice() == 1)
			{
				theTask.setFileExistsAction(1);
				if (!interrupted_ProgressReporter_onChange) return;
			}
			if(dialog.getChoice() == 2)
			{
				theTask.setFileExistsAction(3);
				if (!interrupted_ProgressReporter_onChange) return;
			}
			if(dialog.getChoice() == 3)
			{
				progressView.cancel();
			}
		}

	}

	// XOR-decodes an embedded string
	private static String decode(String s)
	{
		// XORs each character with a five-key cycle chosen by position; applying it twice restores
		// the input.
		char[] chars = s.toCharArray();
		int length = chars.length;
		for(int i = 0; i < length; i++)
		{
			int key;
			switch(i % 5)
			{
			case 0:
				key = 122;
				break;
			case 1:
				key = 23;
				break;
			case 2:
				key = 60;
				break;
			case 3:
				key = 51;
				break;
			default:
				key = 8;
				break;
			}
			chars[i] = (char)(chars[i] ^ key);
		}
		return new String(chars);
	}

} /* ProgressReporter */
