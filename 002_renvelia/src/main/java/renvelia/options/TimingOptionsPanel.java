/*
 * A panel with three titled sections. The first is a delay combo box; the other two each hold a
 * slider with minus and plus buttons, whose positions index Scene.SPEED_STEPS and
 * Scene.FONT_SIZES. load turns a scene's time offset, volume and duration into slider positions
 * and a combo index. save writes them back onto the Scene, and saveValue writes them onto
 * attributes of its settings node. bind hands each control and its attribute to ProfileManager.
 * The constructor creates every control, so it must run before any other method. Each button moves
 * its slider by one step.
 */
package renvelia.options;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JSlider;

import renvelia.component.UiFactory;
import renvelia.component.icon.TitledPanel;
import renvelia.export2.Scene;
import renvelia.profile.NodeAttribute;
import renvelia.profile.ProfileManager;
import renvelia.profile.SettingsNode;
import lorrodor.common.i18n.Localizer;

public class TimingOptionsPanel extends JPanel implements ActionListener, RecordEditor {
    /**
     * These are the delay combo's labels. Its selected index is used directly in
     * Scene.DELAY_STEPS, so the two arrays must match in order and this one must be no longer.
     */
    public static final String[] choices = {
            "0.1 second",
            "0.5 second",
            "1 second",
            "2 seconds",
            "3 seconds"
        };

    private static final String delayTitle = Localizer.getInstance().getString ("options.timing.length");
    private static final String delayLabel = Localizer.getInstance().getString ("options.timing.length.hint");
    private static final String sceneTitle = Localizer.getInstance().getString (decodeString(""));
    private static final String sceneLabel = Localizer.getInstance().getString (decodeString(""));
    private static final String speedTitle = Localizer.getInstance().getString ("options.timing.speed");
    private static final String speedLabel = Localizer.getInstance().getString ("options.timing.speed.hint");
    private static final String minusLabel = Localizer.getInstance().getString ("options.timing.less");
    private static final String plusLabel = Localizer.getInstance().getString ("options.timing.more");
    private static final String fontTitle = Localizer.getInstance().getString ("options.timing.volume");
    private static final String fontLabel = Localizer.getInstance().getString ("options.timing.volume.hint");
    private JComboBox delayCombo;
    private JButton speedDown;
    private JButton speedUp;
    private JSlider speedSlider;
    private JButton fontDown;
    private JButton fontUp;
    private JSlider fontSlider;

    /**
     * The sections stack in column 0, each with a button-spacing gap below it. A final glue row
     * with weighty 1 takes all extra height, so the sections stay at the top.
     */
    public TimingOptionsPanel (int screenDpi) {
        setLayout(new GridBagLayout());
        GridBagConstraints g = new GridBagConstraints();
        g.gridx = 0;
        g.gridy = 0;
        g.weightx = 1.0;
        g.weighty = 0;
        g.anchor = GridBagConstraints.NORTHWEST;
        g.fill = GridBagConstraints.HORIZONTAL;

        g.insets = new Insets(0,0,UiFactory.getButtonSpacing().height,0);
        add(createDelayPanel(screenDpi), g);
        g.gridy++;
        add(createSpeedPanel(screenDpi), g);
        g.gridy++;
        add(createFontPanel(), g);
        g.gridy++;

        g.weightx = 1.0;
        g.weighty = 1.0;
        g.fill = GridBagConstraints.BOTH;
        add(Box.createVerticalGlue(), g);
    }

    /**
     * The time offset must equal a SPEED_STEPS entry exactly. If none matches, the slider keeps
     * its current position.
     */
    public void load (Scene scene) {
        int offset = scene.getTimeOffset(); 
        int i = 0;
        boolean altFlow = Settings.debugMode;
        while (i < Scene.SPEED_STEPS.length) {
            if (altFlow) return;
            if (offset == Scene.SPEED_STEPS[i]) {
                speedSlider.setValue(i);
                if (altFlow) return;
                break;
            }
            i++;
            if (altFlow) return;
        }
        // The volume is truncated to an int, and the first size at least that large is chosen. If
        // FONT_SIZES were {10, 12, 14}, a volume of 12.7 becomes 12 and picks index 1. A volume
        // above the largest size leaves the slider unchanged.
        i = (int)scene.getVolume();
        int j = 0;
        while (j < Scene.FONT_SIZES.length) {
            if (altFlow) return;
            if (i <= Scene.FONT_SIZES[j]) {
                fontSlider.setValue(j);
                if (altFlow) return;
                break;
            }
            j++;
            if (altFlow) return;
        }
        // The duration must equal a DELAY_STEPS entry exactly, or the combo selection is left as
        // it is.
        j = scene.getDuration();
        int k = 0;
        while (k < Scene.DELAY_STEPS.length) {
            if (altFlow) return;
            if (Scene.DELAY_STEPS[k] == j) {
                delayCombo.setSelectedIndex(k);
                if (altFlow) return;
                break;
            }
            k++;
            if (altFlow) return;
        }
    }

    /**
     * Each attribute found on the settings node is applied to its controls. A slider and its two
     * buttons share one attribute.
     */
    public void bind (Scene scene) {
        SettingsNode node = scene.findSettings();
        ProfileManager.updateComponent(
            node.findAttribute(decodeString("")),
            delayCombo);
        NodeAttribute a1 = node.findAttribute(decodeString(""));
        ProfileManager.updateComponent(a1, speedDown);
        ProfileManager.updateComponent(a1, speedUp);
        ProfileManager.updateComponent(a1, speedSlider);
        NodeAttribute a2 = node.findAttribute(decodeString(""));
        ProfileManager.updateComponent(a2, fontDown);
        ProfileManager.updateComponent(a2, fontUp);
        ProfileManager.updateComponent(a2, fontSlider);
    }

    /**
     * Each value comes from its control's index into the matching Scene array. The font size is
     * stored as the scene's volume, as a float.
     */
    public void save (Scene scene) {
        scene.setDuration(getDelay());
        scene.setTimeOffset(getSpeed());
        scene.setVolume((float)getFontSize());
    }

    /**
     * Writes the same three values into the settings node's attributes, skipping any attribute
     * that is not found.
     */
    public void saveValue (Scene scene) {
        SettingsNode node = scene.findSettings();
        NodeAttribute delayAttr = node.findAttribute(decodeString(""));
        if (delayAttr != null) delayAttr.setValue(new Integer(getDelay()));
        NodeAttribute speedAttr = node.findAttribute(decodeString(""));
        if (speedAttr != null) speedAttr.setValue(new Integer(getSpeed()));
        NodeAttribute fontAttr = node.findAttribute(decodeString(""));
        if (fontAttr != null) fontAttr.setValue(new Integer(getFontSize()));
    }

    public boolean isApplicable (Scene scene) {
        return true;
    }

    private JComponent createDelayPanel (int screenDpi) {
        TitledPanel panel = new TitledPanel(delayTitle);
        JPanel content = panel.getContent();
        content.setLayout(new GridBagLayout());
        GridBagConstraints g = new GridBagConstraints();
        g.gridx = 0;
        g.gridy = 0;
        g.weightx = 1.0;
        g.fill = GridBagConstraints.HORIZONTAL;

        content.add(UiFactory.createTextArea(delayLabel, screenDpi), g);
        g.gridy++;

        g.insets = new Insets(UiFactory.getButtonSpacing().height,0,0,0);
        g.fill = GridBagConstraints.NONE;
        g.anchor = GridBagConstraints.NORTHWEST;
        // The prototype sizes the combo from that one string rather than measuring every item.
        delayCombo = new JComboBox(choices);
        delayCombo.setPrototypeDisplayValue("0.5 second");
        // actionPerformed has no branch for the combo, so a delay choice takes effect only through
        // save or saveValue.
        delayCombo.addActionListener(this);
        content.add(delayCombo, g);

        return panel;
    }

    private JComponent createSpeedPanel (int screenDpi) {
        TitledPanel panel = new TitledPanel(speedTitle);
        JPanel content = panel.getContent();
        content.setLayout(new GridBagLayout());
        GridBagConstraints g = new GridBagConstraints();
        g.gridx = 0;
        g.gridy = 0;
        g.weightx = 1.0;
        g.fill = GridBagConstraints.HORIZONTAL;

        content.add(UiFactory.createTextArea(speedLabel, screenDpi), g);
        g.gridy++;

        g.insets = new Insets(UiFactory.getSmallGap().height,0,0,0);
        speedDown = UiFactory.createButton(minusLabel);
        speedUp = UiFactory.createButton(plusLabel);
        speedSlider = createSlider(Scene.SPEED_STEPS);
        content.add(createSliderRow(speedSlider, speedDown, speedUp), g);

        return panel;
    }

    /**
     * Lays out the minus button, a slider that stretches with 10-pixel side margins, and the plus
     * button in one row. It also adds this panel as listener on both buttons, so calling it twice
     * for the same buttons would register the panel twice.
     */
    private JPanel createSliderRow (JSlider slider, JButton down, JButton up) {
        down.addActionListener(this);
        up.addActionListener(this);
        JPanel panel = new JPanel(new GridBagLayout());
        GridBagConstraints g = new GridBagConstraints();
        g.gridx = 0;
        g.gridy = 0;
        panel.add(down, g);
        g.gridx = 1;
        g.weightx = 1.0;
        g.fill = GridBagConstraints.HORIZONTAL;
        g.insets = new Insets(0,10,0,10);
        panel.add(slider, g);
        g.gridx = 2;
        g.weightx = 0.0;
        g.fill = GridBagConstraints.NONE;
        g.insets = new Insets(0,0,0,0);
        panel.add(up, g);
        return panel;
    }

    private JComponent createFontPanel () {
        TitledPanel panel = new TitledPanel(fontTitle);
        JPanel content = panel.getContent();
        content.setLayout(new GridBagLayout());
        GridBagConstraints g = new GridBagConstraints();
        g.gridx = 0;
        g.gridy = 0;
        g.weightx = 1.0;
        g.fill = GridBagConstraints.HORIZONTAL;

        content.add(UiFactory.createTextArea(fontLabel), g);
        g.gridy++;

        g.insets = new Insets(UiFactory.getSmallGap().height,0,0,0);
        fontDown = UiFactory.createButton(minusLabel);
        fontUp = UiFactory.createButton(plusLabel);
        fontSlider = createSlider(Scene.FONT_SIZES);
        content.add(createSliderRow(fontSlider, fontDown, fontUp), g);

        return panel;
    }

    /**
     * The range runs from 0 to length-1 with one tick per step and starts at the middle index.
     * Five steps give 0 to 4, starting at 2; four steps give 0 to 3, also starting at 2. Snapping
     * keeps every value a whole index.
     */
    private JSlider createSlider (int[] steps) {
        JSlider slider = new JSlider(
            JSlider.HORIZONTAL,
            0, steps.length-1, steps.length/2);
        slider.setPaintTicks(true);
        slider.setPaintTrack(true);
        slider.setSnapToTicks(true);
        slider.setMajorTickSpacing(1);
        return slider;
    }

    /**
     * The slider's range matches the array bounds, so its value is always a valid index.
     */
    private int getSpeed () {
        int index = speedSlider.getValue();
        return Scene.SPEED_STEPS[index];
    }

    private int getFontSize () {
        int index = fontSlider.getValue();
        return Scene.FONT_SIZES[index];
    }

    private int getDelay () {
        int index = delayCombo.getSelectedIndex();
        // An index of -1 means nothing is selected and gives a delay of 0.
        if (index == -1) return 0;
        return Scene.DELAY_STEPS[index];
    }

    /**
     * Each button moves its slider by one and stops at 0 or the maximum. On a slider from 0 to 4
     * sitting at 4, plus does nothing.
     */
    public void actionPerformed(ActionEvent evt) {
        boolean altFlow = Settings.debugMode;
        Object source = evt.getSource();
        if (source == speedDown) {
            int idx = speedSlider.getValue();
            if (idx > 0) speedSlider.setValue(idx-1);
            if (!altFlow) return;
        }
        if (source == speedUp) {
            int idx = speedSlider.getValue();
            if (idx < speedSlider.getMaximum()) {
                speedSlider.setValue(idx+1);
            }
            if (!altFlow) return;
        }
        if (source == fontDown) {
            int idx = fontSlider.getValue();
            if (idx > 0) fontSlider.setValue(idx-1);
            if (!altFlow) return;
        }
        if (source == fontUp) {
            int idx = fontSlider.getValue();
            if (idx < fontSlider.getMaximum()) {
                fontSlider.setValue(idx+1);
            }
        }
    }

	// Decodes an obfuscated string constant with a repeating five-value XOR key.
	private static String decodeString(String s) {
		char[] charArray = s.toCharArray();
		int l = charArray.length;
		for (int i = 0; i < l; i++) {
			charArray[i] ^= (char) (i % 5) == 0 ? (char) (87): (i % 5) == 1 ? (char) (110): (i % 5) == 2 ? (char) (56): (i % 5) == 3 ? (char) (101): 90;
		}
		return new String(charArray);
	}
}
