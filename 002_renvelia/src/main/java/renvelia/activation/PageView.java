/*
 * Builds a wizard page where the user enters a license code, and returns that code in normalised
 * form. The constructor lays out a heading link, a status panel naming a license already matched
 * by LicenseManager, and a primary input field. Off the Mac, and when a SystemInfo boolean setting
 * (default true) holds, it also adds a secondary field with a hint. setVisible refreshes the
 * status panel and hint label each time the page is shown, then focuses the primary field;
 * getInputCode reads the primary field, or the secondary one when the primary is empty.
 */
package renvelia.activation;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.UIManager;

import renvelia.component.UiFactory;
import renvelia.wizard.BaseButton;

import lorrodor.common.util.PlatformInfo;
import lorrodor.common.util.StringUtils;
import lorrodor.common.i18n.Localizer;
import lorrodor.common.system.SystemInfo;

public class PageView extends BaseButton
{
    /**
     * Display strings are looked up from Localizer once, when the class loads, not each time the
     * page is built.
     */
    private static final String title = Localizer.getInstance().getString("license.code.title");
    private static final String description = Localizer.getInstance().getString("license.code.description");
    private static final String headingText = Localizer.getInstance().getString("license.code.heading");
    private static final String unavailableText = Localizer.getInstance().getString("license.code.label");
    private static final String readyText = Localizer.getInstance().getString(decode(""));
    private static final String hintText = Localizer.getInstance().getString("license.code.hint");
    private static final String titleText = Localizer.getInstance().getString(decode(""));
    private WizardDialog owner;
    /**
     * Holds the bold title and statusLabel; it is shown only while LicenseManager reports a
     * matched license.
     */
    private JPanel statusPanel;
    private JLabel statusLabel;
    private JLabel inputHintLabel;
    private JTextField primaryField;
    private JTextField secondaryField;

    public PageView(int i)
    {
        super(title, description, true);
        getContentPanel().add(createMainPanel(i), decode(""));
    }

    public void setVisible(boolean flag)
    {
        if(flag)
        {
            // This runs on every show, so the page reflects a license matched since it was last
            // displayed.
            if(LicenseManager.getInstance().getMatched())
            {
                statusPanel.setVisible(true);
                LicenseBase licensebase = LicenseManager.getInstance().getLicense();
                statusLabel.setText(licensebase.getName());
                inputHintLabel.setText(readyText);
                // A nonzero Config.flag undoes the matched branch and leaves the page in its
                // unmatched state.
                if(Config.flag != 0)
                {
                    statusPanel.setVisible(false);
                    statusLabel.setText("");
                    inputHintLabel.setText(unavailableText);
                }
            } else
            {
                statusPanel.setVisible(false);
                statusLabel.setText("");
                inputHintLabel.setText(unavailableText);
            }
            // Focus is requested on every show so that typing starts in the primary field.
            primaryField.requestFocus();
        }
        super.setVisible(flag);
    }

    /**
     * Returns the entered code in lower case, keeping only letters and digits.
     * Falls back to the secondary field when the primary one is empty.
     */
    public String getInputCode()
    {
        // The flag is read once, so every pass of the loop takes the same branch.
        int i = Config.flag;
        String s = primaryField.getText().trim();
        // secondaryField stays null when createSecondaryPanel was not called, as on the Mac, hence
        // the null check.
        if(StringUtils.isEmpty(s) && secondaryField != null)
            s = secondaryField.getText().trim();
        String s1 = s.toLowerCase();
        StringBuffer stringbuffer = new StringBuffer();
        int j = 0;
        do
        {
            if(j >= s1.length())
                break;
            char c = s1.charAt(j);
            // With a nonzero flag, the lower-cased text is returned unfiltered at the first
            // character.
            if(i != 0)
                return s1;
            // Example: "  AB-12 cd " trims to "AB-12 cd", lowers to "ab-12 cd" and filters to
            // "ab12cd", dropping the hyphen and inner space.
            if(Character.isLetterOrDigit(c))
                stringbuffer.append(c);
            j++;
        } while(i == 0);
        s1 = stringbuffer.toString();
        return s1;
    }

    protected JPanel createMainPanel(int i)
    {
        JPanel jpanel = new JPanel(new GridBagLayout());
        GridBagConstraints gridbagconstraints = new GridBagConstraints();
        gridbagconstraints.gridx = 0;
        gridbagconstraints.gridy = 0;
        // fill 2 is HORIZONTAL and anchor 18 is NORTHWEST, so rows stretch across the width and
        // sit at the top left.
        gridbagconstraints.weightx = 1.0D;
        gridbagconstraints.fill = 2;
        gridbagconstraints.anchor = 18;
        if(PlatformInfo.isMac())
            gridbagconstraints.insets.top = 20;
        jpanel.add(UiFactory.createLink(headingText, i), gridbagconstraints);
        gridbagconstraints.gridy++;
        // fill 0 (NONE) with zero weight keeps the status panel at its preferred size instead of
        // stretching it.
        gridbagconstraints.weightx = 0.0D;
        gridbagconstraints.fill = 0;
        // Mac layouts use a fixed 20-pixel gap, while other platforms take the height of
        // UiFactory's button spacing.
        gridbagconstraints.insets.top = PlatformInfo.isMac() ? 20 : UiFactory.getButtonSpacing().height;
        statusPanel = createStatusPanel();
        jpanel.add(statusPanel, gridbagconstraints);
        gridbagconstraints.gridy++;
        gridbagconstraints.weightx = 1.0D;
        gridbagconstraints.fill = 2;
        jpanel.add(createPrimaryPanel(), gridbagconstraints);
        // The secondary panel is added only when this test passes; otherwise secondaryField stays
        // null, which getInputCode allows for.
        if(!PlatformInfo.isMac() && SystemInfo.getInstance().getBoolean(decode(""), true))
        {
            gridbagconstraints.gridy++;
            if(PlatformInfo.isMac())
                gridbagconstraints.insets.top = 30;
            gridbagconstraints.fill = 2;
            jpanel.add(createSecondaryPanel(), gridbagconstraints);
        }
        return jpanel;
    }

    protected JPanel createStatusPanel()
    {
        JPanel jpanel = new JPanel(new GridBagLayout());
        GridBagConstraints gridbagconstraints = new GridBagConstraints();
        gridbagconstraints.gridx = 0;
        gridbagconstraints.gridy = 0;
        gridbagconstraints.anchor = 18;
        gridbagconstraints.weightx = 0.0D;
        gridbagconstraints.fill = 0;
        JLabel jlabel = new JLabel(titleText);
        // deriveFont(1) applies Font.BOLD to the look-and-feel's label font.
        jlabel.setFont(UIManager.getFont("Label.font").deriveFont(1));
        jpanel.add(jlabel, gridbagconstraints);
        gridbagconstraints.gridy++;
        // The icon-gap height separates the bold title from the license name beneath it.
        gridbagconstraints.insets.top = UiFactory.getIconGap().height;
        statusLabel = new JLabel();
        jpanel.add(statusLabel, gridbagconstraints);
        return jpanel;
    }

    protected JPanel createPrimaryPanel()
    {
        // The field is created here so that setVisible and getInputCode can use it once the
        // constructor has returned.
        primaryField = new JTextField();
        JPanel jpanel = new JPanel(new GridBagLayout());
        GridBagConstraints gridbagconstraints = new GridBagConstraints();
        gridbagconstraints.gridx = 0;
        gridbagconstraints.gridy = 0;
        gridbagconstraints.weightx = 1.0D;
        gridbagconstraints.fill = 2;
        gridbagconstraints.anchor = 18;
        // The label starts with the unmatched text; setVisible swaps in readyText when a license
        // is matched.
        inputHintLabel = new JLabel(unavailableText);
        inputHintLabel.setFont(UIManager.getFont("Label.font").deriveFont(1));
        jpanel.add(inputHintLabel, gridbagconstraints);
        gridbagconstraints.gridx = 0;
        gridbagconstraints.gridy = 1;
        gridbagconstraints.insets.top = UiFactory.getIconGap().height;
        jpanel.add(primaryField, gridbagconstraints);
        return jpanel;
    }

    protected JPanel createSecondaryPanel()
    {
        secondaryField = new JTextField();
        JPanel jpanel = new JPanel(new GridBagLayout());
        GridBagConstraints gridbagconstraints = new GridBagConstraints();
        gridbagconstraints.gridx = 0;
        gridbagconstraints.gridy = 0;
        gridbagconstraints.weightx = 1.0D;
        gridbagconstraints.anchor = 18;
        gridbagconstraints.fill = 2;
        // Hint text shown above the secondary field, in bold like the other labels.
        JTextArea jtextarea = UiFactory.createTextArea(hintText);
        jtextarea.setFont(UIManager.getFont("Label.font").deriveFont(1));
        jpanel.add(jtextarea, gridbagconstraints);
        gridbagconstraints.gridx = 0;
        gridbagconstraints.gridy = 1;
        gridbagconstraints.insets.top = UiFactory.getIconGap().height;
        jpanel.add(secondaryField, gridbagconstraints);
        return jpanel;
    }

	// XOR-decodes an obfuscated string with a repeating five-value key.
	private static String decode(String s) {
		// Each character is XORed with a key value picked by its index modulo 5: index 0 uses 109,
		// index 1 uses 63, and index 5 wraps back to 109. Because XOR undoes itself, applying the
		// method twice returns the input.
		char[] chars = s.toCharArray();
		for (int i = 0, len = chars.length; i < len; i++) {
			char c = chars[i];
			char result = (char) (c ^ (i % 5 == 0 ? 109
					: (i % 5 == 1 ? 63 : (i % 5 == 2 ? 84 : (i % 5 == 3 ? 125 : 56)))));
			chars[i] = result;
		}

		return new String(chars);

	}

}
