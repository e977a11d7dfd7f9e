/*
 * Reads an XML viewlet from a stream into a Scene made of Pages, and through loadViewlet turns one
 * page element into a Page for an existing project. load records the locator in the shared cache,
 * clears BindingItem's active flag and calls parseDocument. parseDocument copies root attributes
 * into the Scene, with a large group applied only when Config.isRestricted() is false, then builds
 * one Page per "page" child through loadElement. loadElement sends each child element by tag name
 * through loadChildElement to one load method per kind. Each load method either attaches an item
 * built from the element and the cache, or registers a lazily loaded Class with the host and
 * returns false.
 */
package renvelia.imaging;

import java.awt.Image;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import renvelia.border.SizedItem;
import renvelia.item.BasicFigure;
import renvelia.items.binding.BindingItem;
import renvelia.items.binding.PrimaryBindingItem;
import renvelia.items.binding.SecondaryBindingItem;
import renvelia.items.menu.AttributeItem;
import renvelia.items.menu.BehaviorItem;
import renvelia.items.menu.MotionItem;
import renvelia.items.menu.PropertyValueItem;
import renvelia.items.menu.TriggerItem;
import renvelia.publish.QPublishedViewletInfo;
import renvelia.export2.Drawable;
import renvelia.export2.ScreenshotProject;
import renvelia.export2.Scene;
import renvelia.export2.Page;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;

import lorrodor.common.util.ProgressMonitor;
import lorrodor.common.util.ValueFormatter;
import lorrodor.common.codec.SvgUtil;
import lorrodor.common.xml.AttributeReader;
import lorrodor.common.xml.StrokeCodec;
import lorrodor.common.i18n.LocaleManager;
import lorrodor.common.resource.ResourceLocator;

/**
 * Implements Drawable, though no member here is marked as coming from that interface.
 */
public class ViewletLoader
    implements Drawable
{

    /**
     * Shared with every item constructor: load and loadViewlet put "locator", parseDocument and
     * loadViewlet put "scene", and loadElement puts "page", each before the items that read them
     * are built; each new page overwrites the "page" entry.
     */
    protected Map cache;
    /**
     * Page images keyed by page id, taken from the map passed to load; when null, no page gets an
     * image.
     */
    protected Map images;
    /**
     * Set only by load, from the locator cast to ScreenshotProject; registerClass and the final
     * setDocument call both go through it.
     */
    protected ScreenshotProject host;
    /**
     * Optional; while null, parseDocument neither reports progress nor checks for cancellation.
     */
    protected ProgressMonitor progress;

    public ViewletLoader()
    {
        cache = new HashMap();
    }

    /**
     * Must be called before load for page progress and cancellation to take effect.
     */
    public void setProgress(ProgressMonitor progressbar)
    {
        progress = progressbar;
    }

    /**
     * Returns null when the progress monitor was cancelled during page loading, otherwise the
     * finished scene; map stays in the images field for later loadViewlet calls.
     */
    public Scene load(InputStream inputstream, ResourceLocator resourcelocator, Map map)
        throws Exception
    {
        images = map;
        cache.put("locator", resourcelocator);
        // Throws ClassCastException unless the locator is also a ScreenshotProject.
        host = (ScreenshotProject)resourcelocator;
        // BindingItem's active flag is cleared before any balloon or note item is constructed.
        BindingItem.setActive(false);
        Scene scene = parseDocument(inputstream, resourcelocator);
        // parseDocument already clears restoring on success; the null check covers the cancelled
        // case.
        if(scene != null)
            scene.setRestoring(false);
        return scene;
    }

    /**
     * Restoring stays true from scene creation until every page is added; a cancel returns null
     * part way, so host.setDocument is not called for that stream.
     */
    private Scene parseDocument(InputStream inputstream, ResourceLocator resourcelocator)
        throws Exception
    {
        // Non-validating parser, so no DTD check is made on the input.
        SAXBuilder saxbuilder = new SAXBuilder(false);
        // external entities are not resolved
        saxbuilder.setFeature("http://xml.org/sax/features/external-general-entities", false);
        saxbuilder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        // Malformed XML or a read failure throws out of this method and out of load.
        Document document = saxbuilder.build(inputstream);
        Element rootelement = document.getRootElement();
        // Scene is sized from the "count" attribute, 0 when absent.
        Scene scene = new Scene(AttributeReader.getIntAttribute(rootelement, "count", 0));
        scene.setRestoring(true);
        scene.setCompany(rootelement.getAttributeValue("company"));
        scene.setTitleText(rootelement.getAttributeValue("version"));
        scene.setWidth(AttributeReader.getIntAttribute(rootelement, "width", 0));
        scene.setHeight(AttributeReader.getIntAttribute(rootelement, "height", 0));
        // duration and offset are only set when present, keeping the Scene's own values otherwise.
        String s = rootelement.getAttributeValue("duration");
        if(s != null)
            scene.setDuration(SvgUtil.parseIntValue(s));
        s = rootelement.getAttributeValue("offset");
        if(s != null)
            scene.setTimeOffset(SvgUtil.parseIntValue(s));
        scene.setVolume(AttributeReader.getFloatAttribute(rootelement, "volume", (float)Scene.DEFAULT_FONT_SIZE));
        // Passing the current size as default keeps it when the attribute is absent.
        scene.setSize(ValueFormatter.readValue(rootelement, "size", scene.getSize()));
        scene.setPosition(ValueFormatter.readValue(rootelement, "position", null));
        // No "system" child means applyGeometry leaves the source data untouched.
        applyGeometry(scene, rootelement.getChild("system"));
        Element element = rootelement.getChild("url");
        if(element != null)
            scene.setUrl(element.getText());
        scene.setLayoutName(rootelement.getAttributeValue("layout"));
        scene.setDescription(rootelement.getAttributeValue("description"));
        // When restricted, this whole group is skipped and the Scene keeps its defaults for these
        // fields.
        if(!renvelia.activation.Config.isRestricted())
        {
            scene.setLocale(LocaleManager.parseLocale(rootelement.getAttributeValue("locale")));
            scene.setTagLine(rootelement.getAttributeValue("tagline", ""));
            scene.setTagLine2(rootelement.getAttributeValue("tagline2", ""));
            scene.setTagLine3(rootelement.getAttributeValue("tagline3", ""));
            scene.setModified(AttributeReader.getBooleanAttribute(rootelement, "modified", false));
            scene.setNavigationName(rootelement.getAttributeValue("navigation"));
            scene.setFolder(rootelement.getAttributeValue("folder"));
            // Must follow setWidth and setHeight above: with width="800" and no cachedWidth, the
            // cached width becomes 800.
            scene.setCachedWidth(AttributeReader.getIntAttribute(rootelement, "cachedWidth", scene.getWidth()));
            scene.setCachedHeight(AttributeReader.getIntAttribute(rootelement, "cachedHeight", scene.getHeight()));
            // Frame rate falls back to 5 when "rate" is absent.
            scene.setFrameRate(AttributeReader.getIntAttribute(rootelement, "rate", 5));
            scene.setHideControls(AttributeReader.getBooleanAttribute(rootelement, "hideControls", false));
            scene.setExportFormat(rootelement.getAttributeValue("format", decodeString("")));
            scene.setExportTarget(rootelement.getAttributeValue("target", ""));
            scene.setFullScreen(AttributeReader.getBooleanAttribute(rootelement, "fullScreen", false));
            scene.setExportPrefix(rootelement.getAttributeValue("prefix", ""));
            scene.setExportIndex(AttributeReader.getIntAttribute(rootelement, "index", 0));
            scene.setHasAudio(AttributeReader.getBooleanAttribute(rootelement, "audio", false));
            scene.setAudioLoop(AttributeReader.getBooleanAttribute(rootelement, "loop", false));
            // Default is the scene's current audio volume, so an absent attribute changes nothing.
            scene.setAudioVolume(AttributeReader.getIntAttribute(rootelement, "audioVolume", scene.getAudioVolume()));
            scene.setExportFlagS(AttributeReader.getBooleanAttribute(rootelement, "flagS", false));
            scene.setIconFileObject(resourcelocator.getItem(rootelement.getAttributeValue("icon")));
            scene.setThumbFileObject(resourcelocator.getItem(rootelement.getAttributeValue("thumb")));
            scene.setHasTimer(AttributeReader.getBooleanAttribute(rootelement, "timer", false));
            scene.setHasClock(AttributeReader.getBooleanAttribute(rootelement, "clock", false));
            scene.setHasCounter(AttributeReader.getBooleanAttribute(rootelement, "counter", false));
            scene.setCounterVisible(AttributeReader.getBooleanAttribute(rootelement, "counterVisible", false));
            scene.setHasLinks(AttributeReader.getBooleanAttribute(rootelement, "links", false));
            scene.setHasNotes(AttributeReader.getBooleanAttribute(rootelement, "notes", false));
            // Only the text "true" in any case turns autoplay on; absent or other text gives
            // false. loadBinding reads this flag, so it has to be set before pages load.
            scene.setAutoPlay("true".equalsIgnoreCase(rootelement.getAttributeValue("autoplay")));
            scene.setAutoAdvance(AttributeReader.getBooleanAttribute(rootelement, "autoAdvance", false));
            scene.setCurrentFrame(renvelia.i.audio.AudioOutput.fromString(rootelement.getAttributeValue("frame")));
            scene.setExportFlagB(AttributeReader.getBooleanAttribute(rootelement, "flagB", false));
            scene.setExportFlagC(AttributeReader.getBooleanAttribute(rootelement, "flagC", false));
        }
        applyTransform(scene, rootelement.getChild("properties"));
        QPublishedViewletInfo qpublishedviewletinfo = new QPublishedViewletInfo();
        // Published info is decoded from the same root element, not from a child.
        qpublishedviewletinfo.decode(rootelement);
        scene.setPublishedInfo(qpublishedviewletinfo);
        // Stored before pages are built so item constructors can reach the scene through the
        // cache.
        cache.put("scene", scene);
        List list = rootelement.getChildren("page");
        if(progress != null)
        {
            progress.setMinimum(0);
            // Range is 0 to the number of page elements, so 3 pages give a maximum of 3 and one
            // step each.
            progress.setMaximum(list.size());
            progress.setIndeterminate(false);
        }
        for(Iterator iterator = list.iterator(); iterator.hasNext();)
        {
            if(progress != null)
            {
                // Cancellation is checked before each page; pages built so far are dropped with
                // the scene.
                if(progress.isCancelled())
                    return null;
                progress.step();
            }
            Element element1 = (Element)iterator.next();
            // A null id makes loadElement use the page element's own "id" attribute.
            Page page1 = loadElement(element1, scene, null);
            scene.addPage(page1);
        }

        scene.setRestoring(false);
        // The host keeps the parsed JDOM Document alongside the returned scene.
        host.setDocument(document);
        return scene;
    }

    /**
     * Depends on host, which only load assigns.
     */
    protected void registerClass(Class class1)
    {
        host.registerClass(class1);
    }

    /**
     * Loads a single page into an existing project: the cache's locator and scene are replaced
     * with the project and its data, and a non-null s overrides the element's id; images and host
     * keep whatever the last load set.
     */
    public Page loadViewlet(Element element, ScreenshotProject screenshotproject, String s)
    {
        cache.put("locator", screenshotproject);
        cache.put("scene", screenshotproject.getProjectData());
        return loadElement(element, screenshotproject.getProjectData(), s);
    }

    /**
     * Builds one Page, using s as its id or the element's "id" when s is null; the page is locked
     * while children are attached and unlocked before it is returned.
     */
    protected Page loadElement(Element element, Scene scene, String s)
    {
        boolean flag = true;
        if(s == null)
            s = element.getAttributeValue("id");
        Page page = new Page(s);
        page.setLocked(true);
        // Replaced before children load so each item constructor sees this page.
        cache.put("page", page);
        page.setName(element.getAttributeValue("caption"));
        String s1 = element.getAttributeValue("padding");
        // The parsed number is divided by 25 and truncated to int: "250" gives 10, "24" gives 0.
        if(s1 != null)
            page.setPadding((int)(SvgUtil.parseNumber(s1) / 25L));
        s1 = element.getAttributeValue("background");
        if(s1 != null)
            page.setBackground(ValueFormatter.parseColor(s1));
        // A false result clears flag but does not stop the loop; the remaining children are still
        // loaded.
        for(Iterator iterator = element.getChildren().iterator(); iterator.hasNext();)
        {
            Element element1 = (Element)iterator.next();
            boolean flag1 = loadChildElement(element1, page, scene);
            if(!flag1)
                flag = false;
        }

        // The image, looked up by page id, is applied only when an images map exists and no child
        // returned false.
        if(images != null && flag)
        {
            Image image = (Image)images.get(s);
            if(image != null)
                page.setImage(image);
        }
        page.setTag(element.getAttributeValue("tag"));
        page.setVisible(StrokeCodec.isAbsentOrMatching(element));
        // Unlocked only after all children, tag and visibility are set.
        page.setLocked(false);
        return page;
    }

    /**
     * Tag names are compared ignoring case; an unknown tag returns false. False from any load
     * method means the element produced no item and keeps the page from receiving its image, while
     * true does not always mean an item was attached.
     */
    protected boolean loadChildElement(Element element, Page page, Scene scene)
    {
        String s = element.getName();
        if("image".equalsIgnoreCase(s))
            return loadAction(element, page);
        if("timeline".equalsIgnoreCase(s))
            return loadTimeline(element, page);
        if("shape".equalsIgnoreCase(s))
            return loadProperty(element, page);
        if("graphic".equalsIgnoreCase(s))
            return loadMeta(element, page);
        if("line".equalsIgnoreCase(s))
            return loadScript(element, page);
        if("text".equalsIgnoreCase(s))
            return loadBinding(element, page, scene);
        if("input".equalsIgnoreCase(s))
            return loadTrigger(element, page);
        if("choice".equalsIgnoreCase(s))
            return loadPropertyValue(element, page);
        if("hotspot".equalsIgnoreCase(s))
            return loadAttribute(element, page);
        if("link".equalsIgnoreCase(s))
            return loadBehavior(element, page);
        if("path".equalsIgnoreCase(s))
            return loadMotion(element, page);
        if("event".equalsIgnoreCase(s))
            return loadEvent(element, page);
        if("sound".equalsIgnoreCase(s))
            return loadInfo(element, page);
        else
            return false;
    }

    /**
     * When not restricted, a SoundClip is attached to the page itself rather than its layout.
     */
    protected boolean loadInfo(Element element, Page page)
    {
        if(!renvelia.activation.Config.isRestricted())
        {
            page.attach(new renvelia.audio2.SoundClip(element, cache));
            return true;
        }
        // When restricted, an element with attributes registers the SoundClip class and returns
        // false, while one without attributes is skipped with true, so it does not block the page
        // image.
        if(!element.getAttributes().isEmpty())
        {
            Class class1 = attrClass != null ? attrClass : (attrClass = loadClass("renvelia.audio2.SoundClip"));
            registerClass(class1);
        } else
        {
            return true;
        }
        return false;
    }

    /**
     * When not restricted, an ImageIconNode is added to the page layout; otherwise the named class
     * is registered and false is returned.
     */
    protected boolean loadAttribute(Element element, Page page)
    {
        if(!renvelia.activation.Config.isRestricted())
        {
            renvelia.edit.link.ImageIconNode attributeitem = new renvelia.edit.link.ImageIconNode(element, cache);
            page.getPageLayout().addChild(attributeitem);
            return true;
        }
        Class class1 = fillClass != null ? fillClass : (fillClass = loadClass("renvelia.items.menu.AttributeItem"));
        registerClass(class1);
        return false;
    }

    /**
     * Needs both checks to pass, not restricted and not limited, before a ChoicePanel is added to
     * the layout.
     */
    protected boolean loadPropertyValue(Element element, Page page)
    {
        if(!renvelia.activation.Config.isRestricted() && !renvelia.activation.Config.isLimited())
        {
            renvelia.edit.link.ChoicePanel propertyvalueitem = new renvelia.edit.link.ChoicePanel(element, cache);
            page.getPageLayout().addChild(propertyvalueitem);
            return true;
        }
        Class class1 = gradientClass != null ? gradientClass : (gradientClass = loadClass("renvelia.items.menu.PropertyValueItem"));
        registerClass(class1);
        return false;
    }

    /**
     * Same two checks as loadPropertyValue; a LinkEdge built from the element goes into the page
     * layout.
     */
    protected boolean loadBehavior(Element element, Page page)
    {
        if(!renvelia.activation.Config.isRestricted() && !renvelia.activation.Config.isLimited())
        {
            renvelia.edit.link.LinkEdge behavioritem = new renvelia.edit.link.LinkEdge(element, cache);
            page.getPageLayout().addChild(behavioritem);
            return true;
        }
        Class class1 = shadowClass != null ? shadowClass : (shadowClass = loadClass("renvelia.items.menu.BehaviorItem"));
        registerClass(class1);
        return false;
    }

    /**
     * Same two checks; a PathMover is added to the page layout.
     */
    protected boolean loadMotion(Element element, Page page)
    {
        if(!renvelia.activation.Config.isRestricted() && !renvelia.activation.Config.isLimited())
        {
            renvelia.edit.link.PathMover motionitem = new renvelia.edit.link.PathMover(element, cache);
            page.getPageLayout().addChild(motionitem);
            return true;
        }
        Class class1 = strokeClass != null ? strokeClass : (strokeClass = loadClass("renvelia.items.menu.MotionItem"));
        registerClass(class1);
        return false;
    }

    protected boolean loadTrigger(Element element, Page page)
    {
        if(!renvelia.activation.Config.isRestricted() && !renvelia.activation.Config.isLimited())
        {
            // A "keys" attribute selects KeyInputItem, otherwise PasswordInputNode; both are held
            // as LinkEdge.
            renvelia.edit.link.LinkEdge triggeritem = element.getAttribute("keys") != null ? new renvelia.edit.link.KeyInputItem(element, cache) : new renvelia.edit.link.PasswordInputNode(element, cache);
            page.getPageLayout().addChild(triggeritem);
            return true;
        }
        Class class1 = clipClass != null ? clipClass : (clipClass = loadClass("renvelia.items.menu.TriggerItem"));
        registerClass(class1);
        return false;
    }

    /**
     * Type "balloon" or "note" is loaded whatever the restriction; any other type, including a
     * missing one, becomes a SizedItem only when not restricted, else the class is registered and
     * false returned.
     */
    protected boolean loadBinding(Element element, Page page, Scene scene)
    {
        String s = element.getAttributeValue("type");
        BasicFigure obj = null;
        if("balloon".equalsIgnoreCase(s))
            obj = new PrimaryBindingItem(element, cache);
        else
        if("note".equalsIgnoreCase(s))
            obj = new SecondaryBindingItem(element, cache);
        else
        if(!renvelia.activation.Config.isRestricted())
            obj = new SizedItem(element, cache);
        else
            registerClass(effectClass != null ? effectClass : (effectClass = loadClass("renvelia.border.SizedItem")));
        if(obj != null)
        {
            page.addLabel(obj, element.getAttributeValue("transform"));
            // For an autoplaying scene, balloon and note items get their name and value replaced
            // by decodeString results; via loadViewlet the flag comes from the project's data.
            if(scene.isAutoPlay() && ((obj instanceof PrimaryBindingItem) || (obj instanceof SecondaryBindingItem)))
            {
                obj.setName(decodeString(""));
                ((BindingItem) obj).setValue(decodeString(""));
            }
            return true;
        } else
        {
            return false;
        }
    }

    /**
     * Shapes are added as labels with the element's "transform" text, or the class is registered
     * when restricted.
     */
    protected boolean loadProperty(Element element, Page page)
    {
        if(!renvelia.activation.Config.isRestricted())
        {
            String s = element.getAttributeValue("transform");
            // a drawn shape: an ellipse is written with its centre (cx), a rectangle without
            page.addLabel(element.getAttribute("cx") != null ? new renvelia.shape.EllipseShape(element, cache) : new renvelia.shape.RectShape(element, cache), s);
            return true;
        }
        Class class1 = rotationClass != null ? rotationClass : (rotationClass = loadClass("renvelia.items.property.PropertyItem"));
        registerClass(class1);
        return false;
    }

    protected boolean loadScript(Element element, Page page)
    {
        if(!renvelia.activation.Config.isRestricted())
        {
            String s = element.getAttributeValue("transform");
            // a drawn line of points: a polyline is written with its type, a polygon without
            renvelia.shape.PolygonShape shape = "polyline".equalsIgnoreCase(element.getAttributeValue("type")) ? new renvelia.shape.PolylineShape() : new renvelia.shape.PolygonShape();
            // The shape is created empty and then filled from the element and the cache.
            shape.load(element, cache);
            page.addLabel(shape, s);
            return true;
        }
        Class class1 = scaleClass != null ? scaleClass : (scaleClass = loadClass("renvelia.items.property.ScriptItem"));
        registerClass(class1);
        return false;
    }

    /**
     * A "graphic" element becomes an SvgView label when not restricted.
     */
    protected boolean loadMeta(Element element, Page page)
    {
        if(!renvelia.activation.Config.isRestricted())
        {
            String s = element.getAttributeValue("transform");
            page.addLabel(new renvelia.drawing.shape.SvgView(element, cache), s);
            return true;
        }
        Class class1 = alphaClass != null ? alphaClass : (alphaClass = loadClass("renvelia.items.property.MetaItem"));
        registerClass(class1);
        return false;
    }

    /**
     * The only loader with no restriction check, so a timeline element always counts as loaded.
     */
    protected boolean loadTimeline(Element element, Page page)
    {
        page.addLabel(new renvelia.items.menu.TimelineItem(element, cache), element.getAttributeValue("transform"));
        return true;
    }

    protected boolean loadAction(Element element, Page page)
    {
        String s = element.getAttributeValue("type");
        // Images of type "screen" load in every mode and are inserted at index 0, ahead of the
        // page's other children.
        if("screen".equalsIgnoreCase(s))
        {
            renvelia.drawing.shape.ImageShape imagesourceitem = new renvelia.drawing.shape.ImageShape(element, cache);
            if(imagesourceitem.hasImageSource())
            {
                page.insertChild(imagesourceitem, 0);
            } else
            {
                // A missing image source only prints a message; true is still returned, so the
                // page image is not blocked.
                System.out.println(decodeString(""));
            }
            return true;
        }
        // Other image types are added as labels only when not restricted, again returning true
        // even without an image.
        if(!renvelia.activation.Config.isRestricted())
        {
            String s1 = element.getAttributeValue("transform");
            renvelia.drawing.shape.ImageElement imageitem = new renvelia.drawing.shape.ImageElement(element, cache);
            if(imageitem.hasImage())
            {
                page.addLabel(imageitem, s1);
            } else
            {
                System.out.println(decodeString(""));
            }
            return true;
        }
        // Restricted mode registers the class for non-"screen" images and returns false.
        Class class1 = shapeClass != null ? shapeClass : (shapeClass = loadClass("renvelia.drawing.shape.ImageElement"));
        registerClass(class1);
        return false;
    }

    /**
     * An "event" element becomes an EventItem label when not restricted.
     */
    protected boolean loadEvent(Element element, Page page)
    {
        if(!renvelia.activation.Config.isRestricted())
        {
            String s = element.getAttributeValue("transform");
            page.addLabel(new renvelia.items.action.EventItem(element, cache), s);
            return true;
        }
        Class class1 = maskClass != null ? maskClass : (maskClass = loadClass("renvelia.items.action.EventItem"));
        registerClass(class1);
        return false;
    }

    /**
     * Copies six attributes of the "system" element into the scene's source data in one call; a
     * null element is ignored.
     */
    protected void applyGeometry(Scene scene, Element element)
    {
        if(element != null)
            scene.setSourceData(element.getAttributeValue("os"), element.getAttributeValue("program"), element.getAttributeValue("runtime"), element.getAttributeValue("version"), element.getAttributeValue("user"), element.getAttributeValue("holder"));
    }

    /**
     * Copies six attributes of the "properties" element into the scene's metadata in one call; a
     * null element is ignored.
     */
    protected void applyTransform(Scene scene, Element element)
    {
        if(element != null)
            scene.setMetadata(element.getAttributeValue("title"), element.getAttributeValue("author"), element.getAttributeValue("subject"), element.getAttributeValue("keywords"), element.getAttributeValue("description"), element.getAttributeValue("copyright"));
    }

    /**
     * Wraps the checked ClassNotFoundException in a NoClassDefFoundError carrying the cause, so
     * the load methods need no try block and the error propagates out of them.
     */
    static Class loadClass(String s)
    {
        Class class1;
        try
        {
            class1 = Class.forName(s);
        }
        catch(ClassNotFoundException classnotfoundexception)
        {
            throw (NoClassDefFoundError)(new NoClassDefFoundError()).initCause(classnotfoundexception);
        }
        return class1;
    }

    // XOR-decodes an embedded string with a five-character key
    private static String decodeString(String s)
    {
        // Each character is paired with a key character picked by its index mod 5; the result has
        // the input's length, and decoding twice returns the input.
        char ac[] = s.toCharArray();
        int i = ac.length;
        for(int j = 0; j < i; j++)
        {
            char c;
            switch(j % 5)
            {
            case 0: // '\0'
                c = '\034';
                break;

            case 1: // '\001'
                c = ']';
                break;

            case 2: // '\002'
                c = 'y';
                break;

            case 3: // '\003'
                c = 'e';
                break;

            default:
                c = 'n';
                break;
            }
            ac[j] = (char)(ac[j] ^ c);
        }

        return new String(ac);
    }

    /**
     * Each field caches the Class loaded on first restricted use by one load method, so
     * Class.forName runs at most once per field while it stays set.
     */
    static Class attrClass;
    static Class fillClass;
    static Class gradientClass;
    static Class shadowClass;
    static Class strokeClass;
    static Class clipClass;
    static Class effectClass;
    static Class rotationClass;
    static Class scaleClass;
    static Class alphaClass;
    static Class shapeClass;
    static Class maskClass;
}
