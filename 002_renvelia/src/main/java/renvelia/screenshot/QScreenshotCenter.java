/*
 * Runs a capture session through static state, in this order. openShots builds an empty screenshot
 * project sized to the capture area and, except on the Mac, starts a low-priority worker thread.
 * makeShots creates the two lists, records the capture origin and starts the native capture. The
 * native side then calls back with frames or cursors, and closeShots finishes the session. Off the
 * Mac, addScreenshot queues each frame to the worker, which turns it into a saved page. On the
 * Mac, output file names and cursor paths are collected during capture and closeShots builds the
 * pages from them in order.
 */
package renvelia.screenshot;

import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.ByteBuffer;
import java.util.Iterator;
import java.util.LinkedList;

import javax.imageio.ImageIO;

import renvelia.command.UndoableAction;
import renvelia.export2.Document2;
import renvelia.export2.ProjectFactory;
import renvelia.export2.Page;
import renvelia.export2.ScreenshotProject;
import renvelia.export2.UndoController;
import renvelia.edit.link.PathMover;
import renvelia.inline.PageThumbnail;

import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;
import org.apache.log4j.Priority;

import lorrodor.common.util.PlatformInfo;
import lorrodor.common.i18n.Localizer;
import lorrodor.common.exception.QExceptionManager;
import lorrodor.common.resource.ImageResource;

public class QScreenshotCenter
{
 private static Logger logger = LogManager.getLogger(QScreenshotCenter.decryptString(""));
 public static String POINTING_DEVICE_WARNING = Localizer.getInstance().getString(QScreenshotCenter.decryptString(""));
 public static String KEYBOARD_DEVICE_WARNING = Localizer.getInstance().getString(QScreenshotCenter.decryptString(""));
 /**
  * Holds PathMover pointer overlays that CursorCaptureThread adds; buildTheMacProject pairs them
  * with screenShots by position.
  */
 private static LinkedList cursors;
 /**
  * Holds the output file names collected through addOutputFilename on the Mac; each one becomes
  * one page in buildTheMacProject.
  */
 private static LinkedList screenShots;
 private static String IMAGE_FORMAT;
 public static String SCREENSHOT_PREFIX;
 public static String CURSOR_PREFIX;
 private static String IMAGE_SUFFIX;
 private static int[] SAMPLE_MODEL_BIT_MASK;
 private static ScreenshotProject project;
 private static UndoController document;
 private static QScreenshotDataManager dataManager;
 private static QScreenshotProjectEncoder encoder;
 private static AddScreenshotThread addScreenshotThread;
 /**
  * width and height come from openShots, while x and y come from makeShots; getScreenCaptureRegion
  * combines all four.
  */
 private static int width;
 private static int height;
 private static int x;
 private static int y;
 private static Dimension screenSize;
 private static String macOutputDir;
 private static boolean SCREENSHOT_ERROR;
 /**
  * Reset by every makeShots call; once a cursor thread fails and sets it, addCursor refuses all
  * further cursors in that session.
  */
 private static boolean CURSOR_ERROR;
 /**
  * Numbers the cursor PNG files through nextShotIndex; reset and resetShotCount set it back to 0.
  */
 private static int shotCount;
 // the capture wizard's "Show the mouse pointer", handed to makeShots: pages get a pointer only when it is set
 private static boolean cursorShown;

 static {
  QScreenshotCenter.IMAGE_FORMAT = "png";
  QScreenshotCenter.SCREENSHOT_PREFIX = "shot";
  QScreenshotCenter.CURSOR_PREFIX = "cursor";
  QScreenshotCenter.IMAGE_SUFFIX = ".png";
  // The masks give the red, green, blue and alpha bands of a packed int pixel; for example
  // 0x80FF0000 reads as red 255, green 0, blue 0, alpha 0x80.
  QScreenshotCenter.SAMPLE_MODEL_BIT_MASK = new int[] {0xFF0000, 0xFF00, 0xFF, 0xFF000000};
  QScreenshotCenter.encoder = new QScreenshotProjectEncoder();
  QScreenshotCenter.SCREENSHOT_ERROR = false;
  QScreenshotCenter.CURSOR_ERROR = false;
  QScreenshotCenter.shotCount = 0;
 }

 /**
  * Valid only between openShots and reset, while project is set; the cast requires the project's
  * model to be a Document2.
  */
 public static Document2 getScreenshotDocument() {
  return (Document2)QScreenshotCenter.project.getModel();
 }

 /**
  * Expects makeShots to have created both lists, because clear is called on them without a null
  * check.
  */
 public static void reset() {
  QScreenshotCenter.dataManager = null;
  QScreenshotCenter.project = null;
  QScreenshotCenter.document = null;
  QScreenshotCenter.shotCount = 0;
  QScreenshotCenter.cursors.clear();
  QScreenshotCenter.screenShots.clear();
  System.gc();
 }

 public static void setMessages(final String[] messages) {
  ScreenshotLibrary.setMessages(messages);
 }

 public static int getAllDisplaySettings(final int[] width, final int[] height) {
  return ScreenshotLibrary.getAllDisplaySettings(width, height);
 }

 public static void setDisplaySettings(final int displayWidth, final int displayHeight) {
  ScreenshotLibrary.setDisplaySettings(displayWidth, displayHeight);
 }

 public static void setHotkey(final int hotkey) throws QScreenshotNativeFatal {
  ScreenshotLibrary.setHotkey(hotkey);
 }

 public static void restoreDisplaySettings() {
  ScreenshotLibrary.restoreDisplaySettings();
 }

 /**
  * The deferred flag is read before the native call. Afterwards, if buttonCount is non-zero, the
  * flag becomes the inverse of that earlier value; for example, false at entry with buttonCount 3
  * leaves it true.
  */
 public static void openShots(final byte[] list, final int width, final int height) {
  final boolean currentDeferred = QScreenshotManager.deferredImageProcessing;
  QScreenshotCenter.width = width;
  QScreenshotCenter.height = height;
  QScreenshotCenter.dataManager = new QScreenshotDataManager(null);
  QScreenshotCenter.project = (ScreenshotProject)ProjectFactory.getInstance().createProject(QScreenshotCenter.dataManager);
  // The new project's default children are removed so the project holds only the pages added
  // later, each at the given width and height.
  QScreenshotCenter.project.getProjectData().removeAllChildren();
  QScreenshotCenter.project.getProjectData().setWidth(width);
  QScreenshotCenter.project.getProjectData().setHeight(height);
  QScreenshotCenter.document = (UndoController)QScreenshotCenter.project.getModel();
  QScreenshotCenter.document.refresh();
  QScreenshotCenter.document.updateModel();
  // on the Mac the project is built from the output files in closeShots instead
  if (!PlatformInfo.isMac()) {
   (QScreenshotCenter.addScreenshotThread = new AddScreenshotThread()).setPriority(1);
   // The worker is started before the native openShots, so it is already waiting when
   // addScreenshot callbacks arrive; priority 1 is Thread.MIN_PRIORITY.
   QScreenshotCenter.addScreenshotThread.start();
  }
  ScreenshotLibrary.openShots(list, width, height);
  if (UndoableAction.buttonCount != 0) {
   QScreenshotManager.deferredImageProcessing = !currentDeferred;
  }
 }

 /**
  * Must run before any capture callback, because it creates the cursor and file lists. The
  * drawIgnoreOverlay argument is stored in cursorShown, and the native result is returned
  * unchanged.
  */
 public static int makeShots(final int x, final int y, final boolean drawIgnoreOverlay, final boolean dragThreshold, final boolean transparentZoom) throws QScreenshotNativeFatal {
  if (QScreenshotCenter.cursors == null) {
   QScreenshotCenter.cursors = new LinkedList();
  }
  if (QScreenshotCenter.screenShots == null) {
   QScreenshotCenter.screenShots = new LinkedList();
  }
  QScreenshotCenter.x = x;
  QScreenshotCenter.y = y;
  QScreenshotCenter.screenSize = Toolkit.getDefaultToolkit().getScreenSize();
  QScreenshotCenter.SCREENSHOT_ERROR = false;
  QScreenshotCenter.CURSOR_ERROR = false;
  QScreenshotCenter.cursorShown = drawIgnoreOverlay;
  return ScreenshotLibrary.makeShots(x, y, drawIgnoreOverlay, dragThreshold, transparentZoom);
 }

 /**
  * Example: makeShots(100, 50, ...) after openShots(..., 800, 600) yields a rectangle at 100,50 of
  * size 800x600.
  */
 public static Rectangle getScreenCaptureRegion() {
  return new Rectangle(QScreenshotCenter.x, QScreenshotCenter.y, QScreenshotCenter.width, QScreenshotCenter.height);
 }

 /**
  * requestStop followed by join lets the worker finish the shots still queued before the native
  * library is closed. An exception from this step is printed, and the rest of the shutdown still
  * runs.
  */
 public static void closeShots() {
  try {
   if (PlatformInfo.isMac()) {
    buildTheMacProject();
    if (QScreenshotManager.deferredImageProcessing) {
     QScreenshotCenter.addScreenshotThread.requestStop();
     QScreenshotCenter.addScreenshotThread.join();
    }
   }
   else {
    QScreenshotCenter.addScreenshotThread.requestStop();
    QScreenshotCenter.addScreenshotThread.join();
   }
  }
  catch (Exception e) {
   e.printStackTrace();
  }
  QScreenshotCenter.addScreenshotThread = null;
  ScreenshotLibrary.closeShots();
  QScreenshotCenter.document = null;
 }

 /**
  * Walks the file names and cursor paths in step, so the nth file gets the nth pointer. If there
  * are fewer cursors than files, next() throws NoSuchElementException, which goes to the exception
  * manager and ends the build.
  */
 private static void buildTheMacProject() {
  final boolean currentDeferred = QScreenshotManager.deferredImageProcessing;
  try {
   int slotCount = 0;
   final Iterator cursorIter = QScreenshotCenter.cursors.listIterator(0);
   final Iterator shotIter = QScreenshotCenter.screenShots.listIterator(0);
   while (shotIter.hasNext()) {
    final String shotFile = (String)shotIter.next();
    final Page page = QScreenshotCenter.project.getProjectData().createPage();
    final File file = new File(shotFile);
    final BufferedImage image = ImageIO.read(file);
    final ImageResource locator = (ImageResource)QScreenshotCenter.dataManager.createSource(file, QScreenshotCenter.width, QScreenshotCenter.height);
    locator.setImage(image);
    page.addImage(locator, QScreenshotCenter.width, QScreenshotCenter.height, QScreenshotCenter.width, QScreenshotCenter.height, true);
    page.setPadding(20);
    final PathMover path = (PathMover)cursorIter.next();
    page.getPageLayout().addChild(path);
    QScreenshotCenter.document.updateModel();
    // The thumbnail is drawn while the image is still set; the next line then drops the in-memory
    // image.
    page.setImage(QScreenshotCenter.document.createThumbnail(page, PageThumbnail.THUMB_SIZE, true));
    locator.setImage(null);
    // The whole project is saved to the temp file after each page, so the file holds every page
    // built so far.
    QScreenshotCenter.encoder.save(QScreenshotCenter.project, QScreenshotManager.getInstance().getTempFile(true), null);
    ++slotCount;
    // The deferred flag read at entry stops the loop after the first page; otherwise garbage
    // collection is requested after every fifth page, for example pages 5 and 10.
    if (currentDeferred) {
     break;
    }
    if (slotCount % 5 == 0) {
     System.gc();
    }
    if (currentDeferred) {
     continue;
    }
   }
  }
  catch (Exception ex) {
   QExceptionManager.getInstance().handle(ex);
  }
 }

 public static void logWarning(final String message) {
  QScreenshotCenter.logger.log(Priority.WARN, message);
 }

 public static int encodeImage(final byte[] out, final int cx, final int cy, final int[] in, final int size, final int offset, final int count, final int quality, final int compression, final int sub) {
  return ScreenshotLibrary.encodeImage(out, cx, cy, in, size, offset, count, quality, compression, sub);
 }

 public static int decodeImage(final int[] out, final int cx, final int cy, final byte[] in, final int size, final int offset) {
  return ScreenshotLibrary.decodeImage(out, cx, cy, in, size, offset);
 }

 /**
  * Called from the native side. The Screenshot constructor copies the pixels on the calling thread
  * before the shot is queued, so the worker must already exist. The cursor hot spot becomes the
  * shot's start point, and x, y become its offset.
  */
 public static void addScreenshot(final int displayIndex, final int displayWidth, final int displayHeight, final ByteBuffer image, final int cursorWidth, final int cursorHeight, final ByteBuffer cursor, final int cursorHotSpotX, final int cursorHotSpotY, final int x, final int y) {
  QScreenshotCenter.addScreenshotThread.enqueue(new Screenshot(displayIndex, displayWidth, displayHeight, image, cursorWidth, cursorHeight, cursor, cursorHotSpotX, cursorHotSpotY, x, y));
 }

 /**
  * Runs on the worker thread. It writes the frame and the cursor to temporary PNG files in the
  * base directory, which are deleted on exit. Any exception is printed and only that shot is lost.
  */
 private static void addScreenshotImpl(final Screenshot shot) {
  try {
   final File file = File.createTempFile(QScreenshotCenter.SCREENSHOT_PREFIX, QScreenshotCenter.IMAGE_SUFFIX, QScreenshotManager.getInstance().getBaseDirectory(true));
   final BufferedImage image = shot.getImage();
   ImageIO.write(image, QScreenshotCenter.IMAGE_FORMAT, file);
   file.deleteOnExit();
   final File cursorFile = File.createTempFile(QScreenshotCenter.CURSOR_PREFIX, QScreenshotCenter.IMAGE_SUFFIX, QScreenshotManager.getInstance().getBaseDirectory(true));
   final BufferedImage cursorImage = shot.getCursorImage();
   ImageIO.write(cursorImage, QScreenshotCenter.IMAGE_FORMAT, cursorFile);
   cursorFile.deleteOnExit();
   final PathMover path = new PathMover();
   final ImageResource cursorLocator = (ImageResource)QScreenshotCenter.dataManager.createSource(cursorFile, shot.getCursorWidth(), shot.getCursorHeight());
   cursorLocator.setImage(cursorImage);
   // The start and end points, offsets and image are the same, so the pointer path stays at a
   // single spot.
   path.setStartPoint(shot.getX(), shot.getY());
   path.setStartOffset(shot.getOffsetX(), shot.getOffsetY());
   path.setSource(cursorLocator);
   path.setEndPoint(shot.getX(), shot.getY());
   path.setEndOffset(shot.getOffsetX(), shot.getOffsetY());
   path.setTarget(cursorLocator);
   path.onUpdate();
   final Page page = QScreenshotCenter.project.getProjectData().createPage();
   final ImageResource imageLocator = (ImageResource)QScreenshotCenter.dataManager.createSource(file, shot.getWidth(), shot.getHeight());
   imageLocator.setImage(image);
   page.addImage(imageLocator, shot.getWidth(), shot.getHeight(), shot.getWidth(), shot.getHeight(), false);
   page.setPadding(20);
   // The pointer path is always built, but it is added to the page only when makeShots received
   // true for drawIgnoreOverlay.
   if (QScreenshotCenter.cursorShown) {
    page.getPageLayout().addChild(path);
   }
   QScreenshotCenter.document.updateModel();
   page.setImage(QScreenshotCenter.document.createThumbnail(page, PageThumbnail.THUMB_SIZE, true));
   // The in-memory images are dropped after the thumbnail is drawn; each resource keeps the file
   // it was created from.
   imageLocator.setImage(null);
   image.flush();
   cursorLocator.setImage(null);
   cursorImage.flush();
   QScreenshotCenter.encoder.save(QScreenshotCenter.project, QScreenshotManager.getInstance().getTempFile(true), null);
   // Index 0 is included, so garbage collection is requested for shots 0, 5, 10 and so on.
   if (shot.getIndex() % 5 == 0) {
    System.gc();
   }
  }
  catch (Exception e) {
   e.printStackTrace();
  }
 }

 public static void setOutputDir(final String macOutputDir) {
  QScreenshotCenter.macOutputDir = macOutputDir;
 }

 public static String getMacOutputDir() {
  return QScreenshotCenter.macOutputDir;
 }

 public static void addOutputFilename(final String cursorFile) {
  QScreenshotCenter.screenShots.add(cursorFile);
 }

 /**
  * Each cursor gets its own thread, and this returns true before that thread finishes, so the
  * cursors list follows completion order rather than call order.
  */
 public static boolean addCursor(final int hotSpotIndex, final int cursorWidth, final int cursorHeight, final ByteBuffer cursorImage, final int cursorHotSpotX, final int cursorHotSpotY, final int offsetStartX, final int offsetStartY) {
  if (QScreenshotCenter.CURSOR_ERROR) {
   return false;
  }
  new CursorCaptureThread(QScreenshotCenter.decryptString(""), cursorImage, cursorWidth, cursorHeight, cursorHotSpotX, cursorHotSpotY, offsetStartX, offsetStartY).start();
  return true;
 }

 public static void resetShotCount() {
  QScreenshotCenter.shotCount = 0;
 }

 static int[] getSampleModelBitMask() {
  return QScreenshotCenter.SAMPLE_MODEL_BIT_MASK;
 }

 static String getOutputDirectory() {
  return QScreenshotCenter.macOutputDir;
 }

 /**
  * Post-increment: the first call after a reset returns 0, the next returns 1.
  */
 static int nextShotIndex() {
  return QScreenshotCenter.shotCount++;
 }

 static QScreenshotDataManager getDataManager() {
  return QScreenshotCenter.dataManager;
 }

 static LinkedList getCursors() {
  return QScreenshotCenter.cursors;
 }

 /**
  * Returns the value just stored.
  */
 static boolean setCursorError(final boolean cursorError) {
  return QScreenshotCenter.CURSOR_ERROR = cursorError;
 }

 static Logger getLogger() {
  return QScreenshotCenter.logger;
 }

 /**
  * Entry point the worker thread uses for each shot it takes from the queue.
  */
 static void processScreenshot(final Screenshot shot) {
  addScreenshotImpl(shot);
 }

 // XOR-decodes an obfuscated string literal with a five-character key
 private static String decryptString(String s) {
  final char[] chars = s.toCharArray();
  for (int len = chars.length, i = 0; i < len; ++i) {
   final int j = i;
   chars[j] ^= ">C:/u".charAt(i % 5);
  }
  return new String(chars);
 }
}
