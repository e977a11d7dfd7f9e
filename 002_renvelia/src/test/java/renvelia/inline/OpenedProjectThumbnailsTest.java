/*
 * Builds a three-page 320×240 project, saves it to a temporary folder, reads it back through
 * ProjectFactory on a background task and opens it in the main window. It then checks that the
 * viewer panel shows exactly three PageThumbnail components at the same y, with x growing from one
 * to the next. Project changes and opening happen on the Swing event thread, while the save and
 * the read run on the test thread.
 */
package renvelia.inline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.SwingUtilities;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import renvelia.ProgramStart;
import renvelia.QMainWindow;
import renvelia.command.DocumentCommand;
import renvelia.export2.Page;
import renvelia.export2.ProjectFactory;
import renvelia.export2.Scene;
import renvelia.export2.ScreenshotProject;
import renvelia.export2.UndoController;

import lorrodor.common.app.BackgroundTask;
import lorrodor.common.progress.ProgressModel;

/**
 * A saved project of three pages, opened from the start panel as the open command does, shows its
 * thumbnails side by side in a row of the page viewer's width, as a new project's pages are laid out.
 */
public class OpenedProjectThumbnailsTest {
	@Rule
	public TemporaryFolder dir = new TemporaryFolder();

	@Test
	public void theThumbnailsOfAnOpenedProjectStandInARow() throws Exception {
		ProgramStart.start();
		QMainWindow window = ProgramStart.mainWindow();
		ScreenshotProject project = (ScreenshotProject) ProjectFactory.getInstance().obtainContent();
		UndoController document = (UndoController) project.getModel();
		// The scene size and the page inserts run on the event thread. Each page goes in at index
		// i, so the three pages end up in insertion order.
		SwingUtilities.invokeAndWait(() -> {
			Scene scene = document.getModel2();
			scene.setWidth(320);
			scene.setHeight(240);
			for (int i = 0; i < 3; i++) {
				Page page = new Page(scene.nextId());
				page.addImage(project.loadImage(new BufferedImage(320, 240, BufferedImage.TYPE_INT_RGB), "png"), 320, 240, false);
				document.insertItems(document.getModel(), Collections.singletonList(page), i);
			}
		});
		// resolveTarget turns the bare name "three" into the target file, and its absolute path is
		// passed on to loadFileWith.
		File target = project.resolveTarget(new File(dir.getRoot(), "three"));
		assertTrue(document.loadFileWith(target.getAbsolutePath(), new ProgressModel()));

		// Reads the project back from getTargetFile through ProjectFactory, blocking until the
		// background task returns it.
		ScreenshotProject opened = (ScreenshotProject) BackgroundTask.runAndWait(project.getTargetFile(), ProjectFactory.getInstance(), null);
		SwingUtilities.invokeAndWait(() -> DocumentCommand.instance.openDocument((UndoController) opened.getModel()));
		// An empty invokeAndWait returns only after the events queued before it have run, so
		// layout work queued while opening is done before thumbnails are read.
		SwingUtilities.invokeAndWait(() -> { });
		// Reuses the depth-first search from PageCommandsTest, so thumbnails come back in
		// component order.
		List<PageThumbnail> shown = PageCommandsTest.find(window.getViewerPanel(), PageThumbnail.class, new ArrayList<PageThumbnail>());
		assertEquals(3, shown.size());
		// Each of pages 2 and 3 must share page 1's y and lie to the right of the page before it,
		// which makes a single row.
		for (int i = 1; i < 3; i++) {
			assertEquals("page " + (i + 1) + " beside the one before", shown.get(0).getY(), shown.get(i).getY());
			assertTrue(shown.get(i).getX() > shown.get(i - 1).getX());
		}
	}
}
