package lorrodor.common.app;

import java.io.File;
import java.io.IOException;

import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;

import lorrodor.common.resource.ResourceLocator;
import lorrodor.common.util.ProgressMonitor;

/**
 * Resource exporters are able to save application data to the file system.
 * 
 *
 */
public interface ResourceExporter {
	static Logger logger = LogManager.getLogger( "lorrodor.common.h.o");

	/**
	 * Tests whether the exporter accepts the specified document
	 * @param doc Document to save to file
	 * @return Whether the exporter accepts the specified document
	 */
	public boolean accepts( ResourceLocator doc);
	
	/**
	 * Exports a document to a file
	 * @param doc Document to save to file
	 * @param file File to be used for export
	 * @param controller Optional progress controller
	 * @return Whether the operation was completed successfully
	 * @throws IOException If an error occurs
	 */
	public boolean save( ResourceLocator doc, File file, ProgressMonitor controller)
			throws IOException;
	
	/**
	 * Gets the exporter display name
	 * @return The exporter UI name 
	 */
	public String getName();
	
	/**
	 * Gets the file extension of the files the exporter writes
	 * @return The exporter file extension
	 */
	public String getExtension();
	
} // end interface ResourceExporter
