/*
 * Starts the program, puts a one-page scene in the main window, and then drives capture,
 * selection, delete and the time buttons through the live Swing components. After each step it
 * checks both the scene model and the page strip, and at the end it saves and reopens the project
 * to confirm the page's padding survives. Model changes run on the event thread through
 * invokeAndWait. Actions that open modal dialogs go through invokeLater, because invokeAndWait
 * would block the test thread until the dialog closed.
 */
package renvelia.inline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.Arrays;
import java.util.Collections;

import javax.swing.AbstractButton;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import renvelia.ProgramStart;
import renvelia.QMainWindow;
import renvelia.capture.CaptureFrame;
import renvelia.capture.ScreenshotDialog;
import renvelia.command.action.MoveAction;
import renvelia.command.actions.CaptureScreenshotAction;
import renvelia.component.DocumentView;
import renvelia.component.ReminderDialog;
import renvelia.export2.Page;
import renvelia.export2.ProjectFactory;
import renvelia.export2.Scene;
import renvelia.export2.ScreenshotProject;
import renvelia.export2.UndoController;
import renvelia.panel.PlaybackPanel;
import renvelia.ui.CommonUtils;

import lorrodor.common.app.BackgroundTask;
import lorrodor.common.progress.ProgressModel;

/**
 * The page viewer's commands on a project of one page: Pages › capture adds a page that the page
 * strip shows at once, a click on one of the selected pages selects it alone, delete removes the
 * selected page from the project and the strip, and a page's time set with the time buttons of the
 * document view is shown and kept through save and open.
 */
public class PageCommandsTest {
	@Rule
	public TemporaryFolder dir = new TemporaryFolder();

	/**
	 * Polls Window.getWindows up to 200 times, 50 ms apart (about 10 s), and returns the first
	 * showing window of the type, or null when none appears.
	 */
	private static <T extends Window> T showing(Class<T> type) throws InterruptedException {
		for (int i = 0; i < 200; i++) {
			for (Window w : Window.getWindows()) {
				if (type.isInstance(w) && w.isShowing()) {
					return type.cast(w);
				}
			}
			Thread.sleep(50);
		}
		return null;
	}

	/**
	 * Depth-first walk that adds matches in component order and recurses into every container,
	 * matched ones included; returns the list it was given so callers can index or stream it.
	 */
	public static <T extends Component> java.util.List<T> find(Container root, Class<T> type, java.util.List<T> found) {
		for (Component c : root.getComponents()) {
			if (type.isInstance(c)) {
				found.add(type.cast(c));
			}
			if (c instanceof Container) {
				find((Container) c, type, found);
			}
		}
		return found;
	}

	@Test
	public void captureShowsAtOnceDeleteRemovesAndThePagesTimeIsKept() throws Exception {
		ProgramStart.start();
		QMainWindow window = ProgramStart.mainWindow();
		ScreenshotProject project = (ScreenshotProject) ProjectFactory.getInstance().obtainContent();
		UndoController document = (UndoController) project.getModel();
		Scene scene = document.getModel2();
		// The strip is looked up once, before the document is set; later counts read this same
		// component.
		PageView strip = find(window.getViewerPanel(), PageView.class, new java.util.ArrayList<>()).get(0);
		// Padding 20 is the baseline that the time-button step must change.
		SwingUtilities.invokeAndWait(() -> {
			scene.setWidth(320);
			scene.setHeight(240);
			Page page = new Page(scene.nextId());
			page.setPadding(20);
			page.addImage(project.loadImage(new BufferedImage(320, 240, BufferedImage.TYPE_INT_RGB), "png"), 320, 240, false);
			document.insertItems(document.getModel(), Collections.singletonList(page), 0);
			window.setDocument(document);
		});
		assertEquals(1, strip.getPageCount());

		// Pages › capture: the capture dialog, the region overlay's capture, then Finish
		SwingUtilities.invokeLater(() -> CaptureScreenshotAction.instance.actionPerformed(new ActionEvent(window, ActionEvent.ACTION_PERFORMED, "")));
		ReminderDialog reminder = showing(ReminderDialog.class);
		SwingUtilities.invokeLater(() -> reminder.getOkButton().doClick());
		ScreenshotDialog dialog = showing(ScreenshotDialog.class);
		assertNotNull(dialog);
		// At most six steps, stopping as soon as the dialog hides to hand over to the region
		// overlay.
		for (int i = 0; i < 6 && dialog.isShowing(); i++) {
			SwingUtilities.invokeAndWait(() -> dialog.next());
		}
		CaptureFrame overlay = showing(CaptureFrame.class);
		assertNotNull(overlay);
		SwingUtilities.invokeLater(() -> overlay.handleAction("capture"));
		ScreenshotDialog back = showing(ScreenshotDialog.class);
		assertNotNull(back);
		SwingUtilities.invokeLater(() -> back.finish());
		// Waits up to 10 s for Finish to close the dialog.
		for (int i = 0; i < 200 && back.isShowing(); i++) {
			Thread.sleep(50);
		}
		// An empty invokeAndWait returns only after the events queued before it have run, so the
		// page insertion and strip update are done before counting.
		SwingUtilities.invokeAndWait(() -> { });
		assertEquals(2, scene.getPageCount());
		assertEquals("the strip shows the captured page at once", 2, strip.getPageCount());

		// a click on one of the selected pages leaves it selected alone
		SwingUtilities.invokeAndWait(() -> {
			// Selecting all first makes the click land on a page that is already selected; the
			// press and release at its centre then must leave it the only selection.
			strip.selectAll();
			PageThumbnail second = (PageThumbnail) strip.getComponent(1);
			int x = second.getWidth() / 2, y = second.getHeight() / 2;
			second.dispatchEvent(new MouseEvent(second, MouseEvent.MOUSE_PRESSED, System.currentTimeMillis(), MouseEvent.BUTTON1_DOWN_MASK, x, y, 1, false, MouseEvent.BUTTON1));
			second.dispatchEvent(new MouseEvent(second, MouseEvent.MOUSE_RELEASED, System.currentTimeMillis(), 0, x, y, 1, false, MouseEvent.BUTTON1));
		});
		assertEquals(1, strip.countSelected());
		assertTrue(((PageThumbnail) strip.getComponent(1)).isSelected());

		// Pages › delete page, on the selected second page
		SwingUtilities.invokeAndWait(() -> {
			// Selects the second page again and refreshes the action's state from it before
			// running the delete.
			strip.selectIndex(1, true, true);
			MoveAction.moveAction.refreshState();
			MoveAction.moveAction.actionPerformed(new ActionEvent(window, ActionEvent.ACTION_PERFORMED, ""));
		});
		assertEquals(1, scene.getPageCount());
		assertEquals(1, strip.getPageCount());

		// the page's time, one step with the document view's time buttons
		Page page = scene.getPageAt(0);
		SwingUtilities.invokeAndWait(() -> window.openPage(page));
		PlaybackPanel timing = DocumentView.getOrCreateInstance().getBottomDock();
		SwingUtilities.invokeAndWait(() -> {
			for (AbstractButton button : find(timing, AbstractButton.class, new java.util.ArrayList<>())) {
				// The time button is taken to be the first button whose listeners include the
				// panel itself; break stops after one click, so the time moves exactly one step.
				if (Arrays.asList(button.getActionListeners()).contains(timing)) {
					button.doClick();
					break;
				}
			}
		});
		int time = page.getPadding();
		assertTrue(time != 20);
		// The label must show the new time in the same format that CommonUtils.formatTime
		// produces.
		String shown = CommonUtils.formatTime(time, true);
		assertTrue(find(timing, JLabel.class, new java.util.ArrayList<>()).stream().anyMatch(l -> shown.equals(l.getText())));

		// Saves into the temporary folder, then opens the saved file through the project factory
		// as a fresh project; updateModel runs before its first page is read.
		File target = project.resolveTarget(new File(dir.getRoot(), "timing"));
		assertTrue(document.loadFileWith(target.getAbsolutePath(), new ProgressModel()));
		ScreenshotProject opened = (ScreenshotProject) BackgroundTask.runAndWait(project.getTargetFile(), ProjectFactory.getInstance(), null);
		UndoController reopened = (UndoController) opened.getModel();
		reopened.updateModel();
		assertEquals(time, reopened.getModel2().getPageAt(0).getPadding());
	}
}
