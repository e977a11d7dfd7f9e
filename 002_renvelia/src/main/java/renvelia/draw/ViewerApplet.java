/*
 * Loads a compressed book document from a URL, picks a skin configuration for it, and plays it
 * back frame by frame in an applet. A background thread advances a timeline one frame every 25 ms.
 * Each step asks the document for the item at that frame and the screen area that changed, then
 * repaints only that area through an offscreen image. Playback pauses on expandable items: a text
 * field for TextMatchNode, or a wait for a click on LimitedButtonNode. Typing an answer or
 * clicking resumes it. The state field, set during loading, decides whether painting shows the
 * document or a message and whether navigation and playback run at all. An optional Visitor is
 * told about starts, stops, page changes and answers.
 */
package renvelia.draw;

import java.applet.Applet;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Enumeration;
import java.util.Vector;

import renvelia.audio.SoundPlayer;
import renvelia.audio.stream.Player;
import renvelia.resource.AppConfig;
import renvelia.resource.BannerApplet;
import lorrodor.common.system.SystemInfo;

public class ViewerApplet extends Applet
    implements Runnable, ActionListener, MouseListener, MouseMotionListener
{
    /**
     * Shared across instances and returned by getApplet. The no-argument constructor sets it only
     * if it is still null.
     */
    public static Applet applet;
    /**
     * Length of one timeline frame in milliseconds; run and its sleeps use the literal 25 for the
     * same value.
     */
    static final int frameMillis = 25;
    /**
     * Values of the state field. Only STATE_OK lets init and startPlayback start the playback
     * thread and lets paint draw the document; the others select a centred message.
     */
    public static final int STATE_OK = 0;
    public static final int STATE_LOADING = 1;
    public static final int STATE_ERROR = 2;
    public static final int STATE_EMPTY = 3;
    public static final int STATE_BUSY = 4;
    private static final String BLANK = "";
    private static final String LOADING_MESSAGE = "";
    private static final String ERROR_MESSAGE = "";
    private static final String EMPTY_MESSAGE = "";
    private static final String BUSY_MESSAGE = "";
    /**
     * May be null. Every notification site checks before calling it.
     */
    private Visitor listener;
    private URL codeBase;
    private Image offscreen;
    private Graphics offscreenGraphics;
    public Book2 document;
    private URL documentUrl;
    /**
     * Reads the document. getScale reports its progress, and stop releases it.
     */
    private CompressedDataReader loader;
    /**
     * The window of frames currently shown. hitTest reads it, and playback moves it forward with
     * shift(1).
     */
    private Span timeline;
    /**
     * Filled by document.hitTest with the area changed by the current frame; run repaints only
     * this rectangle.
     */
    private Rectangle dirtyRect;
    /**
     * Set when a frame changes no area and after each full paint of the document.
     */
    private boolean emptyFrame;
    /**
     * True from startPlayback until the run loop ends; waitForStop polls it.
     */
    private boolean running;
    /**
     * Makes the run loop exit at its next check. It is set by waitForStop and by run itself when
     * an expanded item needs user input.
     */
    private boolean stopRequested;
    /**
     * Item returned by the latest loadItem; it decides whether playback waits and how clicks and
     * typed answers are handled.
     */
    private CollapsibleNode currentItem;
    /**
     * Present only while a TextMatchNode is waiting for an answer. It is removed after Enter or
     * when the page changes.
     */
    private TextField inputField;
    private Point mousePos;
    private int state;
    private boolean playable;
    /**
     * Class objects looked up by name on first use through loadClass, then reused.
     */
    static Class hitClass;
    static Class itemClass;
    static
    {
        // the player runs apart from the program: it keeps the system settings of its own
        if(SystemInfo.getInstance() == null)
        {
            new SystemInfo();
        }
    }
    public ViewerApplet()
    {
        // The delegated constructor loads the document before this line can record this instance
        // in applet.
        this(null);
        if(applet == null)
        {
            applet = this;
        }
    }
    public ViewerApplet(Visitor visitor)
    {
        this(visitor, null, true);
    }
    /**
     * Loading happens inside the constructor, so state already holds the load result when init
     * runs.
     */
    public ViewerApplet(Visitor visitor, URL url, boolean flag)
    {
        System.out.println();
        System.out.println(decode(BLANK));
        System.out.println(decode(BLANK));
        System.out.println(decode(BLANK) + SystemInfo.getInstance().getVersion());
        System.out.println(decode(BLANK));
        System.out.println(decode(BLANK));
        System.out.println(decode(BLANK));
        dirtyRect = new Rectangle();
        mousePos = new Point();
        // Starts on the single frame 0.
        timeline = new Span(0, 1);
        listener = visitor;
        documentUrl = url;
        state = 0;
        playable = flag;
        applet = getApplet();
        SoundPlayer.enable();
        load();
    }
    /**
     * Without a given URL, the document URL is built from the applet's "file" parameter resolved
     * against the page's document base. An IOException while reading sets state 2 (error).
     */
    public void load()
    {
        try
        {
            loader = new CompressedDataReader();
            if(documentUrl == null)
            {
                URL url = getApplet().getDocumentBase();
                String s = getApplet().getParameter("file");
                s = resolveUrl(url, s);
                documentUrl = new URL(s);
            }
            System.out.println(decode(BLANK) + documentUrl);
            document = (Book2) loader.load(documentUrl);
            // The document's page count becomes the applet width and its margin width the height;
            // paint clips to these same two values.
            setSize(document.getPageCount(), document.getMarginWidth());
            resolveDocument();
            if(state == 0)
            {
                // playable stays true only if it was true, the document host does not match
                // isHostAllowed, and the loaded skin's display mode is not 0.
                playable = playable && !isHostAllowed() && AppConfig
                    .getInstance().getDisplayMode() != 0;
            }
        }
        catch(IOException ex)
        {
            System.out.println(ex);
            state = 2;
        }
    }
    /**
     * Chooses a skin name from the document's genre and language. A language equal to BLANK with a
     * real genre other than "default" sets state 3. If either value equals BLANK, "default" is
     * used. The skin file is tried as name plus ".skn" and then in upper case plus ".SKN", both
     * relative to the document base. A skin whose label differs from a non-default genre, ignoring
     * case, also sets state 3.
     */
    private void resolveDocument()
    {
        boolean isJumping = SceneNode.stopRequested;
        Object obj = null;
        String s = document.getLanguage();
        String file = document.getGenre();
        if(s.equals(BLANK) && !file.equals(BLANK) && !file.equals("default"))
        {
            System.out.println(decode(BLANK) + file);
            state = 3;
            return;
        }
        if((file.equals(BLANK)) || s.equals(BLANK))
        {
            file = "default";
            System.out.println(decode(BLANK));
            if(isJumping)
            {
                System.out.println(decode(BLANK) + file + decode(BLANK));
            }
        } else
        {
            System.out.println(decode(BLANK) + file + decode(BLANK));
        }
        String url = resolveUrl(getApplet().getDocumentBase(), file + ".skn");
        AppConfig config = AppConfig.loadFromUrl(url);
        if(config == null)
        {
            url = resolveUrl(getApplet().getDocumentBase(), file.toUpperCase() + ".SKN");
            config = AppConfig.loadFromUrl(url);
        }
        // When neither file loads, state becomes 3 and the method returns unless
        // SceneNode.stopRequested is set.
        if(config == null)
        {
            state = 3;
            if(!isJumping)
            {
                return;
            }
        }
        BannerApplet.setBanner(config.getLogoImage(), config.getTitle());
        if(!file.equalsIgnoreCase("default") && !config.getLabel().equalsIgnoreCase(file))
        {
            System.out.println(decode(BLANK) + config.getLabel());
            state = 3;
        }
        if(!s.equals(BLANK) && false)
        {
            System.out.println(decode(BLANK));
            state = 4;
            AppConfig.resetInstance();
        }
    }
    /**
     * A null layout lets run place the answer field exactly on the item's bounds with setBounds.
     * Playback starts only if loading left state at 0.
     */
    public void init()
    {
        setLayout(null);
        addMouseListener(this);
        addMouseMotionListener(this);
        if(state == 0)
        {
            startPlayback();
        }
    }
    // Resolves a file name against the given base URL, replacing spaces where required.
    static String resolveUrl(URL url, String s)
    {
        boolean isJumping = SceneNode.stopRequested;
        String s1 = "/";
        String s2 = url.toString();
        // Keeps the base up to and including its last '/', dropping the page name.
        String s3 = s2.substring(0, s2.lastIndexOf(s1) + 1);
        String s4 = s3 + s;
        int i = 0;
        String s5 = BLANK;
        if(s4.toLowerCase().indexOf("http:") != -1)
        {
            do
            {
                int j = s4.indexOf(" ", i);
                if(j == -1)
                {
                    s5 = s5 + s4.substring(i, s4.length());
                    if(isJumping)
                    {
                        break;
                    }
                    return s5;
                }
                // Copies the text before each space and appends %20, then continues searching one
                // past that space.
                s5 = s5 + s4.substring(i, j) + "%20";
                i = j + 1;
            }
            while(!isJumping);
        }
        s5 = s4;
        return s5;
    }
    /**
     * Returns the loader's progress, or 0 before a loader exists. While the sound player is busy,
     * the smaller of that and the stream player's progress is used.
     */
    public float getScale()
    {
        float f = loader != null ? loader.getProgress() : 0.0F;
        if(SoundPlayer.getInstance().isBusy())
        {
            f = Math.min(f, Player.getProgress());
        }
        return f;
    }
    /**
     * Waits for the playback loop first, so the thread is no longer stepping frames when sound
     * stops and the loader is released. Then it reports the final page position to the listener.
     */
    public void stop()
    {
        System.out.println(decode(BLANK));
        waitForStop();
        SoundPlayer.getInstance().stop();
        if(listener != null)
        {
            listener.onNodeAdded(new PositionEvent(this, document.getCurrentPageIndex(), document.getChildCount()));
        }
        sleepMillis(100L);
        loader.release();
        System.gc();
    }
    public void destroy()
    {
        System.out.println(decode(BLANK));
    }
    public int getPageTotal()
    {
        return document.getChildCount();
    }
    /**
     * These accessors forward to differently named document fields. For example, getHeadline
     * returns the version, getPublisher the author, getFooter the publisher, getLabel the ISBN and
     * getAuthor the language.
     */
    public String getHeadline()
    {
        return document.getVersion();
    }
    public String getSubtitle()
    {
        return document.getTitle();
    }
    public String getPublisher()
    {
        return document.getAuthor();
    }
    public String getFooter()
    {
        return document.getPublisher();
    }
    public String getLabel()
    {
        return document.getIsbn();
    }
    public String getAuthor()
    {
        return document.getLanguage();
    }
    public int getState()
    {
        return state;
    }
    /**
     * Under the document lock, which paint also takes, it hit-tests the current timeline window.
     * That fills dirtyRect and returns the item for the frame. The page index is read before and
     * after the test to detect that the frame moved onto another page. A page change is reported
     * to the listener, and any pending answer field is dropped.
     */
    public SceneNode loadItem()
    {
        Object obj = null;
        emptyFrame = false;
        int i;
        SceneNode item;
        int j;
        synchronized(document)
        {
            i = document.getCurrentPageIndex();
            dirtyRect.setBounds(0, 0, 0, 0);
            item = document.hitTest(dirtyRect, timeline);
            // A zero width or height means this frame changed nothing visible.
            if(dirtyRect.width == 0 || dirtyRect.height == 0)
            {
                emptyFrame = true;
            }
            j = document.getCurrentPageIndex();
        }
        if(listener != null && j != i)
        {
            listener.onNodeRemoved(new PositionEvent(this, document.getCurrentPageIndex(), document.getChildCount()));
            if(inputField != null)
            {
                remove(inputField);
                inputField = null;
            }
        }
        updateCursor();
        return item;
    }
    /**
     * Skips the default background clear before paint, since paint covers the area with the
     * offscreen image.
     */
    public void update(Graphics g)
    {
        paint(g);
    }
    /**
     * Centres the text horizontally. y is the baseline: height 200 with font height 20 gives 90,
     * so the text sits slightly above centre. The skin's foreground colour is used only if a skin
     * is loaded.
     */
    void drawMessage(Graphics g, String s)
    {
        Dimension size = getSize();
        FontMetrics fm = g.getFontMetrics(getFont());
        AppConfig config = AppConfig.getInstance();
        if(config != null)
        {
            g.setColor(config.getForegroundColor());
        }
        s += decode(BLANK);
        int y = (size.height - fm.getHeight()) / 2;
        g.drawString(s, (size.width - fm.stringWidth(s)) / 2, y);
    }
    public void paint(Graphics g)
    {
        boolean isJumping = SceneNode.stopRequested;
        if(state == 0)
        {
            // The buffer is created once, at the size the applet had on its first paint.
            if(offscreen == null)
            {
                Dimension dim = getSize();
                offscreen = createImage(dim.width, dim.height);
                offscreenGraphics = offscreen.getGraphics();
            }
            // Clamps a rectangular clip to the document area. Clip x -5, width 100 and page count
            // 80 give x 0, then 0+100 >= 80 cuts the width to 80.
            if(g.getClip() instanceof Rectangle)
            {
                Rectangle rect = (Rectangle)g.getClip();
                if(rect.x < 0)
                {
                    rect.x = 0;
                }
                if(rect.y < 0)
                {
                    rect.y = 0;
                }
                if(rect.x + rect.width >= document.getPageCount())
                {
                    rect.width = document.getPageCount() - rect.x;
                }
                if(rect.y + rect.height >= document.getMarginWidth())
                {
                    rect.height = document.getMarginWidth() - rect.y;
                }
                g.setClip(rect);
            }
            offscreenGraphics.setClip(g.getClip());
            // Painting under the document lock keeps loadItem from changing frame state in the
            // middle of a draw.
            synchronized(document)
            {
                document.paint(offscreenGraphics);
            }
            // Child components such as the answer field are drawn into the buffer over the
            // document before the whole buffer is copied out.
            super.paint(offscreenGraphics);
            emptyFrame = true;
            g.drawImage(offscreen, 0, 0, null);
            if(listener == null)
            {
                return;
            }
            // The listener draws directly on the screen graphics, on top of the copied frame.
            listener.render(g);
            if(!isJumping)
            {
                return;
            }
        }
        if(state == 1)
        {
            drawMessage(g, decode(LOADING_MESSAGE));
            if(!isJumping)
            {
                return;
            }
        }
        if(state == 2)
        {
            drawMessage(g, decode(ERROR_MESSAGE));
            if(!isJumping)
            {
                return;
            }
        }
        if(state == 3)
        {
            drawMessage(g, decode(EMPTY_MESSAGE));
            if(!isJumping)
            {
                return;
            }
        }
        if(state == 4)
        {
            drawMessage(g, decode(BUSY_MESSAGE));
        }
    }
    /**
     * Sets stopRequested, then polls every 100 ms until the run loop clears running, and pauses
     * the sound. When called from run after running is cleared, it returns at once.
     */
    public void waitForStop()
    {
        boolean isJumping = SceneNode.stopRequested;
        stopRequested = true;
        do
        {
            if(!running)
            {
                break;
            }
            sleepMillis(100L);
            if(isJumping)
            {
                return;
            }
        } while(true);
        SoundPlayer.getInstance().pause();
    }
    /**
     * Stops playback and shows the first frame of page i as the single-frame window. For example,
     * a page offset of 120 gives [120,121). Playback is not restarted.
     */
    public void gotoPage(int i)
    {
        waitForStop();
        int j = document.getPageOffset(i);
        timeline.setRange(j, j + 1);
        loadItem();
        repaint();
    }
    /**
     * running is set before the thread starts, so a waitForStop issued right away still waits for
     * the new loop.
     */
    public void startPlayback()
    {
        if(state == 0)
        {
            SoundPlayer.getInstance().pause();
            running = true;
            stopRequested = false;
            new Thread(this).start();
        }
    }
    public void halt()
    {
        waitForStop();
    }
    public void firstPage()
    {
        // Unlike the other navigation methods, this does not check state.
        gotoPage(0);
    }
    public void previousPage()
    {
        if(state == 0)
        {
            int i = document.getCurrentPageIndex();
            // At page 0 the same page is shown again, returning it to its first frame; nextPage
            // likewise stays on the last page.
            if(i > 0)
            {
                i--;
            }
            gotoPage(i);
        }
    }
    public void nextPage()
    {
        if(state == 0)
        {
            int i = document.getCurrentPageIndex();
            if(i < document.getChildCount() - 1)
            {
                i++;
            }
            gotoPage(i);
        }
    }
    public void lastPage()
    {
        if(state == 0)
        {
            gotoPage(document.getChildCount() - 1);
        }
    }
    /**
     * An interrupt is swallowed, so the sleep may end early.
     */
    public void sleepMillis(long l)
    {
        try
        {
            Thread.sleep(l);
        }
        catch(InterruptedException _ex)
        {
        }
    }
    public void run()
    {
        long startTime = System.currentTimeMillis() - timeline.getStart() * 25;
        if(listener != null)
        {
            listener.onNodeChanged(new PositionEvent(this, document.getCurrentPageIndex(), document.getChildCount()));
        }
        // The offset past the last page is the total frame count, and the loop stops once the
        // window's end reaches it.
        int frameCount = document.getPageOffset(document.getChildCount());
        // Moves the window back one frame before the loop advances it with shift(1).
        timeline.setRange(timeline.getStart() - 1, timeline.getStart());
        repaint();
        while(!stopRequested && timeline.getEnd() < frameCount)
        {
            // A LimitedButtonNode still current here was resumed by a click. Playback waits its
            // active value in frames, for example 8 × 25 = 200 ms, then disables both of its
            // buttons.
            if(currentItem != null && (currentItem instanceof LimitedButtonNode))
            {
                sleepMillis(25L * ((LimitedButtonNode)currentItem).getActiveValue());
                startTime += 25L * ((LimitedButtonNode)currentItem).getActiveValue();
                ((LimitedButtonNode)currentItem).getSecondButton().setEnabled(false);
                ((LimitedButtonNode)currentItem).getFirstButton().setEnabled(false);
                repaint();
            }
            timeline.shift(1);
            currentItem = (CollapsibleNode)loadItem();
            // Only the area that hitTest marked as changed is repainted.
            repaint(dirtyRect.x, dirtyRect.y, dirtyRect.width, dirtyRect.height);
            sleepMillis(25L);
            // An expanded item stops the loop. actionPerformed or mouseClicked then calls
            // startPlayback to continue.
            if(currentItem != null && currentItem.isExpanded())
            {
                if(currentItem instanceof TextMatchNode)
                {
                    inputField = new TextField(20);
                    inputField.addActionListener(this);
                    // The item's first child must be a RectShape; its bounds place the answer
                    // field over the item.
                    RectShape rectshape = (RectShape)currentItem.getFirstChild();
                    inputField.setBounds(rectshape.getBounds());
                    add(inputField);
                    inputField.requestFocus();
                    repaint();
                } else
                if(!(currentItem instanceof LimitedButtonNode))
                {
                    skipToNextItem();
                }
                stopRequested = true;
            }
        }
        running = false;
        // running is already false, so this only sets stopRequested and pauses the sound.
        waitForStop();
        // Reaching the end rewinds to frame 0 and shows it, ready for the next playback.
        if(timeline.getEnd() >= frameCount)
        {
            timeline.setRange(0, 1);
            loadItem();
            repaint();
        }
        if(listener != null)
        {
            listener.onNodeSelected(new PositionEvent(this, document.getCurrentPageIndex(), document.getChildCount()));
        }
    }
    /**
     * Returns the last element of the vector that is an instance of the class, or null if none is.
     * When SceneNode.stopRequested is set, the first element is returned without the class test.
     */
    public SceneNode findItemOfClass(Class class1, Vector vector)
    {
        boolean isJumping = SceneNode.stopRequested;
        SceneNode obj = null;
        Enumeration enumeration = vector.elements();
        do
        {
            if(!enumeration.hasMoreElements())
            {
                break;
            }
            SceneNode obj1 = (SceneNode)enumeration.nextElement();
            if(isJumping)
            {
                return obj1;
            }
            SceneNode obj2 = obj1;
            if(class1.isInstance(obj2))
            {
                obj = obj2;
            }
            if(isJumping)
            {
                break;
            }
        } while(true);
        return obj;
    }
    /**
     * The target frame is the current page's getPositionX plus the item's getPositionY. For
     * example, 300 + 45 gives the window [345,346).
     */
    private void skipToNextItem()
    {
        if(currentItem == null)
        {
            return;
        }
        int i = document.getCurrentPage()
            .getPositionX();
        int j = i + currentItem.getPositionY();
        timeline.setRange(j, j + 1);
    }
    /**
     * Handles Enter in the answer field. A matching answer jumps past the item; otherwise the
     * window stays on the item's frame. The listener gets the item's counts, its expected text and
     * the typed text. The field is then removed and playback restarts in both cases.
     */
    public void actionPerformed(ActionEvent actionevent)
    {
        if(inputField == actionevent.getSource())
        {
            if(currentItem.matches(inputField.getText()))
            {
                skipToNextItem();
            }
            if(listener != null)
            {
                listener.onLinkRemoved(new MediaEvent(this, document.getCurrentPageIndex(), document.getChildCount(), ((LimitedButtonNode)currentItem).getCount(), ((LimitedButtonNode)currentItem).getMaxCount(), ((TextMatchNode)currentItem).getText(), inputField.getText()));
            }
            remove(inputField);
            inputField = null;
            startPlayback();
        }
    }
    public void mouseClicked(MouseEvent mouseevent)
    {
        Vector vector = new Vector();
        boolean flag = document.getCurrentPage().collectHits(vector, mouseevent.getPoint());
        if(flag)
        {
            // The hit TaggedText's text is tried first as an absolute URL and then relative to the
            // document base. A valid URL is opened in the browser and playback is halted.
            TaggedText taggedtext = (TaggedText)findItemOfClass(hitClass == null ? (hitClass = loadClass("renvelia.draw.TaggedText")) : hitClass, vector);
            if(taggedtext != null)
            {
                URL url = null;
                try
                {
                    url = new URL(taggedtext.getText());
                }
                catch(MalformedURLException _ex) { }
                if(url == null)
                {
                    try
                    {
                        url = new URL(getApplet().getDocumentBase(), taggedtext.getText());
                    }
                    catch(MalformedURLException _ex) { }
                }
                if(url != null)
                {
                    String s = taggedtext.getMarked() ? decode(BLANK) : decode(BLANK);
                    getApplet().getAppletContext().showDocument(url, s);
                    halt();
                }
            }
        }
        if(currentItem != null)
        {
            // The item is collapsed exactly when the click landed on it, and a hit jumps to its
            // target frame.
            boolean flag1 = flag && vector.contains(currentItem);
            currentItem.setCollapsed(flag1);
            if(flag1)
            {
                skipToNextItem();
            }
            if(listener != null && (currentItem instanceof LimitedButtonNode))
            {
                listener.onLinkAdded(new MediaEvent(this, document.getCurrentPageIndex(), document.getChildCount(), ((LimitedButtonNode)currentItem).getCount(), ((LimitedButtonNode)currentItem).getMaxCount(), flag && vector.contains(currentItem)));
            }
            // Playback resumes unless the item's class is exactly LimitedButtonNode and the click
            // missed it; such a button keeps waiting for a hit.
            if(!currentItem.getClass().equals(itemClass == null ? itemClass = loadClass("renvelia.draw.LimitedButtonNode") : itemClass) || vector.contains(currentItem))
            {
                startPlayback();
            }
        }
    }
    public void mouseEntered(MouseEvent mouseevent)
    {
    }
    public void mouseExited(MouseEvent mouseevent)
    {
    }
    public void mousePressed(MouseEvent mouseevent)
    {
    }
    public void mouseReleased(MouseEvent mouseevent)
    {
    }
    public void mouseDragged(MouseEvent mouseevent)
    {
    }
    public void mouseMoved(MouseEvent mouseevent)
    {
        // Stored so that updateCursor, which also runs after each frame, tests the latest pointer
        // position.
        mousePos = mouseevent.getPoint();
        updateCursor();
    }
    /**
     * Shows the hand cursor (predefined type 12) over a TaggedText or over the current item when
     * its class is exactly LimitedButtonNode. Otherwise it shows the default cursor. It does
     * nothing until a document with a current page exists.
     */
    void updateCursor()
    {
        if(document == null || document.getCurrentPage() == null)
        {
            return;
        }
        Vector vector = new Vector();
        boolean flag = document.getCurrentPage().collectHits(vector, mousePos);
        setCursor(Cursor.getDefaultCursor());
        if(flag && (findItemOfClass(hitClass == null ? (hitClass = loadClass("renvelia.draw.TaggedText")) : hitClass, vector) != null || currentItem != null && currentItem.getClass().equals(itemClass == null ? (itemClass = loadClass("renvelia.draw.LimitedButtonNode")) : itemClass) && vector.contains(currentItem)))
        {
            setCursor(Cursor.getPredefinedCursor(12));
        }
    }
    /**
     * True when the document URL's host, lower-cased, ends with a fixed suffix; load keeps
     * playable only when this is false.
     */
    private boolean isHostAllowed()
    {
        String s = documentUrl.getHost();
        return s.toLowerCase().endsWith(decode(BLANK));
    }
    public Applet getApplet()
    {
        return applet;
    }

    /**
     * Wraps ClassNotFoundException in NoClassDefFoundError with the cause kept, so callers need no
     * checked-exception handling.
     */
    static Class loadClass(String s)
    {
        try
        {
            return Class.forName(s);
        }
        catch(ClassNotFoundException classnotfoundexception)
        {
            throw (NoClassDefFoundError)(new NoClassDefFoundError()).initCause(classnotfoundexception);
        }
    }

    // XOR-decodes an obfuscated string with a repeating five-value key.
    private static String decode(String s)
    {
        char ac[] = s.toCharArray();
        int i = ac.length;
        for(int j = 0; j < i; j++)
        {
            int key;
            // The key value depends only on the index modulo 5, so indices 0 and 5 share a value.
            // Applying the same XOR twice restores the input, so the routine also works in
            // reverse.
            switch(j % 5)
            {
            case 0:
                key = 22;
                break;
            case 1:
                key = 70;
                break;
            case 2:
                key = 26;
                break;
            case 3:
                key = 17;
                break;
            default:
                key = 119;
                break;
            }
            ac[j] ^= (char)key;
        }

        return new String(ac);
    }
}
