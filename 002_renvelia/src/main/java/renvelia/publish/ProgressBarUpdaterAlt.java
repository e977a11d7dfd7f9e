/*
 * Applies the same mirroring as ProgressBarUpdater, but for a PublishProgressPanel. Every setter
 * updates the model and then the panel's progress panel or its bar. setValue shows the value's
 * fraction of the range through the "publish.percent" message. finish acts only when the panel's
 * state is 1: it resets the publish and passes a PublishEvent2 to the panel's callback.
 */
package renvelia.publish;

import lorrodor.common.i18n.Localizer;
import lorrodor.common.progress.ProgressModel;

class ProgressBarUpdaterAlt
        extends ProgressModel {

    private final PublishProgressPanel owner;

    private ProgressBarUpdaterAlt(PublishProgressPanel owner) {
        super();
        this.owner = owner;
    }

    public void setMessage(String name) {
        super.setMessage(name);
        PublishProgressPanel.getProgressPanel(owner).setPrimaryText(name);
    }

    public void setIndeterminate(boolean indefinite) {
        super.setIndeterminate(indefinite);
        PublishProgressPanel.getProgressPanel(owner).getProgressBar().setIndeterminate(indefinite);
    }

    public void setMaximum(int max) {
        super.setMaximum(max);
        PublishProgressPanel.getProgressPanel(owner).getProgressBar().setMaximum(max);
    }

    public void setMinimum(int min) {
        super.setMinimum(min);
        PublishProgressPanel.getProgressPanel(owner).getProgressBar().setMinimum(min);
    }

    public void setValue(int value) {
        super.setValue(value);

        // Min and max are read back from the model, so a value set before the bounds is measured
        // against the old ones. For min 10, max 110 and value 60, the fraction is 50 / 100.0 =
        // 0.5.
        int min = getMinimum();
        int max = getMaximum();

        float range = max - min;
        float percent = (value - min) / range;

        PublishProgressPanel.getProgressPanel(owner).getProgressBar().setValue(value);

        String percentFormat = "publish.percent";
        String statusText = Localizer.getInstance()
                .format(percentFormat, new Double(percent));
        PublishProgressPanel.getProgressPanel(owner).setSecondaryText(statusText);
    }

    public void reset() {
        super.reset();
    }

    public void finish(Object result) {
        // Any other state leaves finish without sending an event and without calling super.finish.
        if (PublishProgressPanel.getState(owner) == 1) {
            owner.resetPublish();

            // A Boolean.TRUE result sends an event built with (0, 2) that carries the panel's
            // viewlet info. Otherwise, or when PublishItem.counter is not 0 afterwards, an event
            // built with (0, 0) follows without that info.
            if (result != null && result instanceof Boolean
                    && ((Boolean) result).booleanValue()) {
                PublishEvent2 e = new PublishEvent2(this, 0, 2);

                e.setViewletInfo(PublishProgressPanel.getViewletInfo(owner));

                PublishProgressPanel.getCallback(owner).onViewletEvent(e);
                if (PublishItem.counter == 0) {
                    return;
                }
            }

            PublishEvent2 e = new PublishEvent2(this, 0, 0);

            PublishProgressPanel.getCallback(owner).onViewletEvent(e);
        }
    }

    /**
     * Only forwards to the private constructor; the marker is not used.
     */
    ProgressBarUpdaterAlt(PublishProgressPanel owner,
                          Placeholder marker) {
        this(owner);
    }

    /**
     * XOR-decodes an obfuscated string literal.
     */
    private static String decodeString(String str) {
        final int LENGTH = 5;
        final int KEYS[] = new int[]{
            87, 9, 112, 21, 31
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
