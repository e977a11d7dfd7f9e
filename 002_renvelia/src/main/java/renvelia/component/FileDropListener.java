/*
 * Makes the drag pane a drop target and turns dropped image files into image elements on the
 * document view. For each file in a dropped file list, it loads the file through the document's
 * undo manager and wraps it in an ImageElement. It adjusts elements larger than the document and
 * adds each one through a ShapeTool at the drop point. Files that are not images are skipped, and
 * the enter, exit, over and action-change callbacks do nothing.
 */
package renvelia.component;

import java.awt.Dimension;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetEvent;
import java.awt.dnd.DropTargetListener;
import java.io.File;
import java.util.Iterator;
import java.util.List;

import renvelia.QMainApp;
import renvelia.drawing.shape.ImageElement;
import renvelia.edit.tools.ShapeTool;
import renvelia.export2.Document2;
import renvelia.node.ComponentNode;
import renvelia.panel.DragPane;
import renvelia.ui.ImageCache;

import lorrodor.common.exception.QExceptionManager;
import lorrodor.common.resource.ImageResource;
import lorrodor.common.resource.ResourceLocator;
import lorrodor.common.util.FileUtils;
import lorrodor.common.dialog.BaseDialog;

public class FileDropListener implements DropTargetListener
{

	private DropTarget drop;
	private DocumentView panel;

	public FileDropListener(DragPane canvas,DocumentView _panel)
	{
		// Constructing the DropTarget attaches this listener to the canvas, so no separate
		// registration call is needed.
		drop = new DropTarget(canvas,this);
		panel = _panel;
	}

	public void dragEnter(DropTargetDragEvent event)
	{
	}

	public void dragExit(DropTargetEvent event)
	{
	}

	public void dragOver(DropTargetDragEvent event)
	{
	}

	public void drop(DropTargetDropEvent event)
	{
		// The interrupted flag is read once on entry; if it is set, the loop breaks right after
		// taking the first file, so no file is added.
		boolean interrupted_FileDropListener_drop = BaseDialog.interrupted;
		DataFlavor flavor = DataFlavor.javaFileListFlavor;
		// Only drops that offer a Java file list are handled.
		if(event.isDataFlavorSupported(flavor))
		{
			event.acceptDrop(event.getDropAction());
			Transferable t = event.getTransferable();
			try
			{
				List fileList = (List)t.getTransferData(flavor);
				Iterator iterator = fileList.iterator();

				while(iterator.hasNext())
				{
					// Model and undo manager are fetched again for every file, so each file uses
					// the view's current document.
					Document2 doc = panel.getModel();
					ResourceLocator manager = doc.getUndoManager();

					File file = (File)iterator.next();
					if (interrupted_FileDropListener_drop) break;
					if(FileUtils.isImageFile(file))
					{
						ImageResource fileData = (ImageResource)manager.loadFile(file);
						ImageElement node = new ImageElement(fileData);

						fitToCanvas(doc,node);

						ComponentNode holder = new ComponentNode(node);
						ShapeTool add = new ShapeTool(QMainApp.getMainWindow().getDocumentView(),holder);

						// Every file from one drop is applied at the same drop location.
						add.applyPoint(event.getLocation());
					}
					if (interrupted_FileDropListener_drop) break;
				}
			}catch (Exception e)
			{
				// A failure on any file is reported once and ends the loop, so later files in the
				// list are not added; the drop is still reported complete.
				QExceptionManager.getInstance().handle(e);
			}
			event.dropComplete(true);
		}
	}

	private void fitToCanvas(Document2 doc,ImageElement node)
	{
		// Acts only when the image is wider or taller than the document; images that fit are left
		// unchanged.
		if(node.getWidth2() > doc.getWidth() || node.getHeight2() > doc.getHeight())
		{
			ImageCache cache = ImageCache.getInstance();
			// The image size is truncated to whole pixels before the fit size is computed against
			// the document size.
			Dimension size = cache.computeFitSize(new Dimension((int)node.getWidth2(),(int)node.getHeight2()), new Dimension(doc.getWidth(),doc.getHeight()) );
			node.setLocation(size.getWidth(),size.getHeight());
		}
	}

	public void dropActionChanged(DropTargetDragEvent event)
	{
	}

} /* FileDropListener */
