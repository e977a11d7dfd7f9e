/*
 * Inserts a picture into the current page. actionPerformed asks for a file, stores its directory
 * as the work directory, then routes by extension. SVG files go through loadFile, which builds a
 * vector element, fits it and centers it. Other files are read into a BufferedImage, scaled down
 * if larger than the document, registered with the document's resource manager and centered. Both
 * routes place the element through a ShapeTool on the current canvas, and subclasses change the
 * dialog by overriding createFileChooser.
 */
package renvelia.command.actions;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.geom.Point2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;

import renvelia.QMainApp;
import renvelia.command.UndoableAction;
import renvelia.component.DocumentView;
import renvelia.drawing.shape.ImageElement;
import renvelia.drawing.shape.SvgView;
import renvelia.edit.tools.ShapeTool;
import renvelia.export2.Document2;
import renvelia.export2.Page;
import renvelia.export2.ScreenshotProject;
import renvelia.export2.UndoController;
import renvelia.node.ComponentNode;
import renvelia.profile.NodeAttribute;
import renvelia.profile.ProfileManager;
import renvelia.ui.AppFileChooser;
import renvelia.ui.CommonUtils;
import renvelia.ui.ImageCache;
import renvelia.ui.MultiFilterChooser;
import lorrodor.common.i18n.Localizer;
import lorrodor.common.util.FileUtils;
import lorrodor.common.util.ImageUtils;
import lorrodor.common.exception.QExceptionManager;
import lorrodor.common.exception.WrappedException;
import lorrodor.common.resource.ImageResource;
import lorrodor.common.resource.SvgSource;

public class OpenImageCommand extends UndoableAction {
	public static final String TITLE = "";
	protected static final String ICON_NAME = "";
	protected static final String label2 = Localizer.getInstance().getString("menu.insertPicture");
	private static final String FILTER_KEY = "";

	private static final int MODE = 0;

	protected OpenImageCommand(String name, String tooltip) {
		super(name, tooltip);

		// The title is the localized label followed by the key stroke text.
		setTitle(label2 + decode("") + CommonUtils.keyStrokeText(getKeyStroke()));
		setIconKey(decode(""));
		setLargeIconKey(decode(""));
		setSmallIconKey(decode(""));
	}
	/**
	 * Declared after label2, so the constructor sees label2 already set during static
	 * initialization.
	 */
	public static OpenImageCommand INSTANCE = new OpenImageCommand(
			"menu.insertPicture",
			decode(""));

	/**
	 * load svg image file
	 */
	private void loadFile(String filePath) {
		try {
			UndoController undoController = QMainApp.getMainWindow()
					.getDocument();

			// The file is loaded through the document's undo manager, which returns the source
			// that the vector view is built from.
			SvgSource source = undoController.getUndoManager().loadFile(
					new File(filePath));
			SvgView element = new SvgView(source);
			fitToCanvas(undoController, element);

			DocumentView canvas = (DocumentView) QMainApp.getMainWindow()
					.getCurrentPanel();
			ComponentNode svgNode = new ComponentNode(element);

			Point2D.Double point = null;

			Page page = canvas.getDocument();

			// Centering halves the free space on each axis, so a 200 by 100 element on an 800 by
			// 600 page lands at (300, 250); the origin is used only when a dimension is zero and
			// the pending count is zero.
			if ((element.getWidth2() == 0 || element.getHeight2() == 0)
					&& CreateShapeCommand.pendingCount == 0) {
				point = new Point2D.Double(0.0, 0.0);
			} else {
				point = new Point2D.Double(
						(page.getWidth() - element
								.getWidth2()) / 2,
						(page.getHeight() - element
								.getHeight2()) / 2);
			}
			ShapeTool insertSvger = new ShapeTool(canvas, svgNode);
			insertSvger.applyPoint(point);

		} catch (Exception ex) {
			QExceptionManager.getInstance().handle(ex);
		}
	}

	public AppFileChooser createFileChooser() {
		String title = Localizer.getInstance().getString(
				"chooser.image.title");
		return new MultiFilterChooser(title);
	}

	public void actionPerformed(ActionEvent ev) {
		int pending = CreateShapeCommand.pendingCount;
		if (!this.isEnabled()) {
			return;
		}

		AppFileChooser chooser = createFileChooser();

		// Any dialog result other than approve ends the action with nothing inserted.
		if (chooser.runOpen(QMainApp.getMainWindow()) != JFileChooser.APPROVE_OPTION) {
			return;
		}

		QMainApp.getInstance().setWorkDir(chooser.getCurrentDirectory());

		UndoController undoController = QMainApp.getMainWindow()
				.getDocument();

		File file = chooser.getSelectedFile();
		String filePath = file.getAbsolutePath();

		// The extension check is case-insensitive, so "LOGO.SVG" and "map.svgz" both take the
		// vector route.
		if (filePath.toLowerCase().endsWith(".svg") || filePath
				.toLowerCase().endsWith(".svgz")) {

			loadFile(filePath);
			if (pending == 0) {
				return;
			}
		}

		ScreenshotProject manager = undoController.getUndoManager();
		String type = FileUtils.getExtension(file);

		BufferedImage image;
		try {
			// The extension from FileUtils is passed as the image type, and a missing file is
			// rethrown inside a WrappedException.
			image = ImageUtils.readImage(new FileInputStream(
					file.getAbsolutePath()), type);
		} catch (FileNotFoundException ex) {
			throw new WrappedException(ex);
		}

		// The image is scaled when either side exceeds the document, so a 1000 by 400 image on an
		// 800 by 600 document is scaled even though its height fits; the target size is left to
		// scaleImage.
		if (image.getWidth() > undoController.getWidth() ||
				image.getHeight() > undoController.getHeight()) {

			image = ImageCache.getInstance().scaleImage(
					image, (undoController)
							.getWidth(),
					(undoController)
							.getHeight());

		}

		ImageResource source = manager.loadImage(image, type);
		// A null resource skips insertion and goes straight to the warning dialog.
		if (source != null) {
			ImageElement imageele = new ImageElement(
					source);
			DocumentView canvas = (DocumentView) QMainApp.getMainWindow()
					.getCurrentPanel();
			ComponentNode imageNode = new ComponentNode(imageele);

			Point2D.Double point;

			Page page = (Page) canvas.getDocument();

			// Uses the same centering as the vector route, but each coordinate is cast to int, so
			// an odd leftover such as 301 gives 150.
			point = new Point2D.Double((int) ((page.getWidth() - imageele.getWidth2()) / 2), (int) ((page.getHeight() - imageele.getHeight2()) / 2));
			ShapeTool insertImager = new ShapeTool(canvas, imageNode);
			insertImager.applyPoint(point);
			if (pending == 0) {
				return;
			}
		}

		showError();
	}

	/**
	 * Shows a warning dialog over the main window, with the message and title looked up through
	 * the localizer.
	 */
	public static void showError() {
		JOptionPane.showMessageDialog(QMainApp.getMainWindow(),
				Localizer.getInstance().getString(decode("")),
				Localizer.getInstance().getString(
						decode("")),
				JOptionPane.WARNING_MESSAGE);
	}

	/**
	 * Shrinks the element to fit the document when it is larger.
	 */
	private void fitToCanvas(Document2 persistent, SvgView element) {
		// Acts only when the element is wider or taller than the document; computeFitSize receives
		// both sizes as truncated ints.
		if (element.getWidth2() > persistent.getWidth() - 0
				|| element.getHeight2() > persistent.getHeight()
				- 0) {
			java.awt.Dimension size = new java.awt.Dimension((int) element.getWidth2(),
					(int) element.getHeight2());
			Dimension canvasSize = new Dimension(persistent.getWidth()
					- 0, persistent.getHeight() - 0);
			size = ImageCache.getInstance().computeFitSize(size,
					canvasSize);
			element.setLocation(size.getWidth(), size.getHeight());
		}
	}

	/**
	 * The action is unavailable while an editor has focus or while in primary mode.
	 */
	public boolean isAvailable() {
		return !isEditorFocused() && !isPrimaryMode();
	}

	public NodeAttribute createEditState() {
		return ProfileManager.getEntry(decode(""), decode(""));
	}

	/**
	 * Decodes an obfuscated string literal.
	 */
	private static String decode(String s) {
		char[] cs = s.toCharArray();
		int length = cs.length;
		// Each character is XORed with one of five keys chosen by its index modulo 5, so the
		// pattern restarts every fifth character.
		for (int i = 0; i < length; i++) {
			int index = i;
			char c = cs[index];
			int key;
			switch (i % 5) {
				case 0:
					key = 101;
					break;
				case 1:
					key = 83;
					break;
				case 2:
					key = 118;
					break;
				case 3:
					key = 90;
					break;
				default:
					key = 111;
					break;
			}
			cs[index] = (char) (c ^ key);
		}
		return new String(cs);
	}

}
