package renvelia.ui2;

import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextArea;

import renvelia.component.ButtonDialog;
import renvelia.component.UiFactory;

import lorrodor.common.util.PlatformInfo;
import lorrodor.common.i18n.Localizer;

/**
 * <B>PURPOSE: </B>Dialog with a heading and three rows of icon, title and text.
 */
public class AboutDialog extends ButtonDialog {

    /** For i18n purposes: */
    private static final String titleText = Localizer.getInstance().getString(xorDecode(""));
    private static final String headingText = Localizer.getInstance().getString(xorDecode(""));

    private static final int dialogWidth = PlatformInfo.isCompactLayout() ? 360 : 400;

    /**
     * <B>PURPOSE: </B>Cons an AboutDialog.
     */
    public AboutDialog(Frame owner, boolean modal) {
        super(owner, AboutDialog.titleText, modal);
        this.getOkButton().setText(Localizer.getInstance().getString(xorDecode("")));
    }

    /**
     * <B>PURPOSE: </B>Return the main panel of the dialog.
     * 
     * <B>SEE: </B>ButtonDialog#createMainPanel()
     */
    protected JComponent createMainPanel() {
        // create main panel
        JPanel result = new JPanel(new GridBagLayout());

        // create first row
        GridBagConstraints c = new GridBagConstraints();
        c.gridx = 0;
        c.gridy = 0;
        c.weightx = 1;
        c.weighty = 0;
        c.fill = GridBagConstraints.HORIZONTAL;
        c.anchor = GridBagConstraints.NORTHWEST;
        JLabel header = new JLabel(AboutDialog.headingText);
        header.setFont(this.theme.getTitleFont());
        if (PlatformInfo.isCompactLayout()) header.setFont(header.getFont().deriveFont(13f));
        result.add(header, c);

        // create second row
        c.gridy++;
        Insets iconInterval = new Insets(UiFactory.getSeparatorSize().height, 0, 0, 0);
        c.insets = new Insets(UiFactory.getSeparatorSize().height, 0, 0, 0);
        result.add(
            this.createRow(
                xorDecode(""), 
                xorDecode(""), 
                iconInterval
            ), 
            c
        );

        // create third row
        c.gridy++;
        c.insets = (Insets) iconInterval.clone();
        iconInterval.top = UiFactory.getSeparatorSize().height;
        result.add(
            this.createRow(
                xorDecode(""), 
                xorDecode(""),
                iconInterval
            ), 
            c
        );

        // create fourth row
        c.gridy++;
        c.insets = (Insets) iconInterval.clone();
        if (PlatformInfo.isCompactLayout()) c.insets.bottom = 15;
        result.add(
            this.createRow(
                xorDecode(""), 
                xorDecode(""),
                iconInterval
            ), 
            c
        );

        // return main panel
        return result;
    }

    /**
     * <B>PURPOSE: </B>Create a row in the main table.
     */
    private JPanel createRow(String resourceName, String iconName, Insets iconInterval) {
        // get resources
        Icon icon = Localizer.getInstance().getIcon(xorDecode("") + iconName);
        String message = Localizer.getInstance().getString(xorDecode("") + resourceName + xorDecode(""));
        String header = Localizer.getInstance().getString(xorDecode("") + resourceName + xorDecode(""));

        // create out panel
        JPanel out = new JPanel(new GridBagLayout());

        // create icon column
        GridBagConstraints c = new GridBagConstraints();
        c.gridx = 0;
        c.gridy = 0;
        c.gridheight = 2;
        c.anchor = GridBagConstraints.CENTER;
        c.insets = new Insets(0, 0, 0, UiFactory.getWideSpacer().width);
        out.add(new JLabel(icon), c);

        // create text column
        c.gridx = 1;
        c.gridheight = 1;
        c.weightx = 1;
        c.anchor = GridBagConstraints.NORTHWEST;
        c.fill = GridBagConstraints.HORIZONTAL;
        c.insets.right = 0;
        JLabel labelTemp = new JLabel(header);
        labelTemp.setFont(this.theme.getTitleFont());
        out.add(labelTemp, c);
        c.gridy++;
        c.insets.top = UiFactory.getIconGap().height;
        JTextArea messageTA = UiFactory.createTextArea(message, AboutDialog.dialogWidth);
        out.add(messageTA, c);

        // adjust icon interval
        int spill = icon.getIconHeight() - (labelTemp.getPreferredSize().height + messageTA.getHeight() + c.insets.top);
        if (spill > 0) iconInterval.top = Math.max(0, iconInterval.top - spill);

        // return out
        return out;
    }

    private static String xorDecode(String str) {
        char[] c = str.toCharArray();
        for (int i = 0, n = c.length; i < n; i++) {
            c[i] = (char) (c[i] ^ "$\n\u007f\u000e\u0053".charAt(i % 5));
        }
        return new String(c);
    }


}
