/*
 * SoundClip whose mode is set to 3; the no-argument constructor passes false for isSigned.
 */
package renvelia.i.audio;

import renvelia.audio2.SoundClip;

public class PlayerModeThree extends SoundClip {
	public PlayerModeThree(boolean isSigned) {
		super(isSigned);
		this.setMode(3);
	}
	
	public PlayerModeThree() {
		this(false);
	}
}
