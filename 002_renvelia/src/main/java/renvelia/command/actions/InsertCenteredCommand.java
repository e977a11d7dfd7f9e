/*
 * Creates a PasswordInputNode on the active page through the CreateShapeCommand machinery. New
 * nodes are centered horizontally and sit a little above the vertical center. getSelectedShape
 * reports the page's box item, and refreshState uses whether that item exists to choose between
 * the add and remove titles. The node class is loaded by name once and cached in a static field.
 */
package renvelia.command.actions;

import java.awt.Point;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;

import renvelia.QMainApp;
import renvelia.edit.link.PasswordInputNode;
import renvelia.edit.link.Segment;
import renvelia.export2.Page;
import renvelia.export2.Scene;
import renvelia.profile.NodeAttribute;
import renvelia.profile.ProfileManager;
import renvelia.ui.CommonUtils;
import lorrodor.common.i18n.Localizer;

public class InsertCenteredCommand extends CreateShapeCommand {

    /**
     * Private, so the static instance field holds the only object; it sets the normal, large and
     * small icon keys from decodeText results.
     */
    private InsertCenteredCommand(String label, String hint) {
        super(label, hint);

        // default icon.

        setIconKey(decodeText("")); // $NON-NLS-1$
        setLargeIconKey(decodeText("")); // $NON-NLS-1$
        setSmallIconKey(decodeText("")); // $NON-NLS-1$
    }

    /**
     * Null until the first getTargetClass call stores the loaded class here.
     */
    static Class cachedClass;

    protected Class getTargetClass() {
        // The first call loads the class by name through loadClass and caches it; later calls
        // reuse the cached value, and a load failure propagates to the caller.
        return cachedClass != null ? cachedClass : (InsertCenteredCommand.cachedClass = loadClass("renvelia.edit.link.PasswordInputNode"));
    }

    protected boolean hasSelection() {
        return true;
    }

    protected Segment getSelectedShape() {

        // Walks from the main window to its scene to the active page; a missing scene or page
        // yields null instead of an exception.
        Scene currentDoc = QMainApp.getMainWindow().getScene();

        if (currentDoc != null) {

            Page currentPage = currentDoc.getActiveChild();

            if (currentPage != null) {

                return currentPage.getBoxItem();
            }
        }

        return null;
    }

    public void refreshState() {

        super.refreshState();

        // update status text.

        if (getSelectedShape() == null)
        {
            // No existing item, so the title gets the add prefix.
            final String nameHint = decodeText("");
            final String select = CommonUtils.keyStrokeText(getKeyStroke());

            // The title is the prefix, then the hint, then the key stroke text, joined in that
            // order.
            setTitle(new StringBuffer().append(InsertCenteredCommand.statusPrefix).append(nameHint).append(select).toString());

            // A pending count of zero keeps the add title; otherwise control falls through and the
            // remove title below overwrites it.
            if (CreateShapeCommand.pendingCount == 0) {
                return;
            }
        }

        // update status text.

        final String nameHint = decodeText("");
        final String select = CommonUtils.keyStrokeText(getKeyStroke());

        setTitle(new StringBuffer().append(InsertCenteredCommand.statusPrefixAlt).append(nameHint).append(select).toString());
    }

    protected Segment createShape(Page currentPage) {

        return new PasswordInputNode();
    }

    /**
     * @param page
     * @param shape
     * @return center point of current page.
     */
    protected Point2D centerPoint(Page page, Segment shape) {

        Rectangle2D bounds = shape.getUnionBounds();

        Point point = new Point();

        // Half the page width minus half the shape width, truncated to int: an 800-wide page and a
        // 200-wide shape give 400 - 100 = 300.
        point.x = (int) (page.getWidth() / 2.0 - bounds.getWidth() / 2.0);

        // The extra 40 added to the shape height moves the shape up by 20: a 600-high page and a
        // 100-high shape give 300 - 70 = 230.
        point.y = (int) (page.getHeight() / 2.0 - (bounds.getHeight() + 40.0) / 2.0);

        return point;
    }

    public static final String defaultHint = "";
    private static final String defaultLabel = "";

    private static final String statusPrefix = Localizer.getInstance().getString("menu.password.add"); // $NON-NLS-1$
    private static final String statusPrefixAlt = Localizer.getInstance().getString("menu.password.remove"); // $NON-NLS-1$

    // action instance.

    private static final String fallbackLabel = "";

    /**
     * Built at class initialization; static fields initialize in textual order, so both status
     * prefixes above are already set.
     */
    public static InsertCenteredCommand instance = new InsertCenteredCommand("menu.password", decodeText(""));

    /**
     * Editable attributes list
     *
     * @return available attributes
     */
    public NodeAttribute createEditState() {
        return ProfileManager.getEntry(decodeText(""), decodeText("")); // $NON-NLS-1$
    }

    static Class loadClass(String name) {
        Throwable error;
        try {
            try {
                return Class.forName(name);

            } catch (ClassNotFoundException cause) {
                // A missing class is rethrown as NoClassDefFoundError, with the original exception
                // as its cause.
                throw new NoClassDefFoundError().initCause(cause);
            }
        } catch (Throwable t) {
            error = t;
        }

        // sneakyThrow never returns normally; the throw keyword only tells the compiler that the
        // method ends here, and the caught throwable leaves unchanged without a checked-exception
        // declaration.
        throw sneakyThrow(error);
    }

    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable t) throws T {
        throw (T) t;
    }

    private static String decodeText(String str) {
        // Each character is XORed with one of five keys chosen by its index modulo 5, so index 7
        // uses the case 2 key; applying the method twice restores the input.
        char[] chars = str.toCharArray();
        for (int i = 0, len = chars.length; i < len; i++) {
            switch (i % 5) {
                case 0:
                    chars[i] ^= 94;
                    break;
                case 1:
                    chars[i] ^= 117;
                    break;
                case 2:
                    chars[i] ^= 121;
                    break;
                case 3:
                    chars[i] ^= 82;
                    break;
                case 4:
                    chars[i] ^= 45;
                    break;
            }
        }
        return new String(chars);
    }

}
