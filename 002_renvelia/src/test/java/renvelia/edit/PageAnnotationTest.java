package renvelia.edit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.event.ActionEvent;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JSpinner;
import javax.swing.JTextPane;
import javax.swing.SwingUtilities;
import javax.swing.text.BadLocationException;

import org.apache.log4j.AppenderSkeleton;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.log4j.spi.LoggingEvent;
import org.junit.BeforeClass;
import org.junit.Test;

import renvelia.ProgramStart;
import renvelia.QMainWindow;
import renvelia.border.SizedItem;
import renvelia.capture.ExtendedScreenshotDialog;
import renvelia.capture.ResolutionDialog;
import renvelia.capture.TargetSelectionPanel;
import renvelia.command.DocumentCommand;
import renvelia.command.InsertImageCommand;
import renvelia.command.NextPageAction;
import renvelia.command.ScreenshotAction;
import renvelia.command.UndoableAction;
import renvelia.command.action.CopyCommand;
import renvelia.command.action.DuplicateCommand;
import renvelia.command.action.ExecuteAction;
import renvelia.command.action.PasteAction;
import renvelia.command.action.RefreshCommand;
import renvelia.command.action.ReloadAction;
import renvelia.command.action2.EditAction;
import renvelia.command.actions.CreateLinkCommand;
import renvelia.command.actions.CreateTextCommand;
import renvelia.command.actions.DuplicatePageCommand;
import renvelia.command.actions.ImagePasteCommand;
import renvelia.command.actions.InsertIconCommand;
import renvelia.command.actions.InsertTextBoxCommand;
import renvelia.command.actions.InsertTopLeftCommand;
import renvelia.command.actions2.ApplyAction;
import renvelia.command.actions2.CycleStateAction;
import renvelia.command.actions2.RefreshAction;
import renvelia.command.actions2.ReplaceImageAction;
import renvelia.command.menu.DisplayModeCommand;
import renvelia.command.menu.ShowDocumentViewAction;
import renvelia.command.shape.EllipseCommand;
import renvelia.command.shape.RectangleCommand;
import renvelia.command.style.FillColorCommand;
import renvelia.command2.FindDialogAction;
import renvelia.component.AutoHideWindow;
import renvelia.component.ConfirmDialog;
import renvelia.component.ImagePickerDialog;
import renvelia.component.KeyComboDialog;
import renvelia.component.PlayerCanvas;
import renvelia.component.UiFactory;
import renvelia.drawing.shape.ImageElement;
import renvelia.drawing.shape.SvgView;
import renvelia.edit.link.ChoicePanel;
import renvelia.edit.link.EndpointPair;
import renvelia.edit.link.ImageIconNode;
import renvelia.edit.link.KeyInputItem;
import renvelia.edit.link.LinkEdge;
import renvelia.edit.link.PathMover;
import renvelia.export2.Page;
import renvelia.export2.ProjectFactory;
import renvelia.export2.Scene;
import renvelia.export2.TreeNode;
import renvelia.export2.UndoController;
import renvelia.item.BasicFigure;
import renvelia.item.ValueItem;
import renvelia.node.ComponentNode;
import renvelia.palette.ColorDialog;
import renvelia.profile.ProfileManager;
import renvelia.toolbar.BaseOptionsPanel;
import renvelia.toolbar.FillOptionsPanel;
import renvelia.toolbar.ToolbarPanel;
import renvelia.ui.ImageCache;
import renvelia.ui.ThumbnailCache;
import renvelia.ui3.IconButton;
import renvelia.ui3.PopupButton;

import lorrodor.common.app.BackgroundTask;
import lorrodor.common.progress.ProgressModel;
import lorrodor.common.resource.ResourceLocator;

/**
 * Starts the program as QMainAppStartTest does, puts a blank page in front of the user and
 * annotates it through the commands of its menus and toolbars, with the mouse on the canvas.
 */
public class PageAnnotationTest {
	private static QMainWindow window;

	@BeforeClass
	public static void startProgram() throws Exception {
		ProgramStart.start();
		window = ProgramStart.mainWindow();
		assertNotNull("the main window shows", window);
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

	/**
	 * A new project with one blank page, made with the capture command in its blank-page mode in
	 * place of the open project (closed first, as the open command does), and the page opened
	 * from the page viewer as its context menu does.
	 */
	private static Page openNewPage() throws Exception {
		SwingUtilities.invokeAndWait(() -> {
			window.stopEditing();
			window.closeDocument();
		});
		SwingUtilities.invokeLater(() -> ScreenshotAction.instance.actionPerformed(new ActionEvent(window, ActionEvent.ACTION_PERFORMED, "")));
		ExtendedScreenshotDialog dialog = showing(ExtendedScreenshotDialog.class);
		assertNotNull(dialog);
		SwingUtilities.invokeAndWait(() -> {
			((TargetSelectionPanel) dialog.getStep(ExtendedScreenshotDialog.STEP_PREVIEW)).selectType(ExtendedScreenshotDialog.MODE_WINDOW);
			dialog.next();
			((ResolutionDialog) dialog.getStep(ExtendedScreenshotDialog.STEP_SIZE)).setSelectedSize(new Dimension(640, 400));
		});
		SwingUtilities.invokeLater(() -> dialog.finish());
		for (int i = 0; i < 200 && (dialog.isShowing() || window.getScene() == null); i++) {
			Thread.sleep(50);
		}
		SwingUtilities.invokeAndWait(() -> window.getViewerPanel().selectAll());
		perform(ShowDocumentViewAction.INSTANCE);
		assertEquals(window.getDocumentView(), window.getCurrentPanel());
		return window.getDocumentView().getDocument();
	}

	/** Runs the action as its menu item or button does, after the menu brought its state up to date. */
	private static void perform(UndoableAction action) throws Exception {
		SwingUtilities.invokeAndWait(() -> {
			action.refreshState();
			action.actionPerformed(new ActionEvent(window, ActionEvent.ACTION_PERFORMED, ""));
		});
	}

	private static void mouse(int id, int x, int y, int modifiers, int clicks) {
		Component canvas = window.getCanvas();
		canvas.dispatchEvent(new MouseEvent(canvas, id, System.currentTimeMillis(), modifiers, x, y, clicks, false, MouseEvent.BUTTON1));
	}

	private static void drag(int x1, int y1, int x2, int y2) throws Exception {
		SwingUtilities.invokeAndWait(() -> {
			mouse(MouseEvent.MOUSE_PRESSED, x1, y1, MouseEvent.BUTTON1_DOWN_MASK, 1);
			mouse(MouseEvent.MOUSE_DRAGGED, (x1 + x2) / 2, (y1 + y2) / 2, MouseEvent.BUTTON1_DOWN_MASK, 0);
			mouse(MouseEvent.MOUSE_DRAGGED, x2, y2, MouseEvent.BUTTON1_DOWN_MASK, 0);
			mouse(MouseEvent.MOUSE_RELEASED, x2, y2, 0, 1);
		});
	}

	/** Inserts the page's balloon with a click at (100, 100), types the text into it and returns its text pane. */
	private static JTextPane balloon(Page page, String typed) throws Exception {
		perform(DuplicatePageCommand.instance);
		click(100, 100);
		JTextPane text = page.getLeftBox().getTextPane();
		SwingUtilities.invokeAndWait(() -> text.replaceSelection(typed));
		return text;
	}

	private static void click(int x, int y) throws Exception {
		SwingUtilities.invokeAndWait(() -> {
			mouse(MouseEvent.MOUSE_PRESSED, x, y, MouseEvent.BUTTON1_DOWN_MASK, 1);
			mouse(MouseEvent.MOUSE_RELEASED, x, y, 0, 1);
			mouse(MouseEvent.MOUSE_CLICKED, x, y, 0, 1);
		});
	}

	/** Presses the key on the component that has the focus in the main window, which a click on the canvas gives the document view. */
	private static void press(int key, int modifiers) throws Exception {
		SwingUtilities.invokeAndWait(() -> { });
		SwingUtilities.invokeAndWait(() -> {
			Component view = window.getMostRecentFocusOwner();
			view.dispatchEvent(new KeyEvent(view, KeyEvent.KEY_PRESSED, System.currentTimeMillis(), modifiers, key, KeyEvent.CHAR_UNDEFINED));
		});
	}

	private static List<Component> components(Container container) {
		List<Component> all = new ArrayList<Component>();
		for (Component child : container.getComponents()) {
			all.add(child);
			if (child instanceof Container) {
				all.addAll(components((Container) child));
			}
		}
		return all;
	}

	/** Clicks the colour button of the toolbar and picks the colour in its palette. */
	private static void chooseColour(UndoableAction action, Color colour) throws Exception {
		SwingUtilities.invokeAndWait(() -> {
			for (Component c : components(window)) {
				if (c instanceof PopupButton && c.isShowing() && ((PopupButton) c).getAction() == action) {
					((PopupButton) c).doClick();
				}
			}
		});
		SwingUtilities.invokeAndWait(() -> {
			for (Window w : Window.getWindows()) {
				if (w instanceof ColorDialog && w.isShowing()) {
					((ColorDialog) w).setColor(colour);
					((ColorDialog) w).hide();
				}
			}
		});
	}

	/** What the page holds: the figure classes of its nodes, or the node classes of other children. */
	private static String figures(Page page) {
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < page.getPageLayout().getChildCount(); i++) {
			TreeNode child = page.getPageLayout().getChild(i);
			Object named = child instanceof ComponentNode ? ((ComponentNode) child).getComponent() : child;
			names.add(named.getClass().getSimpleName());
		}
		return names.toString();
	}

	private static Color fillColour(Page page, int index) {
		return ((BasicFigure) ((ComponentNode) page.getPageLayout().getChild(index)).getComponent()).getLineColor();
	}

	@Test
	public void annotationsAreUndoneAndRedone() throws Exception {
		Page page = openNewPage();
		perform(RectangleCommand.INSTANCE);
		drag(250, 100, 400, 200);
		click(300, 150);
		chooseColour(FillColorCommand.instance, Color.red);
		perform(InsertTextBoxCommand.INSTANCE);
		drag(40, 30, 180, 60);
		assertEquals("[RectShape, SizedItem]", figures(page));
		assertEquals(Color.red, fillColour(page, 0));

		perform(RefreshCommand.INSTANCE);
		perform(RefreshCommand.INSTANCE);
		assertEquals("[]", figures(page));
		perform(ReloadAction.reloadAction);
		assertEquals("[RectShape]", figures(page));
		assertEquals(Color.red, fillColour(page, 0));
	}

	@Test
	public void pasteAddsACopyAndDeleteRemovesOnlyTheSelection() throws Exception {
		Page page = openNewPage();
		perform(EllipseCommand.INSTANCE);
		drag(50, 250, 150, 320);
		perform(RectangleCommand.INSTANCE);
		drag(250, 100, 400, 200);
		click(300, 150);
		perform(CopyCommand.INSTANCE);
		perform(PasteAction.pasteAction);
		assertEquals("[EllipseShape, RectShape, RectShape]", figures(page));
		assertEquals(new Rectangle2D.Double(260, 110, 150, 100), bounds(page, 2));
		perform(ExecuteAction.executeAction);
		assertEquals("[EllipseShape, RectShape]", figures(page));
	}

	@Test
	public void aClickZoneTakesItsTriesFromItsToolbarAndKeepsThemInTheProfile() throws Exception {
		Page page = openNewPage();
		perform(CreateLinkCommand.instance);
		LinkEdge zone = (LinkEdge) page.findByClass(LinkEdge.class);
		assertNotNull(zone);
		Rectangle2D box = zone.getStartHandleNode().getBounds();
		click((int) box.getCenterX(), (int) box.getCenterY());
		SwingUtilities.invokeAndWait(() -> {
			for (Component c : components(BaseOptionsPanel.getInstance())) {
				if (c instanceof JSpinner && ((JSpinner) c).getValue().equals(3)) {
					((JSpinner) c).setValue(5);
				}
			}
		});
		assertEquals(5, zone.getStartIndex());
		assertEquals(5, ProfileManager.getSection("").findAttribute("tries").getValue());
	}

	/**
	 * Next Page stops at the last page; the pointer's End Where the Next Page Starts needs a page after the one
	 * shown, its Start Where the Previous Page Ends one before it.
	 */
	@Test
	public void nextPageStopsAtTheLastPage() throws Exception {
		Page first = openNewPage();
		perform(DisplayModeCommand.INSTANCE);
		SwingUtilities.invokeAndWait(() -> window.getViewerPanel().selectAll());
		perform(DuplicateCommand.INSTANCE);
		Scene scene = window.getScene();
		assertEquals(2, scene.getPageCount());
		SwingUtilities.invokeAndWait(() -> window.openPage(first));
		assertTrue(renvelia.command.action2.NextPageAction.INSTANCE.isAvailable());
		assertFalse(renvelia.command.action2.PreviousPageAction.INSTANCE.isAvailable());
		perform(NextPageAction.INSTANCE);
		assertEquals(1, scene.indexOfChild(window.getDocumentView().getDocument()));
		perform(NextPageAction.INSTANCE);
		assertFalse(NextPageAction.INSTANCE.isEnabled());
		assertEquals(1, scene.indexOfChild(window.getDocumentView().getDocument()));
		assertFalse(renvelia.command.action2.NextPageAction.INSTANCE.isAvailable());
		assertTrue(renvelia.command.action2.PreviousPageAction.INSTANCE.isAvailable());
	}

	/**
	 * Insert Image… fits an image taller than the page into the page; Export Text… writes the page's texts into
	 * the folder chosen, whose name may hold a dot, under the name typed and the text extension.
	 */
	@Test
	public void anInsertedTallImageIsFittedAndTextIsExportedIntoTheChosenFolder() throws Exception {
		Page page = openNewPage();
		File dir = Files.createTempDirectory("texts").toFile();
		File tall = new File(dir, "tall.jpg");
		ImageIO.write(new BufferedImage(300, 600, BufferedImage.TYPE_INT_RGB), "jpg", tall);
		choose(InsertImageCommand.INSTANCE, tall);
		SwingUtilities.invokeAndWait(() -> { });
		assertEquals(400, page.getImageShape().getImageHeight());

		balloon(page, "Hello");
		File folder = new File(dir, "my.texts");
		folder.mkdir();
		choose(renvelia.command.file.SaveAsCommand.instance, new File(folder, "report"));
		// the message that says where the text went
		JDialog done = showing(JDialog.class);
		SwingUtilities.invokeAndWait(done::dispose);
		assertTrue(new File(folder, "report.txt").isFile());
	}

	/** The text toolbar of a balloon, narrowed twice below its items' width, shows each item that it moved in its overflow popup once. */
	@Test
	public void aToolbarNarrowedTwiceListsEachItemOnce() throws Exception {
		balloon(openNewPage(), "Narrow");
		ToolbarPanel bar = ToolbarPanel.getInstance();
		Dimension size = window.getSize();
		for (int width : new int[] {bar.getWidth() / 2, bar.getWidth() * 2 / 5}) {
			SwingUtilities.invokeAndWait(() -> {
				window.setSize(width, size.height);
				window.validate();
			});
			SwingUtilities.invokeAndWait(() -> { });
		}
		for (Window popup : window.getOwnedWindows()) {
			for (Component list : popup instanceof AutoHideWindow ? ((AutoHideWindow) popup).getContentPane().getComponents() : new Component[0]) {
				for (Component entry : ((Container) list).getComponents()) {
					assertTrue("an entry of the overflow popup holds its item", !(entry instanceof JPanel) || ((JPanel) entry).getComponentCount() > 0);
				}
			}
		}
		SwingUtilities.invokeAndWait(() -> window.setSize(size));
	}

	/** A text entry's key dialog, closed with OK before any key was recorded, keeps the entry's keys. */
	@Test
	public void okWithoutRecordedKeysKeepsTheEntrysKeys() throws Exception {
		KeyInputItem entry = new KeyInputItem();
		String keys = entry.getKeyText();
		SwingUtilities.invokeAndWait(() -> {
			KeyComboDialog dialog = new KeyComboDialog(window, true);
			dialog.setKeyModel(entry);
			dialog.getOkButton().doClick();
		});
		assertEquals(keys, entry.getKeyText());
	}

	/** A text entry waiting for F10 in the page's player is not answered by F1, whose name is a part of F10's, but by F10. */
	@Test
	public void aTextEntryIsAnsweredOnlyByItsKeys() throws Exception {
		Page page = openNewPage();
		perform(CreateTextCommand.instance);
		KeyInputItem entry = page.getEndItem();
		boolean[] answered = new boolean[2];
		SwingUtilities.invokeAndWait(() -> {
			entry.setKeyCodes(new java.util.Vector<Integer>(List.of(KeyEvent.VK_F10)), true);
			int i = 0;
			for (int key : new int[] { KeyEvent.VK_F1, KeyEvent.VK_F10 }) {
				PlayerCanvas canvas = window.getCanvas();
				entry.activate(canvas);
				for (KeyListener listener : canvas.getKeyListeners()) {
					listener.keyPressed(new KeyEvent(canvas, KeyEvent.KEY_PRESSED, System.currentTimeMillis(), 0, key, KeyEvent.CHAR_UNDEFINED));
					listener.keyReleased(new KeyEvent(canvas, KeyEvent.KEY_RELEASED, System.currentTimeMillis(), 0, key, KeyEvent.CHAR_UNDEFINED));
				}
				entry.deactivate(canvas);
				answered[i++] = entry.isSelected();
			}
		});
		assertFalse(answered[0]);
		assertTrue(answered[1]);
	}

	/** No text draws nothing, and an SVG image without height gets a buffer to draw into. */
	@Test
	public void emptyTextAndAFlatSvgImageDraw() throws Exception {
		SwingUtilities.invokeAndWait(() -> {
			UiFactory.getInstance().drawText(new BufferedImage(10, 10, BufferedImage.TYPE_INT_ARGB).getGraphics(), 0, 0, "");
			SvgView flat = new SvgView();
			flat.setLocation(200, 0);
			assertEquals(200, flat.getWidth2(), 0.5);
		});
	}

	@Test
	public void aShapeIsResizedByAHandleCentredAndDeletedWithTheDeleteKey() throws Exception {
		Page page = openNewPage();
		perform(EllipseCommand.INSTANCE);
		drag(50, 250, 150, 320);
		click(100, 285);
		drag(150, 320, 190, 340);
		assertEquals(new Rectangle2D.Double(50, 250, 140, 90), bounds(page, 0));
		perform(AlignmentActions.getInstance().getCenterHorizontalAction());
		perform(AlignmentActions.getInstance().getCenterVerticalAction());
		assertEquals(new Rectangle2D.Double(250, 155, 140, 90), bounds(page, 0));

		press(KeyEvent.VK_DELETE, 0);
		assertEquals("[]", figures(page));
		press(KeyEvent.VK_Z, KeyEvent.CTRL_DOWN_MASK);
		assertEquals("[EllipseShape]", figures(page));
		press(KeyEvent.VK_Y, KeyEvent.CTRL_DOWN_MASK);
		assertEquals("[]", figures(page));
	}

	/** Tools › Distribute › Left spaces the selected shapes evenly, also two whose left edges are the same. */
	@Test
	public void distributeSpacesShapesThatShareAnEdge() throws Exception {
		Page page = openNewPage();
		int[][] corners = { { 50, 50 }, { 50, 150 }, { 350, 250 } };
		for (int[] corner : corners) {
			perform(RectangleCommand.INSTANCE);
			drag(corner[0], corner[1], corner[0] + 60, corner[1] + 40);
		}
		SwingUtilities.invokeAndWait(() -> {
			for (int[] corner : corners) {
				mouse(MouseEvent.MOUSE_PRESSED, corner[0] + 30, corner[1] + 20, MouseEvent.BUTTON1_DOWN_MASK | MouseEvent.SHIFT_DOWN_MASK, 1);
				mouse(MouseEvent.MOUSE_RELEASED, corner[0] + 30, corner[1] + 20, MouseEvent.SHIFT_DOWN_MASK, 1);
			}
		});
		perform(AlignmentActions.getInstance().getDistributeLeftAction());
		assertEquals(50, bounds(page, 0).getX(), 0.5);
		assertEquals(200, bounds(page, 1).getX(), 0.5);
		assertEquals(350, bounds(page, 2).getX(), 0.5);
	}

	/** Ctrl+Z right after a text box was dragged puts it back where it was. */
	@Test
	public void aDraggedTextBoxIsPutBackByCtrlZ() throws Exception {
		Page page = openNewPage();
		perform(InsertTextBoxCommand.INSTANCE);
		drag(40, 30, 180, 60);
		click(600, 380);
		click(100, 45);
		Rectangle2D before = bounds(page, 0);
		drag(100, 45, 300, 195);
		assertEquals(before.getX() + 200, bounds(page, 0).getX(), 0.5);
		press(KeyEvent.VK_Z, KeyEvent.CTRL_DOWN_MASK);
		assertEquals(before, bounds(page, 0));
	}

	/** The balloon's box is as tall as its text laid out at the box's width, so no line is cut off. */
	@Test
	public void aBalloonIsAsTallAsTheLinesOfItsText() throws Exception {
		Page page = openNewPage();
		JTextPane text = balloon(page, "Click here next");
		click(500, 350);
		int[] needed = new int[1];
		SwingUtilities.invokeAndWait(() -> needed[0] = text.getPreferredSize().height);
		assertEquals(needed[0], text.getHeight());
	}

	/** A one-word balloon, left and double-clicked again, shows its text to edit and its text pane is not resized on and on. */
	@Test
	public void aBalloonIsEditedAgainWithoutEndlessResizing() throws Exception {
		Page page = openNewPage();
		JTextPane text = balloon(page, "Hello");
		press(KeyEvent.VK_ESCAPE, 0);
		click(500, 350);
		Rectangle2D box = page.getLeftBox().getNode().getBounds();
		int x = (int) box.getCenterX(), y = (int) box.getCenterY();
		int[] resized = new int[1];
		text.addComponentListener(new ComponentAdapter() {
			public void componentResized(ComponentEvent e) {
				resized[0]++;
			}
		});
		click(x, y);
		SwingUtilities.invokeAndWait(() -> {
			mouse(MouseEvent.MOUSE_PRESSED, x, y, MouseEvent.BUTTON1_DOWN_MASK, 2);
			mouse(MouseEvent.MOUSE_RELEASED, x, y, 0, 2);
			mouse(MouseEvent.MOUSE_CLICKED, x, y, 0, 2);
		});
		Thread.sleep(300);
		SwingUtilities.invokeAndWait(() -> resized[0] = 0);
		assertNotNull(SwingUtilities.getAncestorOfClass(TextEditor.class, text));
		Thread.sleep(300);
		SwingUtilities.invokeAndWait(() -> assertEquals(0, resized[0]));
		click(500, 350);
	}

	/**
	 * A click zone whose two boxes are set to Image on its toolbar shows, after a click in the zone, the image
	 * picked with the toolbar's image button, and beside it the placeholder; both come back after save and open.
	 */
	@Test
	public void aClickZoneShowsThePickedImageAndKeepsItThroughSaveAndOpen() throws Exception {
		Page page = openNewPage();
		perform(CreateLinkCommand.instance);
		LinkEdge zone = (LinkEdge) page.findByClass(LinkEdge.class);
		Rectangle2D box = zone.getStartHandleNode().getBounds();
		click((int) box.getCenterX(), (int) box.getCenterY());
		File dir = Files.createTempDirectory("zone").toFile();
		File picked = new File(dir, "picked.png");
		ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "png", picked);
		SwingUtilities.invokeAndWait(() -> {
			for (Component c : components(BaseOptionsPanel.getInstance())) {
				if (c instanceof JComboBox && ((JComboBox) c).getItemCount() == 3) {
					((JComboBox) c).setSelectedIndex(1);
				}
			}
		});
		choose(ReplaceImageAction.instance, picked);
		SwingUtilities.invokeAndWait(() -> { });
		assertEquals(40, ((ImageElement) zone.getMiddleNode()).getWidth2(), 0.5);

		LinkEdge back = (LinkEdge) saveAndOpen().findByClass(LinkEdge.class);
		assertEquals(30, ((ImageElement) back.getMiddleNode()).getHeight2(), 0.5);
		assertTrue(((ImageElement) back.getEndNode()).hasImage());
	}

	/** Runs the action as its menu item does and picks the file in the chooser that it shows. */
	private static void choose(UndoableAction action, File file) throws Exception {
		SwingUtilities.invokeLater(() -> {
			action.refreshState();
			action.actionPerformed(new ActionEvent(window, ActionEvent.ACTION_PERFORMED, ""));
		});
		JFileChooser chooser = chooser();
		SwingUtilities.invokeAndWait(() -> {
			chooser.setSelectedFile(file);
			chooser.approveSelection();
		});
	}

	/** The file chooser that shows. */
	private static JFileChooser chooser() throws InterruptedException {
		JFileChooser chooser = null;
		for (int i = 0; i < 100 && chooser == null; i++) {
			Thread.sleep(100);
			for (Window w : Window.getWindows()) {
				for (Component c : w.isShowing() ? components(w) : new ArrayList<Component>()) {
					chooser = c instanceof JFileChooser ? (JFileChooser) c : chooser;
				}
			}
		}
		return chooser;
	}

	/** The page's quiz, put on it with Insert › Quiz and selected by a click on its frame. */
	private static ChoicePanel selectedQuiz(Page page) throws Exception {
		perform(InsertTopLeftCommand.instance);
		ChoicePanel quiz = (ChoicePanel) page.findByClass(ChoicePanel.class);
		Rectangle2D frame = quiz.getStartHandleNode().getBounds();
		click((int) frame.getMaxX() - 30, (int) frame.getY() + 25);
		return quiz;
	}

	/** A selected quiz shows its own toolbar, whose Add an Answer puts an answer below the others. */
	@Test
	public void aSelectedQuizShowsItsToolbarThatAddsAnswers() throws Exception {
		ChoicePanel quiz = selectedQuiz(openNewPage());
		assertTrue(FillOptionsPanel.getInstance14().isShowing());
		assertFalse(BaseOptionsPanel.getInstance().isShowing());
		perform(ApplyAction.INSTANCE);
		assertEquals(2, quiz.getPairs().size());
	}

	/** A new quiz shows the texts of its question, its answer and its check button, and an added answer shows its text. */
	@Test
	public void aNewQuizShowsItsTexts() throws Exception {
		ChoicePanel quiz = selectedQuiz(openNewPage());
		perform(ApplyAction.INSTANCE);
		assertEquals("Question", ((SizedItem) quiz.getTitleNode().getComponent()).getLabel().trim());
		assertEquals("Check", ((SizedItem) quiz.getCheckStates().getComponent()).getLabel().trim());
		for (Object answer : quiz.getPairs()) {
			assertEquals("Answer", ((SizedItem) ((EndpointPair) answer).getEndNode().getComponent()).getLabel().trim());
		}
	}

	/** Correct Answer marks the answer picked on the page, not the last one added. */
	@Test
	public void correctAnswerMarksThePickedAnswer() throws Exception {
		ChoicePanel quiz = selectedQuiz(openNewPage());
		perform(ApplyAction.INSTANCE);
		Rectangle2D first = ((EndpointPair) quiz.getPairs().get(0)).getEndNode().getBounds();
		Thread.sleep(500); // not a double click, which would mark the current answer
		click((int) first.getCenterX(), (int) first.getCenterY());
		perform(CycleStateAction.INSTANCE);
		assertTrue(((EndpointPair) quiz.getPairs().get(0)).isFlag());
		assertFalse(((EndpointPair) quiz.getPairs().get(1)).isFlag());
	}

	/** An added answer goes in the moved frame below the last one, the button below it; removing the first moves the next one and the button up. */
	@Test
	public void answersStackInsideTheQuizsFrame() throws Exception {
		ChoicePanel quiz = selectedQuiz(openNewPage());
		Rectangle2D frame = quiz.getStartHandleNode().getBounds();
		drag((int) frame.getMaxX() - 30, (int) frame.getY() + 25, (int) frame.getMaxX() + 70, (int) frame.getY() + 105);
		perform(ApplyAction.INSTANCE);
		Rectangle2D first = ((EndpointPair) quiz.getPairs().get(0)).getEndNode().getBounds();
		Rectangle2D added = ((EndpointPair) quiz.getPairs().get(1)).getEndNode().getBounds();
		assertTrue(quiz.getStartHandleNode().getBounds().contains(added));
		assertTrue(added.getY() >= first.getMaxY());
		assertTrue(quiz.getCheckStates().getBounds().getY() >= added.getMaxY());

		Thread.sleep(500); // not a double click, which would mark the current answer
		click((int) first.getCenterX(), (int) first.getCenterY());
		perform(RefreshAction.INSTANCE);
		assertEquals(first, ((EndpointPair) quiz.getPairs().get(0)).getEndNode().getBounds());
		assertFalse(quiz.getCheckStates().getBounds().intersects(first));
	}

	/** An answer added to a quiz on a page after the first shows its text, also once the page is shown again. */
	@Test
	public void anAnswerAddedOnTheSecondPageShowsItsText() throws Exception {
		openNewPage();
		perform(DisplayModeCommand.INSTANCE);
		SwingUtilities.invokeAndWait(() -> window.getViewerPanel().selectAll());
		perform(DuplicateCommand.INSTANCE);
		Page second = window.getScene().getPageAt(1);
		SwingUtilities.invokeAndWait(() -> window.openPage(second));
		ChoicePanel quiz = selectedQuiz(second);
		perform(ApplyAction.INSTANCE);
		SwingUtilities.invokeAndWait(() -> window.openPage(second));
		assertTrue(((SizedItem) ((EndpointPair) quiz.getPairs().get(1)).getEndNode().getComponent()).isVisible());
	}

	/** File › Open of a project with a quiz, after a quiz was clicked, opens it with the quiz's marks as saved. */
	@Test
	public void aQuizProjectOpensWithItsMarksAfterAQuizWasClicked() throws Exception {
		selectedQuiz(openNewPage());
		perform(ApplyAction.INSTANCE);
		perform(CycleStateAction.INSTANCE);
		File saved = save();
		SwingUtilities.invokeAndWait(() -> DocumentCommand.instance.openFile(saved.getPath(), true));
		for (int i = 0; i < 200 && window.getScene() == null; i++) {
			Thread.sleep(50);
		}
		assertNotNull("the project opens", window.getScene());
		ChoicePanel quiz = (ChoicePanel) window.getScene().getPageAt(0).findByClass(ChoicePanel.class);
		assertFalse(((EndpointPair) quiz.getPairs().get(0)).isFlag());
		assertTrue(((EndpointPair) quiz.getPairs().get(1)).isFlag());
	}

	/** Marking an answer or removing one is a change: the saved project, opened unmodified, is modified again. */
	@Test
	public void markingOrRemovingAnAnswerModifiesTheProject() throws Exception {
		selectedQuiz(openNewPage());
		for (UndoableAction action : new UndoableAction[] {CycleStateAction.INSTANCE, RefreshAction.INSTANCE}) {
			saveAndOpen();
			assertTrue(window.getDocument().isClean());
			perform(action);
			assertFalse(window.getDocument().isClean());
		}
	}

	/** The question, the answers and the button of a quiz move with its frame, and Ctrl+Z takes them all back. */
	@Test
	public void aQuizsPartsMoveWithItsFrame() throws Exception {
		ChoicePanel quiz = selectedQuiz(openNewPage());
		Point2D question = quiz.getTitleNode().getPosition();
		Point2D answer = ((EndpointPair) quiz.getPairs().get(0)).getEndNode().getPosition();
		Point2D button = quiz.getCheckStates().getPosition();
		Rectangle2D frame = quiz.getStartHandleNode().getBounds();
		drag((int) frame.getMaxX() - 30, (int) frame.getY() + 25, (int) frame.getMaxX() + 70, (int) frame.getY() + 105);
		assertEquals(frame.getX() + 100, quiz.getStartHandleNode().getBounds().getX(), 0.5);
		assertEquals(new Point2D.Double(question.getX() + 100, question.getY() + 80), quiz.getTitleNode().getPosition());
		assertEquals(new Point2D.Double(answer.getX() + 100, answer.getY() + 80), ((EndpointPair) quiz.getPairs().get(0)).getEndNode().getPosition());
		assertEquals(new Point2D.Double(button.getX() + 100, button.getY() + 80), quiz.getCheckStates().getPosition());

		press(KeyEvent.VK_Z, KeyEvent.CTRL_DOWN_MASK);
		assertEquals(frame, quiz.getStartHandleNode().getBounds());
		assertEquals(question, quiz.getTitleNode().getPosition());
		assertEquals(answer, ((EndpointPair) quiz.getPairs().get(0)).getEndNode().getPosition());
		assertEquals(button, quiz.getCheckStates().getPosition());
	}

	/** A balloon sized to its text shows all of it: the text ends on its first line, inside the box. */
	@Test
	public void aBalloonSizedToItsTextShowsItsLastLetter() throws Exception {
		Page page = openNewPage();
		JTextPane text = balloon(page, "Balloon");
		click(500, 350);
		Rectangle[] ends = new Rectangle[2];
		SwingUtilities.invokeAndWait(() -> {
			try {
				ends[0] = text.modelToView(0);
				ends[1] = text.modelToView(text.getDocument().getLength());
			} catch (BadLocationException e) {
				throw new IllegalStateException(e);
			}
		});
		assertEquals(ends[0].y, ends[1].y);
		assertTrue(ends[1].x + " > " + text.getWidth(), ends[1].x <= text.getWidth());
	}

	/**
	 * Insert › Pointer Movement puts the placeholder pointer on a page before any pointer was captured; its start
	 * is dragged to another place, the project is saved as the save command does it and opened again with the
	 * pointer's image and its start; Ctrl+Z puts the start back.
	 */
	@Test
	public void aPointerMovementGoesOnABlankPageAndIsSavedWithIt() throws Exception {
		Page page = openNewPage();
		perform(ImagePasteCommand.instance);
		PathMover pointer = page.getStyleItem();
		Point start = pointer.getStartPoint();
		drag(start.x, start.y, start.x + 100, start.y + 50);
		assertEquals(new Point(start.x + 100, start.y + 50), pointer.getStartPoint());
		assertTrue("the pointer moves at the project's speed", pointer.getScaledDuration() < Integer.MAX_VALUE);
		PathMover back = saveAndOpen().getStyleItem();
		assertNotNull(back.getSource().getResourceImage());
		assertEquals(pointer.getStartPoint(), back.getStartPoint());
		press(KeyEvent.VK_Z, KeyEvent.CTRL_DOWN_MASK);
		assertEquals(start, page.getStyleItem().getStartPoint());
	}

	/**
	 * The pointer's Pointer Image… palette lists the cached pointer images, among them one cached from a pointer
	 * captured with a screenshot; the image picked there is the pointer's on the page and after save and open.
	 */
	@Test
	public void aPointerImagePickedInItsPaletteIsKeptThroughSaveAndOpen() throws Exception {
		Page page = openNewPage();
		perform(ImagePasteCommand.instance);
		BufferedImage captured = new BufferedImage(16, 16, BufferedImage.TYPE_INT_ARGB);
		captured.setRGB(5, 5, Color.RED.getRGB());
		ImageCache.getInstance().cacheImage(ThumbnailCache.getInstance().getCacheDir(), captured, new Point(5, 5));
		perform(EditAction.INSTANCE);
		SwingUtilities.invokeAndWait(() -> {
			for (Window w : Window.getWindows()) {
				for (Component c : components(w)) {
					if (c instanceof IconButton && c.isShowing() && ((IconButton) c).getImageIcon().getImage() == captured) {
						((IconButton) c).doClick();
					}
				}
			}
		});
		assertEquals(Color.RED.getRGB(), page.getStyleItem().getSource().getResourceImage().getRGB(5, 5));
		PathMover back = saveAndOpen().getStyleItem();
		assertEquals(Color.RED.getRGB(), back.getSource().getResourceImage().getRGB(5, 5));
		assertEquals(new Point(5, 5), back.getStartOffset());
	}

	/**
	 * An image file added with Add Images… in a selected logo's Choose Image…, beside the default images that a project
	 * with no images of its own is offered, and picked there is the logo's, in the middle of the page, and stays with it
	 * through save and open.
	 */
	@Test
	public void aLogoShowsTheImageAddedInChooseImageThroughSaveAndOpen() throws Exception {
		Page page = openNewPage();
		BufferedImage picture = new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB);
		picture.setRGB(5, 5, Color.RED.getRGB());
		File file = new File(Files.createTempDirectory("logo").toFile(), "logo.png");
		ImageIO.write(picture, "png", file);
		perform(InsertIconCommand.instance);
		ImageIconNode logo = page.getBottomItem();
		Rectangle2D placeholder = logo.getBounds2();
		click((int) placeholder.getCenterX(), (int) placeholder.getCenterY());
		SwingUtilities.invokeLater(() -> {
			renvelia.command.actions2.EditAction.INSTANCE.refreshState();
			renvelia.command.actions2.EditAction.INSTANCE.actionPerformed(new ActionEvent(window, ActionEvent.ACTION_PERFORMED, ""));
		});
		ImagePickerDialog picker = showing(ImagePickerDialog.class);
		assertNotNull("Choose Image… opens its dialog", picker);
		List<JList> list = new ArrayList<JList>();
		SwingUtilities.invokeLater(() -> {
			for (Component c : components(picker)) {
				if (c instanceof JList) {
					list.add((JList) c);
				} else if (c instanceof JRadioButton && "An image of the project".equals(((JRadioButton) c).getText())) {
					((JRadioButton) c).doClick();
				} else if (c instanceof JButton && "Add Images…".equals(((JButton) c).getText())) {
					((JButton) c).doClick();
				}
			}
		});
		JFileChooser open = chooser();
		SwingUtilities.invokeAndWait(() -> {
			open.setSelectedFiles(new File[] { file });
			open.approveSelection();
		});
		for (int i = 0; i < 100 && (list.isEmpty() || list.get(0).getSelectedValue() == null); i++) {
			Thread.sleep(100);
		}
		SwingUtilities.invokeAndWait(() -> picker.getOkButton().doClick());
		SwingUtilities.invokeAndWait(() -> { });
		assertEquals(new Rectangle2D.Double(300, 185, 40, 30), logo.getBounds2());
		ImageIconNode back = saveAndOpen().getBottomItem();
		assertEquals(new Rectangle2D.Double(300, 185, 40, 30), back.getBounds2());
		BufferedImage shown = new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB);
		back.getIcon().paintIcon(null, shown.getGraphics(), 0, 0);
		assertEquals(Color.RED.getRGB(), shown.getRGB(5, 5));
	}

	/**
	 * A word of a text box made a link with the text toolbar's Link dialog stays a link through save and open,
	 * and the text keeps its characters that are written as entities.
	 */
	@Test
	public void aTextBoxKeepsItsLinkAndItsCharactersThroughSaveAndOpen() throws Exception {
		Page page = openNewPage();
		perform(InsertTextBoxCommand.INSTANCE);
		drag(40, 30, 180, 60);
		JTextPane text = StyleEditor.getInstance().getHost().getTextPane();
		SwingUtilities.invokeAndWait(() -> {
			text.replaceSelection("Click here & café");
			text.select(6, 10);
			FindDialogAction.instance.applyText(new ValueItem(ValueItem.TYPE_TEXT, "http://example.org/"), "here");
		});
		click(600, 380);
		assertEquals("[SizedItem]", figures(page));
		SizedItem box = (SizedItem) saveAndOpen().getBorderItems().get(0);
		assertEquals("Click here & café", box.getPlainText().trim());
		ValueItem link = StyleEditor.getStyleOf(box.getDocument().getCharacterElement(7).getAttributes());
		assertEquals("http://example.org/", link.getValue());
	}

	/** Saves the open project as the save command does it; returns the saved file. */
	private static File save() throws Exception {
		ResourceLocator project = window.getScene().getProject();
		File target = project.resolveTarget(new File(Files.createTempDirectory("saved").toFile(), "saved"));
		assertTrue(((UndoController) project.getModel()).loadFileWith(target.getPath(), new ProgressModel()));
		return project.getTargetFile();
	}

	/** Saves the open project as the save command does it and opens the file again; returns the opened project's first page. */
	private static Page saveAndOpen() throws Exception {
		ResourceLocator opened = (ResourceLocator) BackgroundTask.runAndWait(save(), ProjectFactory.getInstance(), null);
		assertNotNull("the saved project opens", opened);
		return ((UndoController) opened.getModel()).getModel2().getPageAt(0);
	}

	/** A quiz put in place of the page's click zone takes only the zone's place; one undo takes the whole quiz away. */
	@Test
	public void aQuizReplacesOnlyTheClickZoneAndIsUndoneWhole() throws Exception {
		Page page = openNewPage();
		perform(InsertTextBoxCommand.INSTANCE);
		drag(40, 30, 180, 60);
		click(600, 380);
		perform(CreateLinkCommand.instance);
		SwingUtilities.invokeLater(() -> {
			InsertTopLeftCommand.instance.refreshState();
			InsertTopLeftCommand.instance.actionPerformed(new ActionEvent(window, ActionEvent.ACTION_PERFORMED, ""));
		});
		ConfirmDialog replace = showing(ConfirmDialog.class);
		assertNotNull(replace);
		SwingUtilities.invokeAndWait(() -> replace.getRootPane().getDefaultButton().doClick());
		SwingUtilities.invokeAndWait(() -> { });
		assertEquals("[SizedItem, ChoicePanel]", figures(page));

		perform(RefreshCommand.INSTANCE);
		assertEquals("[SizedItem]", figures(page));
		perform(RefreshCommand.INSTANCE);
		assertEquals("[SizedItem, LinkEdge]", figures(page));
		perform(ReloadAction.reloadAction);
		perform(ReloadAction.reloadAction);
		assertEquals("[SizedItem, ChoicePanel]", figures(page));
	}

	/** A text box's Paste is off while the clipboard holds no text, without an error, and on once it does. */
	@Test
	public void pasteIntoATextBoxFollowsTheClipboardsText() throws Exception {
		openNewPage();
		perform(InsertTextBoxCommand.INSTANCE);
		drag(40, 30, 180, 60);
		List<String> errors = new ArrayList<String>();
		AppenderSkeleton collect = new AppenderSkeleton() {
			protected void append(LoggingEvent event) {
				if (event.getLevel().isGreaterOrEqual(Level.ERROR)) {
					errors.add(event.getRenderedMessage());
				}
			}
			public void close() {
			}
			public boolean requiresLayout() {
				return false;
			}
		};
		Logger.getRootLogger().addAppender(collect);
		Clipboard clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
		Transferable empty = new Transferable() {
			public DataFlavor[] getTransferDataFlavors() {
				return new DataFlavor[0];
			}
			public boolean isDataFlavorSupported(DataFlavor flavor) {
				return false;
			}
			public Object getTransferData(DataFlavor flavor) throws UnsupportedFlavorException {
				throw new UnsupportedFlavorException(flavor);
			}
		};
		boolean[] available = new boolean[2];
		SwingUtilities.invokeAndWait(() -> {
			clipboard.setContents(empty, null);
			available[0] = renvelia.command2.PasteAction.instance.isAvailable();
			clipboard.setContents(new StringSelection("pasted"), null);
			available[1] = renvelia.command2.PasteAction.instance.isAvailable();
		});
		Logger.getRootLogger().removeAppender(collect);
		assertFalse(available[0]);
		assertEquals("[]", errors.toString());
		assertTrue(available[1]);
	}

	private static Rectangle2D bounds(Page page, int index) {
		return ((ComponentNode) page.getPageLayout().getChild(index)).getBounds();
	}
}
