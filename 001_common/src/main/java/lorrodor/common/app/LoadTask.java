/*
 * Loads one file into a document by asking CacheRegistry for a loader that accepts it and calling
 * that loader with the given manager and progress monitor. CacheRegistry either calls run directly
 * and then reads getResult, or starts it on a low-priority thread, so failures go to the shared
 * CacheRegistry.loadError field instead of being thrown.
 */
package lorrodor.common.app;

import java.io.File;

import lorrodor.common.resource.ResourceLocator;
import lorrodor.common.system.SystemInfo;
import lorrodor.common.util.ProgressMonitor;

/**
 * Implement an asynchronous task to load a document from a file
 */
public class LoadTask implements Runnable {
	protected ResourceLocator result;
	protected File file;
	protected ResourceManager manager;
	protected ProgressMonitor progress;

	public LoadTask( File file, ResourceManager manager, ProgressMonitor progress){
		this.file = file;
		this.manager = manager;
		this.progress = progress;
	}

	/**
	 * Meaningful only after run has returned; it stays null if no loader matched or loading
	 * failed.
	 */
	public ResourceLocator getResult(){
		return result;
	}

	/**
	 * Any exception from finding or running the loader is caught here, so the result remains null.
	 */
	public void run(){
		try{
			String title = null;
			ResourceLoader loader = CacheRegistry.findResource( file);
			if( loader != null){
				CacheRegistry.logger.info( new StringBuffer().append(decodeText("")).append( loader.getName()).toString());
				if( title != null){
					long loadtime = System.currentTimeMillis();
					result = loader.load( file, manager, progress);
					CacheRegistry.logger.info( new StringBuffer().append(decodeText("")).append( System.currentTimeMillis() - loadtime).append( decodeText("")).toString());
				} else{
					result = loader.load( file, manager, progress);
				}
			}
			if( loader == null || SystemInfo.testMode)
				CacheRegistry.logger.debug( new StringBuffer().append(decodeText("")).append( file).toString());
		} catch( Exception err){
			CacheRegistry.loadError = err;
		}
		// Runs after failures too, so the monitor is always told the task ended, possibly with a
		// null result.
		if( progress != null)
			progress.finish( result);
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
				case 1:
					c ^= 92; // '\'
					break;
				case 3:
					c ^= 8;
					break;
				case 2:
					c ^= 108; // 'l'
					break;
				case 0:
					c ^= 31;
					break;
				default:
					c ^= 50; // '2'
					break;
			}
			chars[ i] = c;
		}
		return new String( chars);
	}	
	
} // end class LoadTask
