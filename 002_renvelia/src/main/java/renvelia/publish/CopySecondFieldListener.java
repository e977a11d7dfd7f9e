/*
 * Copies the current text of the dialog's stats URL field through DesktopLauncher.copyText when
 * the attached action fires.
 */
package renvelia.publish;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import lorrodor.common.app.DesktopLauncher;

class CopySecondFieldListener
        implements ActionListener {

    private final PublishInfoDialog panel;

    CopySecondFieldListener(PublishInfoDialog panel) {
        this.panel = panel;
    }

    public void actionPerformed(ActionEvent e) {
        // The field is looked up per event through the dialog's static accessor, so the copied
        // text matches what the field shows at that moment.
        String text = PublishInfoDialog.getStatsUrlField(panel).getText();
        DesktopLauncher.getInstance().copyText(text);
    }
}
