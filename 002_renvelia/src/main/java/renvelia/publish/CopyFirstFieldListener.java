/*
 * Copies the current text of the dialog's viewlet URL field through DesktopLauncher.copyText when
 * the attached action fires.
 */
package renvelia.publish;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import lorrodor.common.app.DesktopLauncher;

class CopyFirstFieldListener
        implements ActionListener {

    private final PublishInfoDialog panel;

    CopyFirstFieldListener(PublishInfoDialog panel) {
        this.panel = panel;
    }

    public void actionPerformed(ActionEvent e) {
        // The field is read on each event, so later edits to it are what gets copied.
        String text = PublishInfoDialog.getViewletUrlField(panel).getText();
        DesktopLauncher.getInstance().copyText(text);
    }
}
