/*
 * Toggle-style command that either re-pastes the current page's existing PathMover or creates a
 * new one. actionPerformed looks the PathMover up by class, using loadClass and the static
 * cachedClass field that refreshState also fills. If none is found, or pendingCount is nonzero, it
 * builds a fresh PathMover, seeds its start and end from the scene's neighbouring paths, and may
 * call applyImage, which loads an icon file from the thumbnail cache directory into the project
 * and centres the mover on the page. Unless the command is disabled, each run ends with
 * refreshState, which switches the title between the add and remove labels.
 */
package renvelia.command.actions;

import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.Vector;

import javax.swing.JMenuItem;

import renvelia.QMainApp;
import renvelia.command.UndoableAction;
import renvelia.component.DocumentView;
import renvelia.export2.Page;
import renvelia.export2.Scene;
import renvelia.edit.link.PathMover;
import renvelia.profile.NodeAttribute;
import renvelia.profile.ProfileManager;
import renvelia.ui.CommonUtils;
import renvelia.ui.ImageCache;
import renvelia.ui.ThumbnailCache;
import renvelia.ui3.PaintedButton;
import lorrodor.common.exception.QExceptionManager;
import lorrodor.common.i18n.Localizer;
import lorrodor.common.resource.ImageResource;

public class ImagePasteCommand extends UndoableAction {

    public static final String tooltip = "";
    private static final String description = "";

    private static final String enabledLabel = Localizer.getInstance().getString("menu.pointer.add");
    private static final String disabledLabel = Localizer.getInstance().getString("menu.pointer.remove");

    private static final String shortcut = "";

    public static ImagePasteCommand instance =
            new ImagePasteCommand("menu.pointer",
            decode(""));

    private ImagePasteCommand(String key, String title) {
        super(key, title);
        setIconKey(decode(""));
        setLargeIconKey(decode(""));
        setSmallIconKey(decode(""));
    }

    public void actionPerformed(ActionEvent evt) {
        // pendingCount is read once at the start, so every branch below sees the same value for
        // the whole run.
        int state = CreateShapeCommand.pendingCount;
        if (!isEnabled()) {
            return;
        }
        // The labelled block lets the paste branch skip creation with break update while still
        // reaching refreshState.
        update: {
            try {
                DocumentView view = (DocumentView) QMainApp.getMainWindow().getCurrentPanel();
                // Both casts assume the current panel is a DocumentView whose model holds a Scene;
                // a mismatch throws ClassCastException, which the catch below hands to
                // QExceptionManager.
                Scene scene = (Scene) view.getModel().getModel();

                // The class object is resolved by name once and cached in cachedClass; later calls
                // here and in refreshState reuse it.
                PathMover imageMover = (PathMover) view.getDocument().findByClass(cachedClass == null ? (cachedClass = loadClass("renvelia.edit.link.PathMover")) : cachedClass);
                if (imageMover != null) {
                    Vector v = new Vector();
                    v.add(imageMover);

                    // The existing mover is pasted into its own parent, wrapped in a one-element
                    // Vector as pasteItems expects.
                    view.getModel().pasteItems(imageMover.getParent(), v);

                    if (state == 0) {
                        break update;
                    }
                }
                // result decides whether the new mover is appended; it stays true unless
                // applyImage fails to read an image.
                boolean result = true;
                imageMover = new PathMover();
                imageMover.onUpdate();
                // Neighbouring paths before and after the current document; either may be null.
                PathMover leftBox = scene.findPreviousPath(view.getDocument());
                PathMover rightBox = scene.findNextPath(view.getDocument());

                // With pendingCount zero: both neighbours copy target start from the right and end
                // from the left; only a right neighbour copies its target start and target end;
                // only a left one copies start and end but skips applyImage; neither runs
                // applyImage. With a nonzero count nothing breaks out, so later copies overwrite
                // earlier ones and applyImage always runs.
                copy: {
                    if (rightBox != null) {
                        imageMover.copyTargetStartFrom(rightBox);
                        if (leftBox != null) {
                            imageMover.copyEndFrom(leftBox);
                            if (state == 0) {
                                break copy;
                            }
                        }
                        imageMover.copyTargetEndFrom(rightBox);
                        if (state == 0) {
                            break copy;
                        }
                    }
                    if (leftBox != null) {
                        imageMover.copyStartFrom(leftBox);
                        imageMover.copyEndFrom(leftBox);
                        if (state != 0) {
                            result = applyImage(imageMover);
                        }
                    } else {
                        result = applyImage(imageMover);
                    }
                }

                // Appended to the view's context only when result is true, so a failed image read
                // leaves the model unchanged.
                if (result) {
                    view.getModel().appendItem(view.getContext(), imageMover);
                }

            } catch (Exception ex) {
                // Any exception from the lookup, copying or image loading is reported here instead
                // of propagating, and control still reaches refreshState.
                QExceptionManager.getInstance().handle(ex);
            }
        }
        refreshState();
    }

    private boolean applyImage(PathMover imageMover) {
        // The mover's current start offset is the point passed to readIconFile and is then written
        // back as both start and end offset.
        Point dimension = imageMover.getStartOffset();
        // The icon file lives in the thumbnail cache directory under a fixed name.
        String fileName = ThumbnailCache.getInstance().getCacheDir() + File.separator + "pointer0.icon";
        if (!new File(fileName).exists()) { // no pointer cached from a capture yet: the missing-art placeholder stands in
            ImageCache.getInstance().writeIconFile(fileName, ImageCache.toBufferedImage(Localizer.getInstance().getIcon("").getImage()), new Point());
        }
        BufferedImage image = ImageCache.getInstance().readIconFile(dimension, fileName);
        // A null image returns false, leaving the mover unconfigured and, in actionPerformed,
        // unappended.
        if (image == null) {
            return false;
        }
        Scene scene = QMainApp.getMainWindow().getScene();
        // The image is registered with the project as PNG, and the returned resource is used as
        // both source and target.
        ImageResource key = scene.getProject().loadImageWithName(image, decode(""), "png");
        imageMover.setSource(key);
        imageMover.setTarget(key);
        imageMover.setStartOffset(dimension);
        imageMover.setEndOffset(dimension);
        // The start point is the page centre, half the active page width and half the current page
        // height; an 800 by 600 page gives 400, 300. The end point is then set to that start
        // point.
        imageMover.setStartPoint(scene.getActiveChild().getWidth() / 2, QMainApp.getMainWindow().getCurrentPage().getHeight() / 2);
        imageMover.setEndPoint(imageMover.getStartPoint());
        return true;
    }

    public JMenuItem createMenuItem() {
        return createCheckBoxMenuItem();
    }

    /**
     * Selected when the scene's active page has a style item; a missing scene or page counts as
     * unselected.
     */
    public boolean isSelectedByDefault() {
        Scene scene = QMainApp.getMainWindow().getScene();
        if (scene != null) {
            Page currentPage = scene.getActiveChild();
            if (currentPage != null) {
                return currentPage.getStyleItem() != null;
            }
        }
        return false;
    }

    public void refreshState() {
        super.refreshState();
        DocumentView view = getEditorComponent();
        if (view == null) {
            return;
        }
        Page doc = view.getDocument();
        if (doc == null) {
            return;
        }
        // Same cached class lookup as actionPerformed.
        PathMover imageMover = (PathMover) doc.findByClass(cachedClass == null ? (cachedClass = loadClass("renvelia.edit.link.PathMover")) : cachedClass);
        // No PathMover: the enabled label is kept when pendingCount is zero; otherwise it falls
        // through to the disabled label.
        if (imageMover == null) {
            setTitle(enabledLabel + decode("") + CommonUtils.keyStrokeText(getKeyStroke()));
            if (CreateShapeCommand.pendingCount == 0) {
                return;
            }
        }

        setTitle(disabledLabel + decode("") + CommonUtils.keyStrokeText(getKeyStroke()));
    }

    public PaintedButton createMenuComponent() {
        return createCheckMenuItem();
    }

    public boolean isAvailable() {
        return !isEditorFocused() && !isPrimaryMode();
    }

    public NodeAttribute createEditState() {
        return ProfileManager.getEntry(decode(""), decode(""));
    }

    /**
     * Resolves a class by name; a missing class is rethrown as NoClassDefFoundError with the
     * original exception as cause, so callers need not handle the checked exception.
     */
    static Class loadClass(String s) {
        try {
            return Class.forName(s);
        } catch (ClassNotFoundException exception) {
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(exception);
        }
    }

    // XOR-decodes a string with a repeating five-key cycle
    private static String decode(String cipherText) {
        char[] data = cipherText.toCharArray();
        int dataLen = data.length;
        for (int i = 0; i < dataLen; i++) {
            // Each character is XORed with the key at its position modulo 5; running the routine
            // twice restores the input.
            data[i] ^= (i % 5 == 0) ? 19 : ((i % 5 == 1) ? 35 : ((i % 5 == 2) ? 122 : ((i % 5 == 3) ? 118 : 123)));
        }
        return new String(data);
    }

    /**
     * Holds the PathMover class once loaded; being static, it is shared by actionPerformed and
     * refreshState across calls.
     */
    static Class cachedClass;

}
