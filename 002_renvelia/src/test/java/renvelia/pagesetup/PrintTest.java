package renvelia.pagesetup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.awt.print.Book;
import java.awt.print.PageFormat;
import java.awt.print.PrinterJob;
import java.io.ByteArrayOutputStream;
import java.math.BigInteger;
import java.util.Vector;

import javax.print.attribute.HashPrintRequestAttributeSet;
import javax.swing.AbstractButton;
import javax.swing.SwingUtilities;

import org.junit.BeforeClass;
import org.junit.Test;

import renvelia.ProgramStart;
import renvelia.QMainApp;
import renvelia.command.ApplyDocumentAction;
import renvelia.export2.Page;
import renvelia.export2.ProjectFactory;
import renvelia.export2.Scene;
import renvelia.export2.ScreenshotProject;
import renvelia.export2.UndoController;

/**
 * The print command's job (PrintManager.printNow) prints every page of the project. The job is built
 * as printNow builds it; instead of the print dialog, which asks the user for a printer and finds none
 * under a test display, the job is handed a PostScript print service, as a printer chosen there would be.
 */
public class PrintTest {

	/**
	 * capture() sets this, and the page setup test hands it to the main window.
	 */
	private static UndoController document;

	@BeforeClass
	public static void startProgram() throws Exception {
		ProgramStart.start();
	}

	/** A project of three screenshot pages, as PageBuilder makes them. */
	private static Scene capture() {
		ScreenshotProject project = (ScreenshotProject) ProjectFactory.getInstance().obtainContent();
		document = (UndoController) project.getModel();
		Scene scene = document.getModel2();
		scene.setWidth(200);
		scene.setHeight(100);
		Vector pages = new Vector();
		for (Color color : new Color[] {Color.red, Color.green, Color.blue}) {
			BufferedImage shot = new BufferedImage(200, 100, BufferedImage.TYPE_INT_RGB);
			Graphics2D g = shot.createGraphics();
			g.setColor(color);
			g.fillRect(0, 0, 200, 100);
			g.dispose();
			Page page = new Page(scene.nextId());
			page.addImage(project.loadImage(shot, "png"), 200, 100, true);
			pages.add(page);
		}
		document.insertItems(document.getModel(), pages, 0);
		scene.refreshAll();
		return scene;
	}

	@Test
	public void everyProjectPageIsPrinted() throws Exception {
		Scene scene = capture();
		PageSetup settings = new PageSetup();
		// This reads the stored page setup. The page setup test relies on it to see the saved
		// orientation.
		settings.loadSettings();

		BookPrintable printable = new BookPrintable(settings, scene);
		Book book = new Book();
		// All of the printable's pages use one format.
		book.append(printable, settings.getPageFormat(), printable.getPageCount());
		PrinterJob job = PrinterJob.getPrinterJob();
		job.setPageable(book);
		ByteArrayOutputStream postScript = new ByteArrayOutputStream();
		// The first PostScript stream service writes into memory. The lookup gives an empty array
		// when none is installed.
		job.setPrintService(PrinterJob.lookupStreamPrintServices("application/postscript")[0].getPrintService(postScript));
		new PrintThread(job, new HashPrintRequestAttributeSet(), printable).printPages();

		// one printed page per project page, each holding the page's screenshot; its footer reads
		// "Page N", as the page's name above the screenshot does (PostScript shows text as hex)
		String[] pages = postScript.toString("ISO-8859-1").split("%%Page: ");
		// The text before the first "%%Page: " is the header, so three printed pages give four
		// pieces.
		assertEquals(4, pages.length);
		for (int i = 1; i < pages.length; i++) {
			assertTrue(pages[i].contains(" colorimage"));
			// Lowercase hex of the label's bytes, as PostScript shows the text; for example "Page
			// 1" gives <506167652031>.
			String label = String.format("<%x>", new BigInteger(1, ("Page " + i).getBytes("ISO-8859-1")));
			// With limit -1 no empty piece is dropped, so 3 pieces mean exactly two occurrences:
			// the page name and the footer.
			assertEquals(3, pages[i].split(label, -1).length);
		}
	}

	/**
	 * This returns the first button with that text, found depth first, or null.
	 */
	private static AbstractButton button(Container container, String text) {
		for (Component child : container.getComponents()) {
			if (child instanceof AbstractButton && text.equals(((AbstractButton) child).getText())) {
				return (AbstractButton) child;
			}
			AbstractButton found = child instanceof Container ? button((Container) child, text) : null;
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/** Page setup, from its menu item, keeps the orientation chosen there for the next print. */
	@Test
	public void thePageSetupChoiceIsKeptForPrint() throws Exception {
		Scene scene = capture();
		SwingUtilities.invokeAndWait(() -> QMainApp.getMainWindow().setDocument(document));
		// invokeLater, because the dialog is modal. The loop gives it up to 300 × 100 ms to show.
		SwingUtilities.invokeLater(() -> {
			ApplyDocumentAction.instance.refreshState();
			ApplyDocumentAction.instance.actionPerformed(null);
		});
		PageSetupDialog dialog = null;
		for (int i = 0; i < 300 && dialog == null; i++) {
			for (Window window : Window.getWindows()) {
				if (window instanceof PageSetupDialog && window.isShowing()) {
					dialog = (PageSetupDialog) window;
				}
			}
			Thread.sleep(100);
		}
		PageSetupDialog shown = dialog;
		SwingUtilities.invokeAndWait(() -> {
			button(shown, "Portrait").doClick();
			button(shown, "OK").doClick();
		});
		// A fresh PageSetup reads the stored setup, so this checks what OK saved, not what the
		// dialog holds.
		PageSetup settings = new PageSetup();
		settings.loadSettings();
		assertEquals(PageFormat.PORTRAIT, settings.getPageFormat().getOrientation());
	}
}
