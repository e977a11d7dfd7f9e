/*
 * Declares idle, active and paused state codes and a level cap of 50; the constructor ignores its
 * length, and both private methods have empty bodies.
 */
package renvelia.audio2;

class PlaybackTimer {

    private static final int STATE_IDLE   = 0;
    private static final int STATE_ACTIVE = 1;
    private static final int STATE_PAUSED = 2;
    private static final int MAX_LEVEL = 50;

    public PlaybackTimer(int length){
    }

    private void updateRange(long now,long time){

    }

    private void reset(){
    }
}
