/*
 * Adds a ChoicePanel to the active page, extending CreateLinkCommand and following the same
 * pattern as the shape commands. getSelectedShape reports the page's tail item, and refreshState
 * picks the add or remove title by whether that item exists. centerPoint returns the origin. The
 * panel class is resolved by name once and cached in a static field shared by later calls.
 */
package renvelia.command.actions;

import java.awt.Point;
import java.awt.geom.Point2D;

import renvelia.QMainApp;
import renvelia.edit.link.ChoicePanel;
import renvelia.edit.link.Segment;
import renvelia.export2.Page;
import renvelia.export2.Scene;
import renvelia.profile.NodeAttribute;
import renvelia.profile.ProfileManager;
import renvelia.ui.CommonUtils;
import lorrodor.common.i18n.Localizer;

public class InsertTopLeftCommand extends CreateLinkCommand {

    /**
     * Private constructor; only the static instance uses it, and it sets the three icon keys from
     * xorString results.
     */
    private InsertTopLeftCommand(String label, String hint) {
        super(label, hint);

        // default icon.

        setIconKey(xorString("")); // $NON-NLS-1$
        setLargeIconKey(xorString("")); // $NON-NLS-1$
        setSmallIconKey(xorString("")); // $NON-NLS-1$
    }

    static Class cachedClass;

    protected Class getTargetClass() {
        // The first call loads and stores the class; later calls return the stored value, and a
        // failed load propagates.
        return cachedClass != null ? cachedClass : (InsertTopLeftCommand.cachedClass = loadClass("renvelia.edit.link.ChoicePanel"));
    }

    protected boolean hasSelection() {
        return true;
    }

    protected Segment getSelectedShape() {

        // A null scene or null active page ends the lookup with null.
        Scene currentDoc = QMainApp.getMainWindow().getScene();

        if (currentDoc != null) {

            Page currentPage = currentDoc.getActiveChild();

            if (currentPage != null) {

                return currentPage.getTailItem();
            }
        }

        return null;
    }

    public void refreshState() {

        super.refreshState();

        // update status text.

        if (getSelectedShape() == null)
        {
            // No tail item, so the title uses the add prefix.
            final String nameHint = xorString("");
            final String select = CommonUtils.keyStrokeText(getKeyStroke());

            setTitle(new StringBuffer().append(InsertTopLeftCommand.statusPrefix).append(nameHint).append(select).toString());

            // This reads the pending counter declared on CreateShapeCommand; zero keeps the add
            // title, anything else falls through.
            if (CreateShapeCommand.pendingCount == 0) {
                return;
            }
        }

        // update status text.

        final String nameHint = xorString("");
        final String select = CommonUtils.keyStrokeText(getKeyStroke());

        // The remove prefix is used when a tail item exists or the counter is non-zero.
        setTitle(new StringBuffer().append(InsertTopLeftCommand.statusPrefixAlt).append(nameHint).append(select).toString());
    }

    protected Segment createShape(Page currentPage) {

        // A fresh panel each call; the page argument is not read.
        return new ChoicePanel();
    }

    /**
     * @param page
     * @param shape
     * @return the origin.
     */
    protected Point2D centerPoint(Page page, Segment shape) {

        // The origin, so no page-size-based offset is computed here.
        return new Point(0, 0);
    }

    public static final String defaultHint = "";
    private static final String defaultLabel = "";

    private static final String statusPrefix = Localizer.getInstance().getString("menu.quiz.add"); // $NON-NLS-1$
    private static final String statusPrefixAlt = Localizer.getInstance().getString("menu.quiz.remove"); // $NON-NLS-1$

    // action instance.

    private static final String fallbackLabel = "";

    /**
     * Constructed during class initialization, once the localized prefixes above have been read.
     */
    public static InsertTopLeftCommand instance = new InsertTopLeftCommand("menu.quiz", xorString(""));

    /**
     * Editable attributes list
     *
     * @return available attributes
     */
    public NodeAttribute createEditState() {
        return ProfileManager.getEntry(xorString(""), xorString("")); // $NON-NLS-1$
    }

    static Class loadClass(String name) {
        Throwable error;
        try {
            try {
                return Class.forName(name);

            } catch (ClassNotFoundException cause) {
                // Wraps ClassNotFoundException in NoClassDefFoundError, keeping it as the cause.
                throw new NoClassDefFoundError().initCause(cause);
            }
        } catch (Throwable t) {
            error = t;
        }

        // The caught throwable is rethrown unchanged and unchecked; sneakyThrow never returns.
        throw sneakyThrow(error);
    }

    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable t) throws T {
        throw (T) t;
    }

    private static String xorString(String str) {
        // Each character is XORed with one of five keys chosen by its index modulo 5, so indices 0
        // and 5 share a key.
        char[] chars = str.toCharArray();
        for (int i = 0, len = chars.length; i < len; i++) {
            switch (i % 5) {
                case 0:
                    chars[i] ^= 113;
                    break;
                case 1:
                    chars[i] ^= 20;
                    break;
                case 2:
                    chars[i] ^= 38;
                    break;
                case 3:
                    chars[i] ^= 65;
                    break;
                case 4:
                    chars[i] ^= 3;
                    break;
            }
        }
        return new String(chars);
    }

}
