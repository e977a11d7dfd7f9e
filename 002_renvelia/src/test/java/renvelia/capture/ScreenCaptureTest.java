package renvelia.capture;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;

import javax.swing.JWindow;
import javax.swing.SwingUtilities;

import org.junit.BeforeClass;
import org.junit.Test;

import renvelia.ProgramStart;
import renvelia.QMainWindow;
import renvelia.command.ScreenshotAction;
import renvelia.drawing.shape.ImageShape;
import renvelia.export2.Page;
import renvelia.export2.Scene;

/**
 * Captures the screen as a person does from the main window: the capture command opens the
 * capture dialog, the region is the whole screen, and the overlay's capture key takes the shot
 * through the native screenshot library.
 */
public class ScreenCaptureTest {
	private static QMainWindow window;

	@BeforeClass
	public static void startProgram() throws Exception {
		ProgramStart.start();
		window = ProgramStart.mainWindow();
		assertNotNull(window);
	}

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

	@Test
	public void captureBringsAPageOfTheScreenIntoTheProject() throws Exception {
		// something known on the screen: the program hides its own windows while it takes the shot
		SwingUtilities.invokeAndWait(() -> {
			JWindow mark = new JWindow((Frame) null);
			mark.getContentPane().setBackground(new Color(0xE08020));
			mark.setBounds(100, 120, 200, 150);
			mark.setVisible(true);
		});
		Dimension screen = Toolkit.getDefaultToolkit().getScreenSize();

		SwingUtilities.invokeLater(() -> ScreenshotAction.instance.actionPerformed(new ActionEvent(window, ActionEvent.ACTION_PERFORMED, "")));
		ExtendedScreenshotDialog dialog = showing(ExtendedScreenshotDialog.class);
		assertNotNull(dialog);
		SwingUtilities.invokeAndWait(() -> dialog.next());
		SwingUtilities.invokeAndWait(() -> ((ResolutionDialog) dialog.getStep(ExtendedScreenshotDialog.STEP_SIZE)).setSelectedSize(screen));
		for (int i = 0; i < 6 && dialog.isShowing(); i++) {
			SwingUtilities.invokeAndWait(() -> dialog.next());
		}
		CaptureFrame overlay = showing(CaptureFrame.class);
		assertNotNull("the region overlay shows", overlay);
		SwingUtilities.invokeAndWait(() -> assertTrue("the hint shows in the selection", overlay.screenPanel.popup.isShowing()));
		// the capture key the wizard names (PAUSE) takes the shot
		SwingUtilities.invokeLater(() -> overlay.screenPanel.dispatchEvent(new KeyEvent(overlay.screenPanel,
				KeyEvent.KEY_PRESSED, System.currentTimeMillis(), 0, KeyEvent.VK_PAUSE, KeyEvent.CHAR_UNDEFINED)));

		// the dialog comes back on its last step with the shots taken; Finish puts them in the project
		ExtendedScreenshotDialog back = showing(ExtendedScreenshotDialog.class);
		assertNotNull(back);
		SwingUtilities.invokeAndWait(() -> assertEquals(ScreenshotDialog.STEP_HOTKEY, back.getCurrentStep()));
		SwingUtilities.invokeLater(() -> back.finish());
		for (int i = 0; i < 200 && back.isShowing(); i++) {
			Thread.sleep(50);
		}
		SwingUtilities.invokeAndWait(() -> {});
		assertTrue("the hint goes with the overlay", !overlay.screenPanel.popup.isShowing());
		assertEquals("the main window's pointer is no longer busy", Cursor.DEFAULT_CURSOR, window.getCursor().getType());

		Scene scene = window.getDocument().getModel2();
		assertEquals(1, scene.getChildCount());
		assertEquals("the wizard left the mouse pointer out", null, ((Page) scene.getChild(0)).getStyleItem());
		ImageShape shape = ((Page) scene.getChild(0)).getImageShape();
		assertEquals(screen, new Dimension(shape.getImageWidth(), shape.getImageHeight()));
		BufferedImage drawn = new BufferedImage(screen.width, screen.height, BufferedImage.TYPE_INT_ARGB);
		shape.paint(drawn.createGraphics());
		assertEquals("the shot shows what was on the screen", 0xFFE08020, drawn.getRGB(150, 170));
	}

	/** A double click inside the overlay's selection takes the shot of it, as the overlay's Capture item does. */
	@Test
	public void aDoubleClickInTheSelectionCapturesIt() throws Exception {
		Rectangle area = new Rectangle(40, 30, 320, 200);
		Rectangle[] taken = new Rectangle[1];
		SwingUtilities.invokeAndWait(() -> {
			CaptureFrame overlay = new CaptureFrame();
			overlay.addPropertyChangeListener("selection", e -> taken[0] = (Rectangle) e.getNewValue());
			overlay.screenPanel.setSelection(area);
			overlay.screenPanel.dispatchEvent(new MouseEvent(overlay.screenPanel, MouseEvent.MOUSE_PRESSED, 0, MouseEvent.BUTTON1_DOWN_MASK, 200, 130, 1, false, MouseEvent.BUTTON1));
			overlay.screenPanel.dispatchEvent(new MouseEvent(overlay.screenPanel, MouseEvent.MOUSE_CLICKED, 0, 0, 200, 130, 2, false, MouseEvent.BUTTON1));
			overlay.dispose();
		});
		assertEquals(area, taken[0]);
	}
}
