package renvelia.project;

import java.util.EventListener;

import renvelia.export2.DocumentListener;
import renvelia.export2.ProjectEvent;

/**
 * Listens for the start, end, pause, resumption and change of an editing session on a project.
 * Registered with a document (UndoController.addListener), it hears the document's events as
 * session events: disposal ends the session, saving under a new file starts one.
 */
public interface SessionListener extends EventListener, DocumentListener {

    default void onAdded(ProjectEvent event) {
        onSessionChange(event);
    }

    default void onRemoved(ProjectEvent event) {
        onSessionEnd(event);
    }

    default void onMoved(ProjectEvent event) {
        onSessionStart(event);
    }

    default void onSelected(ProjectEvent event) {
        onSessionResume(event);
    }

    default void onUpdated(ProjectEvent event) {
        onSessionChange(event);
    }

    void onSessionStart(ProjectEvent event);

    void onSessionEnd(ProjectEvent event);

    void onSessionPause(ProjectEvent event);

    void onSessionResume(ProjectEvent event);

    void onSessionChange(ProjectEvent event);
}
