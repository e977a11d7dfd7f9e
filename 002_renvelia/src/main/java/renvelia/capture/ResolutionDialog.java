/*
 * Offers screenshot sizes as one group of radio buttons: rows of fixed presets, each shown only if
 * it lies between ScreenSizes' frame size and screen size, plus a custom choice with width and
 * height spinners. Each preset button is paired with its Dimension in a SizeOption held in
 * options, and getSelectedSize and setSelectedSize scan that list before falling back to the
 * custom choice. The constructor registers with ProfileManager, builds the layout and then loads
 * the selection from a profile entry, and onEvent reloads it on profile events. Any radio click
 * re-evaluates whether the spinners are enabled.
 */
package renvelia.capture;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.ButtonGroup;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JSpinner;
import javax.swing.JTextArea;
import javax.swing.SpinnerNumberModel;

import renvelia.component.UiFactory;
import renvelia.wizard.BaseButton;
import renvelia.dialog.OptionRow;
import renvelia.profile.NodeAttribute;
import renvelia.profile.ProfileEvent;
import renvelia.profile.ProfileManager;
import renvelia.profile.SettingsListener;
import renvelia.ui.ScreenSizes;
import lorrodor.common.i18n.Localizer;
import lorrodor.common.util.PlatformInfo;

/**
 * Dialog that lets the user select a screenshot resolution.
 **/
public class ResolutionDialog extends BaseButton implements ActionListener, SettingsListener
{
	private static final String title = Localizer.getInstance().getString("capture.size.title");
	private static final String subtitle = Localizer.getInstance().getString("capture.size.subtitle");
	private static final String presetLabel = Localizer.getInstance().getString("capture.size.large");
	private static final String largeHint = Localizer.getInstance().getString("capture.size.large.hint");
	private static final String smallLabel = Localizer.getInstance().getString("capture.size.small");
	private static final String customLabel = Localizer.getInstance().getString(decode(""));
	private static final String customTitle = Localizer.getInstance().getString("capture.size.custom");
	private static final String customRadioLabel = Localizer.getInstance().getString("capture.size.custom.choose");
	private static final String unitLabel = Localizer.getInstance().getString("capture.size.by");

	private static final String groupName = "";

	/**
	 * Preset sizes; each becomes a button only when isSizeSupported accepts it.
	 */
	private static final Dimension sizeVga = new Dimension(640, 480);
	private static final Dimension sizeSvga = new Dimension(800, 600);
	private static final Dimension sizeXga = new Dimension(1024, 768);
	private static final Dimension sizeSxga = new Dimension(1280, 1024);
	private static final Dimension sizeSquare = new Dimension(320, 320);
	private static final Dimension sizePortrait = new Dimension(240, 320);
	private static final Dimension sizeSmallPortrait = new Dimension(200, 280);

	/**
	 * SizeOption entries for the preset buttons actually added, in row order; customRadio is not
	 * among them.
	 */
	private Vector options;
	private JRadioButton customRadio;
	private JSpinner widthSpinner;
	private JSpinner heightSpinner;

	/**
	 * Width budget used to size the large row's hint text.
	 */
	private int maxWidth;

	private ExtendedScreenshotDialog owner;

	public ResolutionDialog(ExtendedScreenshotDialog owner, int maxWidth)
	{
		super(title, subtitle, null, true);

		this.owner = owner;
		this.maxWidth = maxWidth;

		// Paired with unregister, which removes this listener again.
		ProfileManager.addListener(this);

		buildLayout();
		// initSelection reads options, customRadio and the spinners, so it must run after
		// buildLayout has created them.
		initSelection();
	}

	public void unregister()
	{
		ProfileManager.removeListener(this);
	}

	public Dimension getSelectedSize()
	{
		// Presets are checked first, and a copy is returned so callers cannot alter the shared
		// static Dimension objects.
		for (int i = 0; i < options.size(); i++)
		{
			SizeOption option = (SizeOption)options.elementAt(i);
			if (option.getButton().isSelected())
				return new Dimension(option.getSize());
		}

		if (customRadio.isSelected())
			return new Dimension(getCustomWidth(), getCustomHeight());

		// Reached when no radio is selected.
		return ScreenSizes.getDefaultSize();
	}

	public void setSelectedSize(Dimension size)
	{
		boolean selected = false;
		// Matching uses Dimension.equals, so 800x600 selects the SVGA button; an unmatched size
		// such as 700x500 selects the custom radio and loads the spinners, clamped to the
		// frame-to-screen range.
		for (int i = 0; i < options.size(); i++)
		{
			SizeOption option = (SizeOption)options.elementAt(i);
			if (option.getSize().equals(size))
			{
				selected = true;
				option.getButton().setSelected(true);
				break;
			}
		}

		if (!selected)
		{
			customRadio.setSelected(true);
			setCustomWidth(size.width);
			setCustomHeight(size.height);
		}

		// setSelected on a radio fires no ActionEvent, so the spinner state is refreshed here
		// instead of through actionPerformed.
		updateSpinners();
	}

	protected void buildLayout()
	{
		ButtonGroup group = new ButtonGroup();
		options = new Vector();

		JPanel optionsPanel = new JPanel(new GridBagLayout());
		GridBagConstraints cons = new GridBagConstraints();
		cons.gridx = 0;
		cons.gridy = 0;
		cons.weightx = 1;
		cons.weighty = 0;
		cons.anchor = GridBagConstraints.NORTHWEST;
		cons.fill = GridBagConstraints.HORIZONTAL;

		// Large size resolution options.
		cons.insets.top = UiFactory.getSmallGap().height;
		// All three rows share one ButtonGroup, so at most one size is selected across them.
		optionsPanel.add(createLargeRow(options, group), cons);
		cons.gridy++;

		// Small size resolution options.
		cons.insets.top = 16;
		optionsPanel.add(createSmallRow(options, group), cons);
		cons.gridy++;

		// Custom size resolution options.
		optionsPanel.add(createCustomRow(group), cons);

		// Compose into content pane.
		getContentPanel().add(optionsPanel, decode(""));
	}

	private JPanel createLargeRow(Vector options, ButtonGroup group)
	{
		Icon icon = Localizer.getInstance().getIcon(decode(""));

		JPanel fields = new JPanel(new GridBagLayout());
		GridBagConstraints cons = new GridBagConstraints();
		cons.gridx = 0;
		cons.gridy = 0;
		cons.weightx = 0;
		cons.weighty = 0;
		cons.anchor = GridBagConstraints.NORTHWEST;
		cons.fill = GridBagConstraints.NONE;
		// On Mac the buttons are nudged down 2 pixels.
		cons.insets.top = (PlatformInfo.isMac() ? 2 : 0);

		// Counts the buttons added so the hint below can span them; when all four fit, the hint
		// spans 4 columns.
		int colsUsed = 0;
		JRadioButton option;
		if (isSizeSupported(sizeVga))
		{
			option = createSizedRadio("640x480", group, 90);
			options.add(new SizeOption(this, option, sizeVga));
			fields.add(option, cons);
			colsUsed++;
		}

		if (isSizeSupported(sizeSvga))
		{
			option = createSizedRadio("800x600", group, 90);
			options.add(new SizeOption(this, option, sizeSvga));
			cons.gridx++;
			cons.insets.left = 5;
			fields.add(option, cons);
			colsUsed++;
		}

		if (isSizeSupported(sizeXga))
		{
			// This button keeps its natural width, unlike the fixed 90-pixel ones.
			option = createRadio("1024x768", group);
			options.add(new SizeOption(this, option, sizeXga));
			cons.gridx++;
			fields.add(option, cons);
			colsUsed++;
		}

		// The SXGA preset is never offered on Mac.
		if (!PlatformInfo.isMac() && isSizeSupported(sizeSxga))
		{
			option = createSizedRadio("1280x1024", group, 90);
			options.add(new SizeOption(this, option, sizeSxga));
			cons.gridx++;
			fields.add(option, cons);
			colsUsed++;
		}

		cons.gridx = 0;
		cons.gridy++;
		// A count of 0 equals GridBagConstraints.REMAINDER, so with no buttons the hint spans the
		// rest of the row.
		cons.gridwidth = colsUsed;
		cons.insets.top = 0;
		JTextArea text;
		if (PlatformInfo.isMac())
		{
			// The hint width is maxWidth less the icon width, the OptionRow gap and 15; for
			// example 500 - (32 + 10 + 15) = 443. The Mac call also passes 10.0f.
			text = UiFactory.createTextArea(largeHint, maxWidth - (icon.getIconWidth() +
				OptionRow.getGap() + 15), 10.0f);
		}
		else
			text = UiFactory.createTextArea(largeHint, maxWidth - (icon.getIconWidth() + OptionRow.getGap() + 15));

		fields.add(text, cons);

		return new OptionRow(presetLabel, icon, fields);
	}

	private JPanel createSmallRow(Vector options, ButtonGroup group)
	{
		ImageIcon icon = Localizer.getInstance().getIcon(decode(""));

		JPanel fields = new JPanel(new GridBagLayout());
		GridBagConstraints cons = new GridBagConstraints();
		cons.gridx = 0;
		cons.gridy = 0;
		cons.weightx = 0;
		cons.weighty = 0;
		cons.anchor = GridBagConstraints.NORTHWEST;
		cons.fill = GridBagConstraints.NONE;
		// Same layout as the large row, with no hint text and an 8-pixel top nudge on Mac.
		cons.insets.top = (PlatformInfo.isMac() ? 8 : 0);

		int colsUsed = 0;
		JRadioButton option;
		if (isSizeSupported(sizeSquare))
		{
			option = createSizedRadio("320x320", group, 90);
			options.add(new SizeOption(this, option, sizeSquare));
			fields.add(option, cons);
			colsUsed++;
		}

		if (isSizeSupported(sizePortrait))
		{
			option = createSizedRadio("240x320", group, 90);
			options.add(new SizeOption(this, option, sizePortrait));
			cons.gridx++;
			cons.insets.left = 5;
			fields.add(option, cons);
			colsUsed++;
		}

		if (isSizeSupported(sizeSmallPortrait))
		{
			option = createSizedRadio("200x280", group, 90);
			options.add(new SizeOption(this, option, sizeSmallPortrait));
			cons.gridx++;
			fields.add(option, cons);
			colsUsed++;
		}

		return new OptionRow(smallLabel, icon, fields);
	}

	private JPanel createCustomRow(ButtonGroup group)
	{
		ImageIcon icon = Localizer.getInstance().getIcon(decode(""));

		// The spinners run from the frame size to the screen size and start at the default size;
		// SpinnerNumberModel throws IllegalArgumentException if the default falls outside that
		// range.
		Dimension min = ScreenSizes.getFrameSize();
		Dimension max = ScreenSizes.getScreenSize();
		Dimension pref = ScreenSizes.getDefaultSize();

		JPanel fields = new JPanel(new GridBagLayout());
		GridBagConstraints cons = new GridBagConstraints();
		cons.gridx = 0;
		cons.gridy = 0;
		cons.weightx = 0;
		cons.weighty = 0;
		cons.anchor = GridBagConstraints.WEST;
		cons.fill = GridBagConstraints.NONE;
		cons.insets.top = (PlatformInfo.isMac() ? 8 : 0);

		// Sharing the group means choosing custom deselects every preset.
		customRadio = createRadio(customRadioLabel, group);
		fields.add(customRadio, cons);
		cons.gridx++;

		cons.insets.left = UiFactory.getIconGap().width;
		widthSpinner = new JSpinner(new SpinnerNumberModel(pref.width, min.width, max.width, 1));
		fields.add(widthSpinner, cons);
		cons.gridx++;

		cons.insets.left = UiFactory.getLargeIconGap().width;
		fields.add(new JLabel(unitLabel), cons);
		cons.gridx++;

		cons.insets.left = UiFactory.getIconGap().width;
		heightSpinner = new JSpinner(new SpinnerNumberModel(pref.height, min.height, max.height, 1));
		fields.add(heightSpinner, cons);

		return new OptionRow(customTitle, icon, fields);
	}

	private boolean isSizeSupported(Dimension size)
	{
		Dimension max = ScreenSizes.getScreenSize();
		Dimension min = ScreenSizes.getFrameSize();

		// Both bounds are inclusive; with a 1280x800 screen, 1280x1024 is rejected on height
		// alone.
		return ((size.width >= min.width) && (size.height >= min.height) && (size.width <= max.width) &&
			(size.height <= max.height));
	}

	private JRadioButton createRadio(String text, ButtonGroup group)
	{
		JRadioButton btn = new JRadioButton(text);
		btn.addActionListener(this);
		group.add(btn);

		if (PlatformInfo.isMac())
			btn.setFont(btn.getFont().deriveFont(12.0f));

		return btn;
	}

	private JRadioButton createSizedRadio(String text, ButtonGroup group, int width)
	{
		JRadioButton btn = new JRadioButton(text);
		btn.addActionListener(this);
		group.add(btn);

		if (PlatformInfo.isMac())
			btn.setFont(btn.getFont().deriveFont(12.0f));

		// Fixing the preferred width while keeping the natural height makes the preset buttons
		// line up in equal columns.
		btn.setPreferredSize(new Dimension(width, btn.getPreferredSize().height));

		return btn;
	}

	private JRadioButton findButton(Dimension size)
	{
		for (int i = 0; i < options.size(); i++)
		{
			SizeOption option = (SizeOption)options.elementAt(i);
			if (option.getSize().equals(size))
				return option.getButton();
		}

		return null;
	}

	private void initSelection()
	{
		// Falls back to the default size when the profile has no entry; otherwise the entry value
		// is cast to Dimension.
		Dimension size = ScreenSizes.getDefaultSize();
		NodeAttribute entry = ProfileManager.getEntry(decode(""), decode(""));
		if (entry != null)
			size = (Dimension)entry.getValue();

		boolean selected = false;
		for (int i = 0; i < options.size(); i++)
		{
			SizeOption option = (SizeOption)options.elementAt(i);
			// Each preset button goes to ProfileManager.updateComponent with its own size, while
			// the loop notes whether any preset equals the stored size.
			ProfileManager.updateComponent(entry, option.getButton(), option.getSize());
			if (option.getSize().equals(size))
				selected = true;
		}

		if (entry != null)
		{
			// customRadio gets the stored size only when no preset matched it; otherwise it gets
			// null.
			if (!selected)
				ProfileManager.updateComponent(entry, customRadio, size);
			else
				ProfileManager.updateComponent(entry, customRadio, null);
		}

		updateSpinners();
		// Applies the size to the buttons, so onEvent replaces whatever the user had chosen.
		setSelectedSize(size);
	}

	private void updateSpinners()
	{
		// The spinners are editable only while the custom radio is both selected and enabled.
		boolean state = customRadio.isSelected() && customRadio.isEnabled();
		widthSpinner.setEnabled(state);
		heightSpinner.setEnabled(state);
	}

	private int getCustomWidth()
	{
		// The model was built from ints, so its value is an Integer.
		return ((Integer)widthSpinner.getValue()).intValue();
	}

	private void setCustomWidth(int width)
	{
		int min = ScreenSizes.getFrameSize().width;
		int max = ScreenSizes.getScreenSize().width;

		// Clamps into the frame-to-screen range: 2000 on a 1280-wide screen becomes 1280, and a
		// width below the frame width is raised to it.
		width = Math.max(min, width);
		width = Math.min(max, width);

		widthSpinner.setValue(new Integer(width));
	}

	private int getCustomHeight()
	{
		return ((Integer)heightSpinner.getValue()).intValue();
	}

	private void setCustomHeight(int height)
	{
		int min = ScreenSizes.getFrameSize().height;
		int max = ScreenSizes.getScreenSize().height;

		// Same clamping as setCustomWidth, applied to height.
		height = Math.max(min, height);
		height = Math.min(max, height);

		heightSpinner.setValue(new Integer(height));
	}

	public void actionPerformed(ActionEvent event)
	{
		// Every radio in the group reports here, so selecting or leaving the custom choice toggles
		// the spinners.
		updateSpinners();
	}

	public void onEvent(ProfileEvent event)
	{
		// Rebuilds the selection from the current profile entry.
		initSelection();
	}

	// Unmasks a string stored XOR-encoded with a five-value key cycle.
	private static String decode(String text)
	{
		char[] chars = text.toCharArray();
		for (int i = 0; i < chars.length; i++)
		{
			int key;
			// Same scheme as in CustomSizeDialog, with a different five-value key.
			switch (i % 5)
			{
				case 0:
					key = 122;
					break;
				case 1:
					key = 46;
					break;
				case 2:
					key = 82;
					break;
				case 3:
					key = 114;
					break;
				default:
					key = 113;
					break;
			}
			chars[i] = (char)(chars[i] ^ key);
		}
		return new String(chars);
	}
}
