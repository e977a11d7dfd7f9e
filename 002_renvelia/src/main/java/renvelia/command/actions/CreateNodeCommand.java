/*
 * Defines the command that creates a ColoredSegment on the active page. It plugs into the
 * superclass flow: the target class is ColoredSegment, createShape returns a fresh one, and
 * centerPoint centres it using its bounds. Labels, icons and the palette section come from keys
 * decoded with this class's own key. Because the constructor is private, the static instance is
 * the only object of this class.
 */
package renvelia.command.actions;

import java.awt.Point;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;

import renvelia.QMainApp;
import renvelia.export2.Page;
import renvelia.export2.Scene;
import renvelia.profile.ProfileManager;
import renvelia.profile.SettingsNode;
import renvelia.edit.link.ColoredSegment;
import renvelia.edit.link.Segment;
import renvelia.ui.CommonUtils;

import lorrodor.common.i18n.Localizer;

public class CreateNodeCommand extends CreateShapeCommand {

	private static final String EMPTY_TEXT = ""; //$NON-NLS-1$
	/**
	 * Both title labels are looked up through Localizer using keys decoded at class
	 * initialization.
	 */
	private static final String nodeLabelA = Localizer.getInstance().getString(decodeText(""));
	private static final String nodeLabelB = Localizer.getInstance().getString(decodeText(""));
	private static final String EMPTY_TEXT_2 = ""; //$NON-NLS-1$
	public static CreateNodeCommand instance = new CreateNodeCommand(
			decodeText(""), decodeText(""));

    static Class cachedClass; 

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
					key = 86;
					break;
				case 1:
					key = 114;
					break;
				case 2:
					key = 115;
					break;
				case 3:
					key = 7;
					break;
				default:
					key = 93;
					break;
			}
			ac[k] = (char) (c ^ key);
		}
		return new String(ac);
	}
	private CreateNodeCommand(String s, String s1) {
		super(s, s1);
		setIconKey(decodeText(""));
		setLargeIconKey(decodeText(""));
		setSmallIconKey(decodeText(""));
	}

	/**
	 * Resolved once and then cached, so later == comparisons in the superclass reuse the same
	 * Class object.
	 */
	protected Class getTargetClass() {
		return cachedClass != null ? cachedClass
				: (cachedClass = loadClass("renvelia.edit.link.ColoredSegment"));
	}

	protected boolean hasSelection() {
		return true;
	}

	protected Segment getSelectedShape() {
		Scene scene = QMainApp.getMainWindow().getScene();
		if (scene != null && scene.getActiveChild() != null) {
			return null;		
		}
		return null;
	}

	/**
	 * A ClassNotFoundException becomes a NoClassDefFoundError with the original exception kept as
	 * its cause.
	 */
	static Class loadClass(String s) {
		Class class1;
		try {
			class1 = Class.forName(s);
		} catch (ClassNotFoundException classnotfoundexception) {
			throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(classnotfoundexception);
		}
		return class1;
	}

	/**
	 * The add label is used while getSelectedShape returns null and pendingCount is zero.
	 * Otherwise the remove label is used. Either label is followed by a separator and the
	 * keystroke text.
	 */
	public void refreshState() {
		super.refreshState();
		if (getSelectedShape() == null) {
			setTitle((new StringBuffer()).append(nodeLabelA).append(
					decodeText("")).append(
							CommonUtils.keyStrokeText(getKeyStroke()))
							.toString());
			if (pendingCount == 0) {
				return;
			}
		}
		setTitle((new StringBuffer()).append(nodeLabelB).append(
				decodeText("")).append(
						CommonUtils.keyStrokeText(getKeyStroke()))
						.toString());
	}

	protected Segment createShape(Page page) {
		return new ColoredSegment();
	}

	/**
	 * Unlike the link variant, this leaves pendingCount unchanged. Example: on a 1000x500 page
	 * with 100x60 bounds, the point is (450, 200), since 250 - (60 + 40)/2 = 200.
	 */
	protected Point2D centerPoint(Page page, Segment segment) {
		Rectangle2D rectangle2d = segment.getUnionBounds();
		Point point = new Point();
		point.x = (int) (page.getWidth() / 2D - rectangle2d.getWidth() / 2D);
		point.y = (int) (page.getHeight() / 2D - (rectangle2d.getHeight() + 40D) / 2D);
		return point;
	}

	/**
	 * Returns the profile settings section under a key decoded with this class's key.
	 */
	public SettingsNode createPalette() {
		return ProfileManager.getSection(decodeText(""));
	}
}
