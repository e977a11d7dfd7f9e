/*
 * Mirrors a ProgressModel onto a PublishProgressPage. Each setter first updates the model's own
 * state and then pushes the same value to the page's status label or its progress bar. setValue
 * also turns the value into a fraction of the model's range and shows it, formatted through the
 * "publish.percent" message, as the label's secondary text. finish reads the page's state and, for
 * states 1 and 2, turns the outcome into PublishStateEvent objects for the page's listener.
 * Instances come from the two-argument constructor, because the one-argument one is private.
 */
package renvelia.publish;

import lorrodor.common.i18n.Localizer;
import lorrodor.common.progress.ProgressModel;

class ProgressBarUpdater
        extends ProgressModel {

    /**
     * Page whose status label shows every update and whose state and listener decide what finish
     * reports.
     */
    private final PublishProgressPage owner;

    private ProgressBarUpdater(PublishProgressPage owner) {
        super();
        this.owner = owner;
    }

    public void setMessage(String name) {
        super.setMessage(name);
        PublishProgressPage.getStatusLabel(owner).setPrimaryText(name);
    }

    public void setIndeterminate(boolean indefinite) {
        super.setIndeterminate(indefinite);
        PublishProgressPage.getStatusLabel(owner).getProgressBar().setIndeterminate(indefinite);
    }

    public void setMaximum(int max) {
        super.setMaximum(max);
        PublishProgressPage.getStatusLabel(owner).getProgressBar().setMaximum(max);
    }

    public void setMinimum(int min) {
        super.setMinimum(min);
        PublishProgressPage.getStatusLabel(owner).getProgressBar().setMinimum(min);
    }

    public void setValue(int value) {
        super.setValue(value);

        // The bounds come from the model, not the bar, so setMinimum and setMaximum must run
        // before setValue for the fraction to be right.
        int min = getMinimum();
        int max = getMaximum();

        float range = max - min;
        // This is a fraction between 0 and 1 for values inside the bounds, not a percentage: min
        // 0, max 40 and value 10 give 10 / 40.0 = 0.25. Float division means equal bounds give NaN
        // or Infinity rather than an exception.
        float percent = (value - min) / range;

        PublishProgressPage.getStatusLabel(owner).getProgressBar().setValue(value);

        String percentFormat = "publish.percent";
        String statusText = Localizer.getInstance()
                .format(percentFormat, new Double(percent));
        PublishProgressPage.getStatusLabel(owner).setSecondaryText(statusText);
    }

    public void reset() {
        super.reset();
    }

    /**
     * Reports the end of the current step to the page's listener.
     */
    public void finish(Object result) {
        // In state 1, a Boolean.TRUE result sends a KIND_FIRST DONE event and, when
        // PublishItem.counter is 0, skips the START event that any other result gets. The page
        // then shows its done view.
        if (PublishProgressPage.getState(owner) == 1) {
            // the save's own listeners first: Save As names the main window after the saved file
            super.finish(result);
            fireEvent:
            {
                if (result != null && result instanceof Boolean
                        && ((Boolean) result).booleanValue()) {
                    PublishStateEvent e = new PublishStateEvent(this,
                            PublishStateEvent.KIND_FIRST,
                            PublishStateEvent.STAGE_DONE);
                    PublishProgressPage.getListener(owner).onItemChosen(e);
                    if (PublishItem.counter == 0) {
                        break fireEvent;
                    }
                }
                PublishStateEvent e = new PublishStateEvent(this,
                        PublishStateEvent.KIND_FIRST,
                        PublishStateEvent.STAGE_START);
                PublishProgressPage.getListener(owner).onItemChosen(e);
            }
            owner.showDone();
            if (PublishItem.counter == 0) {
                return;
            }
        }

        // State 2 resets the page first, then reports KIND_SECOND RUNNING for a cancelled model
        // and DONE afterwards. This branch does not call super.finish.
        if (PublishProgressPage.getState(owner) == 2) {
            owner.reset();

            if (isCancelled()) {
                PublishStateEvent e = new PublishStateEvent(this,
                        PublishStateEvent.KIND_SECOND,
                        PublishStateEvent.STAGE_RUNNING);
                PublishProgressPage.getListener(owner).onItemChosen(e);
                if (PublishItem.counter == 0) {
                    return;
                }
            }

            PublishStateEvent e = new PublishStateEvent(this,
                    PublishStateEvent.KIND_SECOND,
                    PublishStateEvent.STAGE_DONE);
            PublishProgressPage.getListener(owner).onItemChosen(e);
        }
    }

    /**
     * The marker argument is ignored, and this constructor only forwards to the private one.
     */
    ProgressBarUpdater(PublishProgressPage owner,
                       PublishPlaceholder marker) {
        this(owner);
    }

    /**
     * XOR-decodes an obfuscated string literal.
     */
    private static String decodeString(String str) {
        final int LENGTH = 5;
        final int KEYS[] = new int[]{
            13, 75, 19, 47, 22
        };

        char[] chars = str.toCharArray();
        char[] result = chars;
        int index = 0;
        for (int length = result.length; index < length; index++) {
            chars[index] = (char) (result[index] ^ KEYS[index % LENGTH]);
        }
        return new String(chars);
    }
}
