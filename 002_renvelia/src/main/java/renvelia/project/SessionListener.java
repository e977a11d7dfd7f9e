package renvelia.project;

import java.util.EventListener;

import renvelia.export2.ProjectEvent;

/**
 * Listens for the start, end, pause, resumption and change of an editing session on a project.
 */
public interface SessionListener extends EventListener {

    void onSessionStart(ProjectEvent event);

    void onSessionEnd(ProjectEvent event);

    void onSessionPause(ProjectEvent event);

    void onSessionResume(ProjectEvent event);

    void onSessionChange(ProjectEvent event);
}
