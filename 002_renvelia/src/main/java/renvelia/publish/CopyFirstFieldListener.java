package renvelia.publish;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import lorrodor.common.gui.ClipboardUtil;

class CopyFirstFieldListener
        implements ActionListener {

    private final PublishInfoDialog panel;

    CopyFirstFieldListener(PublishInfoDialog panel) {
        this.panel = panel;
    }

    public void actionPerformed(ActionEvent e) {
        String text = PublishInfoDialog.getViewletUrlField(panel).getText();
        ClipboardUtil.getInstance().copy(text);
    }
}
