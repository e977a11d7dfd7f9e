package lorrodor.common.resource;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.SoftReference;

import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;

import lorrodor.common.system.SystemInfo;
import lorrodor.common.app.ItemStore;
import lorrodor.common.util.FileUtils;
import lorrodor.common.util.ImageUtils;
import lorrodor.common.exception.WrappedException;

public class ImageResource extends SvgSource {
	protected static Logger logger2 = LogManager.getLogger(decodeText2(""));
	protected SoftReference imageRef = null;
	
	protected BufferedImage image;
	protected int width = -1;
	protected int height = -1;

	/**
	 * Create a new resource entry
	 * @param content Document content
	 * @param loader Resource loader
	 * @param file File resource
	 * @param name Document name
	 */
	public ImageResource( ResourceLocator content, ItemStore loader, File file, String name){
		super( content, loader, file, name);
	}
	
	/**
	 * Create a new resource entry
	 * @param content Document content
	 * @param loader Resource loader
	 * @param file File resource
	 * @param name Document name
	 */
	public ImageResource( ResourceLocator content, ItemStore loader, File file, String name, int width, int height){
		this( content, loader, file, name);
		this.width = width;
		this.height = height;
	}	

	/**
	 * Create a new resource entry
	 * @param content Document content
	 * @param loader Resource loader
	 * @param stream Input stream
	 * @param name Document name
	 * @throws IOException If an error occurs
	 */
	public ImageResource( ResourceLocator content, ItemStore loader, InputStream stream, String name) throws IOException{
		super( content, loader, stream, name);
	}
	
	/**
	 * Create a new resource entry
	 * @param content Document content
	 * @param loader Resource loader
	 * @param name Document name
	 */
	public ImageResource( ResourceLocator content, ItemStore loader, String name){
		super( content, loader, name);
	}	

	/**
	 * Create a new resource entry
	 * @param content Document content
	 * @param loader Resource loader
	 * @param img Image
	 * @param name Document name
	 */
	public ImageResource( ResourceLocator content, ItemStore loader, BufferedImage img, String name){
		super( content, loader, name);
		storeImage( img, true);
	}	

	/**
	 * Get resource's type
	 * @return Resource type
	 */
	public int getType(){
		return SvgSource.TYPE_IMAGE;
	}
	
	/**
	 * Get the image associated with this resource
	 * @return Buffered image
	 */
	public BufferedImage getResourceImage(){
		BufferedImage rc = null;
		try{
			if( image == null && (imageRef == null || imageRef.get() == null)){
				storeImage( buildImage(), false);
			}
			if( image != null)
				rc = image;
			else if( imageRef != null){
				rc = (BufferedImage)imageRef.get();
				touchReference( imageRef);
			}
		} catch( Exception ex){
		}
		return rc;
	}
	
	/**
	 * Set (replace) the embedded image
	 * @param img New image
	 */
	public void setImage( BufferedImage img){
		storeImage( img, true);
	}
	
	protected void storeImage( BufferedImage img, boolean force){
			boolean ctrl = SystemInfo.testMode;
			if( img == null){
				image = null;
				imageRef = null;
				if( !ctrl) return;
			}
			if( force){
				image = img;
				if( !ctrl) return;
			}
			imageRef = new SoftReference( img);
			touchReference( imageRef);
	}
	
	protected BufferedImage buildImage(){
		BufferedImage rc = null;
		InputStream is = null;
		try{
			is = getStream();
			if( is == null){
				logger2.error( decodeText2(""));
				throw new Exception( decodeText2(""));
			}
			logger2.info( new StringBuffer().append(decodeText2("")).append( name).toString());
			rc = ImageUtils.readImage( is, FileUtils.extensionOf( name));
		} catch( Exception err){
			logger2.error( decodeText2(""));
			throw new lorrodor.common.exception.WrappedException( err);
		} finally{
			try{
				if( is != null)
					is.close();
			} catch( IOException ex){
				logger2.error( decodeText2(""), ex);
				throw new WrappedException( ex);
			}
		}
		return rc;
	}

	public double getResourceWidth(){
		if( width == -1){
			BufferedImage img = getResourceImage();
			if( img != null){
				width = img.getWidth();
				if( SystemInfo.testMode) return 0.0;
			} else
				return 0.0;
		}
		return width;
	}
	
	public double getResourceHeight(){
		if( height == -1){
			BufferedImage img = getResourceImage();
			if( img != null){
				height = img.getHeight();
				if( SystemInfo.testMode) return 0.0;
			} else
				return 0.0;
		}
		return height;
	}

	/**
	 * Get the input stream associated with the resource
	 * @return Input stream 
	 */
	public InputStream getStream(){
		InputStream rc = null;
		try{
			if( image == null) 
				rc = super.getStream();
		} catch( Exception ex){
			throw new WrappedException( ex);
		}
		return rc;
	}	
	
	public void releaseStreamRef(){
		super.releaseStreamRef();
		if( imageRef != null){
			removeReference( imageRef);
			imageRef = null;
		}
	}	

	/**
	 * Mask string elements
	 * @param s Source string
	 * @return Encoded string
	 */
	private static String decodeText2( String s){
		char[] chars = s.toCharArray();
		for( int i = 0, nSize = chars.length; i < nSize; i++){
			char c = chars[ i];
			switch( i % 5){
				case 2:
					c ^= 69; // 'E'
					break;
				case 3:
					c ^= 48; // '0'
					break;
				case 1:
					c ^= 26;
					break;
				case 0:
					c ^= 21; // '\025'
					break;
				default:
					c ^= 69; // 'E'
					break;
			}
			chars[ i] = c;
		}
		return new String( chars);
	}	
	
} // end class ImageResource
