/*
 * Contract to test a file, load it into a Document2, report busy state and release resources.
 */
package renvelia.export2;

/**
 * Loads data to document
 */
public interface DocumentLoader {

	boolean isValidFile(String name);
	Document2 load(String name) throws ProjectException;
	boolean isBusy();
	void release();
}
