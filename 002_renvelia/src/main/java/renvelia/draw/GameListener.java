package renvelia.draw;

import java.awt.Graphics;

/**
 * Told by the viewlet player applet (renvelia.resource.AppletFrame) what the viewer does:
 * page moves, playback, answers given to the interactive pages, and each frame drawn.
 * The page or program that embeds the player hands it in.
 */
public interface GameListener {

    void onPageCount(int count);

    void onStopped();

    void onFirstPage();

    void onPreviousPage();

    void onPlaybackStarted();

    void onHalted();

    void onNextPage();

    void onLastPage();

    void onNodeRemoved(int page);

    void onMediaAdded(int page, int count, int maxCount, boolean correct);

    void onLinkUpdated(int page, int count, int maxCount, String expected, String answer);

    void onRender(Graphics g);
}
