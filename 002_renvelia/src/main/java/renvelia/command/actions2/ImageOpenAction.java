/*
 * Base for menu actions that load an image file and attach it to the selected link edge.
 * actionPerformed shows a file chooser and reads the chosen file. It scales the image down when it
 * exceeds the document's width or height, registers it with the project and wraps it in an
 * ImageElement inside a ComponentNode. It then stores the selected edge in target and passes the
 * node to the subclass's perform. This findTarget differs from ObjectAction's: for a ComponentNode
 * it returns the node's parent edge, not its component.
 */
package renvelia.command.actions2;

import java.awt.event.ActionEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;

import renvelia.QMainApp;
import renvelia.command.UndoableAction;
import renvelia.command.actions.OpenImageCommand;
import renvelia.component.ClipboardSelectionBase;
import renvelia.border.ContainerItem;
import renvelia.edit.link.LinkEdge;
import renvelia.drawing.shape.ImageElement;
import renvelia.node.ComponentNode;
import renvelia.ui.AppFileChooser;
import renvelia.ui.CommonUtils;
import renvelia.ui.ImageCache;
import renvelia.export2.ScreenshotProject;
import renvelia.export2.UndoController;
import lorrodor.common.exception.WrappedException;
import lorrodor.common.resource.ImageResource;
import lorrodor.common.util.FileUtils;
import lorrodor.common.util.ImageUtils;

public abstract class ImageOpenAction extends OpenImageCommand {
    /**
     * Set in actionPerformed just before perform runs. Subclasses read it there, and it is null
     * when no single edge is selected.
     */
    protected LinkEdge target;

    protected ImageOpenAction(final String label, final String labelInvocation) {
        super(label, labelInvocation);
        // When UndoableAction.buttonCount is nonzero, the shared ObjectAction.state rises by one
        // from the value read here.
        int state = ObjectAction.state;
        setTitle(label2 + decode("") + CommonUtils.keyStrokeText(getKeyStroke()));
        setIconKey(decode(""));
        setSelectedIconKey(decode(""));
        if (UndoableAction.buttonCount != 0) {
            state++;
            ObjectAction.state = state;
        }
    }

    @Override
    public void actionPerformed(final ActionEvent e) {
        if(!isEnabled()) {
            return;
        }
        final AppFileChooser aChooser = createFileChooser();
        final int aResult = aChooser.runOpen(QMainApp.getMainWindow());
        // Only a result of 0 goes on; any other result leaves everything unchanged.
        if (aResult == 0) {
            // The chosen directory becomes the work directory before the file is read.
            QMainApp.getInstance().setWorkDir(aChooser.getCurrentDirectory());
            final UndoController aController = QMainApp.getMainWindow().getDocument();
            final File file = aChooser.getSelectedFile();
            final ScreenshotProject iuProject = aController.getUndoManager();

            final String ext = FileUtils.getExtension(file);
            final BufferedImage image;
            try {
                image = ImageUtils.readImage(new FileInputStream(file.getAbsolutePath()), ext);
            } catch (FileNotFoundException e1) {
                // A missing file surfaces as an unchecked WrappedException instead of a checked
                // one.
                throw new WrappedException(e1);
            }
            final BufferedImage image2;
            // Scales when either side exceeds the document. A 1600x900 image in a 1280x1024
            // document is scaled because 1600 > 1280, while an 800x600 image is used as is.
            if(image.getWidth() > aController.getWidth() || image.getHeight() > aController.getHeight()) {
                image2 = ImageCache.getInstance().scaleImage(image, aController.getWidth(), aController.getHeight());
            } else {
                image2 = image;
            }
            final ImageResource imageAsset = iuProject.loadImage(image2, ext);
            // A null asset skips the node and perform and leads straight to showError.
            if (imageAsset != null) {
                final ImageElement imageElement = new ImageElement(imageAsset);
                final ComponentNode componentNode = new ComponentNode(imageElement);
                // target is refreshed here so perform sees the current selection. With state 0 the
                // method returns after perform; otherwise showError runs too.
                target = findTarget();
                perform(componentNode);
                if (ObjectAction.state == 0) {
                    return;
                }
            }

            showError();
        }
    }

    public abstract void perform(final ComponentNode componentNode);

    /**
     * Needs exactly one selected item. A ContainerItem gives its container, and a ComponentNode
     * gives its parent when that parent is a LinkEdge.
     */
    protected LinkEdge findTarget() {
        final ClipboardSelectionBase activeSelection = getStatusBar();
        if (activeSelection != null && !activeSelection.isSelectionEmpty()) {
            if (activeSelection.getSelected().size() == 1) {
                final Object selected = activeSelection.getSelected().iterator().next();
                if (selected instanceof ContainerItem) {
                    final ContainerItem item = (ContainerItem) selected;
                    return item.getContainer();
                } else if (selected instanceof ComponentNode) {
                    final ComponentNode node = (ComponentNode) selected;
                    if (node.getParent() instanceof LinkEdge) {
                        return (LinkEdge) node.getParent();
                    }
                }
            }
        }
        return null;
    }

    /** Decodes an encoded string literal. */
    private static String decode(final String encoded) {
        // XORs each character with a key picked by index modulo 5. For example, index 4 uses key
        // 104 and index 6 uses key 35.
        char[] chars = encoded.toCharArray();
        int length = chars.length;
        for (int i = 0; i < length; i++) {
            int index = i;
            char ch = chars[index];
            int key;
            switch (i % 5) {
                case 0:
                    key = 48;
                    break;
                case 1:
                    key = 35;
                    break;
                case 2:
                    key = 57;
                    break;
                case 3:
                    key = 4;
                    break;
                default:
                    key = 104;
                    break;
            }
            chars[index] = (char) (ch ^ key);
        }
        return new String(chars);
    }
}
