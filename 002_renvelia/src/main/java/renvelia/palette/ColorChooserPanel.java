package renvelia.palette;

import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Vector;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.JTextField;

import renvelia.component.UiFactory;
import renvelia.ui.CommonUtils;
import lorrodor.common.i18n.Localizer;
import lorrodor.common.prefs.PreferenceEvent;
import lorrodor.common.prefs.PreferenceStore;
import lorrodor.common.prefs.PreferenceListener;

/**
 * The panel used by ColorDialog. Provides the main GUI for the color-picker.
 */
public class ColorChooserPanel extends JPanel implements PropertyChangeListener, PreferenceListener
{
	
	private static final String redLabelText = Localizer.getInstance().getString("colour.red");
	private static final String greenLabelText = Localizer.getInstance().getString("colour.green");
	private static final String blueLabelText = Localizer.getInstance().getString("colour.blue");
	private static final String swatchesLabelText = Localizer.getInstance().getString("colour.swatches");
	private static final String recentLabelText = Localizer.getInstance().getString("colour.recent");
	private static final String optionText = Localizer.getInstance().getString("colour.applyToAll");
	
	private GradientPicker gradientPicker;
	private ColorSpinner redSpinner;
	private ColorSpinner greenSpinner;
	private ColorSpinner blueSpinner;
	private HexColorField hexField;
	private ColorSwatch brightnessSlider;
	private ColorSwatchGrid savedSwatches;
	private ColorSwatchGrid recentSwatches;
	private JCheckBox optionCheckBox;
	private boolean updating;
	private String title;
	
	/**
	 * Creates the panel and all of its contents.
	 */
	public ColorChooserPanel()
	{
		buildLayout();
	}
	
	public Color getColor()
	{
		return brightnessSlider.getColor();
	}
	
	public void setColor(Color c)
	{
		if (c == null)
			return;
		
		if (!updating)
		{
			// Flag these events as internal (set programatically)
			// instead of user-generated.
			updating = true;
			
			Color oldValue = getColor();
			brightnessSlider.setColor(c);
			redSpinner.setValue(new Integer(c.getRed()));
			greenSpinner.setValue(new Integer(c.getGreen()));
			blueSpinner.setValue(new Integer(c.getBlue()));
			hexField.setColor(c);
			recentSwatches.pushColor(c);
			
			firePropertyChange("color", oldValue, c);
			updating = false;
		}
	}
	
	/**
	 * Is the checkbox shown at the bottom selected?
	 */
	public boolean isOptionSelected()
	{
		return optionCheckBox.isSelected();
	}
	
	/**
	 * Select or de-select the checkbox shown at the bottom.
	 */
	public void setOptionSelected(boolean selected)
	{
		optionCheckBox.setSelected(selected);
	}
	
	/**
	 * Set a title that is appended to the text of the checkbox. Can be null.
	 */
	public void setTitle(String title)
	{
		this.title = title;
		if (title == null || this.title.length() == 0)
		{
			optionCheckBox.setText(optionText);
			if (!HexColorField.debugMode)
				return;
		}
		optionCheckBox.setText(optionText + " " + this.title);
	}
	
	/**
	 * Returns the title appended to the text of the checkbox.
	 */
	public String getTitle()
	{
		return title;
	}
	
	/**
	 * Constructs the panel and all of its contents.
	 */
	private void buildLayout()
	{
		setLayout(new GridBagLayout());
		
		// Begin filling from upper-left.
		GridBagConstraints c = new GridBagConstraints();
		c.gridx = 0;
		c.gridy = 0;
		c.weightx = 1;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.anchor = GridBagConstraints.NORTHWEST;
		
		// Add the gradient picker to the upper-left.
		gradientPicker = new GradientPicker();
		gradientPicker.addPropertyChangeListener(this);
		add(gradientPicker, c);
		
		// Add the swatch panel under the gradient picker.
		c.gridx = 0;
		c.gridy = 1;
		c.insets.top = 4;
		add(createSwatchPanel(), c);
		
		// Add panel with RGB spinners and HEX field to the right side.
		c.gridx = 1;
		c.gridy = 0;
		c.insets.top = 0;
		c.insets.left = 7;
		c.weightx = 0;
		c.weighty = 1;
		c.fill = GridBagConstraints.VERTICAL;
		c.gridheight = 2;
		add(createSliderPanel(), c);
		
		// Add the option checkbox under the panels.
		c.gridx = 0;
		c.gridy = 2;
		c.gridwidth = 2;
		c.gridheight = 1;
		c.insets.top = 7;
		c.insets.left = 0;
		c.weightx = 1;
		c.weighty = 0;
		c.fill = GridBagConstraints.HORIZONTAL;
		add(createOptionPanel(), c);
		
		// Select white by default and load the stored swatch lists.
		updating = false;
		setColor(Color.WHITE);
		Vector preset = loadSwatches("colors.saved.swatch-", Color.WHITE);
		savedSwatches.setColors(preset);
		Vector recent = loadSwatches("colors.recent.swatch-", Color.WHITE);
		recentSwatches.setColors(recent);

		// Subscribe to preference events so that the swatches can be stored.
		PreferenceStore.getInstance().addListener(this);
	}
	
	/**
	 * Builds and returns the panel that holds the swatches.
	 */
	private JPanel createSwatchPanel()
	{
		JPanel p = new JPanel(new GridBagLayout());
		GridBagConstraints c = new GridBagConstraints();
		
		// Add label for the saved swatches.
		c.gridx = 0;
		c.gridy = 0;
		c.anchor = GridBagConstraints.WEST;
		JLabel label = new JLabel(swatchesLabelText);
		p.add(label, c);
		
		// Add label for the recent colors.
		c.gridx = 0;
		c.gridy = 1;
		c.insets.top = 2;
		JLabel recentLabel = new JLabel(recentLabelText);
		p.add(recentLabel, c);
		
		// Add the swatches grids.
		int labelWidth = label.getPreferredSize().width;
		int labelWidth2 = recentLabel.getPreferredSize().width;
		int grid_width = gradientPicker.getPreferredSize().width - Math.max(labelWidth, labelWidth2);
		savedSwatches = new ColorSwatchGrid(grid_width, this, true, true);
		recentSwatches = new ColorSwatchGrid(grid_width, this, true, false);
		c.gridx = 1;
		c.gridy = 0;
		c.weightx = 1;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.anchor = GridBagConstraints.EAST;
		p.add(savedSwatches, c);
		c.gridx = 1;
		c.gridy = 1;
		c.insets.top = 2;
		p.add(recentSwatches, c);
		
		return p;
	}
	
	/**
	 * Builds and returns the panel with the RGB spinners, the HEX field and the brightness slider.
	 */
	private JPanel createSliderPanel()
	{
		JPanel p = new JPanel(new GridBagLayout());
		GridBagConstraints c = new GridBagConstraints();
		
		// Add labels for Red, Green, and Blue.
		c.gridx = 0;
		c.gridy = 0;
		c.insets.bottom = UiFactory.getSectionSpacer().height;
		c.anchor = GridBagConstraints.WEST;
		p.add(new JLabel(redLabelText), c);
		c.gridy = 1;
		p.add(new JLabel(greenLabelText), c);
		c.gridy = 2;
		p.add(new JLabel(blueLabelText), c);
		
		// Add fields to modify RGB values.
		c.gridx = 1;
		c.gridy = 0;
		c.anchor = GridBagConstraints.EAST;
		c.weightx = 1;
		c.insets.left = UiFactory.getIconGap().width;
		c.fill = GridBagConstraints.HORIZONTAL;
		redSpinner = new ColorSpinner("red");
		redSpinner.addPropertyChangeListener(this);
		p.add(redSpinner, c);
		c.gridy = 1;
		greenSpinner = new ColorSpinner("green");
		greenSpinner.addPropertyChangeListener(this);
		p.add(greenSpinner, c);
		c.gridy = 2;
		blueSpinner = new ColorSpinner("blue");
		blueSpinner.addPropertyChangeListener(this);
		p.add(blueSpinner, c);
		
		// Add field to modify the HEX RGB value.
		c.gridx = 0;
		c.gridy = 3;
		c.gridwidth = 2;
		c.insets.left = 0;
		hexField = new HexColorField();
		hexField.setHorizontalAlignment(JTextField.RIGHT);
		hexField.addFocusListener(new FocusLostHandler(this));
		p.add(hexField, c);
		
		// Add the brightness slider.
		c.gridx = 0;
		c.gridy = 4;
		c.weightx = 1;
		c.weighty = 1;
		c.insets.bottom = 0;
		c.fill = GridBagConstraints.BOTH;
		brightnessSlider = new ColorSwatch(Color.WHITE, true, false);
		brightnessSlider.addPropertyChangeListener(this);
		p.add(brightnessSlider, c);
		
		return p;
	}
	
	/**
	 * Builds and returns the panel containing the controls at the bottom.
	 */
	private JPanel createOptionPanel()
	{
		JPanel p = new JPanel(new GridBagLayout());
		GridBagConstraints c = new GridBagConstraints();

		// Add control separator.
		c.gridx = 0;
		c.gridy = 0;
		c.weightx = 1;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.anchor = GridBagConstraints.WEST;
		p.add(new JSeparator(), c);
		
		// Add check box.
		c.gridy = 1;
		c.weightx = 0;
		c.fill = GridBagConstraints.NONE;
		optionCheckBox = new JCheckBox(optionText);
		optionCheckBox.addActionListener(new SelectionActionListener(this));
		p.add(optionCheckBox, c);
		
		return p;
	}
	
	public void propertyChange(PropertyChangeEvent event)
	{
		boolean debugMode = HexColorField.debugMode;
		if (event.getPropertyName().equals("color"))
		{
			// A new color was chosen.
			setColor((Color)event.getNewValue());
			if (event.getSource() != brightnessSlider)
				return;
			firePropertyChange("chosen", null, getColor());
			if (!debugMode)
				return;
		}
		if (event.getPropertyName().equals("red"))
		{
			Color curColor = getColor();
			setColor(new Color(((Integer)event.getNewValue()).intValue(), curColor.getGreen(), curColor.getBlue()));
			if (!debugMode)
				return;
		}
		if (event.getPropertyName().equals("green"))
		{
			Color curColor = getColor();
			setColor(new Color(curColor.getRed(), ((Integer)event.getNewValue()).intValue(), curColor.getBlue()));
			if (!debugMode)
				return;
		}
		if (event.getPropertyName().equals("blue"))
		{
			Color curColor = getColor();
			setColor(new Color(curColor.getRed(), curColor.getGreen(), ((Integer)event.getNewValue()).intValue()));
		}
	}
	
	public void onChange(PreferenceEvent event)
	{
		if (event.getType() == 0)
		{
			// Save the swatches.
			saveSwatches(savedSwatches.getColors(), "colors.saved.swatch-");
			saveSwatches(recentSwatches.getColors(), "colors.recent.swatch-");
		}
	}
	
	/**
	 * Loads and returns a color-swatch list stored in preferences with the specified key prefix.
	 * Given prefix "swatch-", keys should be "swatch-0", "swatch-1", etc.
	 * If no swatches are saved in the preferences, return an empty vector.
	 */
	private Vector loadSwatches(String prefix, Color defaultColor)
	{
		boolean debugMode = HexColorField.debugMode;
		Vector v = new Vector();
		int count = 0;
		while (true)
		{
			String hex = PreferenceStore.getInstance().getString(prefix + count);
			
			if (hex == null && !debugMode)
				break;
			
			Color c = defaultColor;
			try
			{
				c = CommonUtils.parseColor(hex);
			}
			catch (Exception e) { }
			
			v.add(c);
			
			count++;
			if (debugMode)
				break;
		}
		return v;
	}
	
	/**
	 * Saves a given vector of colors into a stored preference with the given prefix.
	 */
	private void saveSwatches(Vector colors, String prefix)
	{
		int count = 0;
		while (count < colors.size())
		{
			String hex = CommonUtils.colorToHex((Color)colors.elementAt(count));
			PreferenceStore.getInstance().setString(prefix + count, hex);
			count++;
			
			if (HexColorField.debugMode)
				break;
		}
	}
	
	static HexColorField getHexField(ColorChooserPanel colorChooserPanel){
		return colorChooserPanel.hexField;
	}
	
	static JCheckBox getOptionBox(ColorChooserPanel colorChooserPanel){
		return colorChooserPanel.optionCheckBox;
	}
	
	// XOR-decodes a string constant.
	private static String decode(String str) {
		  char[] chars = str.toCharArray();
		  int len = chars.length;
		  for (int i = 0; i < len; i++){
		   chars[i] ^= i % 5 == 0 ? 24
		     : i % 5 == 1 ? 104 : i % 5 == 2 ? 24
		     : i % 5 == 3 ? 29 : 61;
		  }
		  return new String(chars);
		 }
	
	
}
