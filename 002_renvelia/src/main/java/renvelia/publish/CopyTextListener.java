package renvelia.publish;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import lorrodor.common.desktop.SystemHelper;

class CopyTextListener implements ActionListener
{
    private final PublishUrlPage owner;

    CopyTextListener(final PublishUrlPage mainDialog)
    {
        owner = mainDialog;
    }
    public void actionPerformed(ActionEvent e)
    {
        String url = PublishUrlPage.getUrlField(owner).getText();
        SystemHelper.getInstance().copyText(url);
    }
}
