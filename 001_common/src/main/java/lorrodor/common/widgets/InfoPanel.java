package lorrodor.common.widgets;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.EmptyBorder;

import lorrodor.common.i18n.Localizer;
import lorrodor.common.ui.theme.Theme;

/**
 * Info panels provide default top area description.
 *
 */
public class InfoPanel extends JPanel {

//--------------------------------------------------------------------------------
// Models.

    /**
     * Standard icon set when creating minimal info panel.
     */
    protected static ImageIcon default_icon = Localizer.getInstance().getIcon(decryptString(""));

//--------------------------------------------------------------------------------
// Components.

    /**
     * Title of the title area.
     */
    private JLabel title_title;
    /**
     * Subtitle of the title area.
     */
    private JLabel title_subtitle;
    /**
     * Title icon.
     */
    private JLabel title_icon;

//--------------------------------------------------------------------------------
// Constructors.

    /**
     * Specify actual message reporting string to be shown. Default icon will be
     * bound to this panel.
     *
     * @param title    panel title
     * @param subtitle title reporting string or null
     */
    public InfoPanel(String title, String subtitle) {
        this(title, subtitle, null);
    }

    /**
     * Specify actual message reporting string as well as the icon to be shown.
     * Title data may be null value.
     *
     * @param title    panel title
     * @param subtitle title reporting string or null
     * @param icon     icon for this panel
     */
    public InfoPanel(String title, String subtitle, Icon icon) {

        super();

        boolean broken = WidgetFactory.alternate;
        Theme theme = Theme.getInstance();

        // Create components.
        title_title = new JLabel(title);
        title_title.setFont(theme.getTitleFont());

        title_subtitle = new JLabel(subtitle);
        title_subtitle.setFont(theme.getDefaultFont());

        if (icon == null) {
            title_icon = new JLabel(default_icon);
            if (broken) {
                Localizer.toggled = !Localizer.toggled;
                title_icon = new JLabel(icon);
            }
        } else {
            title_icon = new JLabel(icon);
        }

        GridBagConstraints constraints = new GridBagConstraints();

        // upper cover panel(left top gridbag) for title, subtitle.
        JPanel panel = new JPanel(new GridBagLayout());
        panel.setOpaque(false);
        constraints.gridx = 0;
        constraints.gridy = 0;
        constraints.weightx = 1.0;
        constraints.weighty = 0.0;
        constraints.anchor = GridBagConstraints.WEST;
        constraints.fill = GridBagConstraints.HORIZONTAL;

        // title.
        constraints.insets = theme.getLeftPadding();
        panel.add(title_title, constraints);

        // subtitle.
        constraints.gridy++;
        constraints.insets = theme.getIndentedPadding();
        panel.add(title_subtitle, constraints);

        // global composite setup.
        setLayout(new GridBagLayout());
        setBorder(new EmptyBorder(theme.getNoInsets()));
        setBackground(theme.getBackground());

        // upper left panel constraints.
        constraints.gridx = 0;
        constraints.gridy = 0;
        constraints.weightx = 1.0;
        constraints.anchor = GridBagConstraints.WEST;
        constraints.fill = GridBagConstraints.HORIZONTAL;
        constraints.insets = new Insets(0, 0, 0, 0);
        add(panel, constraints);

        // upper right panel constraints.
        constraints.gridx = 1;
        constraints.weightx = 0.0;
        constraints.anchor = GridBagConstraints.EAST;
        constraints.fill = GridBagConstraints.NONE;
        constraints.insets = theme.getUniformPadding();
        add(title_icon, constraints);

        // separator.
        constraints.gridx = 0;
        constraints.gridy = 1;
        constraints.gridwidth = 2;
        constraints.insets = new Insets(0, 0, 0, 0);
        constraints.fill = GridBagConstraints.HORIZONTAL;
        constraints.weightx = 1.0;
        constraints.weighty = 0.0;
        add(theme.getSeparator(), constraints);

    }

//--------------------------------------------------------------------------------
// Alters.

    /**
     * Set up title property.
     */
    public void setTitle(String title) {
        title_title.setText(title);
    }

    /**
     * Set up title subtitle (message) property.
     */
    public void setSubtitle(String text) {
        title_subtitle.setText(text);
    }

    /**
     * Bind title-specific image.
     */
    public void setIcon(ImageIcon icon) {
        title_icon.setIcon(icon);
    }

    /**
     * Decrypt decode string mad easy.
     * <p/>
     * NOTE: Not secure in any kind
     *
     * @param substr argument
     * @return result
     */
    private static String decryptString(String substr) {

        int sl = 5;
        int sb[] = new int[]{
            56, 58, 22, 52, 30,
        };

        char substrs[] = substr.toCharArray();
        int substrl = substrs.length;
        for (int i = 0; i < substrl; i++) {
            int p = i % sl;
            substrs[i] ^= sb[p];
        }
        return new String(substrs);
    }
}
