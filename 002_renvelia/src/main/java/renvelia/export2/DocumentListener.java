/*
 * One callback per kind of node change, added, removed, moved, selected or updated, each given a
 * ProjectEvent.
 */
package renvelia.export2;

import java.util.EventListener;

/**
 * Listens for document events
 */
public interface DocumentListener extends EventListener {

	void onAdded(ProjectEvent e);
	void onRemoved(ProjectEvent e);
	void onMoved(ProjectEvent e);
	void onSelected(ProjectEvent e);
	void onUpdated(ProjectEvent e);
}
