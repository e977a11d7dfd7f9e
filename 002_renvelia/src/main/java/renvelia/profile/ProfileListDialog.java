/*
 * Shows a dialog with an icon, header text, a list of cached profiles and a refresh button. The
 * first row of the list stands for all profiles. createMainPanel builds the layout and fills the
 * list through reloadList, which copies ProfileManager.getProfiles() into rows. getSelectedProfile
 * and selectProfile translate between rows and SettingsDocument objects, matching them by name.
 * refresh re-imports profiles through ProfileManager.importViewlets and rebuilds the rows under a
 * wait cursor. createMainPanel must run before selectProfile or getSelectedProfile, because those
 * read the list it creates.
 */
package renvelia.profile;

import java.awt.Cursor;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.util.Iterator;

import javax.swing.DefaultListModel;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

import renvelia.command.UndoableAction;
import renvelia.component.OkCancelDialog;
import renvelia.component.UiFactory;
import lorrodor.common.i18n.Localizer;

public class ProfileListDialog extends OkCancelDialog
{
    private static final String TITLE = Localizer.getInstance().getString("profiles.title");
    private static final String HEADER_TEXT = Localizer.getInstance().getString("profiles.header");
    private static final String ALL_PROFILES_LABEL = Localizer.getInstance().getString("profiles.all");
    private static final String BUTTON_TEXT = Localizer.getInstance().getString("profiles.refresh");
    private static final String emptyText = "";
    /**
     * Loaded through the localizer using a resource name that decrypt7 produces.
     */
    private static final Icon ICON = Localizer.getInstance().getIcon(decrypt7(""));
    /**
     * Pixel width shared by the icon, the spacer and the header text. The header text gets
     * whatever width the other two leave.
     */
    private static final int FIELD_WIDTH = 300;
    private JList profileList;
    /**
     * After each reload, row 0 holds the all-profiles entry, which has a null document. The
     * following rows follow ProfileManager's list order.
     */
    private DefaultListModel listModel;
    private JButton refreshButton;

    public ProfileListDialog(Frame owner, boolean modal)
    {
        super(owner, TITLE, modal);
    }

    protected JComponent createMainPanel()
    {
        int flag = ProfileManager.suppressFlag;
        JPanel panel = new JPanel(new GridBagLayout());
        GridBagConstraints constraints = new GridBagConstraints();
        int spacerWidth = UiFactory.getWideSpacer().width;
        constraints.gridx = 0;
        constraints.gridy = 0;
        constraints.weightx = 0.0D;
        constraints.weighty = 0.0D;
        // Anchor 18 is GridBagConstraints.NORTHWEST, so the icon sits at the top left of its cell.
        constraints.anchor = 18;
        constraints.insets.right = spacerWidth;
        JLabel iconLabel = new JLabel(ICON);
        panel.add(iconLabel, constraints);
        constraints.gridx = 1;
        constraints.weightx = 1.0D;
        // Fill 2 is HORIZONTAL and anchor 17 is WEST, so the header text stretches across the row
        // while staying at its left edge.
        constraints.fill = 2;
        constraints.anchor = 17;
        constraints.insets.right = 0;
        // For example, a 32-pixel icon and a 12-pixel spacer leave 300 - 44 = 256 pixels for the
        // header text.
        int textWidth = FIELD_WIDTH - (iconLabel.getPreferredSize().width + spacerWidth);
        panel.add(UiFactory.createTextArea(HEADER_TEXT, textWidth), constraints);
        ++constraints.gridy;
        constraints.weightx = 1.0D;
        constraints.weighty = 1.0D;
        // Fill 1 is BOTH with full weights, so the scrolling list takes up all extra space when
        // the dialog grows.
        constraints.fill = 1;
        constraints.insets.top = UiFactory.getSmallGap().height;
        // The model has to exist before reloadList runs, since reloadList clears it and then adds
        // rows to it.
        this.listModel = new DefaultListModel();
        this.reloadList();
        this.profileList = new JList(this.listModel);
        // Mode 0 is single selection. Index 0 selects the all-profiles row by default.
        this.profileList.setSelectionMode(0);
        this.profileList.setSelectedIndex(0);
        panel.add(new JScrollPane(this.profileList), constraints);
        ++constraints.gridy;
        constraints.weightx = 0.0D;
        constraints.weighty = 0.0D;
        constraints.fill = 0;
        // Fill 0 with anchor 13, which is EAST, keeps the refresh button at its natural size on
        // the right.
        constraints.anchor = 13;
        constraints.insets.top = UiFactory.getRowGap();
        this.refreshButton = new JButton(BUTTON_TEXT);
        this.refreshButton.addActionListener(new ActionHandler(this));
        panel.add(this.refreshButton, constraints);
        if (flag != 0)
        {
            int count = UndoableAction.buttonCount;
            ++count;
            UndoableAction.buttonCount = count;
        }

        return panel;
    }

    /**
     * Returns null in two cases: when no row is selected, and when the all-profiles row is
     * selected.
     */
    public SettingsDocument getSelectedProfile()
    {
        SettingsEntry item = (SettingsEntry) this.profileList.getSelectedValue();
        return item == null ? null : item.getSettings();
    }

    /**
     * Maps a document to a row by comparing names. A null profile selects the all-profiles row.
     * Otherwise the list is scanned in order and the first row whose name matches is selected. If
     * no row matches, the current selection stays as it was.
     */
    public void selectProfile(SettingsDocument profile)
    {
        int flag = ProfileManager.suppressFlag;
        if (profile == null)
        {
            this.profileList.setSelectedIndex(0);
            if (flag == 0)
            {
                return;
            }
        }

        for (int index = 0; index < this.listModel.size(); ++index)
        {
            SettingsDocument candidate = ((SettingsEntry) this.listModel.elementAt(index)).getSettings();
            // The null check skips the all-profiles row, whose entry has no document.
            if (candidate != null && candidate.getName().equals(profile.getName()))
            {
                this.profileList.setSelectedIndex(index);
                if (flag == 0)
                {
                    return;
                }
            }

            if (flag != 0)
            {
                break;
            }
        }

    }

    /**
     * Rebuilds the model from scratch, so rows left over from an earlier reload do not stay
     * behind. The loop ends when the profile iterator runs out.
     */
    private void reloadList()
    {
        this.listModel.clear();
        this.listModel.addElement(new SettingsEntry(ALL_PROFILES_LABEL, (SettingsDocument) null));
        Iterator iterator = ProfileManager.getProfiles().iterator();

        do
        {
            if (!iterator.hasNext())
            {
                return;
            }

            SettingsDocument profile = (SettingsDocument) iterator.next();
            this.listModel.addElement(new SettingsEntry(profile.getName(), profile));
        }
        while (ProfileManager.suppressFlag == 0);

    }

    /**
     * Cursor type 3 is WAIT_CURSOR. If the import throws, reloadList is skipped and the old rows
     * remain. The error is then shown in a warning dialog, since message type 2 is
     * WARNING_MESSAGE. The finally block restores the cursor on both paths.
     */
    private void reloadFromDisk()
    {
        try
        {
            this.setCursor(Cursor.getPredefinedCursor(3));
            ProfileManager.importViewlets();
            this.reloadList();
        }
        catch (Exception e)
        {
            e.printStackTrace();
            JOptionPane.showMessageDialog(this, e.getMessage(), Localizer.getInstance().getString(decrypt7("")), 2);
        }
        finally
        {
            this.setCursor(Cursor.getDefaultCursor());
        }

    }

    /**
     * Package-level static entry point, so that other classes in this package can start a reload
     * from disk for a given dialog.
     */
    static void refresh(ProfileListDialog dialog)
    {
        dialog.reloadFromDisk();
    }

    /**
     * XORs each character with one of five fixed values, chosen by the index modulo 5. Running the
     * result through again gives back the input, and an empty input gives an empty string.
     */
    private static String decrypt7(String text)
    {
        char[] chars = text.toCharArray();
        int length = chars.length;

        for (int index = 0; index < length; ++index)
        {
            int position = index;
            char original = chars[index];
            char key;
            switch (index % 5)
            {
                case 0:
                    key = 10;
                    break;
                case 1:
                    key = 94;
                    break;
                case 2:
                    key = 83;
                    break;
                case 3:
                    key = 14;
                    break;
                default:
                    key = 48;
            }
            chars[position] = (char) (original ^ key);
        }

        return new String(chars);
    }
}
