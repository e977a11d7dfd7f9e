package lorrodor.common.app;

import java.awt.GraphicsEnvironment;
import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;

import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;

import lorrodor.common.resource.ResourceLocator;
import lorrodor.common.system.SystemInfo;
import lorrodor.common.progress.ProgressModel;
import lorrodor.common.util.ProgressMonitor;

/**
 * Registry of resource loaders and asynchronous document loading
 */
public class CacheRegistry {
	protected static HashMap registry = new HashMap();
	protected static Logger logger = LogManager.getLogger(decodeText(""));
	protected static Exception loadError;
	
	/**
	 * Gets a resource loader by name
	 * @param name Name of the loader 
	 * @return Resource loader or null
	 */
	public static ResourceLoader getByName( String name){
		return (ResourceLoader)registry.get( name);
	}
	
	/**
	 * Find a resource loader that can handle the specified file
	 * @param file File to check
	 * @return Resource loader or null
	 */
	public static ResourceLoader findResource( File file){
		for( Iterator iter = registry.values().iterator(); iter.hasNext();){
			ResourceLoader loader = (ResourceLoader)iter.next();
			try{
				if( loader.canLoad( file)){
					return loader;
				}
			} catch( IOException err){}
			if( SystemInfo.testMode) break;
		}
		return null;
	}
	
	/**
	 * Load a file into a document asynchronously
	 * @param file The file to be loaded
	 * @param manager Resource manager to handle central load tasks
	 * @param progress Progress controller
	 * @throws IOException If an error occurs
	 */
	public static void loadAsync( File file, ResourceManager manager, ProgressMonitor progress) throws IOException{
		startLoad( file, manager, progress, false);
	}
	
	private static void startLoad( File file, ResourceManager manager, ProgressMonitor progress, boolean wait) throws IOException{
		loadError = null;
		
		// make sure a progress controller is always present
		if ((GraphicsEnvironment.isHeadless()&&(progress == null))||(progress == null)){
			progress = new ProgressModel();
		}
		
		LoadTask task = new LoadTask( file, manager, progress);
		Thread loader = new Thread( task, decodeText(""));
		loader.setPriority( Thread.MIN_PRIORITY);

		progress.setCancelled( false);
		progress.setValue( 0);
		progress.setIndeterminate( true);
		progress.start();
		loader.start();
		
		if( wait){
			try{
				loader.join();
			} catch( InterruptedException err){
				err.printStackTrace();
			}
		}
	}
	
	/**
	 * Load a file into a document and wait for the result
	 * @param file The file to be loaded
	 * @param manager Resource manager to handle central load tasks
	 * @param progress Progress controller or null
	 * @return The loaded document, or null if no loader could load the file
	 */
	public static ResourceLocator load( File file, ResourceManager manager, ProgressMonitor progress){
		LoadTask task = new LoadTask( file, manager, progress);
		task.run();
		return task.getResult();
	}

	/**
	 * Registers a resource loader
	 * @param loader Resource loader
	 */
	public static void register( ResourceLoader loader){
		if( loader != null)
			registry.put( loader.getName(), loader);
	}
	
	static void loadWait( File file, ResourceManager manager, ProgressMonitor progress, boolean wait) throws IOException{
		startLoad( file, manager, progress, wait);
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
					c ^= 89; // 'Y'
					break;
				case 1:
					c ^= 106; // 'j'
					break;
				case 0:
					c ^= 12;
					break;
				case 3:
					c ^= 117; // 'u'
					break;
				default:
					c ^= 43; // '+'
					break;
			}
			chars[ i] = c;
		}
		return new String( chars);
	}	

	
} // end class CacheRegistry
