/*
 * Interface for objects attached to one SoundClip that report looping, playing and readiness.
 */
package renvelia.audio2;

public interface ClipListener {

    void   setLooping(boolean enable);
    boolean isPlaying();

    void attach(SoundClip clip);
    SoundClip getClip();

    boolean isReady();

}
