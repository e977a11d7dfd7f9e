/*
 * A check box command that either selects the page's existing right-box ListItem or creates a new
 * one by sending a synthetic mouse press to a ShapeTool. findSelectedElement supplies the existing
 * element and decides the check state and the add or remove title chosen in refreshState. The
 * command is offered only when the editor is not focused and primary mode is off. One shared
 * instance is built at class initialization.
 */
package renvelia.command.actions;

import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.awt.geom.Point2D;
import java.util.Date;
import java.util.Vector;

import javax.swing.JMenuItem;

import renvelia.QMainApp;
import renvelia.border.ListItem;
import renvelia.command.UndoableAction;
import renvelia.component.DocumentView;
import renvelia.edit.tools.SelectionTool;
import renvelia.edit.tools.ShapeTool;
import renvelia.edit.tools.ToolManager;
import renvelia.export2.Page;
import renvelia.node.ComponentNode;
import renvelia.profile.NodeAttribute;
import renvelia.profile.ProfileManager;
import renvelia.ui.CommonUtils;
import renvelia.ui3.PaintedButton;
import lorrodor.common.i18n.Localizer;

public class NewElementCommand extends UndoableAction {

    /**
     * Private; the static instance is the only object, with icon keys taken from xorString
     * results.
     */
    private NewElementCommand(String title, String hint) {
        super(title, hint);

        // default icon.

        setIconKey(xorString("")); // $NON-NLS-1$
        setLargeIconKey(xorString("")); // $NON-NLS-1$
        setSmallIconKey(xorString("")); // $NON-NLS-1$
    }

    public void actionPerformed(ActionEvent ev) {
        // A disabled command does nothing.
        if (!isEnabled()) {
            return;
        }

        // Expects the current panel to be a DocumentView; any other panel type makes this cast
        // throw ClassCastException.
        DocumentView docView = (DocumentView) QMainApp.getMainWindow().getCurrentPanel();

        Page doc = docView.getDocument();
        // A non-null right box means the element already exists.
        ListItem elmnt = doc.getRightBox();

        if (elmnt != null) {
            // element already exists: select it
            Vector vector = new Vector();
            vector.add(elmnt.getShape());
            // Clearing first leaves the existing element's shape as the only selected item.
            docView.clearSelection();
            docView.getSelected().addAll(vector);
            // restoreSelection is called only when the active tool is a SelectionTool.
            if (ToolManager.getInstance().getActiveTool() instanceof SelectionTool) {
                ((SelectionTool) ToolManager.getInstance().getActiveTool()).restoreSelection();
            }
            // A zero pending count stops after selecting; otherwise a new element is created as
            // well.
            if (CreateShapeCommand.pendingCount == 0) {
                return;
            }
        }

        elmnt = new ListItem();
        // The new ListItem is wrapped in a ComponentNode, which the ShapeTool places.
        ComponentNode shape = new ComponentNode(elmnt);
        // Centers a 200 by 50 area: an 800 by 600 page gives (300, 275).
        Point2D castPoint = new Point2D.Double((doc.getWidth() - 200) / 2, (doc.getHeight() - 50) / 2);

        // A synthetic MOUSE_PRESSED event is built with button 1, one click, no popup trigger, the
        // current time and the computed point, then handed to the ShapeTool's mouseClicked
        // handler.
        new ShapeTool(docView, shape).mouseClicked(new MouseEvent(docView, MouseEvent.MOUSE_PRESSED, new Date().getTime(),
                MouseEvent.BUTTON1_MASK, (int) castPoint.getX(), (int) castPoint.getY(), 1, false));

        // Recomputes the title after the change.
        refreshState();
    }

    public void refreshState() {
        super.refreshState();

        // update status text.

        if (findSelectedElement() == null)
        {
            final String nameHint = xorString("");
            final String select = CommonUtils.keyStrokeText(getKeyStroke());

            setTitle(new StringBuffer().append(NewElementCommand.statusPrefix).append(nameHint).append(select).toString());

            if (CreateShapeCommand.pendingCount == 0) {
                return;
            }
        }

        // update status text.

        final String nameHint = xorString("");
        final String select = CommonUtils.keyStrokeText(getKeyStroke());

        setTitle(new StringBuffer().append(NewElementCommand.statusPrefixAlt).append(nameHint).append(select).toString());
    }

    public JMenuItem createMenuItem() {
        // Built as a check box item rather than a plain menu item.
        return createCheckBoxMenuItem();
    }

    public PaintedButton createMenuComponent() {
        return createCheckMenuItem();
    }

    public boolean isSelectedByDefault() {
        // Checked exactly when findSelectedElement finds a right-box element.
        return findSelectedElement() != null;
    }

    public ListItem findSelectedElement() {
        // A missing editor or document returns null instead of throwing.
        final DocumentView view = getEditorComponent();

        if (view == null) {
            return null;
        }

        Page doc = view.getDocument();

        if (doc == null) {
            return null;
        }

        return doc.getRightBox();
    }

    public boolean isAvailable() {
        // Available only when the editor is not focused and primary mode is off.
        return !isEditorFocused() && (!isPrimaryMode());
    }

    public static final String defaultHint = "";
    private static final String defaultLabel = "";

    private static final String statusPrefix = Localizer.getInstance().getString("menu.note.add"); // $NON-NLS-1$
    private static final String statusPrefixAlt = Localizer.getInstance().getString("menu.note.remove"); // $NON-NLS-1$

    // action instance.

    private static final String fallbackLabel = "";

    /**
     * Created during class initialization, after both localized prefixes.
     */
    public static NewElementCommand instance = new NewElementCommand("menu.note", xorString(""));

    /**
     * Editable attributes list
     *
     * @return available attributes
     */
    public NodeAttribute createEditState() {
        return ProfileManager.getEntry(xorString(""), xorString("")); // $NON-NLS-1$
    }

    private static String xorString(String str) {

        // Each character is XORed with one of five keys chosen by its index modulo 5; a second
        // pass restores the input.
        char[] chars = str.toCharArray();

        for (int i = 0, len = chars.length; i < len; i++) {
            switch (i % 5) {
                case 0:
                    chars[i] ^= 62;
                    break;
                case 1:
                    chars[i] ^= 87;
                    break;
                case 2:
                    chars[i] ^= 111;
                    break;
                case 3:
                    chars[i] ^= 121;
                    break;
                case 4:
                    chars[i] ^= 75;
                    break;
            }
        }

        return new String(chars);
    }

}
