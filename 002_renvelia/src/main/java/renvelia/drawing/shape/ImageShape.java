/*
 * Draws an image resource through an affine transform built from one uniform scale and an x and y
 * offset, which places and sizes the image inside given bounds. fitToBounds works out scale and
 * offset when the shape is built, setOffset and setTransform change them later, and getTransform
 * builds the cached transform lazily from them whenever it has been cleared. The same three values
 * go into the undo state table, while XML carries the transform and the image location. Image
 * lookups during restore and load go through a ResourceLocator from the state table or the
 * resource map.
 */
package renvelia.drawing.shape;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;
import java.awt.image.BufferedImage;
import java.util.Hashtable;
import java.util.Map;

import renvelia.command.UndoableAction;
import renvelia.draw.Span;
import renvelia.export2.Drawable;
import renvelia.export2.ValueCodec;
import renvelia.v.xml.XmlElement;
import renvelia.v.xml.XmlUtil;
import renvelia.ui.IndentLog;

import org.jdom.Element;

import lorrodor.common.util.GeometryUtils;
import lorrodor.common.xml.AttributeReader;
import lorrodor.common.codec.SvgUtil;
import lorrodor.common.resource.ImageResource;
import lorrodor.common.resource.ResourceLocator;

/**
 * A simple shape that only contains an image.  The layout of the image in its
 * bounds is based on a simple offset and scaling.
 */
public class ImageShape extends IndexBase implements Drawable {

	private ImageResource imageSource;
	private boolean selected;

	/**
	 * Offsets hold whole numbers even though they are doubles; every writer truncates them with an
	 * int cast.
	 */
	protected double scale=1.0;
	protected double offsetX;
	protected double offsetY;
	/**
	 * A null value means the cache is stale and getTransform will rebuild it from scale and
	 * offsets.
	 */
	protected AffineTransform transform;

	public ImageShape( Element element, Map resourceMap ) {
		this();
		loadFromXml( element, resourceMap );
	}

	public ImageShape( ImageResource imageSource, int boundsWidth, int boundsHeight, boolean retainAspect ) {
		setImageSource( imageSource );
		// The image's own pixel size is used; getImageWidth and getImageHeight give 0 when the
		// image is absent or fails to load.
		fitToBounds( getImageWidth(), getImageHeight(), boundsWidth, boundsHeight, retainAspect );
	}

	public ImageShape( ImageResource imageSource, double imageWidth, double imageHeight, int boundsWidth, int boundsHeight, boolean retainAspect ) {
		setImageSource( imageSource );
		fitToBounds( imageWidth, imageHeight, boundsWidth, boundsHeight, retainAspect );
	}

	/**
	 * Computes scale and offset that place the image in the given bounds.
	 */
	private void fitToBounds( double imageWidth, double imageHeight, int boundsWidth, int boundsHeight, boolean retainAspect ) {

		boolean flag=sharedFlag;

		// With retainAspect set and the sizes differing, the image is scaled to fit one side of
		// the bounds and centred along the other; otherwise scale keeps its value and the image is
		// only centred.
		if( retainAspect && (imageWidth != boundsWidth || imageHeight != boundsHeight) ) {
			double ratioX;
			double ratioY;

			ratioX = imageWidth / boundsWidth;
			ratioY = imageHeight / boundsHeight;

			// A smaller width ratio means the image is relatively taller, so it is fitted to the
			// height: a 100x200 image in 100x100 bounds gets ratios 1 and 2, scale 0.5, offsetX
			// 0.5*(100-50)=25 and offsetY 0.
			if( ratioX < ratioY ) {
				scale = boundsHeight / imageHeight;
				offsetX = 0.5 * (boundsWidth - scale * imageWidth);
				offsetY = 0;
				if( !flag ) {
					offsetX=(int)offsetX;
					offsetY=(int)offsetY;
					return;
				}
			}
			// Fitting to the width: a 200x100 image in 100x100 bounds gets scale 0.5, offsetX 0
			// and offsetY 0.5*(100-50)=25.
			scale = boundsWidth / imageWidth;
			offsetX = 0;
			offsetY = 0.5 * (boundsHeight - scale * imageHeight);
			if( flag ) {
				offsetX = 0.5 * (boundsWidth - imageWidth);
				offsetY = 0.5 * (boundsHeight - imageHeight);
			}
		}
		else {
			// Centring without scaling: an 80x60 image in 100x100 bounds gets offsets 10 and 20;
			// an image larger than the bounds gets negative offsets.
			offsetX = 0.5 * (boundsWidth - imageWidth);
			offsetY = 0.5 * (boundsHeight - imageHeight);
		}
		offsetX=(int)offsetX;
		offsetY=(int)offsetY;
	}

	public ImageShape() {
		// No image, zero offset and the default scale of 1.0.
		this( null, 0, 0 );
	}

	public ImageShape( ImageResource imageSource, int offsetX, int offsetY ) {
		setImageSource( imageSource );
		setOffset( offsetX, offsetY );
	}

	public void setImageSource( ImageResource imageSource ) {
		this.imageSource = imageSource;
	}

	protected void setOffset( double offsetX, double offsetY ) {
		this.offsetX = (int) offsetX;
		this.offsetY = (int) offsetY;
		// Clearing the cache makes the next getTransform use the new offset.
		this.transform = null;
	}

	protected void setOffsetPoint( Point2D offset ) {
		if( offset == null ) {
			setOffset( 0, 0 );
			if( !sharedFlag )
				return;
		}
		setOffset( offset.getX(), offset.getY() );
	}

	public int getImageWidth() {
		if( imageSource != null ) {
			BufferedImage image = imageSource.getResourceImage();
			if( image != null ) {
				return image.getWidth();
			}
		}
		return 0;
	}

	public int getImageHeight() {
		if( imageSource != null ) {
			BufferedImage image = imageSource.getResourceImage();
			if( image != null ) {
				return image.getHeight();
			}
		}
		return 0;
	}

	public void prepareImage() {
		// imageSource must be set; the call only forces the image to load.
		imageSource.getResourceImage();
	}

	public AffineTransform getTransform() {
		if( transform == null ) {
			transform = new AffineTransform();
			// Translating before scaling maps image point (x,y) to (offsetX + scale*x, offsetY +
			// scale*y): with scale 0.5 and offset 25,0, image pixel (100,200) lands at (75,100).
			transform.translate( offsetX, offsetY );
			transform.scale( scale, scale );
		}
		return transform;
	}

	protected void setTransform( AffineTransform transform ) {
		this.transform = transform;
		// A null argument becomes the identity transform, giving scale 1 and zero offset.
		if( this.transform == null ) this.transform = new AffineTransform();
		// The given transform stays as the cache and is drawn unchanged, while the fields keep
		// only its x scale and its translation truncated to int.
		this.scale = this.transform.getScaleX();
		this.offsetX = (int) this.transform.getTranslateX();
		this.offsetY = (int) this.transform.getTranslateY();
	}

	public void validateTree() {
		IndentLog.openGroup( decode("") + Integer.toHexString( this.hashCode() ));
		IndentLog.printLine( decode("") + getPage() + decode("") );
		// imageSource must be non-null here, since its name is read.
		IndentLog.printLine( decode("") + imageSource.getName() + "" );
		IndentLog.closeGroup();
	}

	public Object clone() {
		ImageShape s = (ImageShape) super.clone();
		// The copy drops the cached transform so it builds its own instead of sharing one mutable
		// AffineTransform with the original.
		s.transform = null;
		return(s);
	}


	public void paint( Graphics graphics ) {
		Graphics2D g = (Graphics2D) graphics;
		BufferedImage img = null;
		Object quality;

		if( imageSource != null ) {
			img = imageSource.getResourceImage();
			if( img != null ) {
				quality = g.getRenderingHint( RenderingHints.KEY_RENDERING );
				g.setRenderingHint( RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY );
				g.drawImage( img, getTransform(), null );
				g.setRenderingHint( RenderingHints.KEY_RENDERING, quality );

			}
		}
	}

	public void updateBounds( Rectangle r, Span span ) {
		// selected records whether the span overlaps the range from 0 to this shape's page; the
		// rectangle argument is not read.
		if( span.overlaps( 0, getPage() )) {
			selected = true;
			if( !sharedFlag ) return;
		}
		selected = false;
	}

	public void storeState( Hashtable hash ) {
		boolean buttonString = sharedFlag;
		Point2D offset;

		super.storeState( hash );
		offset = new Point2D.Double( offsetX, offsetY );
		// The image name is stored as an Integer, so it must be a decimal number or this throws
		// NumberFormatException; restoreState turns it back into a string for the locator lookup.
		hash.put( decode(""), new Integer( imageSource.getName() ) );
		hash.put( decode(""), ValueCodec.point2DToTable( offset ) );
		hash.put( decode(""), new Double( scale ) );
		if( UndoableAction.buttonCount != 0) sharedFlag=!buttonString;
	}

	public void restoreState( Hashtable hash ) {
		Point2D offset = null;
		double scale = 1.0;

		super.restoreState( hash );
		if( hash.containsKey( decode("") )) {
			ResourceLocator manager = (ResourceLocator) hash.get( decode("") );
			setImageSource( (ImageResource) manager.getItem(Integer.toString(((Number) hash.get(decode(""))).intValue()) ));
		}
		if( hash.containsKey( decode("") ) ) {
			offset = ValueCodec.point2DValue( hash, decode("") );
		}
		if( hash.containsKey( decode("") )) {
			scale = ((Double) hash.get( decode("") )).doubleValue();
		}
		// setOffsetPoint clears the cached transform before scale is assigned, so the next
		// getTransform uses the restored scale.
		setOffsetPoint( offset );
		this.scale = scale;
	}

	public boolean hasImageSource() {
		return( imageSource != null );
	}

	public XmlElement toXml( XmlElement e ) {
		XmlElement result = super.toXml( e );
		String name = imageSource.getLocation();
		// The transform attribute is written only when the transform is not the identity.
		if( !GeometryUtils.isIdentityOrNull( getTransform() ) ) {
			XmlUtil.setElementAttribute( result, "transform", SvgUtil.formatSvgTransform( getTransform() ) );
		}
		XmlUtil.setElementAttribute( result, "type", "screen" );
		AttributeReader.setNamespacedAttribute( result, name );
		return( result );
	}

	protected void writeExtra( XmlElement e ) {

	}

	protected void readExtra( XmlElement e ) {

	}

	protected void loadFromXml( Element e, Map resourceMap ) {
		Object image = null;
		String href;
		ResourceLocator manager;

		// The transform is read first; if the element gives none and null comes back, setTransform
		// falls back to the identity.
		setTransform( SvgUtil.getTransform(e));
		href = AttributeReader.getAttributeValue( e );
		if( resourceMap != null ) {
			manager = (ResourceLocator) resourceMap.get( "locator" );
			if( manager != null ) {
				setImageSource( (ImageResource) manager.getItem( href ) );
			}
		}
	}

	public int getPriority() {
		return( 1 );
	}

	/**
	 * XOR-decodes a string constant.
	 */
	private static String decode(String t) {
		// Same XOR scheme as in the other shape classes, with its own five values; applying it
		// twice returns the input.
		char[] cHar = t.toCharArray();
		int strLen = cHar.length;
		for(int i = 0; i < strLen; i++) {
			cHar[i] = (char) (cHar[i] ^ (i%5==0?6:
			                     i%5==1?54:
			                     i%5==2?82:
			                     i%5==3?117:
			                     i%5==4?74:-1));
		}
		return new String(cHar);
	}
}
