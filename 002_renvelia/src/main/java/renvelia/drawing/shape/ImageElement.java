/*
 * Draws an image resource stretched over a rectangle whose corner sits at the origin, and carries
 * that image and its size through undo state tables and XML. The rectangle in bounds is the state
 * that painting, hit testing, the outline area and saving all read, and setLocation, setWidth and
 * setHeight each rewrite it with its corner reset to 0,0. An element is built either from an XML
 * element plus a resource map, or from an image, in which case the rectangle takes the image's
 * pixel size. Images are looked up through a ResourceLocator taken from the resource map or the
 * state table, and refresh forces the image to load, logging any failure.
 */
package renvelia.drawing.shape;

import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.geom.Area;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.Hashtable;
import java.util.Map;

import renvelia.item.BasicFigure;
import renvelia.v.xml.XmlElement;
import renvelia.v.xml.XmlUtil;
import renvelia.profile.ProfileManager;
import renvelia.profile.SettingsNode;
import renvelia.toolbar.CommandToolBar;
import renvelia.toolbar.ContextPopupMenu;
import renvelia.toolbar.HelpMenu;
import renvelia.toolbar.PrimaryToolbar;

import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;
import org.jdom.Element;

import lorrodor.common.i18n.Localizer;
import lorrodor.common.xml.AttributeReader;
import lorrodor.common.util.ValueFormatter;
import lorrodor.common.resource.ImageResource;
import lorrodor.common.resource.ResourceLocator;

/**
 * Editor element that draws an image stretched to its bounds.
 */

public class ImageElement extends BasicFigure {
	private static Logger log = LogManager
			.getLogger(decode(""));

	public static final String FILE_TO_C = "";

	protected ImageResource image;

	/**
	 * Saved by storeState under the "image" key and returned by getName6.
	 */
	String fileToC = "";

	/**
	 * Only width and height matter: every writer of this rectangle keeps x and y at 0, and the
	 * default constructor starts it empty.
	 */
	Rectangle2D bounds;

	/**
	 * Create from xml.
	 */
	public ImageElement(final Element e, final Map resources) {
		// The no-argument constructor runs first so bounds exists before load calls setLocation.
		this();
		load(e, resources);
	}

	public ImageElement(final ImageResource image) {
		this();
		this.setImage(image);
		// The image must be non-null and loadable here, because its pixel size is read straight
		// away to size the rectangle.
		bounds = new Rectangle2D.Double(0, 0, this.image.getResourceImage().getWidth(),
				this.image.getResourceImage().getHeight());
	}

	public void setImage(final ImageResource image) {
		this.image = image;
		// Assigning an image also makes the element movable.
		this.setMovable(true);
	}

	public ImageElement() {
		setEnabled(true);
		bounds = new Rectangle2D.Double();
	}

	/**
	 * get fileToC
	 * 
	 * @return fileToC
	 */
	public String getName6() {
		return fileToC;
	}

	@Override
	public Object clone() {
		final ImageElement s = (ImageElement) super.clone();
		// The rectangle is copied, so resizing the clone leaves this element's bounds untouched;
		// refresh then makes the clone load its image.
		s.bounds = (Rectangle2D) bounds.clone();
		s.refresh();
		return s;
	}

	public double getWidth2() {
		return bounds.getWidth();
	}

	public double getHeight2() {
		return bounds.getHeight();
	}

	/**
	 * Whether this image icon has an image.
	 */
	public boolean hasImage() {
		return image != null;
	}

	@Override
	public void paintContent(final Graphics2D g2) {
		Object previousQuality;

		/* Skip drawing when the image is missing or cannot be loaded. */
		try {
			// The null checks and the catch both end painting quietly, so a missing or failing
			// image draws nothing instead of throwing out of the paint pass.
			if (null == image || null == image.getResourceImage()) {
				return;
			}
		} catch (final Exception e) {
			return;
		}

		// The caller's rendering hint is saved here and put back at the end, so the quality
		// setting does not leak into later drawing on the same Graphics2D.
		previousQuality = g2
				.getRenderingHint(RenderingHints.KEY_RENDERING);
		g2.setRenderingHint(RenderingHints.KEY_RENDERING,
				RenderingHints.VALUE_RENDER_QUALITY);
		// Opacity is applied before the image is drawn and the shadow after it, on the same
		// graphics state.
		getOpacityObject().paint(g2);
		// The image is stretched to the rectangle's size with fractions dropped, so a width of
		// 120.7 draws 120 pixels wide.
		g2.drawImage(image.getResourceImage(), 0, 0, (int) bounds.getWidth(),
				(int) bounds.getHeight(), null);
		defaultShadow.paint(g2);
		g2.setRenderingHint(RenderingHints.KEY_RENDERING, previousQuality);

	}

	@Override
	public boolean isNear(final Point2D p, final double distance) {
		if (null == bounds) {
			return false;
		}

		// The distance argument is ignored; a point is near only when it lies inside the
		// rectangle.
		return bounds.contains(p);
	}

	public Rectangle2D getBounds3() {
		return bounds;
	}

	@Override
	public void setLocation(final double x, final double y) {
		// The two arguments become the width and height: setLocation(200, 50) gives a 200 by 50
		// rectangle at 0,0.
		bounds.setRect(0, 0, x, y);
	}

	public void setWidth(final double width) {
		// Passing the current height through keeps it while only the width changes; setHeight does
		// the same for the width.
		setLocation(width, bounds.getHeight());
	}

	public void setHeight(final double height) {
		setLocation(bounds.getWidth(), height);
	}

	public Area getShape() {
		// A new Area is built on every call, so callers may change it without affecting bounds.
		return new Area(bounds);
	}

	@Override
	public CommandToolBar getSettings() {
		final CommandToolBar toolBar = PrimaryToolbar.getInstance();
		// The toolbar from PrimaryToolbar.getInstance is pointed at this element before it is
		// returned, so its actions go to whichever element asked for it last.
		toolBar.setActionHandler(this);
		return toolBar;
	}

	@Override
	public ContextPopupMenu getMenu() {
		return HelpMenu.getInstance4();
	}

	@Override
	public void refresh() {
		/* Loads the image; failures are logged. */
		try {
			// The result is discarded; the call is made only so the image loads now. Any
			// exception, including one from a null image, is logged rather than thrown.
			image.getResourceImage();
		} catch (final Exception e) {
			log.error(decode(""), e);
		}
	}

	@Override
	public void storeState(final Hashtable hash) {
		super.storeState(hash);
		hash.put("image", fileToC);
		// Width and height go in as Double objects; restoreState reads them back through Number.
		hash.put("width", new Double(bounds
				.getWidth()));
		hash.put("height", new Double(bounds
				.getHeight()));
	}

	@Override
	public void restoreState(final Hashtable hash) {
		double width;
		double height;

		super.restoreState(hash);

		// The image is replaced only when the table holds the locator entry; the lookup key is a
		// decoded prefix followed by the stored id.
		if (hash
				.containsKey(decode(""))) {
			final ResourceLocator manager = (ResourceLocator) hash.get(decode(""));
			final String id = (String) hash.get("image");
			setImage((ImageResource) manager.getItem(decode("") + id));
		}

		// A missing key gives 0.0, and the checks below skip any value that is not positive, so
		// the current size stays; a stored width of 0 keeps the old width.
		width = hash
				.containsKey("width") ? ((Number) hash.get("width"))
				.doubleValue() : 0.0;
		height = hash
				.containsKey("height") ? ((Number) hash.get("height"))
				.doubleValue() : 0.0;
		if (width > 0) {
			setWidth(width);
		}
		if (height > 0) {
			setHeight(height);
		}

	}

	@Override
	public XmlElement convertTo(final XmlElement parent) {
		// The superclass writes its attributes first; image location and size are added only when
		// an image is set.
		super.convertTo(parent);
		if (image != null) {
			AttributeReader.setNamespacedAttribute(parent, image.getLocation());

			// Sizes are truncated to int before formatting, so a width of 99.9 is written as 99.
			XmlUtil.setElementAttribute(parent, "width", ValueFormatter
					.formatDouble((int) bounds.getWidth()));
			XmlUtil.setElementAttribute(parent, "height", ValueFormatter
					.formatDouble((int) bounds.getHeight()));

		}
		return parent;
	}

	protected void writeExtra(final XmlElement e) {
	}

	protected void readExtra(final XmlElement e) {
	}

	@Override
	@SuppressWarnings({"unchecked"})
	public void load(final Element e, final Map resourceMap) {
		String id;
		int x;
		int y;
		ResourceLocator manager;

		super.load(e, resourceMap);
		// Missing width or height attributes read as 0, and unlike restoreState, load applies them
		// even when zero.
		x = AttributeReader.getIntAttribute(e,"width",
				0);
		y = AttributeReader.getIntAttribute(e,"height",
				0);
		id = AttributeReader.getAttributeValue(e);

		// Without a resource map or a "locator" entry in it, no image is assigned and the element
		// draws nothing.
		if (resourceMap != null) {
			manager = (ResourceLocator) resourceMap
					.get("locator");
			if (manager != null) {
				setImage((ImageResource) manager.getItem(id));
			}
		}

		setLocation(x, y);
	}

	@Override
	public SettingsNode getStyleSource() {
		return ProfileManager.getSection((decode("")));
	}

	@Override
	public String getLocalizedName() {
		return Localizer.getInstance().getString(decode(""));
	}

	/**
	 * XOR-decodes a string constant.
	 */
	private static String decode(final String t) {
		// Each character is XORed with one of five values picked by its index modulo 5, so running
		// the result through decode again gives back the input; the -1 branch is never reached
		// because i is never negative.
		final char[] cHar = t.toCharArray();
		final int strLen = cHar.length;
		for (int i = 0; i < strLen; i++) {
			cHar[i] = (char) (cHar[i] ^ (i % 5 == 0 ? 65
					: i % 5 == 1 ? 96 : i % 5 == 2 ? 57 : i % 5 == 3 ? 37
							: i % 5 == 4 ? 92 : -1));
		}
		return (new String(cHar));
	}
}
