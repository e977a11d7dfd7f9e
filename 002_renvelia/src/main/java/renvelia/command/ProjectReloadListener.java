/*
 * Refreshes the UI when a task finishes: the viewer panel's selection is cleared, its pages are
 * refreshed, and then the main window's document is refreshed. Task start events and the event
 * contents are ignored.
 */
package renvelia.command;

import renvelia.QMainApp;
import renvelia.inline.ViewerPanel;

import lorrodor.common.util.TaskEvent;
import lorrodor.common.util.TaskListener;

class ProjectReloadListener implements TaskListener {
    private final OpenCommand owner;

    public void taskStarted(TaskEvent event) {
    }

    public void taskFinished(TaskEvent event) {
        ViewerPanel viewPanel = QMainApp.getMainWindow().getViewerPanel();
        viewPanel.clearSelection();
        viewPanel.refreshPages();
        QMainApp.getMainWindow().refreshDocument();
    }

    private ProjectReloadListener(OpenCommand owner) {
        this.owner = owner;
    }

    /**
     * The token argument is ignored, and construction delegates to the private constructor.
     */
    ProjectReloadListener(OpenCommand owner, ListenerToken token) {
        this(owner);
    }
}
