/*
 * Runnable bound to one clip; SoundClip.fireStart queues it on the Swing thread.
 */
package renvelia.audio2;

class StartNotifier implements Runnable {

    private final SoundClip clip;

    StartNotifier(SoundClip clip) {
        this.clip = clip;
    }

    public void run() {
        // Makes the clip call each listener's onDocumentOpened.
        this.clip.dispatchStarted();
    }

}
