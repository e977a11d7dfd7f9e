/*
 * Defines the text-entry command. It extends the link command but overrides every hook, so it
 * targets KeyInputItem, takes the page's end item as the selection, and builds its titles, icons
 * and profile entry from strings decoded with its own key. Its static instance field hides the
 * inherited one, so the two commands remain separate objects sharing only pendingCount.
 */
package renvelia.command.actions;

import java.awt.Point;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;

import renvelia.QMainApp;
import renvelia.export2.Page;
import renvelia.export2.Scene;
import renvelia.profile.NodeAttribute;
import renvelia.profile.ProfileManager;
import renvelia.edit.link.KeyInputItem;
import renvelia.edit.link.Segment;
import renvelia.ui.CommonUtils;

import lorrodor.common.i18n.Localizer;

public class CreateTextCommand extends CreateLinkCommand {

	public static final String EMPTY_TEXT2 = "";
	private static final String EMPTY_TEXT_23 = "";
	/**
	 * Localized add and remove title prefixes chosen by refreshState.
	 */
	private static final String textLabelA = Localizer.getInstance().getString("menu.textEntry.add");
	private static final String textLabelB = Localizer.getInstance().getString("menu.textEntry.remove");
	private static final String EMPTY_TEXT_32 = ""; //$NON-NLS-1$
	/**
	 * Singleton built at class initialization; the private constructor prevents any other
	 * instances.
	 */
	public static CreateTextCommand instance = new CreateTextCommand(
			"menu.textEntry", decodeText3(""));
	static Class cachedClass3;

	// XOR-decodes an embedded string with a five-value repeating key.
	private static String decodeText3(String s) {
		char ac[] = s.toCharArray();
		int i = 0;
		for (int j = ac.length; i < j; i++) {
			int k = i;
			char c = ac[k];
			int key;
			switch (i % 5) {
				case 0:
					key = 68;
					break;
				case 1:
					key = 12;
					break;
				case 2:
					key = 83;
					break;
				case 3:
					key = 74;
					break;
				default:
					key = 40;
					break;
			}
			ac[k] = (char) (c ^ key);
		}
		return new String(ac);
	}

	private CreateTextCommand(String s, String s1) {
		super(s, s1);
		setIconKey(decodeText3(""));
		setLargeIconKey(decodeText3(""));
		setSmallIconKey(decodeText3(""));
	}

	/**
	 * Cached after the first lookup; == comparisons in the superclass depend on it being exactly
	 * KeyInputItem.
	 */
	protected Class getTargetClass() {
		return cachedClass3 != null ? cachedClass3
				: (cachedClass3 = loadClass4("renvelia.edit.link.KeyInputItem"));
	}

	protected boolean hasSelection() {
		return true;
	}

	/**
	 * The selection is the end item of the active page, not the caret item the link command uses;
	 * null without a scene or page.
	 */
	protected Segment getSelectedShape() {
		Scene scene = QMainApp.getMainWindow().getScene();
		if (scene != null) {
			Page page = scene.getActiveChild();
			if (page != null) {
				return page.getEndItem();
			}
		}
		return null;
	}

	/**
	 * Converts a missing class into an unchecked NoClassDefFoundError, keeping the cause.
	 */
	static Class loadClass4(String s) {
		Class class1;
		try {
			class1 = Class.forName(s);
		} catch (ClassNotFoundException classnotfoundexception) {
			throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(classnotfoundexception);
		}
		return class1;
	}

	/**
	 * The inherited refreshState runs first, then this title overwrites its result. The add label
	 * remains only if there is no end item and pendingCount is zero.
	 */
	public void refreshState() {
		super.refreshState();
		if (getSelectedShape() == null) {
			setTitle((new StringBuffer()).append(textLabelA).append(
					decodeText3("")).append(
					CommonUtils.keyStrokeText(getKeyStroke())).toString());
			if (pendingCount == 0) {
				return;
			}
		}
		setTitle((new StringBuffer()).append(textLabelB).append(
				decodeText3("")).append(
				CommonUtils.keyStrokeText(getKeyStroke())).toString());
	}

	protected Segment createShape(Page page) {
		return new KeyInputItem();
	}

	/**
	 * Example: on a 600x400 page with 120x30 bounds, x = 300 - 60 = 240 and y = 200 - 35 = 165.
	 * This variant never changes pendingCount.
	 */
	protected Point2D centerPoint(Page page, Segment segment) {
		Rectangle2D rectangle2d = segment.getUnionBounds();
		Point point = new Point();
		point.x = (int) (page.getWidth() / 2D - rectangle2d.getWidth() / 2D);
		point.y = (int) (page.getHeight() / 2D - (rectangle2d.getHeight() + 40D) / 2D);
		return point;
	}

	/**
	 * Overrides the parent's entry lookup with two keys decoded by this class's own key.
	 */
	public NodeAttribute createEditState() {
		return ProfileManager.getEntry(decodeText3(""), decodeText3(""));
	}

}
