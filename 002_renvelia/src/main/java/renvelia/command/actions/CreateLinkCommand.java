/*
 * Defines the menu command that toggles a LinkEdge on the active page. The inherited
 * actionPerformed drives the work: it calls getTargetClass to decide between removing and
 * replacing, createShape to build a new LinkEdge, and centerPoint to place it. refreshState
 * switches the title between the add and remove labels depending on whether the page has a caret
 * item. Icon keys and the title separator are decoded with this class's own key.
 */
package renvelia.command.actions;

import java.awt.Point;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;

import renvelia.QMainApp;
import renvelia.command.UndoableAction;
import renvelia.export2.Page;
import renvelia.export2.Scene;
import renvelia.profile.NodeAttribute;
import renvelia.profile.ProfileManager;
import renvelia.edit.link.LinkEdge;
import renvelia.edit.link.Segment;
import renvelia.ui.CommonUtils;

import lorrodor.common.i18n.Localizer;

public class CreateLinkCommand extends CreateShapeCommand {

	public static final String EMPTY_TEXT = ""; //$NON-NLS-1$
	private static final String EMPTY_TEXT_22 = ""; //$NON-NLS-1$
	/**
	 * Localized title prefixes: the add label is shown when nothing is selected, and the remove
	 * label otherwise.
	 */
	private static final String linkLabelA = Localizer.getInstance().getString("menu.clickZone.add");
	private static final String linkLabelB = Localizer.getInstance().getString("menu.clickZone.remove");
	private static final String EMPTY_TEXT_3 = ""; //$NON-NLS-1$
	/**
	 * Shared command instance. It is created during static initialization after the label fields
	 * above, so they are already set when the constructor runs.
	 */
	public static CreateLinkCommand instance = new CreateLinkCommand(
			"menu.clickZone",
			decodeText(""));

    static Class cachedClass2;
    
	// XOR-decodes an embedded string with a five-value repeating key.
	private static String decodeText(String defaultText) {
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
					key = 105;
					break;
				case 2:
					key = 53;
					break;
				case 3:
					key = 38;
					break;
				default:
					key = 48;
					break;
			}
			ac[k] = (char) (c ^ key);
		}
		return new String(ac);
	}

	protected CreateLinkCommand(String s, String s1) {
		super(s, s1);
		setIconKey(decodeText(""));
		setLargeIconKey(decodeText(""));
		setSmallIconKey(decodeText(""));
	}

	/**
	 * Loads the target class on first use and caches it in cachedClass2. The superclass compares
	 * this result with == against segment classes, so it must be the exact runtime class.
	 */
	protected Class getTargetClass() {
		return cachedClass2 != null ? cachedClass2
				: (cachedClass2 = loadClass("renvelia.edit.link.LinkEdge"));
	}

	protected boolean hasSelection() {
		return true;
	}

	/**
	 * The selection is the caret item of the scene's active page, or null when there is no scene
	 * or no active page.
	 */
	protected Segment getSelectedShape() {
		Scene scene = QMainApp.getMainWindow().getScene();
		if (scene != null) {
			Page page = scene.getActiveChild();
			if (page != null) {
				return page.getCaretItem();
			}
		}
		return null;
	}

	/**
	 * A missing class is rethrown as an unchecked NoClassDefFoundError whose cause is the original
	 * exception.
	 */
	static Class loadClass(String s) {
		try {
			return Class.forName(s);
		} catch (ClassNotFoundException classnotfoundexception) {
			throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(classnotfoundexception);
		}
	}

	/**
	 * The title is a label, a separator and the keystroke text. The add label stays only when
	 * there is no caret item and pendingCount is zero; in every other case the remove label
	 * replaces it.
	 */
	public void refreshState() 
    {
        super.refreshState();
        if(getSelectedShape() == null)
        {
            setTitle((new StringBuffer()).append(linkLabelA).append(decodeText("")).append(CommonUtils.keyStrokeText(getKeyStroke())).toString());
            if(pendingCount == 0)
                return;
        }
        setTitle((new StringBuffer()).append(linkLabelB).append(decodeText("")).append(CommonUtils.keyStrokeText(getKeyStroke())).toString());
    }

	protected Segment createShape(Page page) {
		return new LinkEdge();
	}

	/**
	 * Example: on an 800x600 page with 200x100 bounds, x = 400 - 100 = 300 and y = 300 - 140/2 =
	 * 230. The extra 40 lifts the shape 20 above true centre. When UndoableAction.buttonCount is
	 * nonzero, the method also increments the shared pendingCount, which later changes canApply
	 * prompts and titles.
	 */
	protected Point2D centerPoint(Page page, Segment segment) {
		int i = pendingCount;
		Rectangle2D rectangle2d = segment.getUnionBounds();
		Point point = new Point();
		point.x = (int) (page.getWidth() / 2D - rectangle2d.getWidth() / 2D);
		point.y = (int) (page.getHeight() / 2D - (rectangle2d.getHeight() + 40D) / 2D);
		if (UndoableAction.buttonCount != 0) {
			i++;
			pendingCount = i;
		}
		return point;
	}

	/**
	 * Returns the profile entry found under two keys decoded with this class's key.
	 */
	public NodeAttribute createEditState() {
		return ProfileManager.getEntry(decodeText(""), decodeText(""));
	}
}
