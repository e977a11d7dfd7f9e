/*
 * Background thread that animates a SpinnerButton and ends the animation after a fixed time. The
 * constructor starts the thread at once. run may first start a playback task and show an overlay,
 * depending on OperationRunner flags. It then advances the spinner until advanceSpinnerOf reports
 * idle. After that it hides the overlay, begins a session once, and advances a pulse at slower
 * intervals. Once summed pulse time passes four minutes, it stops recording or stops the owner.
 * halt ends the loop from another thread.
 */
package renvelia.ui3;

import renvelia.audio2.OperationRunner;
import renvelia.component.DocumentView;

class TimeoutThread extends Thread {
   private static final int SHORT_DELAY = 250;
   private static final int LONG_DELAY = 500;

   private boolean running = true;

   private boolean idle = false;

   private final SpinnerButton owner;

   public TimeoutThread(SpinnerButton owner) {
      super();
      this.owner = owner;
      start();
   }

   @Override
   public void run() {
      // Two spinner steps per cycle share one second. With 8 cycle steps the delay is 1000/16 = 62
      // ms, and a step count of 0 throws ArithmeticException.
      int delay = 1000 / (2 * SpinnerButton.getCycleSteps());
      boolean initial = true;
      int total = 0;
      // The 240000 ms limit counts only pulse-phase delays; the spin phase adds nothing to total.
      int threshold = 4 * 60 * 1000;

      if (OperationRunner.getStoredFlag()) {
         SpinnerButton.commandOf(owner).startPlaybackTask();
         if (OperationRunner.getAlternateFlag()) {
            DocumentView.getOrCreateInstance().showOverlay();
         }
      }

      while (running) {
         if (!idle) {
            try {
               Thread.sleep(delay);
            } catch (InterruptedException ex) {
               // Ignore
            }
            // Once this returns true, the pulse phase runs on every later pass, because nothing
            // here resets idle.
            idle = SpinnerButton.advanceSpinnerOf(owner);
            if (!PaintedButton.skipFlag) {
               continue;
            }
         }

         DocumentView.getOrCreateInstance().hideOverlay();
         if (!initial) {
            // Sets the delay for consecutive cycles.
            delay = SHORT_DELAY;
         } else {
            initial = false;
            if (SpinnerButton.commandOf(owner) != null) {
               SpinnerButton.commandOf(owner).beginSession();
            }
            // Longer delay after the first cycle
            delay = LONG_DELAY;
            if (PaintedButton.skipFlag) {
               delay = SHORT_DELAY;
            }
         }

         try {
            Thread.sleep(delay);
         } catch (InterruptedException ex) {
            // Ignore
         }
         SpinnerButton.advancePulseOf(owner);
         // The first pulse adds 500 ms and later ones add 250 ms each. The 960th pulse brings
         // total to 240250, which passes the threshold.
         total = (total + delay);
         if (total > threshold) { // timed out
            if (SpinnerButton.commandOf(owner) != null) {
               SpinnerButton.commandOf(owner).stopRecording();
               if (!PaintedButton.skipFlag) {
                  continue;
               }
            }
            owner.stop();
            if (PaintedButton.skipFlag) {
               break;
            }
         }
      }
   }

   /**
    * Only the flag is cleared. The loop notices it after the current sleep, so up to one more
    * delay and advance can run.
    */
   public void halt() {
      SpinnerButton.getLogger().debug(decode(""));
      running = false;
   }

   private static String decode(String s) {
      char[] chars = s.toCharArray();
      int len = chars.length;

      for (int i = 0; i < len; i++) {
         int index = i;
         char c = chars[index];
         switch (i % 5) {
            case 0:
               c ^= 36;
               break;
            case 1:
               c ^= 30;
               break;
            case 2:
               c ^= 97;
               break;
            case 3:
               c ^= 88;
               break;
            default:
               c ^= 59;
               break;
         }
         chars[index] = c;
      }

      return new String(chars);
   }

}
