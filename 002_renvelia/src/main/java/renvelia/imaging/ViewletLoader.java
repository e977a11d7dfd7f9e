package renvelia.imaging;

import java.awt.Image;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import renvelia.items.binding.BindingItem;
import renvelia.items.binding.DefaultBindingItem;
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

public class ViewletLoader
    implements Drawable
{

    protected Map cache;
    protected Map images;
    protected ScreenshotProject host;
    protected ProgressMonitor progress;

    public ViewletLoader()
    {
        cache = new HashMap();
    }

    public void setProgress(ProgressMonitor progressbar)
    {
        progress = progressbar;
    }

    public Scene load(InputStream inputstream, ResourceLocator resourcelocator, Map map)
        throws Exception
    {
        images = map;
        cache.put(decodeString(""), resourcelocator);
        host = (ScreenshotProject)resourcelocator;
        BindingItem.setActive(false);
        Scene scene = parseDocument(inputstream, resourcelocator);
        if(scene != null)
            scene.setRestoring(false);
        return scene;
    }

    private Scene parseDocument(InputStream inputstream, ResourceLocator resourcelocator)
        throws Exception
    {
        SAXBuilder saxbuilder = new SAXBuilder(false);
        // external entities are not resolved
        saxbuilder.setFeature("http://xml.org/sax/features/external-general-entities", false);
        saxbuilder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        Document document = saxbuilder.build(inputstream);
        Element rootelement = document.getRootElement();
        Scene scene = new Scene(AttributeReader.getIntAttribute(rootelement, decodeString(""), 0));
        scene.setRestoring(true);
        scene.setCompany(rootelement.getAttributeValue(decodeString("")));
        scene.setWidth(AttributeReader.getIntAttribute(rootelement, decodeString(""), 0));
        scene.setHeight(AttributeReader.getIntAttribute(rootelement, decodeString(""), 0));
        String s = rootelement.getAttributeValue(decodeString(""));
        if(s != null)
            scene.setDuration((int) SvgUtil.parseNumber(s));
        s = rootelement.getAttributeValue(decodeString(""));
        if(s != null)
            scene.setTimeOffset((int) SvgUtil.parseNumber(s));
        scene.setVolume(AttributeReader.getFloatAttribute(rootelement, decodeString(""), (float)Scene.DEFAULT_FONT_SIZE));
        scene.setSize(ValueFormatter.readValue(rootelement, decodeString(""), null));
        scene.setPosition(ValueFormatter.readValue(rootelement, decodeString(""), null));
        applyGeometry(scene, rootelement.getChild(decodeString("")));
        Element element = rootelement.getChild(decodeString(""));
        if(element != null)
            scene.setUrl(element.getText());
        scene.setLayoutName(rootelement.getAttributeValue(decodeString("")));
        scene.setDescription(rootelement.getAttributeValue(decodeString("")));
        if(!renvelia.activation.Config.isRestricted())
        {
            scene.setLocale(LocaleManager.parseLocale(rootelement.getAttributeValue(decodeString(""))));
            scene.setTagLine(rootelement.getAttributeValue(decodeString(""), ""));
            scene.setTagLine2(rootelement.getAttributeValue(decodeString(""), ""));
            scene.setTagLine3(rootelement.getAttributeValue(decodeString(""), ""));
            scene.setModified(AttributeReader.getBooleanAttribute(rootelement, decodeString(""), false));
            scene.setNavigationName(rootelement.getAttributeValue(decodeString("")));
            scene.setFolder(rootelement.getAttributeValue(decodeString("")));
            scene.setCachedWidth(AttributeReader.getIntAttribute(rootelement, decodeString(""), scene.getWidth()));
            scene.setCachedHeight(AttributeReader.getIntAttribute(rootelement, decodeString(""), scene.getHeight()));
            scene.setFrameRate(AttributeReader.getIntAttribute(rootelement, decodeString(""), 5));
            scene.setHideControls(AttributeReader.getBooleanAttribute(rootelement, decodeString(""), false));
            scene.setExportFormat(rootelement.getAttributeValue(decodeString(""), decodeString("")));
            scene.setExportTarget(rootelement.getAttributeValue(decodeString(""), ""));
            scene.setFullScreen(AttributeReader.getBooleanAttribute(rootelement, decodeString(""), false));
            scene.setExportPrefix(rootelement.getAttributeValue(decodeString(""), ""));
            scene.setExportIndex(AttributeReader.getIntAttribute(rootelement, decodeString(""), 0));
            scene.setHasAudio(AttributeReader.getBooleanAttribute(rootelement, decodeString(""), false));
            scene.setAudioLoop(AttributeReader.getBooleanAttribute(rootelement, decodeString(""), false));
            scene.setAudioVolume(AttributeReader.getIntAttribute(rootelement, decodeString(""), scene.getAudioVolume()));
            scene.setExportFlagS(AttributeReader.getBooleanAttribute(rootelement, decodeString(""), false));
            scene.setIconFileObject(resourcelocator.getItem(rootelement.getAttributeValue(decodeString(""))));
            scene.setThumbFileObject(resourcelocator.getItem(rootelement.getAttributeValue(decodeString(""))));
            scene.setHasTimer(AttributeReader.getBooleanAttribute(rootelement, decodeString(""), false));
            scene.setHasClock(AttributeReader.getBooleanAttribute(rootelement, decodeString(""), false));
            scene.setHasCounter(AttributeReader.getBooleanAttribute(rootelement, decodeString(""), false));
            scene.setCounterVisible(AttributeReader.getBooleanAttribute(rootelement, decodeString(""), false));
            scene.setHasLinks(AttributeReader.getBooleanAttribute(rootelement, decodeString(""), false));
            scene.setHasNotes(AttributeReader.getBooleanAttribute(rootelement, decodeString(""), false));
            scene.setAutoPlay(decodeString("").equalsIgnoreCase(rootelement.getAttributeValue(decodeString(""))));
            scene.setAutoAdvance(AttributeReader.getBooleanAttribute(rootelement, decodeString(""), false));
            scene.setCurrentFrame(renvelia.i.audio.AudioOutput.fromString(rootelement.getAttributeValue(decodeString(""))));
            scene.setExportFlagB(AttributeReader.getBooleanAttribute(rootelement, decodeString(""), false));
            scene.setExportFlagC(AttributeReader.getBooleanAttribute(rootelement, decodeString(""), false));
        }
        applyTransform(scene, rootelement.getChild(decodeString("")));
        QPublishedViewletInfo qpublishedviewletinfo = new QPublishedViewletInfo();
        qpublishedviewletinfo.decode(rootelement);
        scene.setPublishedInfo(qpublishedviewletinfo);
        cache.put(decodeString(""), scene);
        List list = rootelement.getChildren(decodeString(""));
        if(progress != null)
        {
            progress.setMinimum(0);
            progress.setMaximum(list.size());
            progress.setIndeterminate(false);
        }
        for(Iterator iterator = list.iterator(); iterator.hasNext();)
        {
            if(progress != null)
            {
                if(progress.isCancelled())
                    return null;
                progress.step();
            }
            Element element1 = (Element)iterator.next();
            Page page1 = loadElement(element1, scene, null);
            scene.addPage(page1);
        }

        scene.setRestoring(false);
        host.setDocument(document);
        return scene;
    }

    protected void registerClass(Class class1)
    {
        host.registerClass(class1);
    }

    public Page loadViewlet(Element element, ScreenshotProject screenshotproject, String s)
    {
        cache.put(decodeString(""), screenshotproject);
        cache.put(decodeString(""), screenshotproject.getProjectData());
        return loadElement(element, screenshotproject.getProjectData(), s);
    }

    protected Page loadElement(Element element, Scene scene, String s)
    {
        boolean flag = true;
        if(s == null)
            s = element.getAttributeValue(decodeString(""));
        Page page = new Page(s);
        page.setLocked(true);
        cache.put(decodeString(""), page);
        page.setName(element.getAttributeValue(decodeString("")));
        String s1 = element.getAttributeValue(decodeString(""));
        if(s1 != null)
            page.setPadding((int)(SvgUtil.parseNumber(s1) / 25L));
        s1 = element.getAttributeValue(decodeString(""));
        if(s1 != null)
            page.setBackground(ValueFormatter.parseColor(s1));
        for(Iterator iterator = element.getChildren().iterator(); iterator.hasNext();)
        {
            Element element1 = (Element)iterator.next();
            boolean flag1 = loadChildElement(element1, page, scene);
            if(!flag1)
                flag = false;
        }

        if(images != null && flag)
        {
            Image image = (Image)images.get(s);
            if(image != null)
                page.setImage(image);
        }
        page.setTag(element.getAttributeValue(decodeString("")));
        page.setVisible(StrokeCodec.isAbsentOrMatching(element));
        page.setLocked(false);
        return page;
    }

    protected boolean loadChildElement(Element element, Page page, Scene scene)
    {
        String s = element.getName();
        if(decodeString("").equalsIgnoreCase(s))
            return loadAction(element, page);
        if(decodeString("").equalsIgnoreCase(s))
            return loadTimeline(element, page);
        if(decodeString("").equalsIgnoreCase(s))
            return loadProperty(element, page);
        if(decodeString("").equalsIgnoreCase(s))
            return loadMeta(element, page);
        if(decodeString("").equalsIgnoreCase(s))
            return loadScript(element, page);
        if(decodeString("").equalsIgnoreCase(s))
            return loadBinding(element, page, scene);
        if(decodeString("").equalsIgnoreCase(s))
            return loadTrigger(element, page);
        if(decodeString("").equalsIgnoreCase(s))
            return loadPropertyValue(element, page);
        if(decodeString("").equalsIgnoreCase(s))
            return loadAttribute(element, page);
        if(decodeString("").equalsIgnoreCase(s))
            return loadBehavior(element, page);
        if(decodeString("").equalsIgnoreCase(s))
            return loadMotion(element, page);
        if(decodeString("").equalsIgnoreCase(s))
            return loadEvent(element, page);
        if(decodeString("").equalsIgnoreCase(s))
            return loadInfo(element, page);
        else
            return false;
    }

    protected boolean loadInfo(Element element, Page page)
    {
        if(!renvelia.activation.Config.isRestricted())
        {
            page.attach(new renvelia.audio2.SoundClip(element, cache));
            return true;
        }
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

    protected boolean loadAttribute(Element element, Page page)
    {
        if(!renvelia.activation.Config.isRestricted())
        {
            AttributeItem attributeitem = new AttributeItem(element, cache);
            page.getPageLayout().addChild(attributeitem);
            return true;
        }
        Class class1 = fillClass != null ? fillClass : (fillClass = loadClass("renvelia.items.menu.AttributeItem"));
        registerClass(class1);
        return false;
    }

    protected boolean loadPropertyValue(Element element, Page page)
    {
        if(!renvelia.activation.Config.isRestricted() && !renvelia.activation.Config.isLimited())
        {
            PropertyValueItem propertyvalueitem = new PropertyValueItem(element, cache);
            page.getPageLayout().addChild(propertyvalueitem);
            return true;
        }
        Class class1 = gradientClass != null ? gradientClass : (gradientClass = loadClass("renvelia.items.menu.PropertyValueItem"));
        registerClass(class1);
        return false;
    }

    protected boolean loadBehavior(Element element, Page page)
    {
        if(!renvelia.activation.Config.isRestricted() && !renvelia.activation.Config.isLimited())
        {
            BehaviorItem behavioritem = new BehaviorItem(element, cache);
            page.getPageLayout().addChild(behavioritem);
            return true;
        }
        Class class1 = shadowClass != null ? shadowClass : (shadowClass = loadClass("renvelia.items.menu.BehaviorItem"));
        registerClass(class1);
        return false;
    }

    protected boolean loadMotion(Element element, Page page)
    {
        if(!renvelia.activation.Config.isRestricted() && !renvelia.activation.Config.isLimited())
        {
            MotionItem motionitem = new MotionItem(element, cache);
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
            TriggerItem triggeritem = new TriggerItem(element, cache);
            page.getPageLayout().addChild(triggeritem);
            return true;
        }
        Class class1 = clipClass != null ? clipClass : (clipClass = loadClass("renvelia.items.menu.TriggerItem"));
        registerClass(class1);
        return false;
    }

    protected boolean loadBinding(Element element, Page page, Scene scene)
    {
        String s = element.getAttributeValue(decodeString(""));
        BindingItem obj = null;
        if(decodeString("").equalsIgnoreCase(s))
            obj = new PrimaryBindingItem(element, cache);
        else
        if(decodeString("").equalsIgnoreCase(s))
            obj = new SecondaryBindingItem(element, cache);
        else
        if(!renvelia.activation.Config.isRestricted())
            obj = new DefaultBindingItem(element, cache);
        else
            registerClass(effectClass != null ? effectClass : (effectClass = loadClass("renvelia.items.binding.DefaultBindingItem")));
        if(obj != null)
        {
            page.addLabel(obj, element.getAttributeValue(decodeString("")));
            if(scene.isAutoPlay() && ((obj instanceof PrimaryBindingItem) || (obj instanceof SecondaryBindingItem)))
            {
                obj.setName(decodeString(""));
                obj.setValue(decodeString(""));
            }
            return true;
        } else
        {
            return false;
        }
    }

    protected boolean loadProperty(Element element, Page page)
    {
        if(!renvelia.activation.Config.isRestricted())
        {
            String s = element.getAttributeValue(decodeString(""));
            page.addLabel(new renvelia.items.property.PropertyItem(element, cache), s);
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
            String s = element.getAttributeValue(decodeString(""));
            page.addLabel(new renvelia.items.property.ScriptItem(element, cache), s);
            return true;
        }
        Class class1 = scaleClass != null ? scaleClass : (scaleClass = loadClass("renvelia.items.property.ScriptItem"));
        registerClass(class1);
        return false;
    }

    protected boolean loadMeta(Element element, Page page)
    {
        if(!renvelia.activation.Config.isRestricted())
        {
            String s = element.getAttributeValue(decodeString(""));
            page.addLabel(new renvelia.items.property.MetaItem(element, cache), s);
            return true;
        }
        Class class1 = alphaClass != null ? alphaClass : (alphaClass = loadClass("renvelia.items.property.MetaItem"));
        registerClass(class1);
        return false;
    }

    protected boolean loadTimeline(Element element, Page page)
    {
        page.addLabel(new renvelia.items.menu.TimelineItem(element, cache), page.getTag());
        return true;
    }

    protected boolean loadAction(Element element, Page page)
    {
        String s = element.getAttributeValue(decodeString(""));
        if(decodeString("").equalsIgnoreCase(s))
        {
            renvelia.drawing.shape.ImageShape imagesourceitem = new renvelia.drawing.shape.ImageShape(element, cache);
            if(imagesourceitem.hasImageSource())
            {
                page.insertChild(imagesourceitem, 0);
            } else
            {
                System.out.println(decodeString(""));
            }
            return true;
        }
        if(!renvelia.activation.Config.isRestricted())
        {
            String s1 = element.getAttributeValue(decodeString(""));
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
        Class class1 = shapeClass != null ? shapeClass : (shapeClass = loadClass("renvelia.drawing.shape.ImageElement"));
        registerClass(class1);
        return false;
    }

    protected boolean loadEvent(Element element, Page page)
    {
        if(!renvelia.activation.Config.isRestricted())
        {
            String s = element.getAttributeValue(decodeString(""));
            page.addLabel(new renvelia.items.action.EventItem(element, cache), s);
            return true;
        }
        Class class1 = maskClass != null ? maskClass : (maskClass = loadClass("renvelia.items.action.EventItem"));
        registerClass(class1);
        return false;
    }

    protected void applyGeometry(Scene scene, Element element)
    {
        if(element != null)
            scene.setSourceData(element.getAttributeValue(decodeString("")), element.getAttributeValue(decodeString("")), element.getAttributeValue(decodeString("")), element.getAttributeValue(decodeString("")), element.getAttributeValue(decodeString("")), element.getAttributeValue(decodeString("")));
    }

    protected void applyTransform(Scene scene, Element element)
    {
        if(element != null)
            scene.setMetadata(element.getAttributeValue(decodeString("")), element.getAttributeValue(decodeString("")), element.getAttributeValue(decodeString("")), element.getAttributeValue(decodeString("")), element.getAttributeValue(decodeString("")), element.getAttributeValue(decodeString("")));
    }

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
