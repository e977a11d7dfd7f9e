/*
 * Maps each progress event's current/total fraction onto a fixed sub-range of a shared progress
 * monitor, so that one monitor can show several stages in turn. On every event it also checks the
 * monitor's cancel flag and, when the flag is set, marks the event as canceled.
 */
package renvelia.publish;

import lorrodor.common.progress.ProgressEvent;
import lorrodor.common.progress.ProgressListener;
import lorrodor.common.util.ProgressMonitor;

class ProgressUpdater implements ProgressListener
{
    private ProgressMonitor progressBar;
    private int startValue;
    private int endValue;

    public ProgressUpdater(final ProgressMonitor progressBar, final int startValue, final int endValue)
    {
        this.progressBar = progressBar;
        this.startValue = startValue;
        this.endValue = endValue;
    }

    public void progressChanged(ProgressEvent evt)
    {
        final long cnt = evt.getCurrent();
        final long total = evt.getTotal();

        // If total is 0, float division gives NaN (0/0) or Infinity, not an exception; the int
        // cast below then turns NaN into 0.
        final float percent = (float) cnt / (float) total;
        // Cancellation does not return early, so the bar is still moved for this event.
        if (progressBar.isCancelled())
        {
            PublishManager.getLogger().debug(decodeString(""));
            // user has clicked cancel
            evt.setCanceled(true);
        }
        // Linear interpolation: with startValue 20, endValue 60 and 5 of 10 done, value = 20 + 40
        // * 0.5 = 40.
        final int value = (int) ((float) startValue + (float)(endValue - startValue) * percent);

        progressBar.setValue(value);
    }


    /**
     * Returns a same-length copy of the input with each character XORed by one of five fixed
     * characters, chosen by index modulo 5 (index 7 uses the third). Applying it twice gives back
     * the input.
     */
    private static String decodeString(String encoded) {
        char[] chars = encoded.toCharArray();
        int len = chars.length;
        for (int i = 0; i < len; i++) {
            switch (i % 5) {
                case 0:
                    chars[i] ^= '\r';
                    break;
                case 1:
                    chars[i] ^= 'R';
                    break;
                case 2:
                    chars[i] ^= ' ';
                    break;
                case 3:
                    chars[i] ^= 'Q';
                    break;
                default:
                    chars[i] ^= '`';
                    break;
            }
        }
        return new String(chars);
    }

}
