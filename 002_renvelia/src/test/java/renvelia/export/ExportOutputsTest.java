/*
 * Tests the export paths end to end against a two-page project built by capture(), which also
 * stores the UndoController that the SWF test hands to the main window. The image, PDF, index and
 * replace tests go through exportPages(), which configures a ViewOptions object, runs an
 * ImageExportTask and blocks on a latch until the task reports a state other than PROGRESS. They
 * then inspect the written files with ImageIO, PdfReader, the SWF reader classes or plain string
 * checks. The program is started once for the whole class, so all tests share its settings and
 * main window.
 */
package renvelia.export;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.nio.file.Files;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;
import javax.swing.SwingUtilities;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

import org.jdom.Element;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.anotherbigidea.flash.movie.Frame;
import com.anotherbigidea.flash.movie.Movie;
import com.anotherbigidea.flash.movie.MovieClip;
import com.anotherbigidea.flash.movie.Placement;
import com.anotherbigidea.flash.movie.Shape;
import com.anotherbigidea.flash.readers.MovieBuilder;
import com.anotherbigidea.flash.readers.SWFReader;
import com.anotherbigidea.flash.readers.TagParser;
import com.anotherbigidea.util.Sniffer;
import com.lowagie.text.pdf.PdfReader;

import renvelia.ProgramStart;
import renvelia.QMainApp;
import renvelia.dialog.AbstractOptions;
import renvelia.dialog.ImageExportTask;
import renvelia.dialog.ProgressEvent;
import renvelia.dialog.ScanOptions;
import renvelia.dialog.ViewOptions;
import renvelia.dialog.XmlReportExporter;
import renvelia.export2.Page;
import renvelia.export2.ProjectFactory;
import renvelia.export2.Scene;
import renvelia.export2.ScreenshotProject;
import renvelia.export2.UndoController;
import renvelia.options.LocaleRegistry;
import renvelia.v.xml.XmlElement;

import lorrodor.common.i18n.Localizer;
import lorrodor.common.util.TaskEvent;
import lorrodor.common.util.TaskListener;
import lorrodor.common.xml.AttributeReader;

/**
 * A project of two screenshot pages, built as the screenshot command builds it, is published
 * as the program starts each output: the SWF viewlet with its HTML page, images, PDF and XML.
 */
public class ExportOutputsTest {
	/**
	 * Page size shared by the drawn screenshots, the scene and every size assertion, so a 200 by
	 * 100 scene must yield 200 by 100 images and SWF bounds.
	 */
	private static final int WIDTH = 200;
	private static final int HEIGHT = 100;

	/**
	 * JUnit creates a fresh folder tree for each test and deletes it afterwards, so every
	 * newFolder() call gives an export an empty target.
	 */
	@Rule
	public TemporaryFolder dir = new TemporaryFolder();

	/**
	 * Set by capture() as a side effect; the SWF test reads it after calling capture(), so that
	 * call must come first.
	 */
	private UndoController document;

	@BeforeClass
	public static void startProgram() throws Exception {
		// Runs once before any test, because the project factory, settings and main window used
		// below depend on the started program.
		ProgramStart.start();
	}

	/** Two pages, each holding a screenshot, as PageBuilder makes them. */
	private Scene capture() {
		// Two images are built, red then blue, each filled over its whole area so both pages have
		// the full scene size; each page takes the next id from the scene.
		ScreenshotProject project = (ScreenshotProject) ProjectFactory.getInstance().obtainContent();
		document = (UndoController) project.getModel();
		Scene scene = document.getModel2();
		scene.setWidth(WIDTH);
		scene.setHeight(HEIGHT);
		Vector pages = new Vector();
		for (Color color : new Color[] {Color.red, Color.blue}) {
			BufferedImage shot = new BufferedImage(WIDTH, HEIGHT, BufferedImage.TYPE_INT_RGB);
			Graphics2D g = shot.createGraphics();
			g.setColor(color);
			g.fillRect(0, 0, WIDTH, HEIGHT);
			g.dispose();
			Page page = new Page(scene.nextId());
			page.addImage(project.loadImage(shot, "png"), WIDTH, HEIGHT, true);
			pages.add(page);
		}
		// Both pages go in at index 0 under the document's model, keeping red as page 1 and blue
		// as page 2, which the XML test relies on.
		document.insertItems(document.getModel(), pages, 0);
		scene.refreshAll();
		return scene;
	}

	/** Runs the image export task as ExportController2 starts it, for the given file type. */
	private File[] exportPages(Scene scene, int type) throws Exception {
		return exportPages(scene, type, false);
	}

	/** As above, with the export dialog's "Write an index file" set or not. */
	private File[] exportPages(Scene scene, int type, boolean index) throws Exception {
		return exportPages(scene, type, index, dir.newFolder());
	}

	/** Into the given folder; the question whether to replace a file there is answered Cancel, as ExportController2 does. */
	private File[] exportPages(Scene scene, int type, boolean index, File folder) throws Exception {
		// The file type goes in through setStart, the index flag through setShowGrid and the
		// target folder's path through setTitle.
		ViewOptions options = new ViewOptions(scene);
		options.setStart(type);
		options.setShowGrid(index);
		options.setEnd(AbstractOptions.TYPE_NONE);
		options.setTitle(folder.getAbsolutePath());
		final ProgressEvent[] end = new ProgressEvent[1];
		final CountDownLatch done = new CountDownLatch(1);
		ImageExportTask task = new ImageExportTask(options);
		// A CANCELLED event cancels the task before it is recorded. Every state other than
		// PROGRESS releases the latch exactly once, so the wait below ends on completion or
		// cancellation.
		task.addListener(event -> {
			if (event.getState() == ProgressEvent.CANCELLED) {
				task.cancel();
			}
			if (event.getState() != ProgressEvent.PROGRESS) {
				end[0] = event;
				done.countDown();
			}
		});
		task.run();
		options.reset();
		// The latch guards against the task finishing on another thread; a null exception is
		// required even when the run was cancelled.
		assertTrue(done.await(60, TimeUnit.SECONDS));
		assertEquals(null, end[0].getException());
		return folder.listFiles();
	}

	/** The sound format chosen in Export Pages… is the one the dialog offers the next time. */
	@Test
	public void soundExportOffersTheFormatChosenLast() throws Exception {
		Scene scene = capture();
		// For each format, a fresh ScanOptions is expected to report the value set on the previous
		// instance before reset().
		for (int format : new int[] {ScanOptions.KEY_ZERO, ScanOptions.KEY_ONE}) {
			ScanOptions chosen = new ScanOptions(scene);
			chosen.setStart(format);
			chosen.reset();
			assertEquals(format, new ScanOptions(scene).getStart());
		}
	}

	@Test
	public void imagesOfEachFormatHaveThePageSize() throws Exception {
		Scene scene = capture();
		// The loop covers every type from KEY_0 through KEY_3, each into its own new folder, so
		// exactly two files, one per page, are expected every time.
		for (int type = ViewOptions.KEY_0; type <= ViewOptions.KEY_3; type++) {
			File[] files = exportPages(scene, type);
			assertEquals(2, files.length);
			for (File file : files) {
				assertTrue(file.getName(), file.getName().endsWith(ViewOptions.keyName(type)));
				BufferedImage image = ImageIO.read(file);
				assertEquals(file.getName(), WIDTH, image.getWidth());
				assertEquals(file.getName(), HEIGHT, image.getHeight());
			}
		}
	}

	@Test
	public void pdfHasOnePagePerProjectPage() throws Exception {
		// A PDF export yields a single file holding both pages.
		File[] files = exportPages(capture(), ViewOptions.KEY_4);
		assertEquals(1, files.length);
		assertEquals(2, new PdfReader(files[0].getPath()).getNumberOfPages());
	}

	/** With "Write an index file" the images or the PDF come with an HTML page that links each of them. */
	@Test
	public void theIndexFileLinksTheExportedFiles() throws Exception {
		Scene scene = capture();
		for (int type : new int[] {ViewOptions.KEY_0, ViewOptions.KEY_4}) {
			File[] files = exportPages(scene, type, true);
			File index = null;
			for (File file : files) {
				// The index is the file whose name ends with keyName(5).
				if (file.getName().endsWith(ViewOptions.keyName(5))) {
					index = file;
				}
			}
			String html = new String(Files.readAllBytes(index.toPath()), "UTF-8");
			// Splitting on the anchor prefix gives one more piece than there are anchors. Two
			// images plus the index make three files and call for two links; one PDF plus the
			// index calls for one.
			assertEquals(html, files.length - 1, html.split("<a href=").length - 1);
			for (File file : files) {
				if (file != index) {
					assertTrue(html, html.contains("<a href=\"" + file.getName() + "\">"));
				}
			}
		}
	}

	/** Cancel at "page_001.png already exists. Replace it?" leaves the folder as it was, its index too. */
	@Test
	public void cancelAtTheReplaceQuestionLeavesTheFolderAsItWas() throws Exception {
		Scene scene = capture();
		// Any exported file's parent is the folder. The second export into that same folder should
		// leave every name and length unchanged.
		File folder = exportPages(scene, ViewOptions.KEY_3, true)[0].getParentFile();
		String before = sizes(folder);
		exportPages(scene, ViewOptions.KEY_3, true, folder);
		assertEquals(before, sizes(folder));
	}

	/**
	 * Builds one "name length" line per file in listing order. Comparing two such strings detects
	 * added, removed or resized files.
	 */
	private static String sizes(File folder) {
		String sizes = "";
		for (File file : folder.listFiles()) {
			sizes += file.getName() + " " + file.length() + "\n";
		}
		return sizes;
	}

	@Test
	public void swfViewletHoldsThePagesAndItsPageNamesIt() throws Exception {
		capture();
		// The document is set on the Swing event thread, and the call waits until that is done.
		SwingUtilities.invokeAndWait(() -> QMainApp.getMainWindow().setDocument(document));
		final CountDownLatch done = new CountDownLatch(1);
		// The listener is registered before applyLocale so the finish event cannot be missed. Any
		// finished task releases the latch.
		QMainApp.getSettings().addListener(new TaskListener() {
			public void taskStarted(TaskEvent event) {
			}
			public void taskFinished(TaskEvent event) {
				done.countDown();
			}
		});
		LocaleRegistry.getInstance().applyLocale("en");
		assertTrue(done.await(60, TimeUnit.SECONDS));

		ScreenshotProject project = document.getUndoManager();
		// The viewlet is read from the project's temp directory under its base name with a .swf
		// suffix, and the file must report SWF version 6.
		File swf = new File(project.getTempDir(), project.getBaseName() + ".swf");
		assertEquals(6, Sniffer.getFileVersion(swf));
		MovieBuilder builder = new MovieBuilder();
		FileInputStream in = new FileInputStream(swf);
		new SWFReader(new TagParser(builder), in).readFile();
		in.close();
		Movie movie = builder.getMovie();
		assertEquals(WIDTH, movie.getWidth());
		assertEquals(HEIGHT, movie.getHeight());
		int pageFrames = 0;
		// Frames are numbered from 1. Only placements of movie clips that contain a shape are
		// counted, and two are expected, one per page.
		for (int i = 1; i <= movie.getFrameCount(); i++) {
			for (Placement placement : movie.getFrame(i).getPlacements()) {
				if (placement.getInstance().getSymbol() instanceof MovieClip
						&& holdsShape((MovieClip) placement.getInstance().getSymbol())) {
					pageFrames++;
				}
			}
		}
		assertEquals(2, pageFrames);

		// The fallback HTML page must name the SWF file in double quotes.
		String html = new String(Files.readAllBytes(project.getFallbackFile().toPath()), "UTF-8");
		assertTrue(html, html.contains("\"" + swf.getName() + "\""));
	}

	/**
	 * Looks only at the clip's own frames, not nested clips, and returns on the first Shape
	 * placement found.
	 */
	private static boolean holdsShape(MovieClip clip) {
		for (int i = 1; i <= clip.getFrameCount(); i++) {
			Frame frame = clip.getFrame(i);
			for (Placement placement : frame.getPlacements()) {
				if (placement.getInstance().getSymbol() instanceof Shape) {
					return true;
				}
			}
		}
		return false;
	}

	@Test
	public void xmlReportListsThePages() throws Exception {
		Scene scene = capture();
		// the XML export, as ExportXmlCommand writes it
		XmlElement element = scene.toXml((XmlElement) null);
		ByteArrayOutputStream xml = new ByteArrayOutputStream();
		AttributeReader.writeDocumentToStream(new org.jdom.Document(element), xml, false, true, "UTF-8");
		File export = dir.newFile("viewlet.xml");
		TransformerFactory.newInstance()
				.newTransformer(new StreamSource(Localizer.getInstance().openStream("export.xsl")))
				.transform(new StreamSource(new ByteArrayInputStream(xml.toByteArray())), new StreamResult(export));

		// the report, as XmlReportExporter.main makes it
		File report = dir.newFile("report.xml");
		// The report is built from the transformed file's root and must list one section per page,
		// named "Page 1" and "Page 2" in page order.
		assertTrue(new XmlReportExporter().load(AttributeReader.readRootElement(new FileInputStream(export)), report));
		List sections = AttributeReader.readRootElement(new FileInputStream(report)).getChildren("section");
		assertEquals(2, sections.size());
		assertEquals("Page 1", ((Element) sections.get(0)).getAttributeValue("name"));
		assertEquals("Page 2", ((Element) sections.get(1)).getAttributeValue("name"));
	}
}
