/*
 * Turns one page of a JDOM document into the parts of a SWF page. The output is a background shape
 * or image, a depth-ordered list of PlacementInfo items, and one shared control MovieClip that
 * holds the page's interactive widgets as ActionScript. The constructor walks the content children
 * once: drawing elements (shapes, lines, images, SVG graphics, rendered text, hotspots) go to item
 * factories, and widget elements go into the control clip through updateFrameTotals, registerClip
 * and addFrameLabelSection. The static label counter ties each widget's clip name, frame labels
 * and script variables together, while the static image caches let builders reuse encoded shapes,
 * and clearCaches resets all three. After the walk, finishFrame closes and adds the control clip
 * and layoutItems shifts hotspot start times; most methods read SkinArchive.abortRequested once on
 * entry and keep that value for the whole call.
 */
package renvelia.swf;

import com.anotherbigidea.flash.movie.Actions;
import com.anotherbigidea.flash.movie.Button;
import com.anotherbigidea.flash.movie.EditField;
import com.anotherbigidea.flash.movie.Font;
import com.anotherbigidea.flash.movie.FontDefinition;
import com.anotherbigidea.flash.movie.Frame;
import com.anotherbigidea.flash.movie.Image;
import com.anotherbigidea.flash.movie.ImageUtil;
import com.anotherbigidea.flash.movie.Instance;
import com.anotherbigidea.flash.movie.MovieClip;
import com.anotherbigidea.flash.movie.Shape;
import com.anotherbigidea.flash.movie.Symbol;
import com.anotherbigidea.flash.movie.Transform;
import com.anotherbigidea.flash.structs.AlphaColor;
import com.anotherbigidea.flash.structs.AlphaTransform;
import com.anotherbigidea.flash.structs.Color;
import com.sun.media.jai.codec.ImageCodec;
import com.sun.media.jai.codec.JPEGEncodeParam;

import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;
import java.util.zip.DeflaterOutputStream;

import javax.imageio.ImageIO;

import org.apache.batik.transcoder.SVGAbstractTranscoder;
import org.apache.batik.transcoder.TranscoderInput;
import org.apache.batik.transcoder.TranscoderOutput;
import org.apache.batik.transcoder.image.PNGTranscoder;
import org.apache.log4j.Logger;
import org.jdom.Element;

import renvelia.export2.Drawable;
import renvelia.export2.PageRenderer;
import lorrodor.common.resource.ImageResource;
import lorrodor.common.app.ResourceManager;
import lorrodor.common.resource.ResourceLocator;
import lorrodor.common.resource.SvgSource;
import lorrodor.common.xml.AttributeReader;
import lorrodor.common.xml.StrokeCodec;
import lorrodor.common.util.ValueFormatter;
import lorrodor.common.codec.SvgUtil;

public final class SwfButtonBuilder implements Drawable {

    /**
     * Static logger for missing images and failed JPEG encoding, shared by every builder.
     */
    protected static Logger log = Logger.getLogger(decodeString(""));

    public static final String KEY_B = "";
    public static final String KEY_C = "";
    public static final String KEY_D = "";
    public static final String KEY_E = "";
    public static final String KEY_F = "";
    public static final String KEY_G = "";
    public static final String KEY_H = "";
    public static final String KEY_I = "";
    public static final float SCALE_HIGH = 0.9F;
    public static final float SCALE_MID = 0.6F;
    public static final float SCALE_LOW = 0.2F;
    public int swfVersion;
    public int width;
    public int height;
    /**
     * Both stops of this two-stop gradient are set to the background colour, so with fillRatios it
     * draws a flat fill; loadBackground also uses stop 0 as its canvas colour.
     */
    public Color[] fillColors;
    public int[] fillRatios;
    public BufferedImage image;
    public Symbol shape;
    public Transform transform;
    public String sourceType;
    public Shape hitShape;
    public Shape overShape;
    public Instance instance;
    public ArrayList items;
    public InputStream sourceStream;
    /**
     * Running end time in milliseconds of the page content: set from the page duration in the
     * constructor, then moved later by layoutItems when a button item starts after it or, with a
     * sound source, when another item now ends after it.
     */
    public int cursorY;
    public int startX;
    public int midX;
    public int extent;
    public boolean visible;
    public boolean loopFlag;
    /**
     * True when some child of the page content has links or words (see containsItems);
     * createButtonItem writes its negation into every hotspot's action block.
     */
    public boolean hasChildFrames;
    public int totalDuration;
    public Point originPoint;
    public Point secondOrigin;
    public Point offsetPoint;
    public Point secondOffset;
    /**
     * Offset that appendNavigation adds to page numbers for its two relative navigation types.
     */
    public int frameBase;
    /**
     * Depth index for the next item added; it is incremented for every item, including the control
     * clip in finishFrame, so depth follows element order.
     */
    public int nextDepth;
    public SwfButtonBuilder parent;
    public BufferedImage bitmap;
    public Rectangle bounds;
    public int shift;
    /**
     * Highest page that appendNavigation will jump to; a larger page makes it write the
     * zero-argument fallback call instead.
     */
    protected int maxFrame;
    protected Element element;
    /**
     * 'page' children of the container; countVisible reads them to turn a page number into a count
     * of matching pages.
     */
    protected List childElements;
    /**
     * Static caches keyed by image name and shared by all builders until clearCaches: symbolCache
     * holds a JPEG shape with its padded size, and shapeCache holds a lossless shape with its
     * padded image.
     */
    protected static HashMap symbolCache = new HashMap<>();
    protected static HashMap shapeCache = new HashMap<>();
    /**
     * Static counter that registerClip bumps once per widget. The same value then names that
     * widget's clip, its frame labels and its script variables, so it must not change between
     * registerClip and the addFrameLabelSection calls that follow it.
     */
    protected static int labelCounter = 0;
    /**
     * Shared control clip item. updateFrameTotals creates it on the first widget element,
     * finishFrame adds it to items, and every link, key, row and input widget of the page writes
     * into it.
     */
    protected PlacementInfo currentItem;
    /**
     * Number of widget elements with a positive delay, counted in updateFrameTotals.
     */
    protected int frameCount;

    /**
     * Resets the state shared by all builders; without this call, cached shapes and label numbers
     * from an earlier export carry over into the next one.
     */
    public static void clearCaches() {
        symbolCache.clear();
        shapeCache.clear();
        labelCounter = 0;
    }

    /**
     * Builds the whole page in one pass: the renderer is reloaded from content, each child element
     * is handled according to its name, and the page shape, the items and the control clip are
     * then finished. Children with names not handled below are skipped.
     */
    public SwfButtonBuilder(Element container, Element content, ResourceLocator resources, PageRenderer renderer,
            int frameBase, int maxFrame, int width, int height, int swfVersion) throws IOException {
        boolean abort = SkinArchive.abortRequested;
        // Every Actions block uses swfVersion, and the initial 6 is replaced by the argument
        // before any action is built.
        this.swfVersion = 6;
        fillRatios = new int[]{0, 255};
        items = new ArrayList<>();
        visible = false;
        loopFlag = true;
        hasChildFrames = false;
        totalDuration = 0;
        bounds = new Rectangle(0, 0, 0, 0);
        // The renderer is cleared and loaded before any child is handled, because text items,
        // triggers, row images and close buttons later fetch images and elements from it by name.
        renderer.clearImages();
        renderer.loadFromElement(content);
        this.swfVersion = swfVersion;
        this.frameBase = frameBase;
        this.maxFrame = maxFrame;
        element = container;
        childElements = container.getChildren("page");
        this.width = width;
        this.height = height;
        // Page end time is the duration attribute plus one frame length, later extended by
        // layoutItems. Example: duration 5000 gives 5000 + FRAME_MS.
        cursorY = SvgUtil.parseIntValue(content.getAttributeValue("duration")) + SpriteMovieBuilder.FRAME_MS;
        hasChildFrames = containsItems(content);
        sourceType = element.getAttributeValue(decodeString(""), decodeString(""));
        // The background colour fills both gradient stops, which gives a solid colour; a missing
        // or 'none' attribute yields opaque black through readColor.
        AlphaColor color = readColor(content, "background");
        fillColors = new Color[2];
        fillColors[0] = color;
        fillColors[1] = color;
        // Children are visited in document order, and each non-null item gets the next depth
        // index, so depth follows the order of the elements.
        Iterator iterator = content.getChildren().iterator();
        SwfButtonBuilder builder;
        while (true) {
            if (iterator.hasNext()) {
                Element child = (Element) iterator.next();
                String name = child.getName();
                PlacementInfo item = null;
                if (abort) {
                    return;
                }
                dispatch: {
                    // A 'path' element only sets the timing and shapes read by readFrameBounds and
                    // produces no item.
                    if (name.equals("path")) {
                        readFrameBounds(child, resources);
                        if (!abort) {
                            break dispatch;
                        }
                    }
                    // an ellipse is written with its centre (cx), a rectangle without
                    if (name.equals("shape") && child.getAttribute("cx") == null) {
                        item = createRectItem(child);
                    } else if (name.equals("line")) {
                        item = createPolyItem(child);
                    } else if (name.equals("shape")) {
                        item = createEllipseItem(child);
                    } else if (name.equals("text")) {
                        item = createMovieItem(child, renderer);
                    } else if (name.equals("hotspot")) {
                        item = createButtonItem(child, resources);
                    } else {
                        // The widget names ('link', 'input' with keys, the row element, and plain
                        // 'input') write into the shared control clip and return no item. The
                        // keyed check comes before the plain one, so an input with a keys
                        // attribute never becomes a text field.
                        if (name.equals("link")) {
                            addRectangles(child, renderer);
                            if (!abort) {
                                break dispatch;
                            }
                        }
                        if (name.equals("input") && child.getAttribute("keys") != null) {
                            addCharacterCodes(child, renderer, resources);
                            if (!abort) {
                                break dispatch;
                            }
                        }
                        if (name.equals(decodeString(""))) {
                            addButtonRows(child, renderer);
                            if (!abort) {
                                break dispatch;
                            }
                        }
                        if (name.equals("input")) {
                            addInputField(child, renderer);
                            if (!abort) {
                                break dispatch;
                            }
                        }
                        if (name.equals("image")) {
                            item = createImageItem(child, resources);
                        } else if (name.equals("graphic")) {
                            item = createSvgItem(child, resources);
                        } else {
                            // Other unknown names are skipped through continue. 'sound' only
                            // records a source stream, and that stream changes how layoutItems
                            // treats button items.
                            if (!name.equals("sound")) {
                                continue;
                            }
                            builder = this;
                            if (abort) {
                                break;
                            }
                            builder.loadSource(child);
                        }
                    }
                }
                if (item != null) {
                    item.index = nextDepth++;
                    items.add(item);
                }
                if (!abort) {
                    continue;
                }
            }
            builder = this;
            break;
        }
        // This runs when loadBackground never ran or found no image. The outline starts at the
        // origin without a move and traces the movie's width and height.
        if (builder.image == null) {
            // plain background in the fill colour
            Shape background = new Shape();
            background.defineFillStyle(fillColors, fillRatios, new Transform(), false);
            background.setLeftFillStyle(1);
            background.line(this.width, 0.0);
            background.line(this.width, this.height);
            background.line(0.0, this.height);
            background.line(0.0, 0.0);
            shape = background;
        }
        // finishFrame must run after the child loop, because it ends the frame-1 script the
        // widgets wrote into. layoutItems runs last so it sees every item, the control clip
        // included, when it compares start times.
        finishFrame(false);
        layoutItems();
    }

    // Shifts button items in time so that they do not start together with other items.
    protected void layoutItems() {
        boolean abort = SkinArchive.abortRequested;
        for (PlacementInfo item : (ArrayList<PlacementInfo>) items) {
            PlacementInfo current = item;
            // The while runs at most once per item. It acts as a test of item.button, and the
            // trailing break leaves it whether or not a conflict was found.
            outer: while (current.button) {
                for (PlacementInfo other : (ArrayList<PlacementInfo>) items) {
                    current = other;
                    if (abort) {
                        continue outer;
                    }
                    if (current == item && !abort) {
                        continue;
                    }
                    // gap is the distance between the two start times minus one frame. duration is
                    // kept so that a moved item keeps its length.
                    double gap = Math.abs(other.start - item.start) - SpriteMovieBuilder.FRAME_MS;
                    int duration = item.end - item.start;
                    int moved = 0;
                    shift: {
                        // Without a sound source, a button that starts within FADE_TIME_MS (plus a
                        // frame) of a transition item is pushed to 1 ms after one fade and one
                        // frame. Example: a transition at 1000 and a button at 1100–3100 move the
                        // button to start 1000 + FADE_TIME_MS + FRAME_MS + 1, ending 2000 ms
                        // later.
                        if (other.transition && gap <= SpriteMovieBuilder.FADE_TIME_MS && sourceStream == null) {
                            item.start = other.start + (int) SpriteMovieBuilder.FADE_TIME_MS + SpriteMovieBuilder.FRAME_MS + 1;
                            item.end = item.start + duration;
                            moved = 1;
                            if (!abort) {
                                break shift;
                            }
                        }
                        // A button that starts at exactly the same time as another item is pushed
                        // one frame plus 1 ms later, with its duration kept.
                        if (other.start == item.start && sourceStream == null) {
                            item.start = other.start + SpriteMovieBuilder.FRAME_MS + 1;
                            item.end = item.start + duration;
                            moved = 1;
                            if (!abort) {
                                break shift;
                            }
                        }
                        // With a sound source the button stays where it is, and the other item is
                        // cut to end one fade plus one frame plus 1 ms after the button starts.
                        if (sourceStream != null && item != other) {
                            other.end = item.start + (int) SpriteMovieBuilder.FADE_DURATION + SpriteMovieBuilder.FRAME_MS + 1;
                        }
                    }
                    extend: {
                        // The page end time grows to cover a button that starts after it;
                        // otherwise, with a sound source, it grows to cover an item that now ends
                        // after it.
                        if (item.start > cursorY) {
                            cursorY = item.start + SpriteMovieBuilder.FRAME_MS;
                            if (!abort) {
                                break extend;
                            }
                        }
                        if (other.end > cursorY && sourceStream != null) {
                            cursorY = other.end + SpriteMovieBuilder.FRAME_MS;
                        }
                    }
                    // The first item that moves the button ends the scan, so each button is
                    // shifted at most once, even if its new start collides with a later item.
                    if (moved != 0 && !abort || abort) {
                        break;
                    }
                }
                break;
            }
            if (abort) {
                return;
            }
        }
    }

    /**
     * Returns true as soon as one child has link elements or a non-empty word list from readWords.
     * A content element with no children, or whose children have none of these, yields false.
     */
    protected boolean containsItems(Element element) {
        boolean abort = SkinArchive.abortRequested;
        int size;
        for (Element child : (List<Element>) (List) element.getChildren()) {
            List links = child.getChildren(decodeString(""));
            List words = readWords(child);
            size = links.size();
            if (abort) {
                return (size & 1) != 0;
            }
            if (size > 0 || words.size() > 0) {
                return true;
            }
            if (abort) {
                break;
            }
        }
        size = 0;
        return (size & 1) != 0;
    }

    /**
     * Takes the transform and size from the first 'shape' inside the 'handle' child. With a handle
     * but no shape, the item's fields stay as they were; without a handle, the item gets an
     * identity transform and zero size.
     */
    private void applyPlacement(Element element, PlacementInfo item) {
        Element child = element.getChild("handle");
        if (child != null) {
            Element placement = child.getChild("shape");
            if (placement != null) {
                item.transform = readTransform(placement);
                item.width = (int) AttributeReader.getDoubleAttribute(placement, "width", 0.0);
                item.height = (int) AttributeReader.getDoubleAttribute(placement, "height", 0.0);
            }
            if (!SkinArchive.abortRequested) {
                return;
            }
        }
        item.transform = new Transform();
        item.width = 0;
        item.height = 0;
    }

    /**
     * Writes the part of a target or source section that comes before its navigation, and returns
     * the action block of the frame where the caller should continue. That frame can be later than
     * the one passed in, because a delay adds one frame and a picture adds one frame for each
     * frame it stays on screen.
     */
    private Actions buildTriggerActions(Element element, String name, MovieClip clip, Frame frame, PageRenderer renderer)
            throws IOException {
        boolean abort = SkinArchive.abortRequested;
        Element trigger = element.getChild(name);
        // With no trigger child there is nothing to show, and the caller continues in the given
        // frame.
        if (trigger == null) {
            return frame.actions(swfVersion);
        }
        Element picture = trigger.getChild("text");
        if (picture == null) {
            picture = trigger.getChild("image");
        }
        int delay = AttributeReader.getIntAttribute(element, decodeString(""), 0);
        // With a delay, the current frame gets a call on a member of a variable with four
        // arguments: name, label number, delay and repeat, pushed in reverse as the action stack
        // needs. That frame is then ended, and a fresh frame takes the rest.
        if (delay > 0) {
            Actions actions = frame.actions(swfVersion);
            int repeat = AttributeReader.getIntAttribute(element, decodeString(""), 1);
            ScriptVariables.set(actions, decodeString(""), false);
            actions.push(repeat);
            actions.push(delay);
            actions.push(labelCounter);
            actions.push(name);
            actions.push(4.0);
            actions.push(decodeString(""));
            actions.getVariable();
            actions.push(decodeString(""));
            actions.getMember();
            actions.push(decodeString(""));
            actions.callMethod();
            actions.pop();
            actions.end();
            frame = clip.appendFrame();
        }
        if (AttributeReader.getBooleanAttribute(trigger, decodeString(""), true) && picture != null) {
            Transform transform = readTransform(picture);
            double pictureHeight = AttributeReader.getDoubleAttribute(picture, "height", 0.0);
            // A picture with zero width or height is not shown, and the current frame's actions
            // are returned unchanged.
            if (AttributeReader.getDoubleAttribute(picture, "width", 0.0) == 0.0 || pictureHeight == 0.0) {
                return frame.actions(swfVersion);
            }
            int start = SvgUtil.parseIntValue(picture.getAttributeValue("start"));
            int duration = SvgUtil.parseIntValue(picture.getAttributeValue("duration"));
            // A picture stays on screen for at least 1500 ms.
            if (duration < 1500) {
                duration = 1500;
            }
            // The picture's frame count is (start + duration) divided by the whole-millisecond
            // frame length. Example: start 500 with duration 800, raised to 1500, gives 2000 ms;
            // at a rate of 10 the divisor is 100, so the picture takes 20 frames.
            int frames = (start + duration) / (1000 / ExportSettings.FRAME_RATE);
            String imageName = picture.getAttributeValue("name");
            BufferedImage image = renderer.getImage(imageName);
            if (image == null) {
                log.error(new StringBuffer()
                        .append(decodeString(""))
                        .append(imageName).toString());
            }
            Shape shape = shapeFromImage(image, decodeString(""), true);
            // The picture is placed at its whole-pixel translation, and placeSymbolChildren with
            // place set to false only adds its link buttons to the same frame.
            Instance instance = frame.placeSymbol(shape, (int) transform.getTranslateX(),
                    (int) transform.getTranslateY());
            placeSymbolChildren(renderer.getElement(imageName), shape, transform, frame, false);
            int index = 0;
            // One frame is appended per counted frame, and the picture is removed in the last one,
            // so it stays visible for exactly that many frames and the caller's actions land after
            // it.
            while (index < frames) {
                frame = clip.appendFrame();
                index++;
                if (abort) {
                    return frame.actions(swfVersion);
                }
                if (abort) {
                    break;
                }
            }
            frame.remove(instance);
        }
        return frame.actions(swfVersion);
    }

    /**
     * Counts how many of the first count 'page' children pass StrokeCodec.isAbsentOrMatching, and
     * never returns less than 1; count must not exceed the number of pages. Example: pages
     * matching, not matching, matching with count 3 give 2; count 0, or no matching page, gives 1.
     */
    private int countVisible(int count) {
        boolean abort = SkinArchive.abortRequested;
        int visibleCount = 0;
        int index = 0;
        int result;
        while (true) {
            if (index < count) {
                result = StrokeCodec.isAbsentOrMatching((Element) childElements.get(index)) ? 1 : 0;
                if (abort) {
                    break;
                }
                if (result != 0) {
                    visibleCount++;
                }
                index++;
                if (!abort) {
                    continue;
                }
            }
            result = visibleCount;
            break;
        }
        if (result == 0) {
            visibleCount = 1;
        }
        return visibleCount;
    }

    /**
     * Reads the name from the 'output' child and keeps the item's stream when the application's
     * content library has an item of that name. A blank or missing name, no library, or an unknown
     * item leave sourceStream unchanged.
     */
    protected void loadSource(Element element) throws IOException {
        Element child = element.getChild("output");
        if (child != null) {
            String name = AttributeReader.getAttributeValue(child);
            if (name == null || name.trim().length() == 0) {
                return;
            }
            ResourceLocator library = ResourceManager.getInstance().getContent();
            if (library != null && library.getItem(name) != null) {
                sourceStream = library.getItem(name).getStream();
            }
        }
    }

    /**
     * Adds an editable text field to the control clip. Its size and position come from the handle
     * shape, it sits in frame 1 next to the library clip registered for it, and frame-1 script
     * variables carry its alignment, text, flags, timeout and label number.
     */
    protected void addInputField(Element element, PageRenderer renderer) throws IOException {
        updateFrameTotals(element);
        applyPlacement(element, currentItem);
        registerClip(MovieLoader.getSecondClip());
        MovieClip clip = (MovieClip) currentItem.symbol;
        Frame frame = clip.getFrame(1);
        FontDefinition definition = new FontDefinition(decodeString(""), 0.0, 0.0, 0.0, true, false, true, false, false,
                false);
        Font font = new Font(definition);
        // The field size is the handle size that applyPlacement read just above, and the margins
        // of 2 on each side narrow the text area.
        EditField field = new EditField(decodeString(""), "", font, 12.0, 0.0, 0.0, currentItem.width, currentItem.height);
        field.setProperties(true, AttributeReader.getBooleanAttribute(element, decodeString(""), true), false, true, false, false,
                AttributeReader.getBooleanAttribute(element, decodeString(""), false), true);
        field.setAlignment(0);
        field.setLeftMargin(2.0);
        field.setRightMargin(2.0);
        frame.placeSymbol(field, currentItem.transform, null);
        Actions actions = frame.getActions();
        int alignment = textAlignment(element);
        ScriptVariables.set(actions, decodeString(""), decodeString(""), alignment);
        String text = element.getAttributeValue(decodeString(""), "");
        ScriptVariables.set(actions, decodeString(""), decodeString(""), text);
        boolean flag = AttributeReader.getBooleanAttribute(element, decodeString(""), false);
        ScriptVariables.set(actions, decodeString(""), decodeString(""), flag);
        ScriptVariables.set(actions, decodeString(""), false);
        // The seconds attribute is cast to int before the multiplication, so only whole seconds
        // survive: 2.5 becomes 2000 ms.
        ScriptVariables.set(actions, decodeString(""),
                (int) SvgUtil.parseNumber(element.getAttributeValue(decodeString(""), decodeString(""))) * 1000);
        ScriptVariables.set(actions, decodeString(""), labelCounter);
        // The transform is cleared once the field is placed, so the control clip item that
        // finishFrame adds does not carry the field's position.
        currentItem.transform = null;
        addFrameLabelSection("target", element, clip, renderer);
        addFrameLabelSection("source", element, clip, renderer);
    }

    /**
     * Maps the alignment attribute to one of three codes; any value other than the two recognised
     * ones gives 13.
     */
    private int textAlignment(Element element) {
        String value = element.getAttributeValue(decodeString(""), decodeString(""));
        if (value.equals(decodeString(""))) {
            return 9;
        }
        if (value.equals(decodeString(""))) {
            return 0;
        }
        return 13;
    }

    /**
     * Registers the first library clip and writes into frame 1 a list of every hit rectangle under
     * the handle, each as an object holding its left, top, right and bottom edges. The target and
     * source frames are appended after that.
     */
    protected void addRectangles(Element element, PageRenderer renderer) throws IOException {
        boolean abort = SkinArchive.abortRequested;
        updateFrameTotals(element);
        registerClip(MovieLoader.getFirstClip());
        MovieClip clip = (MovieClip) currentItem.symbol;
        Actions actions = clip.getFrame(1).getActions();
        ArrayList rectangles = readRectangles(element);
        // This is name = new Class() with no arguments: push the variable name, the argument count
        // 0 and the class name, create the object, then store it.
        actions.push(decodeString(""));
        actions.push(0);
        actions.push(decodeString(""));
        actions.newObject();
        actions.setVariable();
        Iterator iterator = rectangles.iterator();
        while (iterator.hasNext()) {
            // Each rectangle becomes a fresh object with its two corners as fields, and its value
            // is left on the stack as one argument of the call after the loop. Example: x 10, y
            // 20, width 30 and height 40 store 10, 20, 40 and 60.
            actions.push(decodeString(""));
            actions.push(0);
            actions.push(decodeString(""));
            actions.newObject();
            actions.setVariable();
            Rectangle rectangle = (Rectangle) iterator.next();
            ScriptVariables.set(actions, decodeString(""), decodeString(""), rectangle.x);
            ScriptVariables.set(actions, decodeString(""), decodeString(""), rectangle.y);
            ScriptVariables.set(actions, decodeString(""), decodeString(""), rectangle.x + rectangle.width);
            ScriptVariables.set(actions, decodeString(""), decodeString(""), rectangle.y + rectangle.height);
            actions.push(decodeString(""));
            actions.getVariable();
            if (abort) {
                return;
            }
            if (abort) {
                break;
            }
        }
        // The count goes last, followed by the object and the method name, so a single call passes
        // every rectangle left on the stack; its result is then popped.
        actions.push(rectangles.size());
        actions.push(decodeString(""));
        actions.getVariable();
        actions.push(decodeString(""));
        actions.callMethod();
        actions.pop();
        ScriptVariables.set(actions, decodeString(""), false);
        ScriptVariables.set(actions, decodeString(""),
                (int) SvgUtil.parseNumber(element.getAttributeValue(decodeString(""), decodeString(""))) * 1000);
        ScriptVariables.set(actions, decodeString(""), labelCounter);
        addFrameLabelSection("target", element, clip, renderer);
        addFrameLabelSection("source", element, clip, renderer);
    }

    /**
     * Turns every 'shape' under the 'handle' child into a Rectangle at its whole-pixel translation
     * with integer width and height; the element must have a handle child.
     */
    private ArrayList readRectangles(Element element) {
        boolean abort = SkinArchive.abortRequested;
        ArrayList list = new ArrayList<>();
        ArrayList result;
        for (Element area : (List<Element>) (List) element.getChild("handle").getChildren("shape")) {
            Transform transform = readTransform(area);
            int x = (int) transform.getTranslateX();
            int y = (int) transform.getTranslateY();
            int areaWidth = AttributeReader.getIntAttribute(area, "width", 0);
            int areaHeight = AttributeReader.getIntAttribute(area, "height", 0);
            result = list;
            if (abort) {
                return result;
            }
            result.add(new Rectangle(x, y, areaWidth, areaHeight));
            if (abort) {
                break;
            }
        }
        result = list;
        return result;
    }

    /**
     * Registers the third library clip and passes the mapped and sorted key codes from the keys
     * attribute to a method of a new object in frame 1, followed by the usual variables and the
     * target and source frames.
     */
    protected void addCharacterCodes(Element element, PageRenderer renderer, ResourceLocator resources)
            throws IOException {
        boolean abort = SkinArchive.abortRequested;
        updateFrameTotals(element);
        registerClip(MovieLoader.getThirdClip());
        MovieClip clip = (MovieClip) currentItem.symbol;
        Actions actions = clip.getFrame(1).getActions();
        String codes = element.getAttributeValue("keys");
        // Tokens must be plain integers separated by commas; a space or any other text makes
        // Integer.parseInt throw.
        StringTokenizer tokenizer = new StringTokenizer(codes, ",");
        int[] keys = new int[tokenizer.countTokens()];
        int index = 0;
        int value;
        int limit;
        while (true) {
            if (index < keys.length) {
                int code = Integer.parseInt(tokenizer.nextToken());
                value = code;
                limit = 10;
                if (abort) {
                    break;
                }
                // map line feed, delete and 155 to the codes the player expects
                map: {
                    if (value == limit) {
                        code = 13;
                        if (!abort) {
                            break map;
                        }
                    }
                    if (code == 127) {
                        code = 46;
                        if (!abort) {
                            break map;
                        }
                    }
                    if (code == 155) {
                        code = 45;
                    }
                }
                keys[index] = code;
                index++;
                if (!abort) {
                    continue;
                }
            }
            // Sorting makes the pushed arguments independent of their order in the attribute.
            // Example: '127,10,65' maps to 46, 13, 65 and sorts to 13, 46, 65.
            Arrays.sort(keys);
            actions.push(decodeString(""));
            actions.push(0);
            actions.push(decodeString(""));
            actions.newObject();
            actions.setVariable();
            value = keys.length;
            limit = 1;
            break;
        }
        // position starts at keys.length - 1. Keys are pushed from last to first, so the smallest
        // ends on top and becomes the first argument.
        int position = value - limit;
        while (position >= 0) {
            actions.push(keys[position]);
            position--;
            if (abort) {
                return;
            }
            if (abort) {
                break;
            }
        }
        actions.push(keys.length);
        actions.push(decodeString(""));
        actions.getVariable();
        actions.push(decodeString(""));
        actions.callMethod();
        actions.pop();
        ScriptVariables.set(actions, decodeString(""), false);
        ScriptVariables.set(actions, decodeString(""),
                (int) SvgUtil.parseNumber(element.getAttributeValue(decodeString(""), decodeString(""))) * 1000);
        ScriptVariables.set(actions, decodeString(""), labelCounter);
        addFrameLabelSection("target", element, clip, renderer);
        addFrameLabelSection("source", element, clip, renderer);
    }

    /**
     * Builds a list of rows in the control clip. For each row, its image and a named instance of
     * the fifth library clip go into frame 1 and are registered with two objects through method
     * calls. A separate image and a close button follow, then the target and source frames.
     */
    protected void addButtonRows(Element element, PageRenderer renderer) throws IOException {
        boolean abort = SkinArchive.abortRequested;
        updateFrameTotals(element);
        registerClip(MovieLoader.getFourthClip());
        MovieClip clip = (MovieClip) currentItem.symbol;
        Frame frame = clip.getFrame(1);
        Actions actions = frame.getActions();
        List rows = element.getChildren(decodeString(""));
        ScriptVariables.set(actions, decodeString(""), false);
        ScriptVariables.set(actions, decodeString(""),
                (int) SvgUtil.parseNumber(element.getAttributeValue(decodeString(""), decodeString(""))) * 1000);
        ScriptVariables.set(actions, decodeString(""), labelCounter);
        // Four empty objects are created before the rows, each named by a string constant.
        actions.push(decodeString(""));
        actions.push(0);
        actions.push(decodeString(""));
        actions.newObject();
        actions.setVariable();
        actions.push(decodeString(""));
        actions.push(0);
        actions.push(decodeString(""));
        actions.newObject();
        actions.setVariable();
        actions.push(decodeString(""));
        actions.push(0);
        actions.push(decodeString(""));
        actions.newObject();
        actions.setVariable();
        actions.push(decodeString(""));
        actions.push(0);
        actions.push(decodeString(""));
        actions.newObject();
        actions.setVariable();
        int index = 0;
        while (true) {
            if (index < rows.size()) {
                Element row = (Element) rows.get(index);
                placeChildShape(frame, row, renderer);
                // Row clips are numbered from 1, so the first row's clip name is the prefix
                // followed by 1.
                String clipName = new StringBuffer().append(decodeString("")).append(index + 1).toString();
                Element position = row.getChild(decodeString(""));
                frame.placeMovieClip(MovieLoader.getFifthClip(), readTransform(position), null, clipName, null);
                boolean selected = AttributeReader.getBooleanAttribute(row, decodeString(""), false);
                if (abort) {
                    break;
                }
                // The row's boolean attribute picks the pair of variables that receive its clip
                // name and its number, each through a one-argument call.
                String first = selected ? decodeString("") : decodeString("");
                String second = selected ? decodeString("") : decodeString("");
                actions.push(clipName);
                actions.push(1.0);
                actions.push(first);
                actions.getVariable();
                actions.push(decodeString(""));
                actions.callMethod();
                actions.pop();
                actions.push(new StringBuffer().append("").append(index + 1).toString());
                actions.push(1.0);
                actions.push(second);
                actions.getVariable();
                actions.push(decodeString(""));
                actions.callMethod();
                actions.pop();
                // Each row clip then gets a one-argument call with false.
                actions.push(false);
                actions.push(1.0);
                actions.push(clipName);
                actions.getVariable();
                actions.push(decodeString(""));
                actions.callMethod();
                actions.pop();
                index++;
                if (!abort) {
                    continue;
                }
            }
            // After the rows, one more child image is placed together with its links.
            placeChildShape(frame, element.getChild(decodeString("")), renderer);
            break;
        }
        // The close button uses the image of a nested child for all four button states, and its
        // action calls a method with no arguments on the object named by this widget's label
        // number.
        Element closeElement = element.getChild(decodeString("")).getChild(decodeString(""));
        Shape shape = shapeFromImage(renderer.getImage(closeElement.getAttributeValue(decodeString(""))), decodeString(""), true);
        Button button = new Button(false);
        Actions buttonActions = button.addActions(8, swfVersion);
        buttonActions.push(0.0);
        buttonActions.push(new StringBuffer().append(decodeString("")).append(labelCounter).toString());
        buttonActions.getVariable();
        buttonActions.push(decodeString(""));
        buttonActions.callMethod();
        buttonActions.pop();
        buttonActions.end();
        buttonActions.done();
        button.addLayer(shape, null, null, 1, true, true, true, true);
        frame.placeSymbol(button, readTransform(closeElement), null);
        addFrameLabelSection("target", element, clip, renderer);
        addFrameLabelSection("source", element, clip, renderer);
    }

    /**
     * Places the image named by a child element at that child's transform and adds its link
     * buttons in the same frame; the child must exist.
     */
    private void placeChildShape(Frame frame, Element element, PageRenderer renderer) throws IOException {
        Element child = element.getChild(decodeString(""));
        String imageName = child.getAttributeValue(decodeString(""));
        Shape shape = shapeFromImage(renderer.getImage(imageName), decodeString(""), true);
        Transform transform = readTransform(child);
        placeSymbolChildren(renderer.getElement(imageName), shape, transform, frame, true);
    }

    /**
     * Adds this element's delay to totalDuration and counts the element when the delay is
     * positive. On the first call it also creates the one-frame control clip, whose start and end
     * come from this element.
     */
    private void updateFrameTotals(Element element) {
        int delay = AttributeReader.getIntAttribute(element, decodeString(""), 0);
        totalDuration += delay;
        if (delay > 0) {
            frameCount++;
        }
        if (currentItem == null) {
            // Frame 1's action block is created here, and the widgets reach it later through
            // getFrame(1).getActions().
            MovieClip clip = new MovieClip();
            clip.appendFrame().actions(swfVersion);
            currentItem = new PlacementInfo(this);
            currentItem.symbol = clip;
            applyBounds(element, currentItem);
        }
    }

    /**
     * Ends the control clip's frame-1 script with stop and closes it, gives the item its own stop
     * actions with the passed flag, assigns the next depth and adds the item. Does nothing when no
     * widget created the clip, and must run once, after every widget.
     */
    private void finishFrame(boolean visibleAtStart) throws IOException {
        if (currentItem == null) {
            return;
        }
        Actions actions = ((MovieClip) currentItem.symbol).getFrame(1).getActions();
        actions.stop();
        actions.end();
        actions.done();
        currentItem.actions = createStopActions(visibleAtStart);
        currentItem.index = nextDepth++;
        items.add(currentItem);
    }

    /**
     * Places a library clip in frame 1 of the control clip under a name built from the bumped
     * label counter, and sets two of its properties to strings carrying the same number. The frame
     * labels that addFrameLabelSection creates with that counter share this number.
     */
    private void registerClip(MovieClip clip) throws IOException {
        labelCounter++;
        String clipName = new StringBuffer().append(decodeString("")).append(labelCounter).toString();
        Frame frame = ((MovieClip) currentItem.symbol).getFrame(1);
        frame.placeMovieClip(clip, null, null, clipName, null);
        Actions actions = frame.getActions();
        ScriptVariables.set(actions, clipName, decodeString(""),
                new StringBuffer().append(decodeString("")).append(labelCounter).toString());
        ScriptVariables.set(actions, clipName, decodeString(""),
                new StringBuffer().append(decodeString("")).append(labelCounter).toString());
    }

    /**
     * Appends one labelled frame for the target or source part of a widget. Both parts show the
     * trigger picture, increment a per-widget counter, run navigation, set a flag, go to frame 0
     * and stop. The source part navigates only when the counter reaches the repeat count or the
     * flag is already true.
     */
    private void addFrameLabelSection(String section, Element element, MovieClip clip, PageRenderer renderer)
            throws IOException {
        int delay = AttributeReader.getIntAttribute(element, decodeString(""), 0);
        Frame frame = clip.appendFrame();
        if (section.equals("target")) {
            // The label holds the same number as the clip registered for this widget.
            frame.setLabel(new StringBuffer().append(decodeString("")).append(labelCounter).toString());
            Actions actions = buildTriggerActions(element, "target", clip, frame, renderer);
            Element target = element.getChild("target");
            ScriptVariables.set(actions, new StringBuffer().append(decodeString("")).append(labelCounter).toString(), delay);
            // The constant pool puts the counter variable at index 0; lookup(0) twice, then get,
            // increment and set, performs counter = counter + 1.
            actions.lookupTable(new String[]{new StringBuffer().append(decodeString("")).append(labelCounter)
                    .toString(), decodeString("")});
            actions.lookup(0);
            actions.lookup(0);
            actions.getVariable();
            actions.increment();
            actions.setVariable();
            actions.push(new StringBuffer().append(decodeString("")).append(labelCounter).toString());
            actions.getVariable();
            actions.push(decodeString(""));
            actions.callMethod();
            actions.pop();
            appendNavigation(decodeString(""), actions, target, delay);
            ScriptVariables.set(actions, decodeString(""), true);
            // gotoFrame takes a zero-based index, so 0 is frame 1 of the control clip, where stop
            // halts playback.
            actions.gotoFrame(0);
            actions.stop();
            actions.end();
            if (!SkinArchive.abortRequested) {
                return;
            }
        }
        if (section.equals("source")) {
            frame.setLabel(new StringBuffer().append(decodeString("")).append(labelCounter).toString());
            Actions actions = buildTriggerActions(element, "source", clip, frame, renderer);
            Element target = element.getChild("source");
            actions.lookupTable(new String[]{new StringBuffer().append(decodeString("")).append(labelCounter)
                    .toString(), decodeString("")});
            actions.lookup(0);
            actions.lookup(0);
            actions.getVariable();
            actions.increment();
            actions.setVariable();
            int repeat = AttributeReader.getIntAttribute(element, decodeString(""), 1);
            // A repeat of 0 is treated as 1.
            if (repeat == 0) {
                repeat = 1;
            }
            // The stack computes !(counter == repeat || flag == true), and ifJump skips the reset
            // and navigation to the label when that holds. Example: with repeat 3, the first two
            // passes only count, and the third resets the counter to 0 and navigates.
            actions.lookup(0);
            actions.getVariable();
            actions.push(repeat);
            actions.typedEquals();
            actions.lookup(1);
            actions.getVariable();
            actions.push(true);
            actions.typedEquals();
            actions.or();
            actions.not();
            actions.ifJump(decodeString(""));
            ScriptVariables.set(actions, new StringBuffer().append(decodeString("")).append(labelCounter).toString(), 0);
            actions.push(new StringBuffer().append(decodeString("")).append(labelCounter).toString());
            actions.getVariable();
            actions.push(decodeString(""));
            actions.callMethod();
            actions.pop();
            appendNavigation(decodeString(""), actions, target, delay);
            actions.jumpLabel(decodeString(""));
            ScriptVariables.set(actions, decodeString(""), true);
            actions.gotoFrame(0);
            actions.stop();
            actions.end();
        }
    }

    /**
     * Builds a stand-alone action block that sets one member to the given flag and another to
     * true, then calls a method with no arguments; finishFrame passes false.
     */
    protected Actions createStopActions(boolean flag) throws IOException {
        Actions actions = new Actions(0, swfVersion);
        actions.push(decodeString(""));
        actions.getVariable();
        actions.push(decodeString(""));
        actions.push(flag);
        actions.setMember();
        actions.push(decodeString(""));
        actions.getVariable();
        actions.push(decodeString(""));
        actions.push(true);
        actions.setMember();
        actions.push(0.0);
        actions.push(decodeString(""));
        actions.getVariable();
        actions.push(decodeString(""));
        actions.callMethod();
        actions.pop();
        actions.end();
        actions.done();
        return actions;
    }

    /**
     * Writes the navigation for a section element, chosen by its name attribute: a page jump, a
     * URL request or one fixed call. The element must have a name attribute, and page numbers come
     * from the text of its 'action' child.
     */
    protected void appendNavigation(String section, Actions actions, Element element, int delay) throws IOException {
        boolean abort = SkinArchive.abortRequested;
        // With a delay, a one-argument call carrying the label number is written first.
        if (delay > 0) {
            actions.push(labelCounter);
            actions.push(1.0);
            actions.push(decodeString(""));
            actions.getVariable();
            actions.push(decodeString(""));
            actions.getMember();
            actions.push(decodeString(""));
            actions.callMethod();
            actions.pop();
        }
        Element target = element.getChild("action");
        String type = element.getAttributeValue("name");
        if (type.equals(decodeString("")) || type.equals(decodeString(""))
                || type.equals(decodeString(""))) {
            String targetText = AttributeReader.getAttributeValue(target);
            int page;
            // Missing page text means page 1; text that is not an integer makes parseInt throw.
            if (targetText != null) {
                page = Integer.parseInt(targetText);
                if (abort) {
                    page = 1;
                }
            } else {
                page = 1;
            }
            // Two types are relative and add frameBase, and the third turns the page into a count
            // of matching pages among the first page + 1. Example: frameBase 4 and text 2 give
            // page 6.
            relative: {
                if (type.equals(decodeString(""))) {
                    page += frameBase;
                    if (!abort) {
                        break relative;
                    }
                }
                if (type.equals(decodeString(""))) {
                    page += frameBase;
                    if (!abort) {
                        break relative;
                    }
                }
                if (type.equals(decodeString(""))) {
                    page = countVisible(page + 1);
                }
            }
            jump: {
                // A page up to maxFrame gets a one-argument call with that page; otherwise the
                // zero-argument call is written. Example: page 6 with maxFrame 5 takes the
                // zero-argument branch.
                if (page <= maxFrame) {
                    actions.push(page);
                    actions.push(1.0);
                    actions.push(decodeString(""));
                    actions.getVariable();
                    actions.push(decodeString(""));
                    actions.getMember();
                    actions.push(decodeString(""));
                    actions.callMethod();
                    actions.pop();
                    if (!abort) {
                        break jump;
                    }
                }
                actions.push(0.0);
                actions.push(decodeString(""));
                actions.getVariable();
                actions.push(decodeString(""));
                actions.getMember();
                actions.push(decodeString(""));
                actions.callMethod();
                actions.pop();
            }
            if (!abort) {
                return;
            }
        }
        if (type.equals(decodeString("")) || type.equals(decodeString(""))
                || type.equals(decodeString(""))) {
            // URL types pass the action text as the URL and one of the action's attributes as the
            // window.
            actions.getURL(AttributeReader.getAttributeValue(target), target.getAttributeValue(decodeString("")));
            if (!abort) {
                return;
            }
        }
        if (type.equals(decodeString(""))) {
            actions.push(decodeString(""));
            actions.push(1.0);
            actions.push(decodeString(""));
            actions.getVariable();
            actions.push(decodeString(""));
            actions.getMember();
            actions.push(decodeString(""));
            actions.callMethod();
            actions.pop();
        }
    }

    /**
     * Builds a hotspot item with timing from start and duration, placement from the handle, and
     * its own action block. When the handle exists, it also gets a button whose single layer is
     * the image, or an invisible box of the item's size; without a handle the item gets no symbol.
     */
    protected PlacementInfo createButtonItem(Element element, ResourceLocator resources) throws IOException {
        Element child = element.getChild("handle");
        String imageName = AttributeReader.getAttributeValue(element);
        PlacementInfo item = new PlacementInfo(this);
        item.button = true;
        applyBounds(element, item);
        applyPlacement(element, item);
        // The item's actions make a zero-argument call, then set one member to true and another to
        // the negation of hasChildFrames.
        item.actions = new Actions(0, swfVersion);
        item.actions.push(0.0);
        item.actions.push(decodeString(""));
        item.actions.getVariable();
        item.actions.push(decodeString(""));
        item.actions.callMethod();
        item.actions.pop();
        item.actions.push(decodeString(""));
        item.actions.getVariable();
        item.actions.push(decodeString(""));
        item.actions.push(true);
        item.actions.setMember();
        item.actions.push(decodeString(""));
        item.actions.getVariable();
        item.actions.push(decodeString(""));
        item.actions.push(!hasChildFrames);
        item.actions.setMember();
        item.actions.end();
        item.actions.done();
        if (child != null || SkinArchive.abortRequested) {
            Shape shape;
            if (imageName != null && imageName.length() > 0) {
                // The padded image is larger by the padding on each side, so the size grows by
                // twice the padding and the origin moves back by it, which keeps the picture in
                // place. Example: a padding of 2 on a 100×50 item at (10,10) gives 104×54 at
                // (8,8).
                BufferedImage image = ImageDiffer.addPadding(((ImageResource) resources.getItem(imageName)).getResourceImage());
                item.width += 2 * ImageDiffer.padding;
                item.height += 2 * ImageDiffer.padding;
                item.transform.setTranslateX(item.transform.getTranslateX() - ImageDiffer.padding);
                item.transform.setTranslateY(item.transform.getTranslateY() - ImageDiffer.padding);
                shape = shapeFromImage(image, decodeString(""), true);
            } else {
                // invisible hit area of the item's size
                shape = new Shape();
                shape.defineFillStyle(new AlphaColor(0, 0, 0, 0));
                shape.setLeftFillStyle(1);
                shape.move(0.0, 0.0);
                shape.line(item.width, 0.0);
                shape.line(item.width, item.height);
                shape.line(0.0, item.height);
                shape.line(0.0, 0.0);
            }
            Button button = new Button(false);
            // One layer at depth 1 serves all four button states.
            button.addLayer(shape, null, null, 1, true, true, true, true);
            Actions actions = button.addActions(8, swfVersion);
            actions.push(0.0);
            actions.push(decodeString(""));
            actions.getVariable();
            actions.push(decodeString(""));
            actions.callMethod();
            actions.pop();
            actions.end();
            actions.done();
            item.symbol = button;
        }
        return item;
    }

    /**
     * Draws an ellipse with radii rx and ry, and returns null when either radius is zero. Fill
     * alpha comes from opacity and line alpha from a separate attribute; the line style is set
     * only for a positive stroke width.
     */
    protected PlacementInfo createEllipseItem(Element element) throws IOException {
        double radiusX = AttributeReader.getDoubleAttribute(element, "rx", 0.0);
        double radiusY = AttributeReader.getDoubleAttribute(element, "ry", 0.0);
        if (radiusX != 0.0 && radiusY != 0.0) {
            PlacementInfo item = new PlacementInfo(this);
            item.transform = readTransform(element);
            item.alphaTransform = null;
            AlphaColor fillColor = readColor(element, "color");
            // Opacity from 0 to 1 is scaled to an alpha from 0 to 255 and truncated. Example: 0.5
            // gives 127.
            fillColor.setAlpha((int) (255.0 * AttributeReader.getDoubleAttribute(element, "opacity", 1.0)));
            AlphaColor lineColor = readColor(element, "stroke");
            double lineWidth = AttributeReader.getDoubleAttribute(element, "stroke-width", 1.0);
            lineColor.setAlpha((int) (255.0 * AttributeReader.getDoubleAttribute(element, decodeString(""), 1.0)));
            int left = AttributeReader.getIntAttribute(element, "cx", 0);
            int top = AttributeReader.getIntAttribute(element, "cy", 0);
            Shape shape = new Shape();
            fillShape(shape, fillColor);
            if (lineWidth > 0.0) {
                shape.defineLineStyle(lineWidth, lineColor);
                shape.setLineStyle(1);
            }
            shape.setLeftFillStyle(1);
            double rx = radiusX;
            double ry = radiusY;
            // eight quadratic curves approximating the ellipse
            double diagonalX = rx * 0.70711;
            double diagonalY = ry * 0.70711;
            // Each control point sits where the tangents at an axis point and at the neighbouring
            // 45° point meet. Example: for a circle of radius 100 the diagonal offset is 70.71 and
            // the control offset is 70.71 - 29.29 = 41.42, which is 100·tan 22.5°.
            double controlX = diagonalX - (ry - diagonalY) * rx / ry;
            double controlY = diagonalY - (rx - diagonalX) * ry / rx;
            // cx and cy are used as the top-left of the bounding box, and the centre lies one
            // radius plus one pixel further. Example: cx 10 and rx 20 put the centre at x 31.
            int centerX = (int) (left + (rx + 1.0));
            int centerY = (int) (top + (ry + 1.0));
            shape.move(centerX + rx, centerY);
            // curve takes the end point first and the control point second; the path starts at the
            // rightmost point and runs through the top, left and bottom back to it.
            shape.curve(centerX + diagonalX, centerY - diagonalY, centerX + rx, centerY - controlY);
            shape.curve(centerX, centerY - ry, centerX + controlX, centerY - ry);
            shape.curve(centerX - diagonalX, centerY - diagonalY, centerX - controlX, centerY - ry);
            shape.curve(centerX - rx, centerY, centerX - rx, centerY - controlY);
            shape.curve(centerX - diagonalX, centerY + diagonalY, centerX - rx, centerY + controlY);
            shape.curve(centerX, centerY + ry, centerX - controlX, centerY + ry);
            shape.curve(centerX + diagonalX, centerY + diagonalY, centerX + controlX, centerY + ry);
            shape.curve(centerX + rx, centerY, centerX + rx, centerY + controlY);
            item.symbol = attachShapeActions(element, shape);
            // Untimed shapes get -1 for both start and end, instead of values from applyBounds.
            item.start = -1;
            item.end = -1;
            return item;
        }
        return null;
    }

    /**
     * Draws a width × height rectangle from the origin, placed by the element's transform moved
     * one pixel right and down; zero width or height returns null.
     */
    protected PlacementInfo createRectItem(Element element) throws IOException {
        double rectWidth = AttributeReader.getDoubleAttribute(element, "width", 0.0);
        double rectHeight = AttributeReader.getDoubleAttribute(element, "height", 0.0);
        if (rectHeight != 0.0 && rectWidth != 0.0) {
            PlacementInfo item = new PlacementInfo(this);
            item.transform = readTransform(element);
            item.alphaTransform = null;
            item.transform.setTranslateX(item.transform.getTranslateX() + 1.0);
            item.transform.setTranslateY(item.transform.getTranslateY() + 1.0);
            AlphaColor fillColor = readColor(element, "color");
            fillColor.setAlpha((int) (255.0 * AttributeReader.getDoubleAttribute(element, "opacity", 1.0)));
            AlphaColor lineColor = readColor(element, "stroke");
            double lineWidth = AttributeReader.getDoubleAttribute(element, "stroke-width", 1.0);
            lineColor.setAlpha((int) (255.0 * AttributeReader.getDoubleAttribute(element, decodeString(""), 1.0)));
            Shape shape = new Shape();
            fillShape(shape, fillColor);
            if (lineWidth > 0.0) {
                shape.defineLineStyle(lineWidth, lineColor);
                shape.setLineStyle(1);
            }
            shape.setLeftFillStyle(1);
            shape.move(0.0, 0.0);
            shape.line(0.0, rectHeight);
            shape.line(rectWidth, rectHeight);
            shape.line(rectWidth, 0.0);
            shape.line(0.0, 0.0);
            item.symbol = attachShapeActions(element, shape);
            item.start = -1;
            item.end = -1;
            return item;
        }
        return null;
    }

    /**
     * Defines fill style 1 as a two-stop gradient of one colour with the shared ratios 0 and 255,
     * which draws as a solid fill.
     */
    protected void fillShape(Shape shape, Color color) {
        Color[] colors = new Color[2];
        colors[0] = color;
        colors[1] = color;
        shape.defineFillStyle(colors, fillRatios, new Transform(), false);
    }

    /**
     * Adds a link button for each enabled link child that has a target and a type and whose area
     * is a rectangle. With a null frame, the symbol is wrapped in a new clip and that clip is
     * returned; otherwise the symbol itself is returned. place decides whether the symbol is also
     * put into the frame.
     */
    protected Symbol placeSymbolChildren(Element element, Symbol symbol, Transform transform, Frame frame, boolean place)
            throws IOException {
        boolean abort = SkinArchive.abortRequested;
        Symbol result = symbol;
        if (frame == null) {
            MovieClip clip = new MovieClip();
            frame = clip.appendFrame();
            result = clip;
        }
        if (place) {
            frame.placeSymbol(symbol, transform, null);
        }
        if (element == null) {
            return result;
        }
        for (Element link : (List<Element>) (List) element.getChildren(decodeString(""))) {
            if (!AttributeReader.getBooleanAttribute(link, decodeString(""), true) && !abort) {
                continue;
            }
            String target = AttributeReader.getAttributeValue(link);
            if (target == null || target.trim().length() == 0 && !abort) {
                continue;
            }
            String type = link.getAttributeValue(decodeString(""));
            if (type == null && !abort) {
                continue;
            }
            java.awt.Shape area = ValueFormatter.readShape(link);
            // Areas that are not rectangles get no button.
            if (area instanceof Rectangle) {
                Rectangle rectangle = (Rectangle) area;
                // The transform's translation moves the area, and its size is divided by the scale
                // and truncated. Example: width 100 at scaleX 0.5 becomes 200.
                if (transform != null) {
                    rectangle.x = (int) (rectangle.x + transform.getTranslateX());
                    rectangle.y = (int) (rectangle.y + transform.getTranslateY());
                    rectangle.width = (int) (rectangle.width * (1.0 / transform.getScaleX()));
                    rectangle.height = (int) (rectangle.height * (1.0 / transform.getScaleY()));
                }
                addLinkButton(target, link.getAttributeValue(decodeString("")), type, rectangle,
                        frame);
            }
            if (abort) {
                break;
            }
        }
        return result;
    }

    /**
     * Returns the shape itself when the element has neither links nor words. Otherwise, for each
     * enabled entry with a target and a type, the shape goes into a new clip with a link button
     * over its bounding rectangle, and that clip is returned.
     */
    protected Symbol attachShapeActions(Element element, Shape shape) throws IOException {
        boolean abort = SkinArchive.abortRequested;
        Symbol symbol = shape;
        List links = element.getChildren(decodeString(""));
        List words = readWords(element);
        if (links.size() + words.size() == 0) {
            return symbol;
        }
        // Words taken from the element's text come before the link children.
        List all = new ArrayList<>();
        all.addAll(words);
        all.addAll(links);
        int index = 0;
        while (index < all.size()) {
            Element link = (Element) all.get(index);
            if (AttributeReader.getBooleanAttribute(link, decodeString(""), true) || abort) {
                String target = AttributeReader.getAttributeValue(link);
                if (target != null && (target.trim().length() != 0 || abort)) {
                    String type = link.getAttributeValue(decodeString(""));
                    if (type != null || abort) {
                        MovieClip clip = new MovieClip();
                        Frame frame = clip.appendFrame();
                        frame.placeSymbol(shape, 0, 0);
                        symbol = clip;
                        double[] boundingRectangle = shape.getBoundingRectangle();
                        Rectangle rectangle = new Rectangle();
                        rectangle.setRect(boundingRectangle[0], boundingRectangle[1], boundingRectangle[2],
                                boundingRectangle[3]);
                        addLinkButton(target, link.getAttributeValue(decodeString("")), type,
                                rectangle, frame);
                    }
                }
            }
            index++;
            if (abort) {
                break;
            }
        }
        return symbol;
    }

    /**
     * Adds an invisible button over the rectangle, at the rectangle's position. One type always
     * opens a URL with a prefix added when missing and a fixed window; another opens the target as
     * given; a third turns a numeric target into a page for two calls. Any other type adds
     * nothing.
     */
    protected void addLinkButton(String target, String window, String type, Rectangle rectangle, Frame frame)
            throws IOException {
        boolean abort = SkinArchive.abortRequested;
        int page = 0;
        resolve: {
            if (type.equals(decodeString(""))) {
                // The prefix test ignores the target's case.
                if (!target.toLowerCase().startsWith(decodeString(""))) {
                    target = new StringBuffer().append(decodeString("")).append(target).toString();
                }
                window = decodeString("");
                if (!abort) {
                    break resolve;
                }
            }
            if (!type.equals(decodeString("")) || abort) {
                if (!type.equals(decodeString(""))) {
                    return;
                }
                try {
                    // Example: target 3 with pages matching, not matching, matching gives page 2.
                    // A non-numeric target keeps page 0, and the button falls back to getURL.
                    page = countVisible(Integer.parseInt(target));
                } catch (NumberFormatException e) {
                    if (abort) {
                        return;
                    }
                }
            }
        }
        // transparent hit area covering the link rectangle
        Shape shape = new Shape();
        shape.defineFillStyle(new AlphaColor(0, 0, 0, 0));
        shape.setLeftFillStyle(1);
        shape.move(0.0, 0.0);
        shape.line(rectangle.width, 0.0);
        shape.line(rectangle.width, rectangle.height);
        shape.line(0.0, rectangle.height);
        shape.line(0.0, 0.0);
        Button button = new Button(false);
        button.addLayer(shape, new Transform(), null, 1, true, true, true, true);
        Actions actions = button.addActions(8, swfVersion);
        // A page above 0 writes a one-argument call with the page, then a zero-argument call, each
        // on a member of a variable.
        if (page > 0) {
            actions.push(page);
            actions.push(1.0);
            actions.push(decodeString(""));
            actions.getVariable();
            actions.push(decodeString(""));
            actions.getMember();
            actions.push(decodeString(""));
            actions.callMethod();
            actions.pop();
            actions.push(0.0);
            actions.push(decodeString(""));
            actions.getVariable();
            actions.push(decodeString(""));
            actions.getMember();
            actions.push(decodeString(""));
            actions.callMethod();
            actions.pop();
            if (abort) {
                actions.getURL(target, window);
            }
        } else {
            actions.getURL(target, window);
        }
        actions.end();
        actions.done();
        frame.placeSymbol(button, rectangle.x, rectangle.y);
    }

    /**
     * A screen image becomes the page background and yields no item. Any other image is encoded
     * once per name as a JPEG shape with an alpha channel, then scaled so that its padded size
     * matches the element's size plus the padding.
     */
    protected PlacementInfo createImageItem(Element element, ResourceLocator resources) throws IOException {
        if ("screen".equalsIgnoreCase(element.getAttributeValue("type"))) {
            loadBackground(element, resources);
            return null;
        }
        // The target size includes the padding on both sides, to match the padded image the cache
        // stores.
        double scaledWidth = AttributeReader.getDoubleAttribute(element, "width", 0.0) + 2 * ImageDiffer.padding;
        double scaledHeight = AttributeReader.getDoubleAttribute(element, "height", 0.0) + 2 * ImageDiffer.padding;
        if (scaledHeight != 0.0 && scaledWidth != 0.0) {
            String imageName = AttributeReader.getAttributeValue(element);
            if (imageName == null) {
                return null;
            }
            PlacementInfo item = new PlacementInfo(this);
            item.transform = readTransform(element);
            item.transform.setTranslateX(item.transform.getTranslateX() - ImageDiffer.padding);
            item.transform.setTranslateY(item.transform.getTranslateY() - ImageDiffer.padding);
            // A cache hit reuses the shape and padded size of the first encoding, so the quality
            // chosen then applies to every later use until clearCaches.
            Object[] cached = (Object[]) symbolCache.get(imageName);
            Shape shape;
            int imageWidth;
            int imageHeight;
            if (cached != null) {
                shape = (Shape) cached[0];
                int[] size = (int[]) cached[1];
                imageWidth = size[0];
                imageHeight = size[1];
            } else {
                BufferedImage image = ImageDiffer.addPadding(((ImageResource) resources.getItem(imageName)).getResourceImage());
                if (image == null) {
                    log.warn(new StringBuffer().append(decodeString("")).append(imageName).toString());
                    return null;
                }
                imageWidth = image.getWidth();
                imageHeight = image.getHeight();
                shape = encodeJpeg(image, lookupScale(), true);
                symbolCache.put(imageName, new Object[]{shape, new int[]{imageWidth, imageHeight}});
            }
            // The scale maps the padded image onto the target size. Example: width 96 with a
            // padding of 2 gives 100, so a 50-pixel image padded to 54 is scaled by 100/54.
            item.transform.setScaleX(scaledWidth / imageWidth);
            item.transform.setScaleY(scaledHeight / imageHeight);
            double alpha = AttributeReader.getDoubleAttribute(element, "opacity", 1.0);
            // Opacity below 1 adds a negative alpha offset; full opacity uses no alpha transform.
            // Example: 0.5 gives 127 - 255 = -128.
            item.alphaTransform = alpha < 1.0 ? new AlphaTransform(0, 0, 0, (int) (alpha * 255.0) - 255) : null;
            item.symbol = attachShapeActions(element, shape);
            item.start = -1;
            item.end = -1;
            return item;
        }
        return null;
    }

    /**
     * Loads the named image as the page background and reads the element's transform into the
     * transform field. The image is first redrawn onto a movie-sized ARGB canvas filled with the
     * background colour when its scaled size differs from the movie, the scale is not 1, or
     * sourceType is one of two values. bounds takes the final image size.
     */
    protected void loadBackground(Element element, ResourceLocator resources) throws IOException {
        String imageName = AttributeReader.getAttributeValue(element);
        if (imageName != null) {
            image = ((ImageResource) resources.getItem(imageName)).getResourceImage();
            transform = readTransform(element);
            // A missing image leaves the image field null, so the constructor falls back to the
            // plain background.
            if (image == null) {
                return;
            }
            double scaleX = transform.getScaleX();
            double scaleY = transform.getScaleY();
            double scaledWidth = image.getWidth() * scaleX;
            double scaledHeight = image.getHeight() * scaleY;
            if (scaledWidth != width || scaledHeight != height || scaleX != 1.0 || scaleY != 1.0
                    || sourceType.equals(decodeString(""))
                    || sourceType.equals(decodeString(""))) {
                // redraw the image onto a canvas of the movie size
                BufferedImage canvas = new BufferedImage(width, height, 2);
                Graphics2D graphics = (Graphics2D) canvas.getGraphics();
                int x = (int) transform.getTranslateX();
                int y = (int) transform.getTranslateY();
                graphics.setColor(new java.awt.Color(fillColors[0].getRed(), fillColors[0].getGreen(),
                        fillColors[0].getBlue()));
                graphics.fillRect(0, 0, width, height);
                graphics.translate(x, y);
                graphics.scale(scaleX, scaleY);
                graphics.drawImage(image, 0, 0, null);
                graphics.dispose();
                // flush releases the original image's cached resources once it is drawn, and the
                // field then points to the canvas.
                image.flush();
                image = canvas;
            }
            bounds.width = image.getWidth();
            bounds.height = image.getHeight();
        }
    }

    /**
     * Renders the named SVG resource to PNG with Batik at the element's width and height and reads
     * it back. The result becomes a lossless shape in the format given by sourceType, scaled so
     * the rendered size maps onto the requested one.
     */
    protected PlacementInfo createSvgItem(Element element, ResourceLocator resources) throws IOException {
        double svgWidth = AttributeReader.getDoubleAttribute(element, "width", 0.0);
        double svgHeight = AttributeReader.getDoubleAttribute(element, "height", 0.0);
        double alpha = AttributeReader.getDoubleAttribute(element, "opacity", 1.0);
        if (svgHeight != 0.0 && svgWidth != 0.0) {
            String name = AttributeReader.getAttributeValue(element);
            if (name == null) {
                return null;
            }
            PNGTranscoder transcoder = new PNGTranscoder();
            transcoder.addTranscodingHint(SVGAbstractTranscoder.KEY_WIDTH, new Float(svgWidth));
            transcoder.addTranscodingHint(SVGAbstractTranscoder.KEY_HEIGHT, new Float(svgHeight));
            SvgSource source = resources.getItem(name);
            TranscoderInput input = new TranscoderInput(source.getStream());
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            TranscoderOutput output = new TranscoderOutput(stream);
            try {
                transcoder.transcode(input, output);
            } catch (Exception e) {
                // a failed transcoding leaves the output empty
            }
            stream.flush();
            BufferedImage image = ImageIO.read(new ByteArrayInputStream(stream.toByteArray()));
            int imageWidth = image.getWidth();
            int imageHeight = image.getHeight();
            PlacementInfo item = new PlacementInfo(this);
            item.transform = readTransform(element);
            Shape shape = shapeFromImage(image, sourceType, true);
            item.alphaTransform = alpha < 1.0 ? new AlphaTransform(0, 0, 0, (int) (alpha * 255.0) - 255) : null;
            item.symbol = attachShapeActions(element, shape);
            // The scale is the requested size over the rendered size, which is 1 when Batik
            // produced exactly the hinted size.
            item.transform.setScaleX(svgWidth / imageWidth);
            item.transform.setScaleY(svgHeight / imageHeight);
            item.start = -1;
            item.end = -1;
            return item;
        }
        return null;
    }

    /**
     * Builds a filled, stroked polygon from the points attribute, and returns null for fewer than
     * two points; readPoints has already shifted each point by one pixel.
     */
    protected PlacementInfo createPolyItem(Element element) throws IOException {
        boolean abort = SkinArchive.abortRequested;
        PlacementInfo item = new PlacementInfo(this);
        item.transform = readTransform(element);
        item.alphaTransform = null;
        AlphaColor fillColor = readColor(element, "color");
        fillColor.setAlpha((int) (255.0 * AttributeReader.getDoubleAttribute(element, "opacity", 1.0)));
        AlphaColor lineColor = readColor(element, "stroke");
        double lineWidth = AttributeReader.getDoubleAttribute(element, "stroke-width", 1.0);
        lineColor.setAlpha((int) (255.0 * AttributeReader.getDoubleAttribute(element, decodeString(""), 1.0)));
        Point[] points = readPoints(element, "points");
        if (points.length <= 1) {
            return null;
        }
        Shape shape = new Shape();
        fillShape(shape, fillColor);
        if (lineWidth > 0.0) {
            shape.defineLineStyle(lineWidth, lineColor);
            shape.setLineStyle(1);
        }
        shape.setLeftFillStyle(1);
        // Example: points '0,0 10,0 10,10' become (1,1), (11,1) and (11,11); the last point
        // differs from the first, so a closing line back to (1,1) is added.
        shape.move(points[0].x, points[0].y);
        int last = points.length - 1;
        int index = 1;
        while (true) {
            close: {
                if (index <= last) {
                    shape.line(points[index].x, points[index].y);
                    index++;
                    if (abort) {
                        break close;
                    }
                    if (!abort) {
                        continue;
                    }
                }
                // already closed when the last point repeats the first
                if (points[last].x == points[0].x && points[last].y == points[0].y) {
                    break;
                }
            }
            shape.line(points[0].x, points[0].y);
            break;
        }
        item.symbol = attachShapeActions(element, shape);
        item.start = -1;
        item.end = -1;
        return item;
    }

    /**
     * Turns a text element into the image the renderer drew for it, placed at its translation
     * minus the padding and wrapped in a new clip with its link buttons; zero width or height
     * returns null.
     */
    protected PlacementInfo createMovieItem(Element element, PageRenderer renderer) throws IOException {
        double movieHeight = AttributeReader.getDoubleAttribute(element, "height", 0.0);
        if (AttributeReader.getDoubleAttribute(element, "width", 0.0) != 0.0 && movieHeight != 0.0) {
            PlacementInfo item = new PlacementInfo(this);
            item.transform = readTransform(element);
            // a text written without its timing (the project does not play by itself) stays as long as its page
            if (element.getAttribute("start") != null) {
                applyBounds(element, item);
            }
            // A transition text starts hidden with an alpha multiplier of zero, which makes it
            // fully transparent; colorDepth and order get fixed values.
            boolean transition = decodeString("")
                    .equalsIgnoreCase(element.getAttributeValue(decodeString("")));
            item.transition = transition;
            if (transition) {
                item.hidden = true;
                item.colorDepth = 1;
                item.order = 3;
                item.alphaTransform = new AlphaTransform();
                item.alphaTransform.setMultAlpha(0.0);
                if (SkinArchive.abortRequested) {
                    item.alphaTransform = null;
                }
            } else {
                item.alphaTransform = null;
            }
            int x = (int) item.transform.getTranslateX();
            int y = (int) item.transform.getTranslateY();
            String imageName = element.getAttributeValue("name");
            BufferedImage image = renderer.getImage(imageName);
            if (image == null) {
                log.error(decodeString(""));
            }
            item.symbol = shapeFromImage(image, decodeString(""), true);
            item.transform.setTranslateX(x - ImageDiffer.padding);
            item.transform.setTranslateY(y - ImageDiffer.padding);
            // A null frame makes placeSymbolChildren wrap the image in a new clip, and the null
            // transform leaves the link areas unscaled.
            item.symbol = placeSymbolChildren(renderer.getElement(imageName), item.symbol, null, null, true);
            return item;
        }
        return null;
    }

    /**
     * Removes every occurrence of a marker string, which it takes to be four characters long; each
     * pass searches the shortened text again from the start.
     */
    protected String stripMarkup(String text) {
        int index;
        while ((index = text.indexOf(decodeString(""))) >= 0) {
            text = new StringBuffer().append(text.substring(0, index))
                    .append(index < text.length() - 4 ? text.substring(index + 4) : "").toString();
            if (SkinArchive.abortRequested) {
                break;
            }
        }
        return text;
    }

    /**
     * Sets an item's start and sets its end to start plus duration plus one frame. Example: start
     * 2000 and duration 3000 give end 5000 + FRAME_MS.
     */
    protected void applyBounds(Element element, PlacementInfo item) {
        int duration = SvgUtil.parseIntValue(element.getAttributeValue("duration")) + SpriteMovieBuilder.FRAME_MS;
        item.start = SvgUtil.parseIntValue(element.getAttributeValue("start"));
        item.end = item.start + duration;
    }

    /**
     * Reads the timing and the two end images of a 'path' element: startX is begin, extent is
     * begin plus dur, and midX lies the scale fraction of dur after begin. Example: begin 1000,
     * dur 2000 and scale 0.5 give midX 2000 and extent 3000. Positions are moved back by the
     * padding, and visible depends on whether a 'closed' child exists.
     */
    protected void readFrameBounds(Element element, ResourceLocator resources) {
        if (element != null) {
            int duration = SvgUtil.parseIntValue(element.getAttributeValue("dur"));
            double ratio = AttributeReader.getDoubleAttribute(element, "scale", 1.0);
            loopFlag = AttributeReader.getBooleanAttribute(element, "curved", false);
            startX = SvgUtil.parseIntValue(element.getAttributeValue("begin"));
            extent = startX + duration;
            midX = (int) (startX + ratio * duration);
            Element first = element.getChild("start");
            hitShape = loadShape(AttributeReader.getAttributeValue(first), resources);
            int firstX = AttributeReader.getIntAttribute(first, "x", 0) - ImageDiffer.padding;
            int firstY = AttributeReader.getIntAttribute(first, "y", 0) - ImageDiffer.padding;
            originPoint = new Point(firstX, firstY);
            int firstOffsetX = AttributeReader.getIntAttribute(first, "dx", 0);
            int firstOffsetY = AttributeReader.getIntAttribute(first, "dy", 0);
            offsetPoint = new Point(firstOffsetX, firstOffsetY);
            Element second = element.getChild("end");
            overShape = loadShape(AttributeReader.getAttributeValue(second), resources);
            int secondX = AttributeReader.getIntAttribute(second, "x", 0) - ImageDiffer.padding;
            int secondY = AttributeReader.getIntAttribute(second, "y", 0) - ImageDiffer.padding;
            secondOrigin = new Point(secondX, secondY);
            int secondOffsetX = AttributeReader.getIntAttribute(second, "dx", 0);
            int secondOffsetY = AttributeReader.getIntAttribute(second, "dy", 0);
            secondOffset = new Point(secondOffsetX, secondOffsetY);
            visible = element.getChild("closed") != null;
        }
    }

    /**
     * Returns the lossless shape for a named image, taken from shapeCache when an earlier call
     * built it. The padded image is loaded only when the cache holds none, and it is flushed
     * before the method returns.
     */
    protected Shape loadShape(String name, ResourceLocator resources) {
        Shape shape = null;
        BufferedImage image = null;
        Object[] cached = shapeCache != null ? (Object[]) shapeCache.get(name) : null;
        if (cached != null) {
            shape = (Shape) cached[0];
            image = (BufferedImage) cached[1];
        }
        if (image == null) {
            image = ImageDiffer.addPadding(((ImageResource) resources.getItem(name)).getResourceImage());
        }
        if (shape == null && image != null) {
            shape = shapeFromImage(image, decodeString(""), true);
            if (shapeCache != null) {
                shapeCache.put(name, new Object[]{shape, image});
            }
        }
        if (image != null) {
            image.flush();
        }
        return shape;
    }

    /**
     * One format keeps the image as direct-colour lossless data (code 5); any other format first
     * reduces the image to a palette (code 3). The resulting shape has the image's size.
     */
    public static Shape shapeFromImage(BufferedImage image, String format, boolean withAlpha) {
        Image.Lossless lossless;
        if (format.equals(decodeString(""))) {
            lossless = ImageUtil.createLosslessImage(image, 5, withAlpha);
        } else {
            lossless = ImageUtil.createLosslessImage(copyAlphaImage(image, format, withAlpha), 3, withAlpha);
        }
        return ImageUtil.shapeForImage(lossless, image.getWidth(), image.getHeight());
    }

    // Reduces the image to an indexed palette, optionally restoring the original alpha channel.
    protected static BufferedImage copyAlphaImage(BufferedImage image, String format, boolean keepAlpha) {
        boolean abort = SkinArchive.abortRequested;
        // A TYPE_BYTE_INDEXED (13) image with dithering reduces the colours to the default
        // palette, and drawing into it drops alpha.
        BufferedImage indexed = new BufferedImage(image.getWidth(), image.getHeight(), 13);
        Graphics2D graphics = (Graphics2D) indexed.getGraphics();
        graphics.setRenderingHint(RenderingHints.KEY_COLOR_RENDERING, RenderingHints.VALUE_COLOR_RENDER_QUALITY);
        graphics.setRenderingHint(RenderingHints.KEY_DITHERING, RenderingHints.VALUE_DITHER_ENABLE);
        graphics.drawImage(image, 0, 0, null);
        graphics.dispose();
        int imageWidth = image.getWidth();
        int imageHeight = image.getHeight();
        BufferedImage result;
        if (keepAlpha) {
            result = new BufferedImage(image.getWidth(), image.getHeight(), 2);
            int x = 0;
            while (x < imageWidth && !abort) {
                int y = 0;
                while (true) {
                    if (y < imageHeight) {
                        // Each pixel keeps the palette colour in the low 24 bits and the original
                        // alpha in the top 8. Example: original 0x80FF0000 and palette 0xFFFE0000
                        // give 0x80FE0000.
                        result.setRGB(x, y, indexed.getRGB(x, y) & 0xffffff | image.getRGB(x, y) & ~0xffffff);
                        y++;
                        if (abort) {
                            break;
                        }
                        if (!abort) {
                            continue;
                        }
                    }
                    x++;
                    break;
                }
                if (abort) {
                    return result;
                }
            }
            return result;
        }
        result = indexed;
        return result;
    }

    /**
     * Encodes the image as JPEG through the JAI codec at the given quality, plus a deflated alpha
     * plane when withAlpha is set, and packs both into an AlphaJpeg. An IOException is logged and
     * null is returned.
     */
    public static Image jpegShape(BufferedImage image, float quality, boolean withAlpha) {
        boolean abort = SkinArchive.abortRequested;
        Image.JPEG jpeg = null;
        try {
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            // TYPE_INT_RGB (1) has no alpha, so transparent pixels are flattened before JPEG
            // encoding.
            BufferedImage rgb = new BufferedImage(image.getWidth(null), image.getHeight(null), 1);
            rgb.getGraphics().drawImage(image, 0, 0, null);
            JPEGEncodeParam param = new JPEGEncodeParam();
            param.setQuality(quality);
            ImageCodec.createImageEncoder("jpeg", stream, param).encode(rgb);
            stream.flush();
            byte[] alphaData = null;
            if (withAlpha) {
                // deflated alpha channel, one byte per pixel
                ByteArrayOutputStream alphaStream = new ByteArrayOutputStream();
                DeflaterOutputStream deflater = new DeflaterOutputStream(alphaStream);
                int imageWidth = image.getWidth();
                int imageHeight = image.getHeight();
                int y = 0;
                while (true) {
                    if (y < imageHeight) {
                        if (abort) {
                            break;
                        }
                        int x = 0;
                        while (true) {
                            if (x < imageWidth) {
                                // Pixels are written row by row. write keeps only the low eight
                                // bits, so the sign-extended shift still yields the alpha byte.
                                deflater.write(image.getRGB(x, y) >> 24);
                                x++;
                                if (abort) {
                                    break;
                                }
                                if (!abort) {
                                    continue;
                                }
                            }
                            y++;
                            break;
                        }
                        if (!abort) {
                            continue;
                        }
                    }
                    // finish completes the deflate stream before its bytes are taken.
                    deflater.finish();
                    deflater.flush();
                    break;
                }
                alphaData = alphaStream.toByteArray();
            }
            jpeg = new AlphaJpeg(stream.toByteArray(), alphaData);
            image.flush();
        } catch (IOException e) {
            log.error(decodeString(""), e);
        }
        return jpeg;
    }

    /**
     * Wraps the result of jpegShape in a shape the size of the image.
     */
    public static Shape encodeJpeg(BufferedImage image, float quality, boolean withAlpha) {
        return ImageUtil.shapeForImage(jpegShape(image, quality, withAlpha), image.getWidth(null), image.getHeight(null));
    }

    /**
     * Maps the container element's quality attribute to a JPEG quality: two recognised values give
     * 0.2 and 0.5, and anything else gives 0.9.
     */
    protected float lookupScale() {
        String quality = element.getAttributeValue(decodeString(""), decodeString(""));
        if (quality.equals(decodeString(""))) {
            return 0.2F;
        }
        if (quality.equals(decodeString(""))) {
            return 0.5F;
        }
        return 0.9F;
    }

    /**
     * Parses the SVG transform attribute into a SWF transform. Translation is rounded with
     * Math.rint, which rounds halves to even, so 10.5 becomes 10 and 11.5 becomes 12; a missing or
     * empty attribute gives the identity.
     */
    public static Transform readTransform(Element element) {
        String value = element.getAttributeValue("transform");
        if (value != null && !value.equalsIgnoreCase("")) {
            AffineTransform affine = SvgUtil.parseSvgTransform(value);
            double translateX = Math.rint(affine.getTranslateX());
            double translateY = Math.rint(affine.getTranslateY());
            double shearX = affine.getShearX();
            double shearY = affine.getShearY();
            double scaleX = affine.getScaleX();
            double scaleY = affine.getScaleY();
            return new Transform(scaleX, scaleY, shearX, shearY, translateX, translateY);
        }
        return new Transform();
    }

    /**
     * Reads '#rrggbb' as an opaque colour, and a missing or 'none' value gives opaque black.
     * Example: '#ff8000' gives 255, 128, 0. The value must be one leading character followed by
     * six hex digits, because fixed offsets are used.
     */
    public static AlphaColor readColor(Element element, String name) {
        String value = element.getAttributeValue(name);
        if (value != null && !value.equalsIgnoreCase("none")) {
            int red = Integer.parseInt(value.substring(1, 3), 16);
            int green = Integer.parseInt(value.substring(3, 5), 16);
            int blue = Integer.parseInt(value.substring(5), 16);
            return new AlphaColor(red, green, blue, 255);
        }
        return new AlphaColor(0, 0, 0, 255);
    }

    /**
     * Splits the attribute on whitespace into 'x,y' tokens and shifts each point by one pixel.
     * Every token must contain a comma; an empty or missing attribute gives an empty array.
     */
    public static Point[] readPoints(Element element, String name) {
        boolean abort = SkinArchive.abortRequested;
        String value = element.getAttributeValue(name);
        if (value != null && !value.equalsIgnoreCase("")) {
            StringTokenizer tokenizer = new StringTokenizer(value);
            Point[] points = new Point[tokenizer.countTokens()];
            int index = 0;
            Point[] result;
            while (tokenizer.hasMoreTokens()) {
                String token = tokenizer.nextToken();
                int separator = token.indexOf(",");
                String xText = token.substring(0, separator);
                String yText = token.substring(separator + 1);
                Point point = new Point();
                result = points;
                if (abort) {
                    return result;
                }
                result[index++] = point;
                try {
                    // x is set before y is parsed, so a bad y still leaves the shifted x in place.
                    point.x = Integer.parseInt(xText) + 1;
                    point.y = Integer.parseInt(yText) + 1;
                } catch (Exception e) {
                    // unparsable coordinates keep the point's current values
                }
                if (abort) {
                    break;
                }
            }
            result = points;
            return result;
        }
        return new Point[0];
    }

    /**
     * Returns (0,0) when the named child is missing; otherwise it reads two integer attributes of
     * the child, each defaulting to 0.
     */
    protected static Point readPoint(Element element, String name) {
        Element child = element.getChild(name);
        if (child == null) {
            return new Point(0, 0);
        }
        return new Point(AttributeReader.getIntAttribute(child, "", 0), AttributeReader.getIntAttribute(child, "", 0));
    }

    protected static String readText(Element element) {
        return readChildTextByName(element, decodeString(""));
    }

    /**
     * Returns the raw text of the named child, or null when there is no such child.
     */
    protected static String readChildTextByName(Element element, String name) {
        Element child = element.getChild(name);
        if (child == null) {
            return null;
        }
        return child.getText();
    }

    /**
     * Parses the element's whitespace-normalised text into a list of elements, which containsItems
     * and attachShapeActions treat like link children.
     */
    protected List readWords(Element element) {
        return ValueFormatter.parseElements(element.getTextNormalize());
    }

    // Decodes the XOR-masked string constants.
    private static String decodeString(String text) {
        char[] chars = text.toCharArray();
        int length = chars.length;
        // Each character is XORed with one of five masks chosen by its index modulo 5; XOR with
        // the same mask undoes itself, so applying the method twice returns the input.
        for (int index = 0; index < length; index++) {
            int position = index;
            char current = chars[position];
            int mask;
            switch (index % 5) {
                case 0:
                    mask = 87;
                    break;
                case 1:
                    mask = 119;
                    break;
                case 2:
                    mask = 12;
                    break;
                case 3:
                    mask = 72;
                    break;
                default:
                    mask = 22;
                    break;
            }
            chars[position] = (char) (current ^ mask);
        }
        return new String(chars);
    }
}
