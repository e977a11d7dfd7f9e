/*
 * SoundClip whose mode is set to 4; the no-argument constructor passes false for isSigned.
 */
package renvelia.i.audio;

import renvelia.audio2.SoundClip;

public class PlayerModeFour extends SoundClip {

	public PlayerModeFour(boolean isSigned) {
		super(isSigned);
		this.setMode(4);
	}
	
	public PlayerModeFour() {
		this(false);
	}
}
