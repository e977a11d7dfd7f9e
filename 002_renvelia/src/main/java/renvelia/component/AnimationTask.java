/*
 * Animates a Spinner on whichever thread runs it. Each round shows alphaFor(1) to alphaFor(5) in
 * turn, pausing between frames, then calls decrementFrame and restores full alpha.
 */
package renvelia.component;

import lorrodor.common.dialog.BaseDialog;

class AnimationTask implements Runnable {
    private final int maxRounds;
    private final int frameDelay;
    private final Spinner panel;

    AnimationTask(Spinner panel, int maxRounds, int frameDelay) {
        this.panel = panel;
        this.maxRounds = maxRounds;
        this.frameDelay = frameDelay;
    }

    public void run() {
        boolean interrupted = BaseDialog.interrupted;
        int i = 0;
        // Runs maxRounds + 1 rounds, so maxRounds 2 gives fifteen frames.
        while (i <= this.maxRounds) {
            int j = 0;
            while (true) {
                if (j < 5) {
                    long startTime = System.currentTimeMillis();
                    Spinner.setAlpha(this.panel, this.panel.alphaFor(j + 1));
                    this.panel.repaint();
                    long elapsed = System.currentTimeMillis() - startTime;
                    try {
                        // The time spent setting alpha and repainting is subtracted so frames stay
                        // about frameDelay apart. A delay of 40 with 5 ms spent sleeps 35, and an
                        // overrun skips the sleep.
                        long remaining = ((long) this.frameDelay) - elapsed;
                        int sign = remaining < 0 ? -1 : (remaining == 0 ? 0 : 1);
                        // The flag is read once at start. When it is set, the first frame ends the
                        // round without decrementFrame, and run returns after restoring alpha.
                        if (interrupted) {
                            break;
                        }
                        if (sign >= 0) {
                            Thread.sleep(((long) this.frameDelay) - elapsed);
                        }
                    } catch (InterruptedException interruptedException) {
                        interruptedException.printStackTrace();
                    }
                    j++;
                    if (!interrupted) continue;
                }
                Spinner.decrementFrame(this.panel);
                break;
            }
            Spinner.setAlpha(this.panel, Spinner.getFullAlpha());
            i++;
            if (!interrupted) continue;
            return;
        }
    }
}
