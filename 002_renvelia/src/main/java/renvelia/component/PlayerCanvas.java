/*
 * Plays a scene back and paints it: start() runs run() on a low-priority thread that advances a
 * Span of frames one step at a time, renders each step and paces itself at 25 ms per frame. At
 * interactive Segment items playback waits for setWaiting(true), a timeout, a stop or a seek, then
 * moves past the item or to a link's target. Mouse listeners added only during playback turn
 * hovered links into page seeks or opened URLs. position is shared with the Swing thread and
 * written under its own lock.
 */
package renvelia.component;

import java.awt.Cursor;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.net.URL;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import javax.swing.JComponent;

import renvelia.QMainApp;
import renvelia.draw.Span;
import renvelia.edit.handles.ArcHandle;
import renvelia.edit.handles.EditTool;
import renvelia.export2.Page;
import renvelia.export2.Scene;
import renvelia.export2.UndoController;
import renvelia.export2.UndoablePosition;
import renvelia.item.BasicFigure;
import renvelia.item.ElementSource;
import renvelia.item.ValueItem;
import renvelia.edit.link.LinkEdge;
import renvelia.edit.link.PasswordInputNode;
import renvelia.edit.link.PathMover;
import renvelia.edit.link.Segment;
import renvelia.i.audio.AudioPlayer2;
import renvelia.node.ComponentNode;
import renvelia.node.SceneNode;

import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;
import lorrodor.common.dialog.BaseDialog;

public class PlayerCanvas extends JComponent implements Runnable, MouseMotionListener, MouseListener
{
	private static Logger logger = LogManager.getLogger(decode(""));

	/**
	 * Property names for firePropertyChange; state carries running as old and new booleans,
	 * activePage the previous and new Page.
	 */
	public static String PROP_STATE = "state";
	public static String PROP_POSITION = "position";
	public static String PROP_PAGE = "page";
	public static String PROP_SELECTION = "selection";
	public static String PROP_ACTIVE_PAGE = "activePage";

	/**
	 * Overlay nodes painted above the scene only while stopped; renderPage rebuilds it with a
	 * handle for the page's style item.
	 */
	private SceneNode history;
	private UndoController document;
	private Rectangle bounds;
	/**
	 * Current frame range; the playback thread and mouse clicks both replace it under synchronized
	 * (position).
	 */
	private Span position;
	private boolean running;
	private boolean stopRequested;
	private Segment currentItem;

	private boolean waiting;

	private Image buffer;
	private Graphics graphics;
	private static int frameCounter;

	private HashMap cache = new HashMap();

	private PathMover currentPlayable;
	/**
	 * Marks that position was moved to a jump target, so the loop skips its own position updates;
	 * it is cleared at the start of the next frame.
	 */
	private boolean seekPending;

	static Class segmentClass;

	public PlayerCanvas() {
		this(null);
	}

	public PlayerCanvas(UndoController doc) {
		setDoubleBuffered(false);
		bounds = new Rectangle();
		position = new Span();
		setDocument(doc);
		history = new SceneNode();
	}

	/**
	 * Sizes the canvas to the document plus border insets and pins minimum, maximum and preferred
	 * size to it so layouts never stretch it; a null document leaves the size as it was.
	 */
	public void setDocument(UndoController doc) {
		document = doc;
		if (document != null) {
			buffer = null;

			Insets i = getInsets();
			setSize(document.getWidth() + i.left + i.right, document.getHeight() + i.top + i.bottom);
			setMinimumSize(getSize());
			setMaximumSize(getSize());
			setPreferredSize(getSize());
		}
	}

	/**
	 * Drops all references; afterwards methods that use document or history, such as
	 * paintComponent and start, would hit null fields.
	 */
	public void release() {
		EditTool.setCurrent(null);

		if (history != null) {
			history.removeAllChildren();
		}
		history = null;
		document = null;
		currentItem = null;
		buffer = null;
		currentPlayable = null;
		graphics = null;
	}

	/**
	 * Requests a stop and polls every 50 ms until run() clears running; while playback runs and
	 * BaseDialog.interrupted was set on entry, it returns after one sleep without rendering.
	 */
	public void showPage(Page page) {
		boolean modalActive = BaseDialog.interrupted;
		stopRequested = true;
		while (running) {
			sleep(50);
			if (modalActive)
				return;
		}

		currentItem = null;
		firePropertyChange(PROP_STATE, true, false);
		renderPage(page);
	}

	public void fireProperty(String prop, boolean old, boolean newProp) {
		firePropertyChange(prop, old, newProp);
	}

	public SceneNode getHistory() {
		return history;
	}

	/**
	 * Sets position to the page's range from getLeft() to getPage(), renders that region and adds
	 * the style-item handle only when stopped. A non-null page returns quietly unless
	 * BaseDialog.interrupted is set; otherwise, and for a null page, an error is logged.
	 */
	void renderPage(Page page) {
		if (page != null) {
			position.setRange(page.getLeft(), page.getPage());

			bounds.setBounds(0, 0, 0, 0);
			document.renderRegion(position, bounds);

			history.removeAllChildren();
			PathMover style = page.getStyleItem();
			if (!running && style != null) {
				history.addChild(new ComponentNode(new ArcHandle(style)));
			}
			if (!BaseDialog.interrupted) {
				return;
			}
		}
		logger.error(decode(""));
	}

	/**
	 * Does nothing while running; running is set here, before the thread starts, so an immediate
	 * second call cannot start another loop.
	 */
	public void start() {
		if (!running) {
			running = true;
			stopRequested = false;
			firePropertyChange(PROP_STATE, false, true);

			Thread thread = new Thread(this, decode(""));
			thread.setPriority(Thread.MIN_PRIORITY);
			thread.start();
		}
	}

	/**
	 * Blocks the caller, polling every 50 ms, until run() ends or BaseDialog.interrupted is seen.
	 */
	public void stop() {
		stopRequested = true;
		while (running) {
			sleep(50);
			if (BaseDialog.interrupted)
				break;
		}
	}

	void sleep(long time) {
		try {
			Thread.sleep(time);
		}
		catch (InterruptedException ex) {
		}
	}

	public void run() {
		Scene document = this.document.getModel2();

		// Renders the single starting frame, then steps the range back one because the loop shifts
		// before it renders.
		position.setRange(position.getStart(), position.getStart() + 1);
		this.document.renderRegion(position, bounds);
		repaint();

		position.setRange(position.getStart() - 1, position.getStart());

		runPlayback(document);


		// running is cleared before renderPage so the stopped-state handle is added back for the
		// active page.
		currentItem = null;
		running = false;
		renderPage(((Scene) this.document.getModel()).getActiveChild());
		firePropertyChange(PROP_STATE, true, false);
		repaint();
	}

	private void runPlayback(Scene scene) {
		boolean modalActive = BaseDialog.interrupted;

		int totalPages = scene.getPage();
		// Backdates the start so wall time lines up with frame numbers at 25 ms each: starting at
		// frame 40 gives now minus 1000 ms.
		long startTime = System.currentTimeMillis() - position.getStart() * 25L;
		long totalPauseDuration = 0;

		addMouseMotionListener(this);
		addMouseListener(this);
		while (!stopRequested && !modalActive && position.getEnd() < totalPages) {
			Page page = scene.getActiveChild();

			synchronized (position) {
				seekPending = false;
				position.shift(1);

				bounds.setBounds(0, 0, 0, 0);
				document.renderRegion(position, bounds);
				if (scene.getActiveChild() != page) {
					// Time spent firing the page change and refreshing items counts as pause, so
					// it does not put the schedule behind.
					long start = System.currentTimeMillis();
					firePropertyChange(PROP_ACTIVE_PAGE, page, scene.getActiveChild());
					scene.getActiveChild().refreshItems();
					long delta = System.currentTimeMillis() - start;
					totalPauseDuration += delta;
				}

				if (bounds.getWidth() > 0 && bounds.getHeight() > 0) {
					repaint(bounds.x, bounds.y, bounds.width, bounds.height);
				}

				// Sleeps only when ahead of schedule: at end frame 100 the target is 2500 ms, so
				// with 2400 ms elapsed (less pauses) it waits 25 ms; when behind, frames render
				// back to back.
				if (System.currentTimeMillis() - startTime - totalPauseDuration < (position.getEnd() * 25L)) {
					sleep(25);
				}
			}

			if (scene.getActiveChild() != null) {
				currentItem = (Segment) scene.getActiveChild().findByClass((segmentClass == null ? (segmentClass = loadClass("renvelia.edit.link.Segment")) : segmentClass));
				currentPlayable = scene.getActiveChild().getStyleItem();
				if (modalActive) {
					currentItem = null;
					currentPlayable = null;
				}
			}
			else {
				currentItem = null;
				currentPlayable = null;
			}

			if (currentPlayable != null && currentPlayable.isClosed()) {
				// On the active page's last frame, with a closed style item, a localized sound
				// resource is played if it is found.
				if (position.getEnd() == scene.getActiveChild().getPage() - 1) {
					URL url = lorrodor.common.i18n.Localizer.getInstance().getResourceUrl(decode(""));
					if (url != null) {
						AudioPlayer2.getInstance().playUrl(url);
					}
				}
			}

			if (currentItem != null) {
				long interactionStartTime = System.currentTimeMillis();

				// The item works in page-relative frames, so the absolute range is shifted by the
				// page's left edge before appliesTo.
				Span jumpStart = new Span(position.getStart(), position.getEnd());
				jumpStart.shift(-(scene.getActiveChild().getLeft()));

				boolean jumpFound = false;

				long itemStartTime = System.currentTimeMillis();

				boolean itemTimedOut = false;
				boolean itemInitializedSmoothly = false;

				while (!stopRequested && currentItem.appliesTo(jumpStart) && !seekPending && !itemTimedOut) {
					waiting = false;
					currentItem.activate(this);
					itemInitializedSmoothly = true;
					// wait until the item signals completion, a seek happens or the item times out
					while (!stopRequested && !waiting && !seekPending) {
						try {
							Thread.sleep(100);

							if (currentItem instanceof PasswordInputNode && ((PasswordInputNode) currentItem).isTimedOut() && !modalActive)
								break;

							if (currentItem.getDuration() > 0) {
								long duration = System.currentTimeMillis() - itemStartTime;
								// getDuration counts 25 ms frames while elapsed time is cut to
								// whole seconds: 200 gives a 5.0 s limit, so 5999 ms yields 5 and
								// only 6000 ms or more times out; itemStartTime is taken once, so
								// repeated activations share that budget.
								if ((duration / 1000L) > (currentItem.getDuration() * 25L / 1000.0)) {
									itemTimedOut = true;
									currentItem.setSelected(false);
									break;
								}
							}
						}
						catch (Exception ex) {
							if (modalActive)
								break;
						}
					}

					repaint();
					jumpFound = currentItem instanceof LinkEdge;

					if (jumpFound) {
						LinkEdge linkEdge = (LinkEdge) currentItem;

						if (!seekPending) {
							// A link holds for getUserValue() frames of 25 ms, unless a seek is
							// pending, before its handles lose their highlight.
							sleep(25L * linkEdge.getUserValue());
						}

						if (linkEdge.getStartHandleNode() != null) {
							linkEdge.getStartHandleNode().setHighlighted(false);
						}

						if (linkEdge.getEndHandle() != null) {
							linkEdge.getEndHandle().setHighlighted(false);
						}

						repaint();
					}

					currentItem.deactivate(this);

					// Absolute frame just past the item: page left 100, start 20, length 10 gives
					// 130, and the range becomes 130 to 131.
					int nextPosition = scene.getActiveChild().getLeft() + currentItem.getStart() + currentItem.getLength();
					if (!seekPending) {
						synchronized (position) {
							position.setRange(nextPosition, nextPosition + 1);
						}
					}
					if (modalActive)
						break;
				}
				if (itemInitializedSmoothly) {
					currentItem.release(this);
					if (!seekPending) {
						syncPosition();
					}
					jumpFound = false;
				}

				long interactionDuration = System.currentTimeMillis() - interactionStartTime;
				// Shifts the schedule by the interaction time so playback does not race through
				// frames to catch up after the wait.
				startTime += interactionDuration;
			}

			if (modalActive) {
				break;
			}
		}

		removeMouseMotionListener(this);
		removeMouseListener(this);

		cache.clear();
	}

	/**
	 * Places the range so the next frame follows the finished segment. For a LinkEdge the target
	 * is its end line, or the start line when there is none or BaseDialog.interrupted is set; a
	 * target that isn't the next page sets seekPending and jumps to one frame before its left
	 * edge, clamped at 0. Handler types 1 and 2 open the display value as a URL, type 5 the
	 * comment.
	 */
	private void syncPosition() {
		if (currentItem == null) {
			return;
		}

		Page activePage = this.document.getModel2().getActiveChild();

		int nextAbsPosition = -1;
		if (currentItem instanceof LinkEdge) {
			LinkEdge edge = (LinkEdge) currentItem;

			UndoablePosition last;
			ValueItem info;
			if (edge.getEndLine() != null) {
				last = edge.getEndLine();
				info = last.getHandler();
				if (BaseDialog.interrupted) {
					last = edge.getStartLine();
					info = last.getHandler();
				}
			}
			else {
				last = edge.getStartLine();
				info = last.getHandler();
			}

			Page target = last.getItem();

			if (target.getIndex() != activePage.getIndex() + 1) {
				synchronized (position) {
					seekPending = true;
					nextAbsPosition = target.getLeft() - 1;
					if (nextAbsPosition < 0) {
						nextAbsPosition = 0;
					}
				}
			}

			if (info != null && (info.getType() == 1 || info.getType() == 2 || info.getType() == 5)) {
				String url = info.getDisplayValue();
				if (info.getType() == 5) {
					url = info.getComment();
				}

				if (url != null && !url.equals("")) {
					lorrodor.common.ui.LinkHandler.getInstance().openUrl(url);
				}
			}
		}

		// Without a jump the range ends at the frame after the item: page left 100, start 20,
		// length 10 gives 129 to 130.
		if (nextAbsPosition == -1) {
			nextAbsPosition = activePage.getLeft() + currentItem.getStart() + currentItem.getLength();
		}
		synchronized (position) {
			position.setRange(nextAbsPosition - 1, nextAbsPosition);
		}
	}

	// Painter stuff follows here
	public void update(Graphics graphics) {
		paint(graphics);
	}

	public void paintComponent(Graphics g) {
		Scene document = this.document.getModel2();

		Insets i = getInsets();
		((Graphics2D) g).translate(i.top, i.left);

		document.paint(g);

		if (!running) {
			Graphics2D g2d = (Graphics2D) g;
			history.paint(g2d);
		}
		((Graphics2D) g).translate(-i.top, -i.left);
	}

	public void handleAction(ActionEvent an) {
	}

	/**
	 * true ends the playback thread's wait on the active segment, which is polled every 100 ms.
	 */
	public void setWaiting(boolean w) {
		waiting = w;
	}

	public Page getCurrentPage() {
		return document.getModel2().getActiveChild();
	}

	public Segment getCurrentItem() {
		return currentItem;
	}

	public boolean isRunning() {
		return running;
	}

	public void mouseDragged(MouseEvent arg0) {
	}

	private String hoveredLink;

	/**
	 * Takes the topmost node under the pointer in the DocumentView model; for a ComponentNode
	 * whose figure is an ElementSource, the point is made local to the node and the first active
	 * child element with a non-blank value whose shape contains it supplies the link. Otherwise a
	 * selected decoration's display value is used, and any non-empty result shows the hand cursor.
	 */
	public void mouseMoved(MouseEvent e) {
		boolean modalActive = BaseDialog.interrupted;
		Vector hits = new Vector();
		SceneNode d = DocumentView.getOrCreateInstance().getDocumentModel();

		if (d != null) {
			boolean hit = d.collectHits(hits, e.getPoint());
			SceneNode top = null;
			Cursor f = Cursor.getDefaultCursor();
			hoveredLink = null;
			if (hit) {
				top = (SceneNode) hits.firstElement();
			}

			if (top != null && top instanceof ComponentNode) {
				BasicFigure it = (BasicFigure) ((ComponentNode) top).getComponent();
				if (it instanceof ElementSource) {
					org.jdom.Element el = ((ElementSource) it).asElement();
					if (el != null) {
						Point pt = new Point((int) (e.getPoint().getX() - top.getTransform().getOrigin().getX()), (int) (e.getPoint().getY() - top.getTransform().getOrigin().getY()));
						List children = el.getChildren(decode(""));
						Iterator it2 = children.iterator();
						while (it2.hasNext()) {
							org.jdom.Element child = (org.jdom.Element) it2.next();
							boolean active = lorrodor.common.xml.AttributeReader.getBooleanAttribute(child, decode(""), true);
							if (modalActive) {
								break;
							}
							if (active || modalActive) {
								String cx = lorrodor.common.xml.AttributeReader.getAttributeValue(child);
								if (cx != null) {
									active = cx.trim().length() > 0;
									if (modalActive)
										break;
									if (!active && !modalActive)
										continue;
									if (lorrodor.common.util.ValueFormatter.readShape(child).contains(pt)) {
										hoveredLink = cx;
										if (!modalActive)
											break;
									}
									if (modalActive)
										break;
								}
							}
						}
					}
				}

				if (hoveredLink == null) {
					ValueItem n = it.getDecoration();
					if (n != null && n.isSelected()) {
						hoveredLink = n.getDisplayValue();
					}
				}
			}

			if (!lorrodor.common.util.StringUtils.isEmpty(hoveredLink)) {
				f = Cursor.getPredefinedCursor(Cursor.HAND_CURSOR);
			}

			DocumentView.getOrCreateInstance().setCursor(f);
		}
	}

	/**
	 * A value that parses and prints back identically ("7" but not "07") is a 1-based page number:
	 * "7" reads page index 6 and seeks the range to one frame before its left edge. Anything else
	 * is opened as a URL.
	 */
	public void mouseClicked(MouseEvent e) {
		if (hoveredLink != null) {
			try {
				int index = Integer.parseInt(hoveredLink);
				if (Integer.toString(index).equals(hoveredLink)) {
					Page page = document.getModel2().getPageAt(index - 1);
					synchronized (position) {
						seekPending = true;
						int pos = page.getLeft() - 1;
						position.setRange(pos, pos + 1);
					}
					return;
				}
			}
			catch (Exception ex) {
				// not an index
			}

			lorrodor.common.ui.LinkHandler.getInstance().openUrl(hoveredLink);
		}
	}

	public void mousePressed(MouseEvent arg0) {
	}

	public void mouseReleased(MouseEvent arg0) {
	}

	public void mouseEntered(MouseEvent arg0) {
	}

	public void mouseExited(MouseEvent arg0) {

	}

	static Class loadClass(String className) {
		try {
			try {
				return Class.forName(className);
			}
			catch (ClassNotFoundException ex) {
				throw (new NoClassDefFoundError())
						.initCause(ex);
			}
		}
		catch (Throwable t) {
			throw rethrow(t);
		}
	}

	/**
	 * The cast to T is erased, so the Throwable is thrown unchanged without a throws clause; the
	 * method never returns normally.
	 */
	private static <T extends Throwable> RuntimeException rethrow(Throwable t) throws T {
		throw (T) t;
	}

	private static String decode(String str) {
		char[] data = str.toCharArray();
		for (int i = 0; i < data.length; i++) {
			int key;
			switch (i % 5) {
				case 0:
					key = 18;
					break;
				case 1:
					key = 37;
					break;
				case 2:
					key = 57;
					break;
				case 3:
					key = 126;
					break;
				default:
					key = 108;
					break;
			}
			data[i] = (char) (data[i] ^ key);
		}
		return new String(data);
	}

}
