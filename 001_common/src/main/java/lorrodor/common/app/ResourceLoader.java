package lorrodor.common.app;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;

import lorrodor.common.resource.ResourceLocator;
import lorrodor.common.util.ProgressMonitor;

/**
 * A resource loader loads documents from files and opens streams on their
 * sub resources.
 * 
 *
 */
public interface ResourceLoader {
	static Logger logger = LogManager.getLogger( "lorrodor.common.h.n");

	/**
	 * Establishes whether the specified file can be opened with the loader
	 * @param file Reference file
	 * @return true if able to load
	 * @throws IOException If an i/o error occurs
	 */
	public boolean canLoad( File file) throws IOException;
	
	/**
	 * Load application data from the specified file into a document
	 * @param file File to be loaded
	 * @param manager The resource manager
	 * @param controller Optional progress controller
	 * @return New application document
	 * @throws IOException  If an error occurs
	 */
	public ResourceLocator load( File file, ResourceManager manager, ProgressMonitor controller)
			throws IOException;
	
	/**
	 * Gets an input stream on the resource file
	 * @param doc Document that represents the resourcefile
	 * @param name Sub resource name
	 * @return Stream to read from
	 * @throws IOException If an error occurs
	 */
	public InputStream openStream( ResourceLocator doc, String name) throws IOException;
	
	/**
	 * Gets the loader display name
	 * @return The loader UI name 
	 */
	public String getName();
	
	/**
	 * Close the document associated with the loader
	 * @throws IOException If an error occurs
	 */
	public void close() throws IOException;
	
} // end interface ResourceLoader
