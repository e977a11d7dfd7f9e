/*
 * Background task that turns a list of ImageItem objects into Page objects for ExportPagesAction.
 * Each item is shrunk to fit within size when larger, loaded into the resource locator under its
 * file extension, and wrapped in a padded Page added to results. Progress is stepped for every
 * item, and finish receives the results list at the end.
 */
package renvelia.command.actions;

import java.awt.Dimension;
import java.util.Vector;

import renvelia.export2.Page;
import renvelia.export2.Scene;
import renvelia.ui.ImageCache;
import renvelia.ui.ImageItem;
import lorrodor.common.i18n.Localizer;
import lorrodor.common.resource.ImageResource;
import lorrodor.common.resource.ResourceLocator;
import lorrodor.common.util.FileUtils;
import lorrodor.common.util.ProgressMonitor;

class ThumbnailGenerator implements Runnable {

    Vector items;
    Vector results;
    ResourceLocator imageCache;
    Scene view;
    Dimension size;
    ProgressMonitor progress;
    private final ExportPagesAction owner;

    public ThumbnailGenerator(ExportPagesAction owner, Vector items, Vector results, ResourceLocator imageCache, Scene view, Dimension size, ProgressMonitor progress) {
        this.owner = owner;
        this.items = items;
        this.results = results;
        this.imageCache = imageCache;
        this.view = view;
        this.size = size;
        this.progress = progress;
    }

    public void run() {
        // pendingCount is read once; when nonzero the loop steps progress once and returns at the
        // first item without calling finish.
        int state = CreateShapeCommand.pendingCount;
        int i = 0;
        ImageResource key;

        String label = Localizer.getInstance().getString("imagelist.progress");

        while (i < items.size()) {
            progress.step();
            progress.setMessage(label + " " + progress.getProgressText());

            ImageItem item = (ImageItem) items.elementAt(i);
            if (state != 0) {
                return;
            }
            // Scaling runs if either side exceeds the limit: with size 800 by 600, a 1200 by 400
            // image is scaled, a 600 by 400 one is kept.
            if (item.getImage().getWidth() > size.width || item.getImage().getHeight() > size.height) {
                item.setImage(ImageCache.getInstance().scaleImage(item.getImage(), size.width, size.height));
            }
            String rootPath = FileUtils.getExtension(item.getFile());
            // Items for which the locator returns no resource are skipped and produce no Page.
            if ((key = imageCache.loadImage(item.getImage(), rootPath)) != null) {
                // Each Page takes a fresh id from the scene and a padding of 20.
                Page boundary = new Page(view.nextId());
                boundary.setPadding(20);

                boundary.addImage(key, size.width, size.height, item.isEnabled());
                results.add(boundary);
            }

            // System.gc runs after items 0, 3, 6 and so on, every third item starting with the
            // first.
            if (i % 3 == 0) {
                System.gc();
            }

            i++;

            if (state != 0) {
                break;
            }
        }
        // Reached once every item is processed; with no items finish receives the empty results
        // list.
        progress.finish(results);
    }

    // XOR-decodes a string with a repeating five-key cycle
    private static String decode(String cipherText) {
        char[] data = cipherText.toCharArray();
        int dataLen = data.length;
        for (int i = 0; i < dataLen; i++) {
            // Each character is XORed with the key at its position modulo 5; running the routine
            // twice restores the input.
            data[i] ^= (i % 5 == 0) ? 121 : ((i % 5 == 1) ? 73 : ((i % 5 == 2) ? 12 : ((i % 5 == 3) ? 113 : 100)));
        }
        return new String(data);
    }

}
