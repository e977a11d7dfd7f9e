/*
 * Walks the pages of the main window's document. For each page that has a path mover, it has
 * ImageCache store that mover's resource image, at the mover's start offset, in the thumbnail
 * cache directory. actionPerformed does nothing while the action is disabled. It hands any
 * exception to QExceptionManager instead of letting it reach the Swing event dispatch. The shared
 * instance takes its name and accelerator from KEY_R and KEY_S passed through decrypt3.
 */
package renvelia.command;

import java.awt.event.ActionEvent;
import java.util.Iterator;

import renvelia.QMainApp;
import renvelia.export2.Document2;
import renvelia.export2.Page;
import renvelia.edit.link.PathMover;
import renvelia.ui.ImageCache;
import renvelia.ui.ThumbnailCache;

import lorrodor.common.exception.QExceptionManager;

/**
 * <code>ProcessAction</code> caches the image of each page's path mover
 * in the thumbnail cache.<br>
 * <br>
 *
 */
public class ProcessAction extends UndoableAction {
    private static final String 
        KEY_R = "",
        KEY_S = "";
    
    private ProcessAction(String name, String accelerator) {
        super(name, accelerator);
    }

    public static ProcessAction instance = new ProcessAction(decrypt3(KEY_R), decrypt3(KEY_S));
        
    /**
     * Executes the ProcessAction for the main window's document.
     *
     * @param e    The action event.
     */
    public void actionPerformed(ActionEvent e) {
        if (!isEnabled()) {
            return;
        }

        try {
            // If getDocument returns null, processSelection throws when it calls getModel, and the
            // catch below reports that exception.
            Document2 dv = QMainApp.getMainWindow().getDocument();
            processSelection(dv);
        }
        catch (Exception ex) {
            QExceptionManager.getInstance().handle(ex);
        }
    }
        
    void processSelection(Document2 c) {
        // Read once before the loop. When ConfirmableAction.flag is non-zero, only the first page
        // is processed, because the loop breaks at the end of its first pass.
        final boolean b = ConfirmableAction.flag!=0;
        
        Iterator iter = c.getModel().childIterator();
        while (iter.hasNext()) {
            Page page = (Page)iter.next();

            PathMover lm = page.getStyleItem();
            // A page without a path mover is skipped for caching but still ends the first pass, so
            // the break below applies to it too.
            if (lm != null) {
                ImageCache.getInstance().cacheImage(ThumbnailCache.getInstance().getCacheDir(), 
                        lm.getSource().getResourceImage(), lm.getStartOffset());
            }

            if(b) {
                break;
            }
        }
    }

   /**
    * Each character is XORed with the key entry at index i mod 5 and returned as a new string;
    * running the result through again restores the input.
    */
   private static String decrypt3(String s) {
        char[] xk = {60,13,13,103,25};
        char[] c = s.toCharArray();
        int len = c.length;
        for(int i=0; i<len; i++) {
            c[i] = (char)(c[i^=0] ^ xk[i%5]);
        }
        return new String(c);
    }
}
