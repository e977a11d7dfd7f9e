/*
 * Runnable bound to one clip; SoundClip.fireStop runs it directly on the calling thread.
 */
package renvelia.audio2;

class StopNotifier implements Runnable {
    private final SoundClip clip;

    StopNotifier(SoundClip clip) {
        this.clip = clip;
    }

    public void run() {
        // Makes the clip call each listener's onDocumentClosed.
        this.clip.dispatchStopped();
    }

}
