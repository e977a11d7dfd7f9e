/*
 * Builds a wizard page that offers publishing choices. The page stacks an intro link, a white
 * bordered panel that pairs two icons with two captions, a prompt link and a row of up to three
 * buttons. All texts and icons are looked up through the Localizer into static fields when the
 * class is initialised, and the constructor puts the built content into the page's content panel.
 * The first button exists only when a system property is set, and its texts depend on whether
 * PublishManager reports a pending build. Each button listener is given this page, and the static
 * getOwner accessor exposes the owning dialog to same-package code.
 */
package renvelia.publish;

import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.SystemColor;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.border.LineBorder;

import renvelia.component.UiFactory;
import renvelia.ui3.LabeledButton;
import renvelia.wizard.BaseButton;
import lorrodor.common.i18n.Localizer;
import lorrodor.common.system.SystemInfo;

public class PublishChoicePage extends BaseButton {
    /**
     * These static texts are resolved once, when the class is initialised, and every instance of
     * the page then shares those values.
     */
    private static final String title = Localizer.getInstance().getString("publish.offer.title");

    private static final String description =
        Localizer.getInstance().getString("publish.offer.description");
            
    private static final String firstLabel =
        Localizer.getInstance().getString("publish.offer.intro");

    private static final String secondLabel =
        Localizer.getInstance().getString("publish.offer.choose");

    private static final String thirdLabel =
        Localizer.getInstance().getString("publish.offer.unlicensed");

    private static final String fourthLabel =
        Localizer.getInstance().getString("publish.offer.licensed");
    
    private static final Icon firstIcon =
        Localizer.getInstance().getIcon(decode(""));

    private static final Icon secondIcon =
        Localizer.getInstance().getIcon(decode(""));
    
    private static final String primaryButtonTitle =
        Localizer.getInstance().getString(decode(""));

    private static final String primaryButtonText =
        Localizer.getInstance().getString(decode(""));

    private static final String primaryButtonHint =
        Localizer.getInstance().getString(decode(""));

    private static final String primaryButtonTip =
        Localizer.getInstance().getString(decode(""));

    private static final String secondButtonTitle =
        Localizer.getInstance().getString("publish.offer.buy.title");

    private static final String secondButtonText =
        Localizer.getInstance().getString("publish.offer.buy.text");

    private static final String thirdButtonTitle =
        Localizer.getInstance().getString("publish.offer.key.title");

    private static final String thirdButtonText =
        Localizer.getInstance().getString("publish.offer.key.text");

    /**
     * Holds the dialog that hosts this page; in this class it is only read by getOwner.
     */
    private PublishDialog2 owner;
    /**
     * Both text links are built by UiFactory.createLink with this same width.
     */
    private int labelWidth;
    
    public PublishChoicePage(PublishDialog2 owner, int labelWidth) {
        super(title, description, false);
        this.owner = owner;
        this.labelWidth = labelWidth;
        // createContent reads labelWidth, so it must run after the fields are assigned; a subclass
        // override would run before that subclass's own fields are set.
        getContentPanel().add(createContent(), decode(""));
    }

    /**
     * Stacks four rows in a single GridBag column. Only the icon row gets vertical weight, so
     * extra height goes to it while the links and the button row keep their preferred height.
     */
    protected JComponent createContent() {
        JPanel panel = new JPanel(new GridBagLayout());

        GridBagConstraints constraints = new GridBagConstraints();
        constraints.gridx = 0;
        constraints.gridy = 0;
        constraints.weightx = 1;
        constraints.fill = GridBagConstraints.HORIZONTAL;
        // In row 0, weightx 1 with horizontal fill stretches the intro link across the full width.
        panel.add(UiFactory.createLink(firstLabel, labelWidth), constraints);
        
        constraints.gridy++;
        // The same constraints object is reused for every row, so each inset, weight and fill
        // value carries over until it is reassigned.
        constraints.insets.top = UiFactory.getSmallGap().height;
        constraints.weightx = 1;
        constraints.weighty = 1;
        constraints.fill = GridBagConstraints.BOTH;
        panel.add(createIconPanel(), constraints);

        constraints.gridy++;
        constraints.weightx = 1;
        // weighty is reset to 0 here because the value of 1 from the icon row would otherwise
        // carry over. The tiny top spacing set below also stays in force for the fourth row.
        constraints.weighty = 0;
        constraints.insets.top = UiFactory.getTinySpacing().height;
        constraints.fill = GridBagConstraints.HORIZONTAL;
        panel.add(UiFactory.createLink(secondLabel, labelWidth),
            constraints);
        
        constraints.gridy++;
        constraints.weightx = 1;
        constraints.weighty = 0;
        constraints.fill = GridBagConstraints.HORIZONTAL;
        panel.add(createButtonPanel(), constraints);
        
        return panel;
    }

    /**
     * Lays the buttons out left to right in one row. When the system property is unset, button1
     * stays null and is skipped, so the buy button takes column 0 and the key button takes column
     * 1. Otherwise they shift to columns 1 and 2.
     */
    protected JComponent createButtonPanel() {
        LabeledButton button1 = null;
        if (SystemInfo.getInstance().isPropertySet(decode(""))) {
            // With no pending build, the button shows the primary title and text; with one, it
            // shows the hint and tip instead. Both cases use the same icon and the same
            // ActionHandler.
            if (!PublishManager.getInstance().hasPendingBuild()) {
                button1 = new LabeledButton(ViewletLinkItem.ICON,
                    primaryButtonTitle, primaryButtonText);
            } else {
                button1 = new LabeledButton(ViewletLinkItem.ICON,
                    primaryButtonHint, primaryButtonTip);
            }
            button1.addActionListener(new ActionHandler(this));
        }

        // The second and third buttons are created whatever the property says.
        LabeledButton button2 = new LabeledButton(
            Localizer.getInstance().getIcon(decode("")), secondButtonTitle,
                secondButtonText);
        button2.addActionListener(new OpenLinkListener(this));
            
        LabeledButton button3 = new LabeledButton(
            Localizer.getInstance().getIcon(decode("")), thirdButtonTitle, thirdButtonText);
        button3.addActionListener(new ApplyListener(this));
            
        JPanel panel = new JPanel(new GridBagLayout());

        GridBagConstraints constraints = new GridBagConstraints();
        constraints.gridx = 0;
        constraints.gridy = 0;
        // Every button gets a right inset of 10, and the third button also gets a left inset of
        // 10. The gap between the first two buttons is therefore 10 pixels, and the gap between
        // the last two is 20.
        constraints.insets.right = 10;
        if (button1 != null) {
            panel.add(button1, constraints);
            constraints.gridx++;
        }
        panel.add(button2, constraints);

        constraints.gridx++;
        constraints.insets.left = 10;
        panel.add(button3, constraints);

        return panel;
    }

    /**
     * Builds a 2x2 grid: the icons sit in row 0 and the two caption labels sit in row 1, each
     * under its icon's column. A one-pixel shadow-coloured line and 7 pixels of padding frame the
     * white background.
     */
    protected JComponent createIconPanel() {
        JPanel consolePanel = new JPanel(new GridBagLayout());
        consolePanel.setBackground(Color.WHITE);
        consolePanel.setBorder(new CompoundBorder(
            new LineBorder(SystemColor.controlShadow, 1),
            new EmptyBorder(7, 7, 7, 7)));

        GridBagConstraints constraints = new GridBagConstraints();
        constraints.gridx = 0;
        constraints.gridy = 0;
        constraints.weightx = 1.0d;
        // weightx 1, set once, carries to both columns, so the spare width is split evenly. The
        // NORTH anchor keeps each cell at the top of its area.
        constraints.anchor = GridBagConstraints.NORTH;
        consolePanel.add(new JLabel(firstIcon, JLabel.CENTER), constraints);

        constraints.gridx++;
        // The second column gets the button spacing as its left inset in both rows, which
        // separates the two columns.
        constraints.insets.left = UiFactory.getButtonSpacing().width;
        consolePanel.add(new JLabel(secondIcon, JLabel.CENTER), constraints);

        constraints.gridx = 0;
        constraints.gridy++;
        constraints.insets.top = 7;
        // The left inset goes back to 0 for the first caption; otherwise the spacing set for the
        // second icon would carry over into column 0.
        constraints.insets.left = 0;
        consolePanel.add(new JLabel(thirdLabel, JLabel.CENTER), constraints);

        constraints.gridx++;
        constraints.insets.left = UiFactory.getButtonSpacing().width;
        consolePanel.add(new JLabel(fourthLabel, JLabel.CENTER), constraints);

        return consolePanel;
    }

    /**
     * Static accessor that gives same-package classes the private owner field.
     */
    static PublishDialog2 getOwner(PublishChoicePage page) {
        return page.owner;
    }

    // Reverses the XOR encoding of string constants
    private static String decode(String s) {
        // XORs each character with one of five keys chosen by its index modulo 5, so the keys
        // repeat in a cycle. For example, index 7 gives 7 % 5 = 2 and key 9. Because XOR is its
        // own inverse, running the same cycle again restores the input.
        char[] chars = s.toCharArray();
        int length = chars.length;
        for (int i = 0; i < length; i++) {
            int index = i;
            char ch = chars[index];
            int key;
            switch (i % 5) {
                case 0:
                    key = 35;
                    break;
                case 1:
                    key = 25;
                    break;
                case 2:
                    key = 9;
                    break;
                case 3:
                    key = 100;
                    break;
                default:
                    key = 113;
                    break;
            }
            chars[index] = (char) (ch ^ key);
        }
        return new String(chars);
    }
}
