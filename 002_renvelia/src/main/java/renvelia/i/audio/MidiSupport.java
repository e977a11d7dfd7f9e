/*
 * Checks whether Java Sound can supply a MIDI sequencer and caches the answer in a static state,
 * warning the user in a dialog when none is found. isMidiAvailable runs detect on the first query
 * only and reuses the cached state afterwards.
 */
package renvelia.i.audio;

import javax.sound.midi.MidiSystem;
import javax.swing.JOptionPane;

import renvelia.ui.FrameHolder;
import lorrodor.common.i18n.Localizer;

public class MidiSupport {

	private final static int STATE_UNKNOWN = 0;
	private final static int STATE_AVAILABLE = 1;
	private final static int STATE_UNAVAILABLE = 2;
	
	private static int state = 0;

	/**
	 * Calling detect directly runs detection again and can show the warning again.
	 */
	public static void detect() {
		
		// Starts as unavailable, so a null sequencer or any exception keeps that result; only a
		// non-null sequencer sets available.
		state = STATE_UNAVAILABLE;
		 
		try {
			if (MidiSystem.getSequencer() != null) {
				state = STATE_AVAILABLE;
			}
		} 
		
		 catch (Exception exp) {
		 	state = STATE_UNAVAILABLE;
		} 
		
		if (state == STATE_UNAVAILABLE) {
			String message = "sound.noSequencer";
			JOptionPane.showMessageDialog(FrameHolder.getFrame(), 
				Localizer.getInstance().getString(message), Localizer.getInstance().getString("sound.noSequencer.title"), JOptionPane.WARNING_MESSAGE);
		}
	}
	
	public static boolean isMidiAvailable() {
		if (state == STATE_UNKNOWN)
			detect();
		
		return (state == STATE_AVAILABLE ? true : false);
	}
	
	// XOR-masks the characters with a repeating five-value key
	private static String decode(String s) {
		char[] chars = s.toCharArray();
		int length = chars.length;
		for (int i = 0; i < length; i++) {
			int key;
			switch (i % 5) {
			case 0:
				key = 123;
				break;
			case 1:
				key = 49;
				break;
			case 2:
				key = 104;
				break;
			case 3:
				key = 63;
				break;
			default:
				key = 69;
				break;
			}
			chars[i] = (char) (chars[i] ^ key);
		}
		return new String(chars);
	}
}
