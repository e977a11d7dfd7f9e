package lorrodor.common.resource;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.Reference;
import java.lang.ref.SoftReference;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;

import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;

import lorrodor.common.system.SystemInfo;
import lorrodor.common.app.ItemStore;
import lorrodor.common.app.ResourceGroup;
import lorrodor.common.util.StreamUtils;
import lorrodor.common.exception.WrappedException;

/**
 * Resource entry, backed by a file, a stream or the resource loader.
 */
public class SvgSource {
	/**
	 * An entry keeps its content either open in a stream or reachable through a soft reference.
	 * When both are gone, it reopens the content from the file or the loader.
	 */
	protected static Logger logger = LogManager.getLogger(decodeText(""));
	public static final int TYPE_UNKNOWN	= -1;
	public static final int TYPE_BASE		= 0;
	public static final int TYPE_IMAGE		= 1;
	
	protected ItemStore loader;		// instance of the resource loader 
	protected String name;					// the resource name
	protected File file;					// optional backing file
	protected ResourceLocator content;				// the document content
	protected InputStream stream;
	protected boolean cacheable;			// true if the content is cacheable

	protected ResourceGroup group;			// the main group of the resource
	protected ResourceGroup activeGroup;	// the group with which the resource is currently associated
	protected HashSet dependencies = new HashSet();
	protected SoftReference streamRef;
	protected boolean keepStream;
	
	protected static List referenceList;

	/**
	 * Set the reference list to which softreferences are to be added
	 * for cache purposes
	 * @param list List to store references
	 */
	public static void setReferenceList( List list){
		referenceList = list;
	}

	/**
	 * Get the reference list to which softreferences are to be added
	 * for cache purposes
	 * @return List to store references
	 */
	public static List getReferenceList(){
		return referenceList;
	}
		
	/**
	 * Create a new resource entry
	 * @param content Document content
	 * @param loader Resource loader
	 * @param file File resource
	 * @param name Document name
	 */
	public SvgSource( ResourceLocator content, ItemStore loader, File file, String name){
		this.content = content;
		this.loader = loader;
		this.file = file;
		this.name = name;
	}
	
	/**
	 * Create a new resource entry
	 * @param content Document content
	 * @param loader Resource loader
	 * @param stream Input stream
	 * @param name Document name
	 * @throws IOException If an error occurs
	 */
	public SvgSource( ResourceLocator content, ItemStore loader, InputStream stream, String name) throws IOException{
		this.content = content;
		this.loader = loader;
		this.name = name;
		// keepStream makes getStream hand out this same stream, rewound, on every call.
		if( stream != null)
			keepStream = true;
		this.stream = StreamUtils.toMarkableStream(stream);
		// Marking with Integer.MAX_VALUE lets getStream rewind to the start however much was read.
		this.stream.mark( Integer.MAX_VALUE);
	}	

	/**
	 * Create a new resource entry
	 * @param content Document content
	 * @param loader Resource loader
	 * @param name Document name
	 */
	public SvgSource( ResourceLocator content, ItemStore loader, String name){
		this( content, loader, (File)null, name);
	}

	/**
	 * Get the inter-group dependencies for this resource
	 * @return Group names in a collection
	 */
	public Collection getDependencies(){
		return dependencies;
	}

	/**
	 * Add a dependency on a group
	 * @param group Group the resource depends on
	 */
	public void addDependency( ResourceGroup group){
		// Group names are stored, so the set keeps each group once. The main group, compared by
		// identity, is never recorded.
		if( group != this.group)
			dependencies.add( group.getName());
	}

	/**
	 * Associates the resource with a group
	 * @param group Associated group
	 */
	public void setGroup( ResourceGroup group){
		this.group = group;
		// Only the first assignment sets the active group. Later calls leave it, and
		// resetActiveGroup makes it follow the main group.
		if( activeGroup == null)
			activeGroup = group;
	}

	/**
	 * Sets the resource active group. The active group is different when a
	 * resource is moved from a group to another
	 * @param group Active group
	 */
	public void setActiveGroup( ResourceGroup group){
		this.activeGroup = group;
	}

	/**
	 * Resets the resource active group to its main group
	 */
	public void resetActiveGroup(){
		this.activeGroup = group;
	}

	/**
	 * Get the main resource group
	 * @return Main (permanent) resource group
	 */
	public ResourceGroup getGroup(){
		return group;
	}

	/**
	 * Get the resource's active group. The active group is initially the same
	 * as the main resource group, and can be temporarily changed; for instance,
	 * when a resource is moved to a different group
	 * @return Active resource group
	 */
	public ResourceGroup getActiveGroup(){
		return activeGroup;
	}

	/**
	 * Get resource's type
	 * @return Resource type
	 */
	public int getType(){
		return TYPE_BASE;
	}

	/**
	 * Set whether the resource is cacheable
	 * @param c True if the resource is cacheable, false otherwise
	 */
	public void setCacheable( boolean c){
		this.cacheable = c;
	}

	/**
	 * Get the content associated with the resource
	 * @return Document content 
	 */
	public ResourceLocator getContent(){
		return content;
	}
	
	/**
	 * Get the resource location
	 * @return Location in string form
	 */
	public String getLocation(){
		return loader.resolveName( getName());
	}
	
	/**
	 * Get the resource's name
	 * @return Resource name 
	 */
	public String getName(){
		return name;
	}
	
	
	protected static void touchReference( Reference ref){
		// Moving a live reference to the end keeps the shared list ordered by last use. The list
		// may be shared, hence the lock on it.
		if( ref != null && referenceList != null && ref.get() != null){
			synchronized( referenceList){
				referenceList.remove( ref);
				referenceList.add( ref);
			}
		}
	}

	protected static void removeReference( Reference ref){
		if( referenceList != null){
			synchronized( referenceList){
				referenceList.remove( ref);
			}
		}
		// ref must be non-null, and it is cleared even when no list is set.
		ref.clear();
	}

	public void releaseStreamRef(){
		if( streamRef != null){
			removeReference( streamRef);
			streamRef = null;
		}
	}	
	
	/**
	 * Get the input stream associated with the resource
	 * @return Input stream 
	 */
	public InputStream getStream(){
		// Order: recover from the soft reference, rewind a markable stream, otherwise open from
		// the file or the loader.
		if( stream == null && streamRef != null)
			stream = (InputStream)streamRef.get();
		// A stream that is not markable is returned as is, positioned wherever the last reader
		// left it.
		if( stream != null && stream.markSupported()){
			try{
				stream.reset();
			} catch( IOException ex){
				logger.error( new StringBuffer().append(decodeText("")).append( name).toString());
				throw new WrappedException( ex);
			}
		} else if( stream == null){
			try{
				if( file != null){
					stream = new FileInputStream( file);
					if( SystemInfo.testMode) 
						stream = loader.openItemStream( this);
				} else
					stream = loader.openItemStream( this);
				prepareMark();
			} catch( IOException ex){
				logger.error( new StringBuffer().append(decodeText("")).append( name).toString());
				throw new WrappedException( ex);
			}
		}
		InputStream rc = stream;
		if( !keepStream){
			// Without keepStream the field is dropped, so the next call rewinds the softly held
			// copy or reopens the source.
			stream = null;
		}
		touchReference( streamRef);
		return 	rc;
	}
	
	protected void prepareMark() throws IOException{
		// Only cacheable entries are buffered. The soft reference lets the buffered copy be reused
		// until memory pressure clears it.
		if( stream != null && cacheable){
			if( !stream.markSupported()){
				stream = StreamUtils.toMarkableStream( stream);
				streamRef = new SoftReference( stream);
			}
			stream.mark( Integer.MAX_VALUE);
		}
	}
	
	/**
	 * Set an alternate input stream for this resource
	 * @param stream Alternate stream
	 */
	public void setStream( InputStream stream){
		if( this.stream == null && streamRef != null)
			this.stream = (InputStream)streamRef.get();
		// Passing the current stream again changes nothing except its position in the reference
		// list.
		if( this.stream != stream){
			if( this.stream != null){
				try{
					// Close failures are logged, not thrown.
					this.stream.close();
				} catch( IOException e){
					logger.error( new StringBuffer().append(decodeText("")).append( getName()).toString());
				}
			}
			this.stream = stream;
			streamRef = new SoftReference( stream);
			try{
				prepareMark();
			} catch( IOException e1){
				logger.error( new StringBuffer().append(decodeText("")).append( getName()).toString());
			}
			// Only the soft reference keeps the new stream, so getStream may find it collected and
			// reopen the source.
			this.stream = null;
		}		
		touchReference( streamRef);
	}


	/**
	 * Mask string elements
	 * @param s Source string
	 * @return Encoded string
	 */
	private static String decodeText( String s){
		char[] chars = s.toCharArray();
		for( int i = 0, nSize = chars.length; i < nSize; i++){
			char c = chars[ i];
			// This is the same five-position XOR as in ResourceLocator with its own keys, and
			// applying it twice returns the input.
			switch( i % 5){
				case 3:
					c ^= 22; // '\026'
					break;
				case 0:
					c ^= 121; // 'y'
					break;
				case 2:
					c ^= 33; // '!'
					break;
				case 1:
					c ^= 22; // '\026'
					break;
				default:
					c ^= 7;
					break;
			}
			chars[ i] = c;
		}
		return new String( chars);
	}	
	
} // end class SvgSource
