/*
 * On each run while the panel is capturing, this toggles the panel's value label between the
 * quoted capture text and an empty string, so repeated runs make the text flash. When the panel is
 * not capturing, the label is left unchanged.
 */
package renvelia.capture;

class TextFieldUpdater implements Runnable {

    private String text;
    private final HotkeyCapturePanel panel;

    TextFieldUpdater(HotkeyCapturePanel panel) {
        this.panel = panel;
        text = "\"" + HotkeyCapturePanel.getCaptureText() + "\"";
    }

    public void run() {

        if (HotkeyCapturePanel.isCapturing(panel)) {
            if (!HotkeyCapturePanel.getValueLabel(panel).getText().equals(text)) {
                HotkeyCapturePanel.getValueLabel(panel).setText(text);
            } else {
                HotkeyCapturePanel.getValueLabel(panel).setText("");
            }
        }

    }

}
