package renvelia.command;

import java.awt.Color;
import java.awt.Dimension;
import java.util.Vector;

import renvelia.QMainApp;
import renvelia.ui.ImageCache;
import renvelia.ui.ImageItem;
import renvelia.export2.Page;
import renvelia.export2.Scene;
import renvelia.export2.UndoController;

import lorrodor.common.i18n.Localizer;
import lorrodor.common.resource.ImageResource;
import lorrodor.common.resource.ResourceLocator;
import lorrodor.common.util.FileUtils;
import lorrodor.common.util.ProgressMonitor;

/**
 * Builds pages from captured images and inserts them into the document.
 */
class PageBuilder implements Runnable {
    Vector items;
    Vector pages;
    ResourceLocator loader;
    Scene document;
    Dimension size;
    Color background;
    ProgressMonitor progressTask;
    private final ScreenshotAction owner;

    public PageBuilder(final ScreenshotAction owner, Vector items, Vector pages,
                ResourceLocator loader,
                Scene document, Dimension size,
                Color background,
                ProgressMonitor progressTask) {
        this.owner = owner;
        this.items = items;
        this.pages = pages;
        this.loader = loader;
        this.document = document;
        this.size = size;
        this.background = background;
        this.progressTask = progressTask;
    }

    public void run() {
        final String label = Localizer.getInstance().getString("imagelist.progress");

        for (int i = 0; i < items.size(); ++i) {
            progressTask.step();
            
            progressTask.setMessage(label + " "
                            + progressTask.getProgressText());

            ImageItem item = (ImageItem)items.elementAt(i);

            // scale the image down when it is larger than the page
            if (item.getImage().getWidth() > size.width
                     || item.getImage().getHeight() > size.height) {
                item.setImage(ImageCache.getInstance()
                            .scaleImage(item.getImage(), size.width, size.height));
            }

            String type = FileUtils.extensionOf(item.getFile().getName());
            ImageResource image = loader.loadImage(item.getImage(), type);

            if (image != null) {
                Page page = new Page(document.nextId());
                page.setPadding(20);
                page.setBackground(background);

                page.addImage(image, size.width, size.height,
                            item.isEnabled());

                pages.add(page);
            }

            if (i % 3 == 0)
                System.gc();
        }

        int size = pages.size();
        if (size > 0) {
            UndoController undoController = document.getController();
            undoController.insertItems(
                        undoController.getModel(), pages, 0);
            
            document.refreshAll();
            
            undoController.notifyChanged();
            undoController.resetHistory();
            undoController.setSilent(true);

            QMainApp.getMainWindow().setDocument(undoController);            
        }

        progressTask.finish(loader);
    }

    /**
     * Restores an XOR-masked string constant.
     */
    private static String decode(String text) {
        char[] chars = text.toCharArray();
        for (int i = 0; i < chars.length; ++i) {
            int mask;
            switch (i % 5) {
                case 0:  mask = 101; break;
                case 1:  mask = 33;  break;
                case 2:  mask = 22;  break;
                case 3:  mask = 1;   break;
                default: mask = 49;  break;
            }
            chars[i] = (char)(chars[i] ^ mask);
        }
        return new String(chars);
    }
}
