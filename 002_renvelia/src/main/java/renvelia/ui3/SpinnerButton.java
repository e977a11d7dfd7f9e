/*
 * A record button that animates its icon while running. start resets the counters and creates a
 * TimeoutThread when ComponentAvailability reports the library present, and stop clears running,
 * restores the idle icon and halts that thread. advanceSpinner and advancePulse step the frames
 * and are reached by package code through the static accessors. Each picks an icon and passes it
 * to showIcon, which stores it in currentIcon and queues updateIconTask on the Swing event thread.
 * Neither stepper changes the icon once running is false.
 */
package renvelia.ui3;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.SwingUtilities;
import javax.swing.border.EmptyBorder;

import renvelia.audio2.ComponentAvailability;
import renvelia.audio2.OperationRunner;
import renvelia.command.UndoableAction;
import renvelia.command.playback.RecordCommand;
import renvelia.component.ButtonIcons;

import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;

public class SpinnerButton extends PaintedButton {

	private static final Logger LOG = LogManager.getLogger(decode(""));

	/**
	 * advanceSpinner works on remainingSteps mod CYCLE_STEPS*2 (12). Each of its six spinner icons
	 * owns two of those residues.
	 */
	private static int CYCLE_STEPS = 6;
	private static int PULSE_STEPS = 4;
	private static int DEFAULT_PULSE_STEPS = PULSE_STEPS;

	/**
	 * frameCount is CYCLE_STEPS * 2 * scale, with scale taken from
	 * OperationRunner.getPreferredMode; a scale of 3 gives 36 steps.
	 */
	private int frameCount;
	private int scale;
	/**
	 * Counts down once per advanceSpinner call, and advanceSpinner returns true once it drops
	 * below zero.
	 */
	private int remainingSteps;
	private int phase;

	public boolean running = false;

	private TimeoutThread animationTimer;

	private Icon idleIcon;
	private Icon spinIcon1;
	private Icon spinIcon2;
	private Icon spinIcon3;
	private Icon spinIcon4;
	private Icon spinIcon5;
	private Icon spinIcon6;

	private ImageIcon dotIcon1;
	private ImageIcon dotIcon2;
	private ImageIcon dotIcon3;
	private ImageIcon dotIcon4;

	private Runnable updateIconTask;

	private Icon currentIcon;
	private RecordCommand command = null;	

	
	static Icon iconOf(SpinnerButton sp) {
		return sp.currentIcon;
	}
	
	static int getCycleSteps() {
		return CYCLE_STEPS;
	}
	
	static RecordCommand commandOf(SpinnerButton sp) {
		return sp.command;
	}
	
	static boolean advanceSpinnerOf(SpinnerButton sp) {
		return sp.advanceSpinner();
	}
	
	static void advancePulseOf(SpinnerButton sp) {
		sp.advancePulse();
	}
	
	static Logger getLogger() {
		return LOG;
	}
	
	public SpinnerButton(RecordCommand command) {
		super(command);
		boolean flag = PaintedButton.skipFlag;

		this.command = command;
		scale = OperationRunner.getPreferredMode();
		frameCount = CYCLE_STEPS * 2 * scale;

		// Keeps whatever icon the button has after super(command) as the frame shown when idle.
		idleIcon = getIcon();
		spinIcon1 = ButtonIcons.loadIcon(decode(""), decode(""));
		spinIcon2 = ButtonIcons.loadIcon(decode(""), decode(""));
		spinIcon3 = ButtonIcons.loadIcon(decode(""), decode(""));
		spinIcon4 = ButtonIcons.loadIcon(decode(""), decode(""));
		spinIcon5 = ButtonIcons.loadIcon(decode(""), decode(""));
		spinIcon6 = ButtonIcons.loadIcon(decode(""), decode(""));

		dotIcon1 = ButtonIcons.loadIcon(decode(""), decode(""));
		dotIcon2 = ButtonIcons.loadIcon(decode(""), decode(""));
		dotIcon3 = ButtonIcons.loadIcon(decode(""), decode(""));
		dotIcon4 = ButtonIcons.loadIcon(decode(""), decode(""));

		// One Runnable is reused for every frame, and it is what showIcon queues.
		updateIconTask = new IconUpdater(this);

		if (UndoableAction.buttonCount != 0) {
			PaintedButton.skipFlag = !flag;
		}
	}

	protected void reset() {
		super.reset();
		setBorder(new EmptyBorder(3, 0, 3, 0));
	}

	/**
	 * The icon is written here and read later by the queued task, so several calls before it runs
	 * all show the latest icon.
	 */
	private void showIcon(Icon icon) {
		currentIcon = icon;
		SwingUtilities.invokeLater(updateIconTask);
	}

	/**
	 * Recomputes the step count, so a change in the preferred mode takes effect at the next start
	 * or stop.
	 */
	private void resetAnimation() {
		remainingSteps = computeFrameCount();
		phase = 0;
		showIcon(idleIcon);
	}

	/**
	 * Maps r = remainingSteps mod 12 to icons: 0,1→1; 2,11→2; 3,10→3; 4,9→4; 5,8→5; 6,7→6.
	 * Counting down from 12 shows 1,2,3,4,5,6,6,5,4,3,2,1,1, sweeping out and back. It returns
	 * false while steps remain, and it also returns false when not running.
	 */
	private boolean advanceSpinner() {
		boolean flag = PaintedButton.skipFlag;	
			
		if (!running)
			return false;

		// Once the count is used up, calls return true without touching the icon until
		// resetAnimation refills it.
		if (remainingSteps < 0) {
			return true;
		}

		if (remainingSteps % (CYCLE_STEPS * 2) == 0
				|| remainingSteps % (CYCLE_STEPS * 2) == 1) {
			showIcon(spinIcon1);
			
			if(flag) {
				remainingSteps--;
				
				if (remainingSteps < 0) {
					return true;
				}
				
				return false;
			}
		}

		if (remainingSteps % (CYCLE_STEPS * 2) == 11
				|| remainingSteps % (CYCLE_STEPS * 2) == 2) {
			showIcon(spinIcon2);
			
			if(flag) {
				remainingSteps--;
				
				if (remainingSteps < 0) {
					return true;
				}
				
				return false;
			}
		}

		if (remainingSteps % (CYCLE_STEPS * 2) == 10
				|| remainingSteps % (CYCLE_STEPS * 2) == 3) {
			showIcon(spinIcon3);
			
			if(flag) {
				remainingSteps--;
				
				if (remainingSteps < 0) {
					return true;
				}
				
				return false;
			}
		}

		if (remainingSteps % (CYCLE_STEPS * 2) == 9
				|| remainingSteps % (CYCLE_STEPS * 2) == 4) {
			showIcon(spinIcon4);
			
			if(flag) {
				remainingSteps--;
				
				if (remainingSteps < 0) {
					return true;
				}
				
				return false;
			}
		}

		if (remainingSteps % (CYCLE_STEPS * 2) == 8
				|| remainingSteps % (CYCLE_STEPS * 2) == 5) {
			showIcon(spinIcon5);
			
			if(flag) {
				remainingSteps--;
				
				if (remainingSteps < 0) {
					return true;
				}
				
				return false;
			}
		}

		if (remainingSteps % (CYCLE_STEPS * 2) == 7
				|| remainingSteps % (CYCLE_STEPS * 2) == 6) {
			showIcon(spinIcon6);
			
			if(flag) {
				remainingSteps--;
				
				if (remainingSteps < 0) {
					return true;
				}
				
				return false;
			}
		}

		remainingSteps--;

		if (remainingSteps < 0) {
			return true;
		}

		return false;
	}

	/**
	 * phase runs 0 to 3 and picks dotIcon1 to dotIcon4, then wraps through PULSE_STEPS; phase 3
	 * shows dotIcon4 and becomes 0.
	 */
	private void advancePulse() {
		boolean flag = PaintedButton.skipFlag;
		
		if (!running)
			return;

		if (phase % 4 == 0) {
			showIcon(dotIcon1);
			if(!flag) {
				phase = ((phase + 1) % PULSE_STEPS);
				return;
			}
		}

		if (phase % 4 == 1) {
			showIcon(dotIcon2);
			if(!flag) {
				phase = ((phase + 1) % PULSE_STEPS);
				return;
			}
		}

		if (phase % 4 == 2) {
			showIcon(dotIcon3);
			if(!flag) {
				phase = ((phase + 1) % PULSE_STEPS);
				return;
			}
		}

		if (phase % 4 == 3) {
			showIcon(dotIcon4);
		}

		phase = ((phase + 1) % PULSE_STEPS);

	}

	/**
	 * Reads the preferred mode on every call and updates scale and frameCount as it goes.
	 */
	private int computeFrameCount() {
		scale = OperationRunner.getPreferredMode();
		frameCount = CYCLE_STEPS * 2 * scale;
		return frameCount;
	}

	/**
	 * A second start while a timer exists only resets the counters and keeps that timer. Without
	 * the library, no timer is created.
	 */
	public void start() {
		running = true;
		resetAnimation();

		if (ComponentAvailability.isLibraryPresent() && (animationTimer == null)) {
			animationTimer = new TimeoutThread(this);
		}
	}

	/**
	 * Clearing the field lets a later start create a new timer. With no timer present, stop only
	 * resets the icon.
	 */
	public void stop() {
		LOG.debug(decode(""));
		
		running = false;
		resetAnimation();

		if (animationTimer != null) {
			animationTimer.halt();
		}

		animationTimer = null;
	}

	// Decodes an obfuscated string literal.
	private static String decode(String s) {
		char[] chars = s.toCharArray();
		int length = chars.length;
		// Same XOR loop as the other decoders, with keys 53, 1, 58, 14, 110 chosen by position mod
		// 5.
		for (int pos = 0; pos < length; pos++) {
			int index = pos;
			char c = chars[index];
			int key;
			switch (pos % 5) {
				case 0:
					key = 53;
					break;
				case 1:
					key = 1;
					break;
				case 2:
					key = 58;
					break;
				case 3:
					key = 14;
					break;
				default:
					key = 110;
					break;
			}
			chars[index] = (char) (c ^ key);
		}
		return new String(chars);
	}
}
