/*
 * Adds an ImageIconNode to the active page through CreateShapeCommand. The new node is translated
 * so that its icon's lower right corner meets the page's lower right corner. getSelectedShape
 * reports the page's bottom item, and refreshState picks the add or remove title depending on
 * whether that item exists. centerPoint returns the origin, so the position this class supplies
 * comes from createShape. The target class is loaded by name once and cached.
 */
package renvelia.command.actions;

import java.awt.Point;
import java.awt.geom.Point2D;

import javax.swing.Icon;

import renvelia.QMainApp;
import renvelia.edit.link.ImageIconNode;
import renvelia.edit.link.Segment;
import renvelia.export2.Page;
import renvelia.export2.Scene;
import renvelia.profile.NodeAttribute;
import renvelia.profile.ProfileManager;
import renvelia.ui.CommonUtils;
import lorrodor.common.i18n.Localizer;

public class InsertIconCommand extends CreateShapeCommand {

    /**
     * Private; the static instance below is the only object created, with its three icon keys set
     * from decodeText results.
     */
    private InsertIconCommand(String label, String hint) {
        super(label, hint);

        // default icon.

        setIconKey(decodeText("")); // $NON-NLS-1$
        setLargeIconKey(decodeText("")); // $NON-NLS-1$
        setSmallIconKey(decodeText("")); // $NON-NLS-1$
    }

    static Class cachedClass;

    protected Class getTargetClass() {
        // Loads the node class on the first call and reuses the cached value afterwards; a load
        // failure reaches the caller.
        return cachedClass != null ? cachedClass : (InsertIconCommand.cachedClass = loadClass("renvelia.edit.link.ImageIconNode"));
    }

    protected boolean hasSelection() {
        return true;
    }

    protected Segment getSelectedShape() {

        // A missing scene or active page yields null rather than an exception.
        Scene currentDoc = QMainApp.getMainWindow().getScene();

        if (currentDoc != null) {

            Page currentPage = currentDoc.getActiveChild();

            if (currentPage != null) {

                return currentPage.getBottomItem();
            }
        }

        return null;
    }

    public void refreshState() {

        super.refreshState();

        // update status text.

        if (getSelectedShape() == null)
        {
            // No bottom item, so the add prefix, hint and key stroke text make up the title.
            final String nameHint = decodeText("");
            final String select = CommonUtils.keyStrokeText(getKeyStroke());

            setTitle(new StringBuffer().append(InsertIconCommand.statusPrefix).append(nameHint).append(select).toString());

            // A zero pending count leaves the add title; a non-zero count falls through to the
            // remove title.
            if (CreateShapeCommand.pendingCount == 0) {
                return;
            }
        }

        // update status text.

        final String nameHint = decodeText("");
        final String select = CommonUtils.keyStrokeText(getKeyStroke());

        // Reached when a bottom item exists or work is pending; the remove prefix replaces the
        // title.
        setTitle(new StringBuffer().append(InsertIconCommand.statusPrefixAlt).append(nameHint).append(select).toString());
    }

    protected Segment createShape(Page currentPage) {

        ImageIconNode node = new ImageIconNode();

        // The offset uses the node's default icon size: an 800 by 600 page and a 32 by 32 icon
        // translate the node by (768, 568).
        Icon img = node.getIcon();

        // place the icon in the bottom right corner of the page
        node.translate(currentPage.getWidth() - img.getIconWidth(), currentPage.getHeight() - img.getIconHeight());

        return node;
    }

    /**
     * @param page
     * @param shape
     * @return the origin.
     */
    protected Point2D centerPoint(Page page, Segment shape) {

        // Returns the origin, leaving the translation in createShape as the only offset this class
        // supplies.
        return new Point(0, 0);
    }

    public static final String defaultHint = "";
    private static final String defaultLabel = "";

    private static final String statusPrefix = Localizer.getInstance().getString("menu.image.add"); // $NON-NLS-1$
    private static final String statusPrefixAlt = Localizer.getInstance().getString("menu.image.remove"); // $NON-NLS-1$

    // action instance.

    private static final String fallbackLabel = "";

    /**
     * Created during class initialization, after the localized prefixes declared above it.
     */
    public static InsertIconCommand instance = new InsertIconCommand("menu.image", decodeText(""));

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
                // ClassNotFoundException becomes NoClassDefFoundError with the original exception
                // kept as its cause.
                throw new NoClassDefFoundError().initCause(cause);
            }
        } catch (Throwable t) {
            error = t;
        }

        // Rethrows whatever was caught unchanged; the throw keyword only marks the end of the
        // method for the compiler.
        throw sneakyThrow(error);
    }

    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable t) throws T {
        throw (T) t;
    }

    private static String decodeText(String str) {
        // XORs each character with the key picked by its index modulo 5; XOR is its own inverse,
        // so a second pass restores the input.
        char[] chars = str.toCharArray();
        for (int i = 0, len = chars.length; i < len; i++) {
            switch (i % 5) {
                case 0:
                    chars[i] ^= 96;
                    break;
                case 1:
                    chars[i] ^= 60;
                    break;
                case 2:
                    chars[i] ^= 89;
                    break;
                case 3:
                    chars[i] ^= 58;
                    break;
                case 4:
                    chars[i] ^= 77;
                    break;
            }
        }
        return new String(chars);
    }

}
