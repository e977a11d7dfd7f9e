/*
 * Provides the shared flow for menu commands that insert one interactive shape type on the current
 * page. On invocation, actionPerformed finds an existing Segment on the active page and asks
 * canApply to confirm. It then passes that segment to the model's pasteItems. If the segment was
 * already of the target type, the command stops, acting as a toggle off; otherwise it creates a
 * new shape through the subclass hooks and places it with a ShapeTool. The static pendingCount is
 * one counter shared by every subclass and alters both the prompts and the titles.
 */
package renvelia.command.actions;

import java.awt.event.ActionEvent;
import java.awt.geom.Point2D;
import java.util.Vector;

import javax.swing.JMenuItem;

import renvelia.QMainApp;
import renvelia.command.UndoableAction;
import renvelia.component.ConfirmDialog;
import renvelia.component.DocumentView;
import renvelia.edit.tools.ShapeTool;
import renvelia.export2.Page;
import renvelia.export2.Scene;
import renvelia.edit.link.ChoicePanel;
import renvelia.edit.link.ImageIconNode;
import renvelia.edit.link.KeyInputItem;
import renvelia.edit.link.LinkEdge;
import renvelia.edit.link.PasswordInputNode;
import renvelia.edit.link.Segment;
import renvelia.ui3.PaintedButton;

import lorrodor.common.exception.QExceptionManager;
import lorrodor.common.i18n.Localizer;

public abstract class CreateShapeCommand extends UndoableAction {

	/**
	 * Title of the confirmation dialog shown by canApply.
	 */
	private static final String settingsKeyA = Localizer.getInstance().getString("interactive.title"); //$NON-NLS-1$
	/**
	 * Messages used when the existing segment already has the target class, one per interactive
	 * type.
	 */
	private static final String labelSelectedA = Localizer.getInstance().getString("interactive.remove.textEntry"); //$NON-NLS-1$
	private static final String labelSelectedB = Localizer.getInstance().getString("interactive.remove.quiz"); //$NON-NLS-1$
	private static final String labelSelectedC = Localizer.getInstance().getString("interactive.remove.password"); //$NON-NLS-1$
	private static final String labelSelectedD = Localizer.getInstance().getString("interactive.remove.clickZone"); //$NON-NLS-1$
	private static final String labelSelectedE = Localizer.getInstance().getString("interactive.remove.image"); //$NON-NLS-1$
	/**
	 * Messages used when the existing segment has a different class and would be replaced.
	 */
	private static final String labelUnselectedA = Localizer.getInstance().getString("interactive.replace.password"); //$NON-NLS-1$
	private static final String labelUnselectedB = Localizer.getInstance().getString("interactive.replace.clickZone"); //$NON-NLS-1$
	private static final String labelUnselectedC = Localizer.getInstance().getString("interactive.replace.image"); //$NON-NLS-1$
	private static final String labelUnselectedD = Localizer.getInstance().getString("interactive.replace.textEntry"); //$NON-NLS-1$
	private static final String labelUnselectedE = Localizer.getInstance().getString("interactive.replace.quiz"); //$NON-NLS-1$

	// XOR-decodes an embedded string with a five-value repeating key.
	private static String decodeText2(String defaultText) {
		char ac[] = defaultText.toCharArray();
		int i = 0;
		for (int j = ac.length; i < j; i++) {
			int k = i;
			char c = ac[k];
			int key;
			switch (i % 5) {
				case 0:
					key = 59;
					break;
				case 1:
					key = 95;
					break;
				case 2:
					key = 125;
					break;
				case 3:
					key = 50;
					break;
				default:
					key = 72;
					break;
			}
			ac[k] = (char) (c ^ key);
		}
		return new String(ac);
	}
	protected CreateShapeCommand(String s, String s1) {
		super(s, s1);
	}

	/**
	 * Must return the exact class this command creates; it is compared with == against runtime
	 * classes.
	 */
	protected abstract Class getTargetClass();

	protected abstract Segment createShape(Page page);

	protected abstract boolean hasSelection();

	/**
	 * Used by isSelectedByDefault; null means nothing of interest is selected.
	 */
	protected abstract Segment getSelectedShape();
	
	/**
	 * Fallback placement at the page centre; the shown subclasses override it to allow for the
	 * shape's size.
	 */
	protected Point2D centerPoint(Page page, Segment segment) {
		return new Point2D.Double(page.getWidth() / 2, page.getHeight() / 2);
	}

    /**
     * Any exception from lookup, confirmation or placement is passed to QExceptionManager, after
     * which refreshState still runs. The early returns skip refreshState.
     */
    public void actionPerformed(ActionEvent event)
    {
        if(!isEnabled())
            return;
        try
        {
            Segment segment = findSelectedSegment();
            DocumentView view = (DocumentView)QMainApp.getMainWindow().getCurrentPanel();
            Segment segment1;
            if(segment != null)
            {
                if(!canApply(segment))
                    return;
                Vector vector = new Vector();
                vector.add(segment);
                view.getModel().pasteItems(segment.getParent(), vector);
                
                // An existing segment of the target class means the command acts as a toggle off,
                // so no new shape is made.
                if(segment.getClass() == getTargetClass())
                    return;
            }
            Page page = view.getDocument();
            segment1 = createShape(page);
            ShapeTool shapetool = new ShapeTool(view, segment1);
            shapetool.applyPoint(centerPoint(page, segment1));
        }
        catch(Exception exception)
        {
            QExceptionManager.getInstance().handle(exception);
        }
        refreshState();
    }
	
	// Asks for confirmation before the existing shape is replaced; true when confirmed or no prompt applies.
	public boolean canApply(Segment segment) {
		int flag = pendingCount;
		String message;
		check: {
			if (segment.getClass() == getTargetClass()) {
				if (segment instanceof KeyInputItem) {
					message = labelSelectedA;
					if (flag == 0) {
						break check;
					}
				}
				if (segment instanceof ChoicePanel) {
					message = labelSelectedB;
					if (flag == 0) {
						break check;
					}
				}
				if (segment instanceof PasswordInputNode) {
					message = labelSelectedC;
					if (flag == 0) {
						break check;
					}
				}
				if (segment instanceof ImageIconNode) {
					message = labelSelectedE;
					if (flag == 0) {
						break check;
					}
				}
				if (!(segment instanceof LinkEdge)) {
					return true;
				}
				message = labelSelectedD;
				if (flag != 0) {
					return true;
				}
			} else {
				if (segment instanceof KeyInputItem) {
					message = labelUnselectedD;
					if (flag == 0) {
						break check;
					}
				}
				if (segment instanceof ChoicePanel) {
					message = labelUnselectedE;
					if (flag == 0) {
						break check;
					}
				}
				if (segment instanceof PasswordInputNode) {
					message = labelUnselectedA;
					if (flag == 0) {
						break check;
					}
				}
				if (segment instanceof ImageIconNode) {
					message = labelUnselectedC;
					if (flag == 0) {
						break check;
					}
				}
				if (!(segment instanceof LinkEdge)) {
					return true;
				}
				message = labelUnselectedB;
				if (flag != 0) {
					return true;
				}
			}
		}
		// A dialog result of 0 counts as confirmation; any other result cancels.
		if (ConfirmDialog.show(QMainApp.getMainWindow(), settingsKeyA, message) == 0) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Commands with a selection state get a check-box item; the shown subclasses all return true
	 * from hasSelection.
	 */
	public JMenuItem createMenuItem() {
		if (hasSelection()) {
			return createCheckBoxMenuItem();
		} else {
			return super.createMenuItem();
		}
	}

	public PaintedButton createMenuComponent() {
		if (hasSelection()) {
			return createCheckMenuItem();
		} else {
			return super.createMenuComponent();
		}
	}

	/**
	 * Without a selection state the command is always checked. Otherwise it is checked only when
	 * the selected shape's class is exactly the target class.
	 */
	public boolean isSelectedByDefault() {
		if (!hasSelection()) {
			return true;
		}
		Segment segment = getSelectedShape();
		return segment != null && getTargetClass() == segment.getClass();
	}

	/**
	 * Available only when neither the editor has focus nor primary mode is active.
	 */
	public boolean isAvailable() {
		return !isEditorFocused() && !isPrimaryMode();
	}
	
	/**
	 * Returns the active page's item found by class Segment, loading and caching that class on
	 * first use; null when there is no scene or page.
	 */
	protected Segment findSelectedSegment() {
		Scene scene = QMainApp.getMainWindow().getScene();
		if (scene != null) {
			Page page = scene.getActiveChild();
			if (page != null) {
				return (Segment) page
						.findByClass(shapeClassCache != null ? shapeClassCache
								: (shapeClassCache = loadClass3("renvelia.edit.link.Segment")));
			}
		}
		return null;
	}

	static Class loadClass3(String s) {
		Class class1;
		try {
			class1 = Class.forName(s);
		} catch (ClassNotFoundException classnotfoundexception) {
			throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(classnotfoundexception);
		}
		return class1;
	}
	static Class shapeClassCache;
	/**
	 * Shared by all subclasses. canApply skips prompts and refreshState prefers the remove label
	 * whenever it is nonzero.
	 */
	public static int pendingCount = 0;
}
