package renvelia.inline;

/**
 * RepaintTask runs in the Swing dispatch thread
 */
class RepaintTask implements Runnable {
    PageThumbnail component;

    public RepaintTask(PageThumbnail component) {
        this.component = component;
    }

    public void run() {
        component.refreshThumbnail();
        component.repaint();
    }
}
/* class RepaintTask */
