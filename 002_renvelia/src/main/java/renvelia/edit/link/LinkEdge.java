package renvelia.edit.link;

import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.util.Hashtable;
import java.util.Map;
import java.util.Vector;

import javax.swing.ImageIcon;

import renvelia.QMainApp;
import renvelia.draw.Span;
import renvelia.edit.TextEditor;
import renvelia.edit.tools.BaseTool;
import renvelia.edit.tools.SelectionTool;
import renvelia.edit.tools.ToolManager;
import renvelia.item.BasicFigure;
import renvelia.item.ValueItem;
import renvelia.border.ContainerItem;
import renvelia.shape.DashedRectShape;
import renvelia.shape.RectShape;
import renvelia.drawing.shape.ImageElement;
import renvelia.drawing.style.ColorState;
import renvelia.export2.Page;
import renvelia.export2.Scene;
import renvelia.export2.TreeNode;
import renvelia.export2.UndoablePosition;
import renvelia.export2.ValueCodec;
import renvelia.v.xml.XmlElement;
import renvelia.v.xml.XmlUtil;
import renvelia.node.ComponentNode;
import renvelia.node.SceneNode;
import renvelia.profile.NodeAttribute;
import renvelia.profile.ProfileManager;
import renvelia.profile.SettingsNode;
import renvelia.toolbar.BaseOptionsPanel;
import renvelia.toolbar.CommandToolBar;
import renvelia.toolbar.ContextPopupMenu;
import renvelia.toolbar.ImageAdjustMenu;

import org.jdom.Element;

import lorrodor.common.resource.ImageResource;
import lorrodor.common.resource.ResourceLocator;
import lorrodor.common.i18n.Localizer;
import lorrodor.common.xml.AttributeReader;
import lorrodor.common.codec.SvgUtil;

public class LinkEdge extends Segment {

	public static final String	KEY_ALPHA 		= "";
	public static final String	KEY_BETA 			= "";
	public static final String	KEY_GAMMA			= "";

	private static final int DEFAULT_WIDTH 		= 150;
	private static final int DEFAULT_HEIGHT 		= 75;
	private static final int DEFAULT_MODE 			= 3;
	private static final int DEFAULT_OFFSET 		= 0;
	
	public static final int MODE_NONE			= 0;
	public static final int MODE_START			= 1;
	public static final int MODE_END 			= 2;
	public static final int KIND_START 			= 1;
	public static final int KIND_END 			= 2;
	public static final int KIND_BOTH 			= 3;
	public static int instanceCount 			= 0;
	
	protected int startIndex;
	protected int count;
	private int endIndex;

	protected UndoablePosition startLine;
	protected UndoablePosition endLine;
	
	protected ValueItem startValue;
	protected ValueItem endValue;
	
	protected String startKey 		= "";
	protected String endKey			= "";
	protected boolean startFlag;
	protected boolean endFlag;
	protected ColorState startStyle;
	protected ColorState endStyle;
	protected ComponentNode startSaved;
	protected ComponentNode endSaved;
	protected ComponentNode startSavedHandle;
	protected ComponentNode endSavedHandle;
	protected ComponentNode nullHandle;
	protected ComponentNode startHandle;
	protected ComponentNode endHandle;
	protected ComponentNode middleHandle;
	
	static Vector shapeList;
	int userValue;
	static Class cachedClass;
	
	// Constructors ----------------------------------------------------------------------------------------------------
	
	public LinkEdge(Element element, Map map) {
		this (map);
		fromXml(element, map);
	}
	
	public LinkEdge() {
		this (null);
	}
	
	public LinkEdge(Map map) {
		// Off-screen placeholder used for an end that shows no handle.
		RectShape shape = new RectShape();
		shape.setLocation(0.0, 0.0);
		nullHandle = new ComponentNode (shape);
		nullHandle.setLocation(-100.0, -100.0);
		shape.setEnabled(false);
		startIndex 				= DEFAULT_MODE;
		count 					= 0;
		resetMode();
		addChild(createNode(map));
		addChild(createStartHandle());
		addChild(createEndHandle());
		BasicFigure figure = getStartNode();
		if (figure != null) {
			figure.setDraggable(false);
		}
	}

	protected void resetMode() {
		setLineKind(KIND_START);
	}
	
	protected ComponentNode createNode(Map map) {
		RectShape box = new DashedRectShape(150.0, 75.0);
		startHandle = new ComponentNode(box);
		return startHandle;
	}
	
	protected ComponentNode createStartHandle() {
		endHandle = createStartBend();
		return endHandle;
	}
	
	protected ComponentNode createEndHandle() {
		middleHandle = createEndBend();
		return middleHandle;
	}
	
	public ComponentNode createStartBend() {
		ContainerItem item = new ContainerItem(this, true);
		ComponentNode handle = new ComponentNode (item);
		handle.setLocation(startOffset().x, startOffset().y);
		TextEditor.attach(item);
		return handle;
	}
	
	public ComponentNode createEndBend() {
		ContainerItem item = new ContainerItem(this, false);
		ComponentNode handle = new ComponentNode (item);
		handle.setLocation(endOffset().x, endOffset().y);
		TextEditor.attach(item);
		return handle;
	}

	public ComponentNode createStartImage() {
		if (QMainApp.getMainWindow() != null && QMainApp.getMainWindow().getDocument() != null) {
			ResourceLocator locator = QMainApp.getMainWindow().getDocument().getUndoManager();
			ImageIcon icon = Localizer.getInstance().getIcon(decode(""));
			BufferedImage image = new BufferedImage(icon.getIconWidth(), icon.getIconHeight(), BufferedImage.TYPE_INT_ARGB);
			Graphics graphics = image.createGraphics();
			icon.paintIcon(null, graphics, 0, 0);
			ImageResource imageHandle = locator.loadImage(image, "png");
			if (imageHandle != null) {
				ImageElement element = new ImageElement(imageHandle);
				ComponentNode handle = new ComponentNode (element);
				handle.setLocation(startOffset().x, startOffset().y);
				return handle;
			}
			return null;
		}
		return null;
	}

	public ComponentNode createEndImage() {
		if (QMainApp.getMainWindow() != null && QMainApp.getMainWindow().getDocument() != null) {
			ResourceLocator locator = QMainApp.getMainWindow().getDocument().getUndoManager();
			ImageIcon icon = Localizer.getInstance().getIcon(decode(""));
			BufferedImage image = new BufferedImage(icon.getIconWidth(), icon.getIconHeight(), BufferedImage.TYPE_INT_ARGB);
			Graphics graphics = image.createGraphics();
			icon.paintIcon(null, graphics, 0, 0);
			ImageResource imageHandle = locator.loadImage(image, "png");
			if (imageHandle != null) {
				ImageElement element = new ImageElement(imageHandle);
				ComponentNode handle = new ComponentNode (element);
				handle.setLocation(endOffset().x, endOffset().y);
				return handle;
			}
			return null;
		}
		return null;
	}
	
	public ComponentNode getStartImage() {
		if (startSavedHandle == null) {
			startSavedHandle = createStartImage();
		}
		return startSavedHandle;
	}

	public ComponentNode getEndImage() {
		if (endSavedHandle == null) {
			endSavedHandle = createEndImage();
		}
		return endSavedHandle;
	}

	public ComponentNode getStartBend() {
		if (startSaved == null) {
			startSaved = createStartBend();
		}
		return startSaved;
	}
	
	public ComponentNode getEndBend() {
		if (endSaved == null) {
			endSaved = createEndBend();
		}
		return endSaved;
	}
	
	protected Point startOffset() {
		return new Point(0, 90);
	}
	
	protected Point endOffset() {
		return new Point(125, 90);
	}
	
	public boolean dispatchChild(TreeNode node) {
		if (node == getStartHandle()) { selectStart(); return true; }
		else if(node == getEndHandle()) { selectEnd(); return true; }
		return false;
	}
	
	public void selectStart() {
		setStartHandleAt(null, MODE_END, false ,true);
	}
	
	public void selectEnd() {
		setEndHandleAt(null, MODE_END, false, true);
	}
	
	public void setStartHandleAt(ComponentNode handle, int mode, boolean useDefault, boolean remember) {
		
		boolean debugFlag = Segment.alternateFlow;
		
		chooseHandle: {
			useNullHandle: {
				switch (mode) {
				case MODE_NONE:
					if (useDefault) {
						handle = getStartBend();
					}
					if ((handle != null) && (handle.getComponent() != null) && (handle.getComponent() instanceof ContainerItem)) {
						TextEditor.attach((ContainerItem) handle.getComponent());
						if (debugFlag) break;
					}
					break chooseHandle;
				case MODE_START:
					break;
				case MODE_END:
					break useNullHandle;
				default:
					break chooseHandle;
				}
				if (!useDefault) break chooseHandle;
				handle = getStartImage();
				if (!debugFlag) break chooseHandle;
			}
			handle = nullHandle;
		}
		
		rememberHandle: {
			switch (mode) {
			case MODE_NONE:
				if (remember) {
					startSaved = handle;
					if (debugFlag) break;
				}
				break rememberHandle;
			case MODE_START:
				break;
			default:
				break rememberHandle;
			}
			if (remember) {
				startSavedHandle = handle;
			}
		}

		handle.setLocation((int) endHandle.getPosition().getX(), (int) endHandle.getPosition().getY());
		BaseTool.keepInView(handle);
		removeChild(endHandle);
		endHandle = handle;
		addChild(endHandle);
		
		BaseTool tool = ToolManager.getInstance().getActiveTool();
		
		selection: {
			if ((tool instanceof SelectionTool)) {
				
				((SelectionTool) tool).deactivate();
				
				if (mode != MODE_END) {
					((SelectionTool) tool).clickItem(endHandle);
					if (!debugFlag) break selection;
				}
				if ((getStartHandleNode() != null) && (getStartNode() != null)) {
					((SelectionTool) tool).clickItem(getStartHandleNode());
				}
			}
		}
		
		if (QMainApp.getMainWindow() != null) {
			QMainApp.getMainWindow().getCanvas().repaint();
		}
		
	}
	
	public void setEndHandleAt(ComponentNode handle, int mode, boolean useDefault, boolean remember) {

		boolean debugFlag = Segment.alternateFlow;
		
		chooseHandle: {
			useNullHandle: {
				switch (mode) {
				case MODE_NONE:
					if (useDefault) {
						handle = getEndBend();
					}
					if ((handle != null) && (handle.getComponent() != null) && (handle.getComponent() instanceof ContainerItem)) {
						TextEditor.attach((ContainerItem) handle.getComponent());
						if (debugFlag) break;
					}
					break chooseHandle;
				case MODE_START:
					break;
				case MODE_END:
					break useNullHandle;
				default:
					break chooseHandle;
				}
				if (!useDefault) break chooseHandle;
				handle = getEndImage();
				if (!debugFlag) break chooseHandle;
			}
			handle = nullHandle;
		}
		
		rememberHandle: {
			switch (mode) {
			case MODE_NONE:
				if (remember) {
					endSaved = handle;
					if (debugFlag) break;
				}
				break rememberHandle;
			case MODE_START:
				break;
			default:
				break rememberHandle;
			}
			if (remember) {
				endSavedHandle = handle;
			}
		}

		handle.setLocation((int) middleHandle.getPosition().getX(), (int) middleHandle.getPosition().getY());
		BaseTool.keepInView(handle);
		removeChild(middleHandle);
		middleHandle = handle;
		addChild(middleHandle);

		BaseTool tool = ToolManager.getInstance().getActiveTool();
		
		if ((tool instanceof SelectionTool)) {
			
			((SelectionTool) tool).deactivate();
			
			if (mode != MODE_END) {
				((SelectionTool) tool).clickItem(middleHandle);
				if (debugFlag) {
					((SelectionTool) tool).clickItem(getStartHandleNode());
				}
			} else {
				((SelectionTool) tool).clickItem(getStartHandleNode());
			}
			
		}
		
		if (QMainApp.getMainWindow() != null) {
			QMainApp.getMainWindow().getCanvas().repaint();
		}

	}
	
	public int getStartKind() {
		ComponentNode handle = (ComponentNode) getStartHandle();
		
		if (handle.getComponent() == null) {
			return MODE_END;
		}
		return (handle.getComponent() instanceof ContainerItem) ? MODE_NONE : MODE_START;
	}
	
	public int getEndKind() {
		ComponentNode handle = (ComponentNode) getEndHandle();
		
		if (handle.getComponent() == null) {
			return MODE_END;
		}
		return (handle.getComponent() instanceof ContainerItem) ? MODE_NONE : MODE_START;
	}
	
	public Object clone() {
		LinkEdge copy = (LinkEdge) super.clone();
		copy.setEndLine(null);
		copy.setStartLine(null);
		return copy;
	}

	public void copyTo(TreeNode target) {
		boolean debugFlag = Segment.alternateFlow;
		LinkEdge link1 = (LinkEdge) target;
		for (int i = 0; i < getChildCount(); i++) {
			TreeNode child = getChild(i);
			TreeNode childCopy = (TreeNode) child.clone();
			link1.addChild(childCopy);
			do {
				if (child == startHandle) {
					link1.setStartHandle((ComponentNode) childCopy);
					if (!debugFlag) break;
				}
				if (child == endHandle) {
					link1.setEndHandle((ComponentNode) childCopy);
					if (!debugFlag) break;
				}
				if (child == middleHandle) link1.setMiddleHandle((ComponentNode) childCopy);
				if (!debugFlag) break;
			} while (!debugFlag);
			if (debugFlag) break;
		}
	}

	public void applySettings() {
		SettingsNode settings = getAdapter();
		if (settings != null) {
			NodeAttribute attribute = settings.findAttribute("tries");
			if (attribute != null) setStartIndex (((Integer) attribute.getValue()).intValue());   
		}
		if (getStartHandle() != null) ((ComponentNode) getStartHandle()).getComponent().loadStyle();
		if (getEndHandle() != null) ((ComponentNode) getEndHandle()).getComponent().loadStyle();
	}
	
	public static void setShapeList(Vector v) {
		shapeList = v;
	}
	
	public Vector getShapeList() {
		return shapeList;
	}
	
	public void setStartIndex(int index) {
		startIndex = index;
	}
	
	public int getStartIndex() {
		return startIndex;
	}
	
	public void setEndIndex(int index) {
		endIndex = index;
	}
	
	public int getEndIndex() {
		return endIndex;
	}
	
	public void setCount(int value) {
		count = value;
	}
	
	public int getCount() {
		return count;
	}
	
	public void setStartFlag(boolean flag) {
		startFlag = flag;
	}
	
	public void setEndFlag(boolean flag) {
		endFlag = flag;
	}
	
	public boolean isStartFlag() {
		return startFlag;
	}
	
	public boolean isEndFlag() {
		return endFlag;
	}
	
	public void setLineKind(int kind) {
		boolean debugFlag = Segment.alternateFlow;
		
		switch (kind) {
		case KIND_START:
			setStartFlag(true);
			setEndFlag(false);
			if (debugFlag) break;
			return;
		case KIND_END:
			break;
		case KIND_BOTH:
			setStartFlag(true);
			setEndFlag(true);
			return;
		default:
			return;
		}
		
		setStartFlag(false);
		setEndFlag(true);
		if (!debugFlag) return;
		setStartFlag(true);
		setEndFlag(true);
	}
	
	public int lineKind() {
		if ((isStartFlag() == true) && (isEndFlag() == true)) {
			return KIND_BOTH;
		}
		return isStartFlag() == true ? KIND_START : isEndFlag() == true ? KIND_END : MODE_NONE;
	}
	
	public void setStartLine(UndoablePosition p) {
		startLine = p;
	}
	
	public UndoablePosition getStartLine() {
		if (startLine == null) {
			TreeNode node = getParent();
			if ((node != null) && ((node.getParent() instanceof Page))) {
				Page p = (Page) node.getParent();
				if (p != null) {
					startLine = new UndoablePosition(p, 1);
				}
			}
		}
		return startLine;
	}

	public void setEndLine(UndoablePosition p) {
		endLine = p;
	}
	
	public UndoablePosition getEndLine() {
		if (endLine == null) {
			TreeNode node = getParent();
			if ((node != null) && ((node.getParent() instanceof Page))) {
				Page p = (Page) node.getParent();
				if (p != null) {
					endLine = new UndoablePosition(p, 1);
				}
			}
		}
		return endLine;
	}
	
	public SceneNode getStartHandleNode() {
		return startHandle;
	}
	
	public void setStartHandle(ComponentNode f)	{ this.startHandle = f; }
	public SceneNode getStartHandle() 			{ return endHandle; }
	public void setEndHandle(ComponentNode f) 	{ this.endHandle = f; }
	public SceneNode getEndHandle()				{ return middleHandle; }
	public void setMiddleHandle(ComponentNode f){ this.middleHandle = f; }
	
	public BasicFigure getStartNode()  {
		return (BasicFigure) ((ComponentNode) getStartHandleNode()).getComponent(); 
	}
	
	public BasicFigure getMiddleNode() {
		return (BasicFigure) ((ComponentNode) getStartHandle()).getComponent();
	}
	
	public BasicFigure getEndNode() { 
		return (BasicFigure) ((ComponentNode) getEndHandle()).getComponent();
	}
	
	public String getStartName() {
		return Localizer.getInstance().getString(decode(""));
	}
	
	public String getEndName() {
		return Localizer.getInstance().getString(decode(""));
	}
	
	public ResourceLocator getOwner() {
		Object obj = null;
		TreeNode root = getRoot();
		if ((root != null) && ((root instanceof Scene))) {
			return ((Scene) root).getProject();
		}
		return null;
	}
	
	public Vector getClassList() {
		Vector v = new Vector(1, 1);
		collectInstancesOf(v, cachedClass == null ? (cachedClass = loadClass("renvelia.border.ContainerItem")) : cachedClass);
		return v;
	}
	
	public void translate(int dx, int dy) {
		super.translate(dx, dy);
		getStartHandle().translate(dx, dy);
		getEndHandle().translate(dx, dy);
	}
	
	public void prepareFrame(Rectangle dirtyArea, Span span) {
		boolean debugFlag = Segment.alternateFlow;
		if (span.overlaps(getStart(), getStart() + getLength())) {
			if (span.length() == 1) {
				if (dirtyArea.getWidth() == 0.0) {
					dirtyArea.setRect(getBounds());
					if (debugFlag) {
						dirtyArea.add(getBounds());
					}
				} else {
					dirtyArea.add(getBounds());
				}
				setVisible(true);
				if (getEndNode() != null) {
					getEndNode().setVisible(false);
				}
				if (getMiddleNode() == null) {
					return;
				}
				getMiddleNode().setVisible(false);
				if (!debugFlag) {
					return;
				}
			}
			setVisible(true);
			if (getEndNode() != null) {
				getEndNode().setVisible(isSelected());
			}
			if (getMiddleNode() == null) {
				return;
			}
			getMiddleNode().setVisible(isSelected());
			if (!debugFlag) {
				return;
			}
		}
		setVisible(false);
		endIndex = 0;
		setSelected(false);
	}
	
	public boolean appliesTo(Span span) {
		// endIndex counts how often the edge was hidden; startIndex is the allowed maximum.
		return super.appliesTo(span) && endIndex <= getStartIndex();
	}
	
	public void setSelected(boolean shown) {
		super.setSelected(shown);
		if (!shown) {
			endIndex++;
		}
		if (getEndNode() != null) {
			getEndNode().setVisible(!shown);
		}
		if (getMiddleNode() != null) {
			getMiddleNode().setVisible(shown);
		}
	}
	
	public int getSlope() {
		if (isSelected()) {
			if (getMiddleNode() != null) {
				return getStartKind() == MODE_NONE ? (int) getMiddleNode().getWidth() : 80;
			}
		} else if (getEndNode() != null) {
			return getEndKind() == MODE_NONE ? (int) getEndNode().getWidth() : 80;
		}
		return 0;
	}
	
	public void storeState(Hashtable h1) {
		super.storeState(h1);
		h1.put("startIndex", new Integer(getStartIndex()));
		h1.put("count", new Integer(getCount()));
		Vector v = new Vector();
		Hashtable h2 = new Hashtable();
		getStartHandleNode().storeState(h2);
		v.addElement(h2);
		h2 = new Hashtable();
		getStartHandle().storeState(h2);
		v.addElement(h2);
		h2 = new Hashtable();
		getEndHandle().storeState(h2);
		v.addElement(h2);
		h2 = new Hashtable();
		h1.put("styles", h2);
		if (startStyle != null) {
			Hashtable h3 = new Hashtable();
			h2.put("start", h3);
			startStyle.storeState(h3);
		}
		if (endStyle != null) {
			Hashtable h4 = new Hashtable();
			h2.put("end", h4);
			endStyle.storeState(h4);
		}
		h1.put("handles", v);
		UndoablePosition p1 = getStartLine();
		if (p1 != null) {
			Hashtable h5 = new Hashtable();
			p1.storeState(h5);
			h1.put("startLine", h5);
		}
		UndoablePosition p2 = getEndLine();
		if (p2 != null) {
			Hashtable h6 = new Hashtable();
			p2.storeState(h6);
			h1.put("endLine", h6);
		}
	}
	
	public void setUserValue(int value) {
		userValue = value;
	}
	
	public int getUserValue() {
		return userValue;
	}
	
	public void restoreState(Hashtable h1) {
		super.restoreState(h1);
		Vector children;
	
		if (h1.containsKey("startIndex")) {
			setStartIndex(((Number) h1.get("startIndex")).intValue());
		}
		if (h1.containsKey("count")) {
			setCount(((Number) h1.get("count")).intValue());
		}
		if (h1.containsKey("handles")) {
			children = ValueCodec.vectorValue(h1, "handles");
			if (children.size() == 3) {
				getStartHandleNode().restoreState((Hashtable) children.elementAt(0));
				getStartHandle().restoreState((Hashtable) children.elementAt(1));
				getEndHandle().restoreState((Hashtable) children.elementAt(2));
			}
		}
		if ((h1.containsKey("startLine")) && (getStartLine() != null)) {
			getStartLine().restoreState((Hashtable) h1.get("startLine"));
		}
		if ((h1.containsKey("endLine")) && (getEndLine() != null)) {
			getEndLine().restoreState((Hashtable) h1.get("endLine"));
		}
		if (h1.containsKey("styles")) {
			Hashtable h2 = (Hashtable) h1.get("styles");
			if (h2.containsKey("start")) {
				Hashtable h3 = (Hashtable) h2.get("start");
				startStyle.restoreState(h3);
			}
			if (h2.containsKey("end")) {
				Hashtable h4 = (Hashtable) h2.get("end");
				endStyle.restoreState(h4);
			}
		}
	}
	
	protected void writeStartHandle(XmlElement parent) {
		XmlElement e1 = new XmlElement("handle");
		parent.addContent(e1);
		e1.addContent(getStartHandleNode().toXml(e1));
	}
	
	protected void writeLineKind(XmlElement e1) {
		boolean debugFlag = Segment.alternateFlow;
		String kind;
		
		bothKind: {
			switch (lineKind()) {
			case KIND_START:
				kind = "start";
				if (debugFlag) break;
				XmlUtil.setElementAttribute(e1, "kind", kind);
				return;
			case KIND_END:
				break;
			case KIND_BOTH:
				break bothKind;
			default: {
				String noneKind = "none";
				XmlUtil.setElementAttribute(e1, "kind", noneKind);
				return;
			}
			}
			kind = "end";
			if (!debugFlag) {
				XmlUtil.setElementAttribute(e1, "kind", kind);
				return;
			}
		}
		kind = "both";
		if (!debugFlag) {
			XmlUtil.setElementAttribute(e1, "kind", kind);
			return;
		}
		kind = "start";
		XmlUtil.setElementAttribute(e1, "kind", kind);
	}
	
	protected void writeContent(XmlElement e1) {
		// Frame values are written as seconds (25 ms per frame).
		double d2 = getStart() * 25L / 1000.0;
		double d3 = (getPage() - getStart()) * 25L / 1000.0;
		
		XmlUtil.setElementAttribute(e1, "duration", SvgUtil.formatDouble(getDuration() * 25L / 1000.0));
		XmlUtil.setElementAttribute(e1, "start", SvgUtil.formatDouble(d2));
		XmlUtil.setElementAttribute(e1, "length", SvgUtil.formatDouble(d3));
		XmlUtil.setElementAttribute(e1, "mode", Integer.toString(getStartIndex()));
		XmlUtil.setElementAttribute(e1, "count", Integer.toString(getCount()));
		writeStartHandle(e1);
		writeLineKind(e1);
		
		XmlElement e2 = new XmlElement("target");
		e1.addContent(e2);
		
		XmlElement e3 = new XmlElement("source");
		e1.addContent(e3);
		
		String str = "";
		
		if ((getEndLine() != null) && (getEndLine().getName() != null)) {
			str = getEndLine().getName();
		}
		if ((str.equals("")) || (str == null)) {
			str = "none";
		}
		XmlUtil.setElementAttribute(e2, "name", str);
		
		XmlElement e4 = new XmlElement("action");
		if (getEndLine() != null) e2.addContent(getEndLine().writeTo(e4));
		if (getStartHandle() != null) {
			XmlElement e5 = getStartHandle().toXml(e2);
			if (e5 != null) e2.addContent(e5);
		}
		
		str = "";
		
		if ((getStartLine() != null) && (getStartLine().getName() != null)) {
			str = getStartLine().getName();
		}
		if ((str.equals("")) || (str == null)) {
			str = "none";
		}
		XmlUtil.setElementAttribute(e3, "name", str);
		
		XmlElement e6 = new XmlElement("action");	
		if (getStartLine() != null) e3.addContent(getStartLine().writeTo(e6));
		if (getEndHandle() != null) {
			XmlElement e7 = getEndHandle().toXml(e3);
			if (e7 != null) e3.addContent(e7);
		}   
	}
	
	public XmlElement toXml(XmlElement parent) {
		XmlElement e2 = XmlUtil.createElementFor(this);
		writeContent(e2);
		return e2;
	}
	
	protected void readLineKind(Element element, Map map) {
		boolean debugFlag = Segment.alternateFlow;
		int kind;
		String str = element.getAttributeValue("kind");
		if (str == null) {
			kind = KIND_START;
			if (!debugFlag) {
				setLineKind(kind);
				return;
			}
		}
		if (str.equals("both")) {
			kind = KIND_BOTH;
			if (!debugFlag) {
				setLineKind(kind);
				return;
			}
		}
		if (str.equals("end")) {
			kind = KIND_END;
			if (debugFlag) kind = KIND_START;
		} else {
			kind = KIND_START;
		}
		setLineKind(kind);
	}
	
	public void fromXml(Element element, Map map) {
		boolean debugFlag = Segment.alternateFlow;
		super.fromXml(element, map);
		readLineKind(element, map);
		setStartIndex(AttributeReader.getIntAttribute(element, "mode", 3));
		setCount(AttributeReader.getIntAttribute(element, "count", 0));
		setLength((int) (SvgUtil.parseNumber(element.getAttributeValue("length")) * 1000.0 / 25.0));
		Element e2 = element.getChild("handle");
		if (e2 != null) {
			ComponentNode sh = (ComponentNode) getStartHandleNode();
			Element e4 = e2.getChild("shape");
			if (e4 != null) {
				DashedRectShape r1 = new DashedRectShape(e4, map);
				sh.setTransformString(e4.getAttributeValue("transform"));
				sh.setComponent(r1);
			}
		}
		Element e5 = element.getChild("target");
		if (e5 != null) {
			ComponentNode g1 = null;
			String str = e5.getAttributeValue("name");
			endLine = new UndoablePosition(str, e5, map);
			startValue = endLine.getHandler();
			Element e6 = e5.getChild("text");
			if (e6 != null) {
				g1 = new ComponentNode(new ContainerItem(this, true));
				setStartHandleAt(g1, MODE_NONE, false, true);
			} else {
				e6 = e5.getChild("image");
				if (e6 != null) {
					g1 = new ComponentNode(new ImageElement());
					setStartHandleAt(g1, MODE_START, false, true);
				}
			}
			if (e6 != null) {
				g1.setTransformString(e6.getAttributeValue("transform"));
				BasicFigure n = getMiddleNode();
				if (n != null) n.load(e6, map);
				if (debugFlag) {
					setStartHandleAt(null, MODE_END, false, false);
				}
			} else {
				setStartHandleAt(null, MODE_END, false, false);
			}
		}
		Element e7 = element.getChild("source");
		if (e7 != null) {
			ComponentNode g2 = null;
			String str = e7.getAttributeValue("name");
			startLine = new UndoablePosition(str, e7, map);
			endValue = startLine.getHandler();
			Element e8 = e7.getChild("text");
			if (e8 != null) {
				g2 = new ComponentNode(new ContainerItem(this, false));
				setEndHandleAt(g2, MODE_NONE, false, true);
			} else {
				e8 = e7.getChild("image");
				if (e8 != null) {
					g2 = new ComponentNode(new ImageElement());
					setEndHandleAt(g2, MODE_START, false, true);
				}
			}
			if (e8 != null) {
				g2.setTransformString(e8.getAttributeValue("transform"));
				BasicFigure n = getEndNode();
				if (n != null) n.load(e8, map);
				if (!debugFlag) return;
			}
			setEndHandleAt(null, MODE_END, false, false);
		}
	}
	
	public CommandToolBar getSettings() {
		CommandToolBar p = BaseOptionsPanel.getInstance();
		p.setActionHandler(this);
		return p;
	}
	
	public ContextPopupMenu getMenu() {
		return ImageAdjustMenu.getInstance();
	}
	
	public SettingsNode getAdapter() {
		return ProfileManager.getSection(decode(""));
	}
	
	static Class loadClass(String className) {
		try {
			return Class.forName(className);
		} catch (ClassNotFoundException e) {
			throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
		}

	}
	
	/**
	 * Unmasks a stored string; each character is XOR-ed with a repeating five-key pattern.
	 */
	private static String decode(String choice) {
		char[] decode = choice.toCharArray();
    
		for (int i = 0; i < decode.length; i++) {
			int mod_val = '@';
			switch (i % 5) {
				case 0: mod_val = '\u000b'; break;
				case 1: mod_val = '>';  	break;
				case 2: mod_val = ':'; 		break;
				case 3: mod_val = '^';  	break;
			}
			
			decode[i] = (char) (decode[i] ^ mod_val);
		}
		
		return new String(decode);
	}
}
