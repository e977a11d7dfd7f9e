/*
 * Holds one lazily created player that hands an AudioTrack to BufferManager on a separate thread.
 * play records the track as current, sets running and starts a thread whose run passes the track
 * to BufferManager for channels 1, 4 and 5, setting paused first; running is cleared when run
 * returns. isBusy reports running or paused, which callers poll. The static disabled flag blocks
 * creation of the instance. probe checks whether the sun.audio player actually pulls bytes from a
 * stream.
 */
package renvelia.audio;

import sun.audio.AudioPlayer;

import renvelia.audio.stream.BufferManager;

/**
 * Plays audio tracks on a background thread, one at a time.
 */
public class SoundPlayer implements Runnable {
    /**
     * Stays null if disabled is set before first use, so getInstance can return null.
     */
    private static SoundPlayer instance = null;
    private boolean running;
    private boolean paused;
    private AudioTrack current;
    /**
     * Shared by all callers; it is consulted only while no instance exists, so once created the
     * instance is returned regardless of this flag.
     */
    private static boolean disabled = false;
    private boolean warned = false;
    /**
     * Read by AudioTrack and toggled by AudioTrack.buildLabel; here it adds one extra message in
     * probe.
     */
    public static boolean verbose = false;

    public static void enable() {
        disabled = false;
    }

    public static void disable() {
        disabled = true;
    }
    
    private SoundPlayer() {
        this.running = false;
        this.paused = false;
        this.current = null;
    }
    
    /**
     * Singleton pattern.
     */
    public static SoundPlayer getInstance() {
        if (instance == null && !SoundPlayer.disabled) {
            instance = new SoundPlayer();
        }
        return instance;
    }
    
    /**
     * Plays the given track on a new thread unless playback is paused.
     */
    public void play(AudioTrack element) {
        // While paused the call does nothing: current and running keep their old values and no
        // thread starts.
        if (!isPaused()) {
            // running is set before the thread starts so isBusy already reports true when play
            // returns.
            this.running = true;
            this.current = element;

            new Thread(this).start();
        }
    }
    
    public AudioTrack getCurrent() {
        return current;
    }
    
    public boolean isBusy() {
        return (isPaused() || running);
    }
    
    private boolean isPaused() {
        return paused;
    }
    
    /**
     * Starts buffered playback of the current track on channels 1, 4 and 5.
     */
    public void run() {
        // Any other channel skips playback; run still clears running and leaves paused unchanged.
        switch(current.getChannel()) {
            case 1:
                setPaused(true);
                BufferManager.getInstance().start(current);
                break;

            case 4:
            case 5:
                setPaused(true);
                BufferManager.getInstance().start(current);
                break;
        }
        this.running = false;
    }
    
    public void setPaused(boolean paused) {
        this.paused = paused;
    }
    
    public void pause() {
        disabled = true;
        BufferManager.getInstance().pause();
    }

    public void stop() {
        disabled = true;
        BufferManager.getInstance().stop();
    }

    public boolean probe() {
        // Starts the stream on the shared player, waits about 50 ms, stops it and then asks the
        // stream whether read was called, so the result is true only if the player consumed at
        // least one byte in that window.
        SilentInputStream in = new SilentInputStream(this);
        boolean wasRead = false;
        
        try {
            in.reset();
        
        AudioPlayer.player.start(in);
        
        try {
            Thread.sleep(50);
        } catch (Exception e) {
            System.out.println(de(""));
        }
        
        AudioPlayer.player.stop(in);
        
        wasRead = in.wasRead();
        
        // Messages are printed on the first completed probe of this instance only; warned stays
        // false if an exception occurs before it is set, so they appear again next time.
        if (!warned) {
            System.out.println(de(""));
            if (!wasRead) {
                System.out.println(de(""));
                
                if (verbose) {
                    System.out.println(de(""));
                }
            } else {
                System.out.println(de(""));
            }
            warned = true;
        }
        
        } catch (Exception e) {
            e.printStackTrace();
        }
        
        return wasRead;
    }

    /**
     * Decodes an XOR-obfuscated string.
     */
    private static String de(String arg) {
        char[] ca = arg.toCharArray();
        for (int i = 0, n = ca.length; i < n; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 80;
                    break;
                case 1:
                    key = 66;
                    break;
                case 2:
                    key = 26;
                    break;
                case 3:
                    key = 97;
                    break;
                default:
                    key = 33;
                    break;
            }
            ca[i] = (char) (ca[i] ^ key);
        }
        return new String(ca);
    }
}
