/*
 * Shows an SVG resource as a figure: a Batik-based canvas renders it into an offscreen ARGB
 * buffer, and paint scales that buffer onto the drawing. The first paint with a source schedules a
 * task on the event queue and sets pendingRender, which blocks further drawing and scheduling
 * until rebuildBuffer clears it. loadDocument parses the stream and hands the document to the
 * canvas, after which BuildListener sizes the figure and RenderListener rebuilds the buffer. The
 * size lives in bounds and is saved, together with the source location, to a Hashtable or to XML.
 */
package renvelia.drawing.shape;

import java.awt.Color;
import java.awt.EventQueue;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.Map;

import javax.swing.JOptionPane;

import renvelia.QMainApp;
import renvelia.command.UndoableAction;
import renvelia.component.icon.SvgCanvas;
import renvelia.export2.Page;
import renvelia.v.xml.XmlElement;
import renvelia.v.xml.XmlUtil;
import renvelia.item.BasicFigure;
import renvelia.profile.ProfileManager;
import renvelia.profile.SettingsNode;
import renvelia.toolbar.CommandToolBar;
import renvelia.toolbar.ContextPopupMenu;
import renvelia.toolbar.HelpMenu;
import renvelia.toolbar.SecondaryToolbar;

import org.apache.batik.dom.svg.SAXSVGDocumentFactory;
import org.apache.batik.util.XMLResourceDescriptor;
import org.jdom.Element;
import org.w3c.dom.Document;
import org.w3c.dom.svg.SVGDocument;

import lorrodor.common.i18n.Localizer;
import lorrodor.common.resource.ResourceLocator;
import lorrodor.common.resource.SvgSource;
import lorrodor.common.xml.AttributeReader;
import lorrodor.common.util.ValueFormatter;

public class SvgView extends BasicFigure {
    public static final String EMPTY = "";
    
    protected SvgSource source;
    
    protected SvgCanvas canvas;
    
    /**
     * Offscreen copy of the canvas, recreated at bounds size by rebuildBuffer.
     */
    protected BufferedImage buffer;

    protected Graphics2D bufferGraphics;
    
    /**
     * Only the width and height are used; setLocation sets this rectangle with its origin at 0,0.
     */
    protected Rectangle2D bounds = new Rectangle2D.Float(0, 0, 0, 0);
    
    /**
     * Set to true only when loadDocument starts; while it is false, paint schedules a load task.
     */
    protected boolean building;
    
    /**
     * Set by paint when it schedules work, and cleared by rebuildBuffer or by a failed load; while
     * it is set, paint draws nothing.
     */
    protected boolean pendingRender;
    
    /**
     * Set by setLocation; BuildListener adopts the document size only while this is false.
     */
    protected boolean sizeFixed;
    
    protected static final int DEFAULT_WIDTH = 100;
    
    protected static final int DEFAULT_HEIGHT = 100;
    
    protected static final Color TRANSPARENT = new Color(0, 0, 0, 0);
    
    public SvgView() {
        initComponent();
    }
    
    /**
     * Gives each instance a fresh transparent canvas at 100x100 with cleared flags; clone calls it
     * too, so a copy does not share the original's canvas.
     */
    protected void initComponent() {
        canvas = new SvgCanvas();
        canvas.setOpaque(false);
        canvas.setBackground(new Color(0, 0, 0, 0));
        canvas.setSize(DEFAULT_WIDTH, DEFAULT_HEIGHT);
        
        building = false;
        sizeFixed = false;
    }
    
    public SvgView(Element e, Map map) {
        this();
        load(e, map);
    }
    
    public SvgView(SvgSource source) {
        this();
        setSource(source);
    }
    
    /**
     * @param source the source to set
     */
    public void setSource(SvgSource source) {
        this.source = source;
        setMovable(true);
    }

    public double getWidth2() {
        return bounds.getWidth();
    }
    
    public double getHeight2() {
        return bounds.getHeight();
    }
    
    public void setWidth(double w) {
        setLocation(w, bounds.getHeight());
        rebuildBuffer();
    }
    
    public void setHeight(double h) {
        setLocation(bounds.getWidth(), h);
        rebuildBuffer();
    }
    
    public void rebuildBuffer() {
        boolean enableDraw = IndexBase.sharedFlag;
            
        if (buffer != null) {
            buffer.flush();
        }
        // Each side is at least 1, because BufferedImage rejects a zero size: bounds of 0.6 by 40
        // give a 1x40 buffer.
        buffer = new BufferedImage(
            Math.max(1, (int)bounds.getWidth()),
            Math.max(1, (int)bounds.getHeight()),
            BufferedImage.TYPE_INT_ARGB
        );
        
        if (bufferGraphics != null) {
            bufferGraphics.dispose();
        }
        bufferGraphics = buffer.createGraphics();
        
        bufferGraphics.setBackground(TRANSPARENT);
        bufferGraphics.clearRect(0, 0, (int)bounds.getWidth(), (int)bounds.getHeight());
        
        // Allow the next paint to schedule a render again.
        
        pendingRender = false;
        
        // The canvas paints into the cleared transparent buffer, so areas the SVG leaves empty
        // stay see-through.
        canvas.paint(bufferGraphics);
        
        if (enableDraw) {
            UndoableAction.buttonCount++;
        }
    }
    
    /**
     * Ignores minDist: the hit test is plain containment in bounds.
     */
    public boolean isNear(Point2D point, double minDist) {
        return bounds.contains(point);
    }
    
    public Rectangle2D getBounds3() {
        return bounds;
    }
    
    public CommandToolBar getSettings() {
        CommandToolBar settings = SecondaryToolbar.getInstance();
        settings.setActionHandler(this);
        return settings;
    }
    
    public ContextPopupMenu getMenu() {
        return HelpMenu.getInstance4();
    }

    /**
     * bounds is cloned so that resizing the copy does not resize the original; sizeFixed is copied
     * after initComponent, which would otherwise reset it.
     */
    public Object clone() {
        SvgView obj = (SvgView)super.clone();
        obj.bounds = (Rectangle2D)bounds.clone();
        
        obj.initComponent();
        obj.sizeFixed = sizeFixed;
        
        return obj;
    }

    public void paint(Graphics2D g) {
        // Order matters: the opacity object is set up before the buffer is drawn, and the shadow
        // and super.paint come after it.
        if (canvas == null || source == null) {
            return;
        }
        
        if (pendingRender) {
            return;
        }
        
        // Document is not loaded yet: load it later on the event thread.

        if (!building) {
            pendingRender = true;
            EventQueue.invokeLater(new RepaintTask(this));
            if (!IndexBase.sharedFlag) {
                return;
            }
        }
        
        // draw image
        
        getOpacityObject().paint(g);
        
        // The buffer is stretched to bounds with its integer parts, matching the size
        // rebuildBuffer allocated.
        g.drawImage(buffer, 
            0, 0, (int)bounds.getWidth(), (int)bounds.getHeight(),
            null
        );
        
        defaultShadow.paint(g);
        
        super.paint(g);
    }
    
    public void loadDocument() {
        // Listeners are registered before setSVGDocument so that the build and render events of
        // this document reach them; each call adds another pair.
        building = true;
        
        try {
            canvas.addGVTTreeBuilderListener(new BuildListener(this));
            canvas.addGVTTreeRendererListener(new RenderListener(this));
            
            InputStream in = source.getStream();
            
            String xmlParser = XMLResourceDescriptor.getXMLParserClassName();
            SAXSVGDocumentFactory f = new SAXSVGDocumentFactory(xmlParser);
            
            Document doc = f.createDocument(null, in);
            
            canvas.setSVGDocument((SVGDocument)doc);
        } catch (IOException exc) {
            // On a read failure the pending flag is cleared and the source is dropped, so paint
            // stops trying, and the window repaints without the image.
            pendingRender = false;
            
            JOptionPane.showMessageDialog(QMainApp.getMainWindow(), 
                Localizer.getInstance().getString(decode("")),
                Localizer.getInstance().getString(decode("")), JOptionPane.WARNING_MESSAGE);
            source = null;
            repaintMainWindow();
        }
    }

    protected void notifyOverlay() {
        // Clears the cached image of the page that holds this figure, if there is one.
        Page p = Page.findPage(this);
        if (p != null) {
            p.setImage((Image) null);
        }
    }
    
    private void repaintMainWindow() {
        if (QMainApp.getMainWindow().getCanvas() != null) {
            QMainApp.getMainWindow().getCanvas().repaint();
        }
    }

    /**
     * Takes a width and height, not a position. Only when both are 0 is the 100x100 default used:
     * (0, 50) stays 0x50, which gives a 1x50 buffer.
     */
    public void setLocation(double w, double h) {
        sizeFixed = true;
        
        if (w == 0 && h == 0) {
            w = DEFAULT_WIDTH;
            h = DEFAULT_HEIGHT;
        }
        
        bounds.setRect(0, 0, w, h);
        canvas.setSize((int)w, (int)h);
        canvas.revalidate();
        
        rebuildBuffer();
        repaintMainWindow();
    }
    
    public void storeState(Hashtable state) {
        super.storeState(state);
        
        // The source location is saved only when a source is set; width and height are always
        // saved, as Doubles.
        if (source != null) {
            state.put("source", source.getLocation());
        }
        
        state.put("width", new Double(bounds.getWidth()));
        state.put("height", new Double(bounds.getHeight()));
    }
    
    public void restoreState(Hashtable state) {
        super.restoreState(state);
        
        if (state.containsKey(decode(""))) {
            ResourceLocator t = (ResourceLocator)state.get(decode(""));
            String s = (String)state.get("source");
            setSource(t.getItem(decode("") + s));
        }
        
        // A missing width or height restores as 0, and when both are missing, setLocation falls
        // back to 100x100.
        setLocation(
            state.containsKey("width") 
            ? ((Number)state.get("width")).doubleValue() 
            : 0,
            state.containsKey("height") 
            ? ((Number)state.get("height")).doubleValue() 
            : 0
        );
    }
    
    public XmlElement convertTo(XmlElement e) {
        super.convertTo(e);
        
        if (source != null) {
            AttributeReader.setNamespacedAttribute(e, source.getLocation());
            
            // Sizes are truncated to int before formatting, so a width of 120.7 is written as 120;
            // nothing is written without a source.
            XmlUtil.setElementAttribute(e, "width", 
                ValueFormatter.formatDouble((int)bounds.getWidth()));
            XmlUtil.setElementAttribute(e, "height", 
                ValueFormatter.formatDouble((int)bounds.getHeight()));
        }
        
        return e;
    }
    
    protected void onStateWrite(XmlElement e) {
    }
    
    protected void onStateRead(XmlElement e) {
    }
    
    public void load(Element e, Map map) {
        super.load(e, map);
        
        // Missing size attributes read as 0. Size is applied only when a path exists, and the
        // source is set only when the map supplies a locator.
        int w = AttributeReader.getIntAttribute(e, "width", 0);
        int h = AttributeReader.getIntAttribute(e, "height", 0);
        
        String path = AttributeReader.getAttributeValue(e);

        if (path != null) {
            if (map != null) {
                Object location = null;
                
                ResourceLocator t = 
                    (ResourceLocator)map.get("locator");
                
                if (t != null) {
                    setSource(t.getItem(path));
                }
            }
            setLocation(w, h);
        }
    }
    
    public SettingsNode getStyleSource() {
        return ProfileManager.getSection(decode(""));
    }

    public String getDisplayName() {
        return Localizer.getInstance().getString(decode(""));
    }
    
    /**
     * Used by listener (GVTTreeRendererAdapter)
     */
    static void repaintOwner(SvgView source) {
        // Static bridge so that RenderListener can reach the private repaint method.
        source.repaintMainWindow();
    }
        
    private static String decode(String in) 
    {
        // Applies a repeating five-key XOR to each character; an empty input gives an empty
        // result.
        char[] cs = in.toCharArray();
        for(int i=0, n=cs.length; i < n; i++)
        {
            int k = 0;
            switch(i % 5) {
                case 0: k = 0x58; break;
                case 1: k = 0x10; break;
                case 2: k = 0x5c; break;
                case 3: k = 0x56; break;
                default: k = 0x3c;
            }
            cs[i] ^= k; 
        }
        return new String(cs);
    }
}
