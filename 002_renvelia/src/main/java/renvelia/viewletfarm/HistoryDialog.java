/*
 * Shows the history entries of an account file in a table inside an OK/Cancel dialog.
 * createMainPanel builds the short date-time format and a table model with four localized column
 * headers. setHistories replaces the model's rows and repacks the dialog, so it needs
 * createMainPanel to have run first, since the model is created there.
 */
package renvelia.viewletfarm;

import java.awt.Dimension;
import java.awt.Frame;
import java.text.DateFormat;
import java.util.Arrays;
import java.util.Vector;

import javax.swing.JComponent;
import javax.swing.JScrollPane;
import javax.swing.JTable;

import renvelia.component.OkCancelDialog;
import lorrodor.common.i18n.Localizer;

/**
 * A dialog listing the history of a file of the account: version, date, author and comment.
 */
public class HistoryDialog extends OkCancelDialog {

	/**
	 * The title is looked up once, when the class loads, so it does not follow a later change of
	 * language.
	 */
	private static final String dialogTitle = Localizer.getInstance().getString("viewletfarm.history");

	private DateFormat dateFormat;
	private HistoryTableModel model;

	public HistoryDialog(Frame parentFrame, boolean isModal) {
		super(parentFrame, dialogTitle, isModal);
	}

	public void setHistories(QVFHistory[] histories) {
		Vector rows = new Vector();
		if (histories != null) {
			// A null array leaves the table empty rather than failing.
			rows.addAll(Arrays.asList(histories));
		}
		model.setRows(rows);
		pack();
	}

	protected JComponent createMainPanel() {
		dateFormat = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT);
		Vector columns = new Vector();
		columns.add(Localizer.getInstance().getString("viewletfarm.history.version"));
		columns.add(Localizer.getInstance().getString("viewletfarm.history.date"));
		columns.add(Localizer.getInstance().getString("viewletfarm.history.author"));
		columns.add(Localizer.getInstance().getString("viewletfarm.history.comment"));
		model = new HistoryTableModel(this, new Vector(), columns);
		JScrollPane pane = new JScrollPane(new JTable(model));
		pane.setPreferredSize(new Dimension(500, 200));
		return pane;
	}

	/**
	 * Gives the format built in createMainPanel to other classes of the package; it is null until
	 * that method has run.
	 */
	static DateFormat getDateFormat(HistoryDialog dialog) {
		return dialog.dateFormat;
	}
}
