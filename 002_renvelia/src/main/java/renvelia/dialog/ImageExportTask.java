/*
 * Renders the selected pages of a scene into ARGB images. It writes either one image file per page
 * or, when the start option is 4, one PDF that collects every page through PdfImageWriter. run
 * drives the page loop and sends progress to listeners. It opens the optional text index through
 * openReport only once an output file is allowed. paintPage changes scene state for the page being
 * drawn (page visibility, active bounds, figure enablement, arc visibility), paints, and then
 * restores that state, always on the Swing event thread.
 */
package renvelia.dialog;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.Vector;

import javax.swing.SwingUtilities;

import renvelia.draw.Span;
import renvelia.edit.handles.ArcHandle;
import renvelia.edit.link.PathMover;
import renvelia.export2.Page;
import renvelia.export2.Scene;
import renvelia.export2.TreeNode;
import renvelia.border.ListItem;
import renvelia.border.SelectableNode;
import renvelia.item.Figure;
import renvelia.node.ComponentNode;

import lorrodor.common.i18n.Localizer;

public class ImageExportTask extends ExportTask {

  protected int pageIndex;
  /**
   * Kept as the concrete ViewOptions so run and paintPage can read image-specific settings; the
   * same object is also handed to the superclass.
   */
  protected ViewOptions exportOptions;
  
  public ImageExportTask(ViewOptions options ) {
    super( decode(""), options);
    exportOptions = options;
  }

  /**
   * One ProgressEvent is reused and updated for every page, so a listener that keeps the reference
   * will later see newer counts and file names.
   */
  public void run() {
    boolean missedTarget = SettingsDialog.trackClicks;
    PdfImageWriter pdfExporter = null;
    TextReportWriter2 reportWriter = null;
    
    try { 
      Vector pages = getPages();
      ProgressEvent info = new ProgressEvent(this, ProgressEvent.PROGRESS);
      info.setTotal( pages.size() );
      info.setDirectory(exportOptions.getTitle() );
    
      // Any start value other than 4 means one image per page, and that value is passed on to
      // ImageExporter.writeImage with the retry limit.
      if (exportOptions.getStart() != 4) {
        int counter = 0;
        while (counter < pages.size()) {
          if ( isCancelled()) return; // cancelled
          
          Page page = (Page)pages.elementAt(counter);
          
          // doing individual files
          String name = exportOptions.getLabel() +
            exportOptions.getHint() +
            formatNumber(page.getIndex() + 1) +
            exportOptions.describe();
            
          // A file that canWrite rejects is skipped, but its progress event is still sent, so the
          // count covers every selected page.
          if ( canWrite(exportOptions.getTitle(), name)) {
            // The index is created just before the first real write, so if every file is refused
            // or the export is cancelled first, no index file appears.
            reportWriter = openReport(reportWriter);
            String child = exportOptions.getTitle() + File. separator + name;
            BufferedImage image = new BufferedImage( page.getWidth(), 
                page.getHeight(), BufferedImage.TYPE_INT_ARGB );
            paintPage(page, image );
            ImageExporter. writeImage(
                image, child, 
                exportOptions.getStart(), 
                exportOptions.getMaxRetries());
            if (reportWriter != null) {
              // The note numbers pages by position in the selection (counter + 1), while the file
              // name uses page.getIndex() + 1. For example, selected pages with indices 2 and 5
              // give file numbers formatNumber(3) and formatNumber(6) but notes ending in 1 and 2.
              String note = exportOptions.getLabel() + 
                exportOptions.getHint() + 
                (counter + 1);
              
              reportWriter.writeEntry(name, note, page.getWidth(), page.getHeight() );
            }
          }
          // Count is the zero-based loop position and is reported after the page has been written.
          info.setCount(counter);
          info.setFileName(name);
          fireProgress(info);
          counter++;
        }
      }
      else {
        // In PDF mode the whole export goes into a single file whose suffix comes from
        // ViewOptions.keyName(4).
        String name = exportOptions.getLabel() + 
          exportOptions.getHint() +
          ViewOptions.keyName(4);
        if ( canWrite(exportOptions.getTitle(), name)) {
          reportWriter = openReport(reportWriter);
          String child = exportOptions.getTitle() + File. separator + name;
          pdfExporter = new PdfImageWriter(child, exportOptions.getDebugMode());
          int counter = 0;
          // Each page is appended to the open PDF in selection order; once the pages run out, the
          // index header is written and the loop ends.
          while (true) {
            if (counter < pages.size()) {
              if ( missedTarget) break;
              if ( isCancelled()) return; // cancelled
              
              Page page = (Page)pages.elementAt(counter);
              BufferedImage image = new BufferedImage( page.getWidth(), 
                  page.getHeight(), BufferedImage.TYPE_INT_ARGB );
              paintPage(page, image );
              pdfExporter.addImage(image);
              info.setCount(counter);
              info.setFileName(name);
              fireProgress(info);
              counter++;
              continue;
            }
            if (reportWriter != null)
              reportWriter.writeHeader(name, name);
            break;
          }
        }
      }
      if (pdfExporter != null) { // the file is complete when the listeners hear of the end
        pdfExporter.close();
        pdfExporter = null;
      }
      if (reportWriter != null) { // so is the index
        reportWriter.close();
        reportWriter = null;
      }
      // FINISHED is sent only after both files are closed and set to null, so the finally block
      // does not close them a second time.
      fireProgress( new ProgressEvent(this, ProgressEvent.FINISHED) );
    } catch (Exception ex) {
      // Any failure, including one thrown from paintPage on the event thread, becomes an ERROR
      // event carrying the exception, and then the task aborts.
      ProgressEvent event = new ProgressEvent(this, ProgressEvent.ERROR);
      event.setException(ex);
      fireProgress(event);
      abort();
    } finally {
      // This also runs after a cancel return, which sends no FINISHED event; the writers still
      // open at that point are closed here.
      if (pdfExporter != null)
        pdfExporter.close();
      // close report file if needed
      if (reportWriter != null) {
        try {
          reportWriter.close();
        } catch (Exception ioex) {
          ioex.printStackTrace();
        }
      }
    }
  }
  
  // opens the report file if needed, once a file is written: a cancelled export leaves the folder as it was
  private TextReportWriter2 openReport(TextReportWriter2 reportWriter) throws IOException {
    // Returns the writer it was given when one is already open, and returns null when the grid
    // option is off, so callers must keep null-checking the result.
    if (reportWriter != null || !exportOptions.getShowGrid())
      return reportWriter;
    String header = exportOptions.getTitle() + File. separator +
      exportOptions.getLabel() +
      exportOptions.getHint() +
      ViewOptions.keyName(5);
    // The index sits in the export folder, named from label, hint and the keyName(5) suffix, with
    // a localized title.
    return new TextReportWriter2(header, Localizer.getInstance().getString("export.images.indexTitle"));
  }

  /**
   * When called off the event thread, it runs itself on that thread through invokeAndWait and
   * blocks until painting ends. The work below therefore runs only on the event thread.
   */
  private void paintPage(Page page, BufferedImage image) {
    // the editor paints the same nodes on the event thread: painting them beside it would mix their transforms
    if (!SwingUtilities.isEventDispatchThread()) {
      try {
        SwingUtilities.invokeAndWait(() -> paintPage(page, image));
      } catch (Exception e) {
        // Interruption or a failure inside the painting is wrapped unchecked, so it reaches run's
        // catch and becomes an ERROR event.
        throw new RuntimeException(e);
      }
      return;
    }
    // image.getGraphics creates a new context, which is released by the dispose at the end.
    Graphics2D gc = (Graphics2D)image.getGraphics(); // create graphics context
    
    Scene form = exportOptions.getSource();
    // modified holds the page's original visibility; only a hidden page is shown for painting and
    // hidden again afterwards.
    boolean modified = page.isVisible();
    if (!modified) {
      // temporarily show the hidden page
      page.setVisible(true);
      form.refreshAll();
    }
    Page active = form.getActiveChild(); // remember active page
    // temporary make current page active
    form.updateBounds(new Rectangle(), new Span(
        page.getLeft(), page.getPage() ));

    PathMover arc = page.getStyleItem();
    if (!exportOptions.getWrapText() && arc != null)
      arc.setVisible(false);
    
    // disable the figures unless the options keep them
    applyVisibility(page, false);
    
    // paint the page with all its children and figures
    form.paint(gc);
    
    // enable all child figures back
    applyVisibility(page, true);
    
    // paint arc handle selection
    if (arc != null) {
      // With keep-backup set, an arc handle built around the style item is painted on top of the
      // finished page.
      if (exportOptions.getKeepBackup()) {
        ComponentNode node = new ComponentNode( new ArcHandle(arc) );
        node.paint(gc);
      }
      arc.setVisible(true);
    }
    
    // When the scene had no active page, the bounds are left on the exported page.
    if (active != null) { // restore the previously active page
      form.updateBounds(new Rectangle(), new Span(
          active.getLeft(), active.getPage() ));
    }
    
    if (!modified) {
      // hide the page again
      page.setVisible(false);
      form.refreshAll();
    }
    
    // After the translate, drawing at (0,0) puts the text baseline 18 pixels down and 3 pixels in,
    // so the 18-point name fits inside the top edge.
    if (exportOptions.getLockAspect()) {
      // paint page name text
      gc.translate(3, 18);
      Font key = gc.getFont();
      Color color = gc.getColor();
      gc.setColor(Color. black);
      gc.setFont(new Font(decode(""), Font.ITALIC, 18));
      gc.drawString( page.getDisplayName(), 0, 0);
      gc.setFont(key);
      gc.setColor(color);
    }
    
    // Disposed last because the name text above draws with this same context.
    gc.dispose();
  }

  // recursively turn on/off the page children
  private void applyVisibility(TreeNode node, boolean state) {
    boolean missedTarget = SettingsDialog.trackClicks;
    // Children are visited depth-first, each one's own subtree before the child itself. With state
    // false, a SelectableNode stays enabled only when snap-to-grid is set, and a ListItem only
    // when auto-save is set. Other figure types are left unchanged. With state true, both are
    // enabled again whatever the options say.
    for (int i = 0; i < node.getChildCount(); i++) {
      TreeNode child = node.getChild(i);
      applyVisibility(child, state); // >>> recursion
      if ( child instanceof ComponentNode) {
        ComponentNode figure = (ComponentNode)child;
        Figure figureNode = figure.getComponent();
        if (figureNode instanceof SelectableNode) {
          // hide the figure if snap to grid is not set
          ((SelectableNode)figureNode).setEnabled(
              state || exportOptions.getSnapToGrid() ); 
        } else
          if (figureNode instanceof ListItem) {
            // hide the item if auto save is not set
            ((ListItem)figureNode).setEnabled(
                state || exportOptions.getAutoSave() ); 
          }
      }
      if ( missedTarget) break;
    }
  }
  
  /**
   * XORs each character with a key that repeats every five positions; since XOR undoes itself,
   * running the result through again gives back the input.
   */
  private static String decode(String v) {
    final char[] chars = v.toCharArray();
    final int length = chars.length;

    for(int i = 0; i < length; i++) {
      int key;
      switch (i % 5) {
        case 0: key = 82; break;
        case 1: key = 71; break;
        case 2: key = 119; break;
        case 3: key = 113; break;
        default: key = 32; break;
      }
      chars[i] ^= key;
    }

    return new String(chars);
  }
}
