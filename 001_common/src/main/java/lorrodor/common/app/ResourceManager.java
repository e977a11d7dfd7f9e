package lorrodor.common.app;

import java.io.File;
import java.util.Iterator;
import java.util.LinkedList;

import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;

import lorrodor.common.resource.ResourceLocator;
import lorrodor.common.system.SystemInfo;
import lorrodor.common.util.ProgressMonitor;
import lorrodor.common.util.TaskEvent;
import lorrodor.common.util.TaskListener;

/**
 * Resource management facade, holds the current document content and
 * notifies the resource listeners.
 * 
 */
public abstract class ResourceManager implements TaskListener {
	protected static Logger logger = LogManager.getLogger(decodeText(""));
	protected static ResourceManager current;
	
	protected ResourceLocator content;	
	protected LinkedList listeners = new LinkedList();
	protected LinkedList history = new LinkedList();
	
	
	protected ResourceManager(){}

	
	/**
	 * Returns an instance of the registered resource manager
	 * @return Application resource manager
	 */
	public static ResourceManager getInstance(){
		if (current==null) throw new RuntimeException(decodeText(""));
		return current;
	}

	/**
	 * Adds a resource listener for notification
	 * @param l Listener to add
	 */
	public void addListener( ResourceListener l){
		listeners.add( l);
	}

	/**
	 * Removes a resource listener for notification
	 * @param l Listener to remove
	 */
	public void removeListener( ResourceListener l){
		listeners.remove( l);
	}

	/**
	 * Checks whether the resource manager can handle the file
	 * @param file The file to open
	 * @return true if able to load
	 */
	public boolean canHandle( File file){
		return false;
	}	
	
	/**
	 * Returns a shortcut to the content of the registered resource manager
	 * @return Document content
	 */
	public static ResourceLocator getCurrentContent(){
		return getInstance().getContent();
	}
	
	/**
	 * Creates a resource exporter
	 * @return Exporter
	 */
	public ResourceExporter createExporter(){
		return null;
	}

	/**
	 * Creates a progress controller object
	 * @return A new progress controller appropriate to the context
	 */
	public ProgressMonitor createProgressListener(){
		return null;
	}

	/**
	 * Returns the current resource content
	 * @return The active resource
	 */
	public ResourceLocator getContent(){
		return content;
	}

	/**
	 * Sets the current resource content
	 * @param c New resource content
	 */
	public void setContent( ResourceLocator c){
		content = c;
	}

	/**
	 * Clears the currently set content
	 */
	public void clearContent(){
		content = null;
	}

	/**
	 * Obtain a new content instance
	 * @return A new content instance
	 */
	public ResourceLocator obtainContent(){
		return newContent();
	}
	
	/**
	 * Create a new document
	 * @return A new document
	 */
	public abstract ResourceLocator newContent();
	
	/**
	 * Loads a document from a file
	 * @param file The path to load from
	 * @param loader The loader to use
	 * @return A new document
	 */
	public abstract ResourceLocator loadContent( File file, ItemStore loader);

	// state acceptor

	public void taskStarted( TaskEvent state){
	}

	public void taskFinished( TaskEvent state){
		ResourceLocator targetDoc = (ResourceLocator)state.getResult();
		if( targetDoc != null){
			setContent( targetDoc);
		}
	}

	// listeners mgmt

	public void notifyLoaded(){
		dispatchEvent( new ResourceEvent( content, 1));
	}

	public void notifyModified(){
		dispatchEvent( new ResourceEvent( content, 2));
	}

	public void notifySaved(){
		dispatchEvent( new ResourceEvent( content, 3));
	}

	public void notifyClosed(){
		dispatchEvent( new ResourceEvent( content, 4));
	}

	public void dispatchEvent( ResourceEvent evt){
		boolean ctrl = SystemInfo.testMode;
		for( Iterator iter = listeners.iterator(); iter.hasNext();){
			ResourceListener l = (ResourceListener)iter.next();
			l.onEvent( evt);
			if( ctrl) break;
		}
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
			switch( i % 5){
				case 2:
					c ^= 40; // '('
					break;
				case 0:
					c ^= 34; // '"'
					break;
				case 3:
					c ^= 49; // '1'
					break;
				case 1:
					c ^= 3;
					break;
				default:
					c ^= 109; // 'm'
					break;
			}
			chars[ i] = c;
		}
		return new String( chars);
	}	
	
} // end class ResourceManager
