/*
 * One callback that is handed the Document2 whose contents changed.
 */
package renvelia.export2;

public interface DocumentObserver {

	void documentChanged(Document2 doc);
}
