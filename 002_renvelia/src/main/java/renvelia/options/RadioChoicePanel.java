package renvelia.options;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Box;
import javax.swing.ButtonGroup;
import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

import renvelia.activation.Config;
import renvelia.app.SwfCache;
import renvelia.export2.Scene;
import renvelia.profile.NodeAttribute;
import renvelia.profile.ProfileManager;
import renvelia.swf.SkinArchive;
import renvelia.component.UiFactory;
import lorrodor.common.i18n.Localizer;

public class RadioChoicePanel extends JPanel implements RecordEditor, ActionListener {
    //
    // Static variables
    //

	private static String
			firstTitle = Localizer.getInstance().getString("options.nav.bar.hint"),
			firstLabel = Localizer.getInstance().getString("options.nav.bar"),
			secondTitle = Localizer.getInstance().getString("options.nav.buttons.hint"),
			secondLabel = Localizer.getInstance().getString("options.nav.buttons"),
			thirdTitle = Localizer.getInstance().getString("options.nav.none.hint"),
			thirdLabel = Localizer.getInstance().getString("options.nav.none");

    //
    // Instance variables
    //

    private JRadioButton firstRadio;
    private JRadioButton secondRadio;
    private JRadioButton thirdRadio;
    /**
     * Shows a preview from the skin's loadIcon for the first choice; secondIcon below shows the
     * one from loadIconCopy, and both are reset to localized icons when no folder applies.
     */
    private JLabel firstIcon;
    private JLabel secondIcon;


    //
    // Constructors
    //

    public RadioChoicePanel(int textWidth) {
        // Used only to seed gridy; every later component goes in column 0 and advances gridy, so
        // the panel is one vertical stack of rows.
        int row = 0;
        // Makes the three radios mutually exclusive; the first starts selected until load picks a
        // scene's mode.
        ButtonGroup group = new ButtonGroup();

        setLayout(new GridBagLayout());
        GridBagConstraints constraints = new GridBagConstraints();

        constraints.gridx = 0;
        constraints.gridy = row;
        // Hint text areas take horizontal weight and fill so they stretch to the panel width; the
        // radio and icon rows reset both so they keep their natural size.
        constraints.weightx = 1.0;
        constraints.weighty = 0.0;
        constraints.anchor = GridBagConstraints.NORTHWEST;
        constraints.fill = GridBagConstraints.HORIZONTAL;
        add(UiFactory.createTextArea
                (firstTitle, textWidth), constraints);
        constraints.gridy++;

        constraints.weightx = 0.0;
        constraints.fill = GridBagConstraints.NONE;
        // This Insets object is mutated in place for later rows rather than replaced, so each row
        // inherits whatever inset values the previous row left behind.
        constraints.insets = new Insets(UiFactory.getSmallGap().height, 0, 0, 0);
        firstRadio = new JRadioButton(firstLabel);
        group.add(firstRadio);
        firstRadio.addActionListener(this);
        firstRadio.setSelected(true);
        add(firstRadio, constraints);
        constraints.gridy++;
        constraints.insets.left = UiFactory.getRadioButtonIndent();
        constraints.insets.top = 3;
        firstIcon = new JLabel(Localizer.getInstance().getIcon(decode("")));
        add(firstIcon, constraints);
        constraints.gridy++;

        constraints.weightx = 1.0;
        constraints.fill = GridBagConstraints.HORIZONTAL;
        add(UiFactory.createTextArea
                (secondTitle, textWidth), constraints);
        constraints.gridy++;

        constraints.weightx = 0.0;
        constraints.fill = GridBagConstraints.NONE;
        constraints.insets.top = UiFactory.getSmallGap().height;
        constraints.insets.left = 0;
        secondRadio = new JRadioButton(secondLabel);
        secondRadio.addActionListener(this);
        group.add(secondRadio);
        add(secondRadio, constraints);
        constraints.gridy++;
        constraints.insets.left = UiFactory.getRadioButtonIndent();
        constraints.insets.top = 0;
        secondIcon = new JLabel(Localizer.getInstance().getIcon(decode("")));
        add(secondIcon, constraints);
        constraints.gridy++;

        constraints.weightx = 1.0;
        constraints.insets.top = 3;
        constraints.fill = GridBagConstraints.HORIZONTAL;
        add(UiFactory.createTextArea
                (thirdTitle, textWidth), constraints);
        constraints.gridy++;

        constraints.weightx = 0.0;
        constraints.fill = GridBagConstraints.NONE;
        constraints.insets.left = 0;
        constraints.insets.top = UiFactory.getSmallGap().height;
        thirdRadio = new JRadioButton(thirdLabel);
        thirdRadio.addActionListener(this);
        group.add(thirdRadio);
        add(thirdRadio, constraints);
        constraints.gridy++;
        constraints.weightx = 1.0;
        constraints.weighty = 1.0;
        constraints.fill = GridBagConstraints.BOTH;
        // The glue in the last row takes all vertical weight, so extra height collects below the
        // controls and they stay pinned to the top.
        add(Box.createGlue(), constraints);
    }


    //
    // Implement ActionListener
    //

    public void actionPerformed(ActionEvent event) {
    }


    //
    // Implement Selectable
    //

    private void updateIcons(Scene theScene) {
		try {
			// A scene with no folder, or with the matching folder, gets localized icons on both
			// labels; outside debug mode that ends the update, while in debug mode the skin lookup
			// still runs.
			if (theScene.getFolder() == null || theScene.getFolder().equalsIgnoreCase(decode(""))) {
				firstIcon.setIcon(Localizer.getInstance().getIcon(decode("")));
				secondIcon.setIcon(Localizer.getInstance().getIcon(decode("")));
				if (!Settings.debugMode) {
					return;
				}
			}
			// Falls back to the cache's default archive when the folder yields none.
			SkinArchive skin = SwfCache.getInstance().getFile(theScene.getFolder());
			if (skin == null) {
				skin = SwfCache.getInstance().getDefaultFile();
			}
			Icon icon = skin.loadIcon();
			// A skin without a preview gets a localized icon instead, for each label separately.
			if (icon == null)
				icon = Localizer.getInstance().getIcon(decode(""));
			firstIcon.setIcon(icon);
			icon = skin.loadIconCopy();
			if (icon == null)
				icon = Localizer.getInstance().getIcon(decode(""));
			secondIcon.setIcon(icon);
		}
		catch (Exception ex) {
			// Any failure is printed to standard output, and the labels keep whatever icons they
			// had been given up to that point.
			ex.printStackTrace(System.out);
		}
	}

    public void load(Scene theScene) {
		// Edition 3 always shows the first choice; other editions use the scene's stored mode,
		// which debug mode then overrides with 1.
		if (Config.getEdition() != 3) {
			selectChoice( theScene.getNavigationMode() );
			if (Settings.debugMode) {
				selectChoice(1);
			}
		}
		else {
			selectChoice(1);
		}
		// Icons are refreshed on every load, after the selection is set.
		updateIcons(theScene);
	}

    public void bind(Scene theScene) {
        boolean force = Settings.debugMode; 
		int originalWidth = theScene.getWidth();
        int originalHeight = theScene.getHeight();
        // Each radio is paired with the mode value it stands for, using the same mapping as
        // currentChoice: first 1, second 2, third 0.
        NodeAttribute profile =
			theScene.findSettings().findAttribute("navigation");
        ProfileManager.updateComponent(profile, firstRadio,
			new Integer(1));
        ProfileManager.updateComponent(profile, secondRadio,
			new Integer(2));
        ProfileManager.updateComponent(profile, thirdRadio,
			new Integer(0));

		// A choice is checked only while enabled and is disabled when either dimension of its
		// required size exceeds the scene's. A selected choice then hands selection to the third
		// radio, which has no size check. In debug mode the radio is re-enabled, but the selection
		// has already moved.
		if (secondRadio.isEnabled()) {
            if (Scene.BUTTON_SIZE.width > originalWidth ||
				Scene.BUTTON_SIZE.height > originalHeight
			) {
                secondRadio.setEnabled(false);
                if (secondRadio.isSelected()) {
                    thirdRadio.setSelected(true);
					if (force) {
						secondRadio.setEnabled(true);
					}
                }
            } else secondRadio.setEnabled(true);
        }
		if (firstRadio.isEnabled()) {
            if (Scene.DEFAULT_SIZE.width > originalWidth ||
				Scene.DEFAULT_SIZE.height > originalHeight
			) {
                firstRadio.setEnabled(false);
                if (firstRadio.isSelected()) {
                    thirdRadio.setSelected(true);
					if (force) {
						firstRadio.setEnabled(true);
					}
                }
            }
			else firstRadio.setEnabled(true);
        }
    }

    public void save(Scene theScene) {
        // Stores the mode on the scene itself, while saveValue writes it to the navigation
        // attribute.
        theScene.setNavigationMode( currentChoice() );
    }

    public void saveValue(Scene theScene) {
        NodeAttribute profile =
			theScene.findSettings().findAttribute("navigation");
        // Nothing is written when the scene's settings have no navigation attribute.
        if (profile != null) profile.setValue(new Integer(currentChoice()));
    }

    public boolean isApplicable(Scene theScene) {
        return true;
    }


    //
    // Helper methods
    //

    private int currentChoice() {
		// Matches load: edition 3 reports mode 1 whatever the radios show.
		if (Config.getEdition() == 3)
			return 1;
        if (firstRadio.isSelected()) {
            return 1;
        }
        else if (secondRadio.isSelected()) {
            return 2;
        }
        else {
            // Reached when the third radio is selected, or when none is.
            return 0;
        }
    }

    private void selectChoice(int newchoice) {
        boolean force = Settings.debugMode; 
        // Without debug mode, 1 and 2 return as soon as their radio is selected, and any other
        // value selects the third. In debug mode the returns are skipped, so selectChoice(1)
        // selects first, then third, and every call ends on the third radio.
        if (newchoice == 1) {
            firstRadio.setSelected(true);
			if (!force) {
				return;
			}
        }
        if (newchoice == 2) {
            secondRadio.setSelected(true);
			if (!force) {
				return;
			}
        }
		thirdRadio.setSelected(true);
    }

	// XOR with a five-value repeating key
	private static String decode(String message) {
		// Each character is XORed with a key picked by its index modulo 5, so index 7 uses the key
		// for case 2; applying decode twice restores the input.
		char[] chars = message.toCharArray();
		int length = chars.length;
		for (int i = 0; i < length; i++) {
			int key = 0;
			switch (i % 5) {
				// Reached only for remainder 4.
				default: key = 0x3d; break;
				case 0:  key = 0x6c; break;
				case 1:  key = 0x66; break;
				case 2:  key = 0x1a; break;
				case 3:  key = 0x44; break;
			}
			chars[i] ^= key;
		}
		return new String(chars);
	}
}
