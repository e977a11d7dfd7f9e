/*
 * Builds the shared text toolbar. It holds toggle buttons, a font family combo, a color button, a
 * font size combo and three mutually exclusive level buttons, plus a view toggle and a find button
 * outside edition 3. clearActions() loads the StyleEditor's current size and family into the
 * combos and enables each combo according to the editor's preferences. The instance is created
 * lazily and dropped when the edition changes, so the next getInstance() builds it again. The
 * action handler must be a TextEditor, because both setActionHandler() and clearActions() cast it.
 */
package renvelia.toolbar;

import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;

import renvelia.activation.Config;
import renvelia.activation.EditionListener;
import renvelia.command2.ForegroundColorAction;
import renvelia.command2.FindDialogAction;
import renvelia.command2.SwitchLevel0Action;
import renvelia.command2.SwitchLevel1Action;
import renvelia.command2.SwitchLevel2Action;
import renvelia.command2.ToggleAction;
import renvelia.command2.ToggleFlagAction;
import renvelia.command2.ToggleOptionAction;
import renvelia.command2.ToggleViewAction;
import renvelia.edit.StyleEditor;
import renvelia.edit.TextEditor;
import renvelia.profile.NodeAttribute;
import renvelia.profile.SettingsDocument;
import renvelia.profile.SettingsNode;
import renvelia.ui3.FontComboBox;
import renvelia.ui3.PaintedButton;
import renvelia.ui3.SizeComboBox;

import lorrodor.common.i18n.Localizer;

/**
 Text toolbar
 */

public class ToolbarPanel extends CommandToolBar
        implements EditionListener {
    private static final String firstTooltip =
            Localizer.getInstance().getString("text.font");
    /**
     * A two-line HTML tooltip: the normal text, then SettingsDocument.VENDOR_NAME on a second
     * line. clearActions() uses it when the font control is disabled.
     */
    private static final String firstDisabledTooltip =
            "<html>" + firstTooltip + "<br>" +
                    SettingsDocument.VENDOR_NAME + "</html>";

    private static final String secondTooltip =
            Localizer.getInstance().getString("text.size");
    /**
     * Same layout as firstDisabledTooltip, used when the size control is disabled.
     */
    private static final String secondDisabledTooltip =
            "<html>" + secondTooltip + "<br>" +
                    SettingsDocument.VENDOR_NAME + "</html>";


    private FontComboBox firstControl;

    private SizeComboBox secondControl;

    // traditional singleton
    private static ToolbarPanel instance = null;

    /**
     * True only while clearActions() sets the combo selections. Listeners read it through
     * isUpdating().
     */
    private boolean updating = false;

    /**
     accessor to the static singleton instance
     */
    public static ToolbarPanel getInstance() {
        if (instance == null) {
            instance = new ToolbarPanel(Localizer.getInstance().getIcon(decodeString("")));
        }
        return instance;
    }

    /**
     constructor
     */
    private ToolbarPanel(ImageIcon myIcon) {
        // The components below are added in the order of these calls, with the font combo placed
        // before the color button and the size combo after it.
        super(myIcon, 1);

        addComponent(ToggleFlagAction.instance
                .createMenuComponent());

        addComponent(ToggleOptionAction.instance
                .createMenuComponent());

        addComponent(ToggleAction.instance
                .createMenuComponent());

        buildFirstControl();

        addComponent(ForegroundColorAction.instance
                .createMenuComponent());

        buildSecondControl();

        addSpacer();

        // Putting the three level buttons in one ButtonGroup keeps at most one of them selected.
        ButtonGroup levelButtons = new ButtonGroup();

        PaintedButton levelButton = SwitchLevel0Action.instance
                .createMenuComponent();

        levelButtons.add(levelButton);
        addComponent(levelButton);

        levelButton = SwitchLevel1Action.instance
                .createMenuComponent();

        levelButtons.add(levelButton);
        addComponent(levelButton);

        levelButton = SwitchLevel2Action.instance
                .createMenuComponent();

        levelButtons.add(levelButton);
        addComponent(levelButton);

        // Edition 3 gets neither the view toggle nor the find button, nor the spacers around them.
        if (Config.getEdition() != 3) {
            addSpacer();

            addComponent(ToggleViewAction.instance.createMenuComponent());

            addSpacer();

            addComponent(FindDialogAction.instance
                    .createMenuComponent());
        }

        // Registers for edition changes. editionChanged() then clears the singleton.
        Config.addEditionListener(this);
    }

    private void buildFirstControl() {
        firstControl = new FontComboBox();
        // Not focusable, so choosing a font leaves keyboard focus where it was.
        firstControl.setFocusable(false);
        firstControl.setToolTipText(firstTooltip);

        // The combo sits beside an icon label in a transparent horizontal box. The label carries
        // the same tooltip, so hovering either part shows the same text.
        JPanel labeled = new JPanel();
        labeled.setLayout(new BoxLayout(labeled, BoxLayout.X_AXIS));
        labeled.setOpaque(false);

        JLabel lbl =
                new JLabel(Localizer.getInstance().getIcon(decodeString("")));
        lbl.setOpaque(false);
        lbl.setToolTipText(firstTooltip);
        labeled.add(lbl);
        labeled.add(firstControl);
        addComponent(labeled);

        // The listener is attached last, after the control is built and placed.
        firstControl.addItemListener(new EditToggleListener(this));
    }

    private void buildSecondControl() {
        secondControl = new SizeComboBox();
        secondControl.setFocusable(false);
        secondControl.setToolTipText(secondTooltip);

        JPanel labeled = new JPanel();
        labeled.setOpaque(false);
        labeled.setLayout(new BoxLayout(labeled, BoxLayout.X_AXIS));

        JLabel lbl =
                new JLabel(Localizer.getInstance().getIcon(decodeString("")));
        lbl.setOpaque(false);
        lbl.setToolTipText(secondTooltip);
        labeled.add(lbl);
        labeled.add(secondControl);
        addComponent(labeled);

        // EditOptionListener reacts to selections in the size combo.
        secondControl.addItemListener(new EditOptionListener(this));
    }

    // ---------- non statics

    public void setActionHandler(MenuHost mh) {
        // After the base class takes the handler, the StyleEditor is attached to it. mh must be a
        // TextEditor or the cast throws ClassCastException.
        super.setActionHandler(mh);
        StyleEditor se = StyleEditor.getInstance();
        se.attach((TextEditor) mh);
    }

    /**
     refreshes both controls from the style editor; the updating
     flag keeps the item listeners from reacting meanwhile
     */
    public void clearActions() {
        super.clearActions();
        updating = true;
        StyleEditor se = StyleEditor.getInstance();
        se.attach((TextEditor) actionHandler);
        int sizeVal = se.getFontSize();
        secondControl.setSelectedSize(sizeVal);
        String familyVal = se.getFontFamily();
        firstControl.setSelectedFamily(familyVal);
        updating = false;

        // Both controls start as editable. Each is disabled only when preferences exist and its
        // attribute is present with getEnabled() false.
        boolean sizeCanEdit = true;
        boolean fontCanEdit = true;
        SettingsNode pms = se.getPreferences();

        if (pms != null) {
            NodeAttribute sizeGet = pms.findAttribute(decodeString(""));
            if (sizeGet != null) {
                sizeCanEdit = sizeGet.getEnabled();
            }
            NodeAttribute fontGet = pms.findAttribute(decodeString(""));
            if (fontGet != null) {
                fontCanEdit = fontGet.getEnabled();
            }
        }

        // The tooltip follows the enabled state: for example, sizeCanEdit false selects
        // secondDisabledTooltip.
        secondControl.setEnabled(sizeCanEdit);
        secondControl.setToolTipText(sizeCanEdit ? secondTooltip : secondDisabledTooltip);
        firstControl.setEnabled(fontCanEdit);
        firstControl.setToolTipText(fontCanEdit ? firstTooltip : firstDisabledTooltip);
    }

    public void editionChanged() {
        // Clearing the singleton makes the next getInstance() build a new toolbar, which checks
        // Config.getEdition() again.
        instance = null;
    }

    public void setOverflowEnabled(boolean val) {
        // The state is read before super changes it, so a switch from enabled to disabled can be
        // detected. current true with val false deactivates an active text editor. Every other
        // pair leaves the editor alone.
        boolean current = isOverflowEnabled();

        super.setOverflowEnabled(val);

        if (!val && current) {
            // turning off
            TextEditor te = StyleEditor.getInstance().getHost();
            if (te != null && te.isActive()) {
                te.deactivate();
            }
        }
    }

    /**
     * These static package accessors give the combo listeners the updating flag and both controls.
     */
    static boolean isUpdating(ToolbarPanel thisVal) {
        return thisVal.updating;
    }

    static FontComboBox getFirstControl(ToolbarPanel thisVal) {
        return thisVal.firstControl;
    }

    static SizeComboBox getSecondControl(ToolbarPanel thisVal) {
        return thisVal.secondControl;
    }

    /**
     * XORs each character with one of five keys chosen by index modulo 5.
     */
    private static String decodeString(String str){
        char[] array = str.toCharArray();
        for (int i = 0; i < array.length; i++) {
            int key;
            switch (i % 5) {
                case 0: {
                    key = 0x05;
                    break;
                }
                case 1: {
                    key = 0x03;
                    break;
                }
                case 2: {
                    key = 0x63;
                    break;
                }
                case 3: {
                    key = 0x58;
                    break;
                }
                default: {
                    key = 0x54;
                    break;
                }
            }
            array[i] = (char) (array[i] ^ key);
        }
        return new String(array);
    }

}
