/*
 * Builds a single-column form with a header and four mutually exclusive radio buttons, each
 * followed by indented explanatory text, and maps the buttons to the integer levels 2, 1, 0 and
 * -1. load reads a level from the scene's current frame and selects the matching button. save
 * writes the selected level back to the scene, and saveValue stores it as an Integer in a settings
 * attribute when one is found. bind passes each button and its level to ProfileManager together
 * with that attribute.
 */
package renvelia.options;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.Box;
import javax.swing.ButtonGroup;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

import renvelia.command.UndoableAction;
import renvelia.component.UiFactory;
import renvelia.export2.Scene;
import renvelia.profile.NodeAttribute;
import renvelia.profile.ProfileManager;
import lorrodor.common.i18n.Localizer;

/**
 * Panel with four radio buttons for choosing a level (2, 1, 0 or -1).
 */

public class LevelRadioPanel extends JPanel implements RecordEditor {

  /**
   * Resolved once, when the class is loaded. The off option has a detail line but no hint line.
   */
  private static String headerLabel     = Localizer.getInstance().getString("options.sound.header"),
                   highLabel       = Localizer.getInstance().getString("options.sound.high"),
                   highDescLabel   = Localizer.getInstance().getString("options.sound.high.hint"),
                   highDetailLabel = Localizer.getInstance().getString("options.sound.high.detail"),
                   mediumLabel     = Localizer.getInstance().getString("options.sound.medium"),
                   mediumDescLabel = Localizer.getInstance().getString("options.sound.medium.hint"),
                   mediumDetailLabel = Localizer.getInstance().getString("options.sound.medium.detail"),
                   lowLabel        = Localizer.getInstance().getString("options.sound.low"),
                   lowDescLabel    = Localizer.getInstance().getString("options.sound.low.hint"),
                   lowDetailLabel  = Localizer.getInstance().getString("options.sound.low.detail"),
                   offLabel        = Localizer.getInstance().getString("options.sound.off"),
                   offDetailLabel  = Localizer.getInstance().getString("options.sound.off.detail");

  /**
   * All four buttons join one ButtonGroup in the constructor, so at most one is selected at a
   * time; getSelectedLevel relies on this.
   */
  private JRadioButton highRadio;
  private JRadioButton mediumRadio;
  private JRadioButton lowRadio;
  private JRadioButton offRadio;

  /**
   * Each row goes one gridy lower in column 0. A single GridBagConstraints object is reused and
   * changed between adds, which works because GridBagLayout copies the constraints, insets
   * included, when a component is added.
   */
  public LevelRadioPanel(int leftAlign) {
    super();

    boolean b1 = Settings.debugMode;

    ButtonGroup group = new ButtonGroup();
    
    setLayout(  new GridBagLayout());

    GridBagConstraints gbc = new GridBagConstraints();
    gbc.gridx = 0;
    gbc.gridy = 0;
    gbc.weightx = 1.0;
    gbc.weighty = 0.0;
    gbc.anchor  = GridBagConstraints.NORTHWEST;
    gbc.fill    = GridBagConstraints.HORIZONTAL;

    // The header takes weightx 1 with horizontal fill so its text wraps across the full width.
    add(UiFactory.createTextArea(headerLabel, leftAlign), gbc);

    gbc.gridy ++;
    gbc.weightx = 0.0;
    gbc.fill    = GridBagConstraints.NONE;
    // Adds a small gap above the first button. Later rows change the fields of this same Insets
    // object instead of replacing it.
    gbc.insets  = new Insets(UiFactory.getSmallGap().height, 0, 0, 0);

    highRadio = new JRadioButton(highLabel);
    group.add(highRadio);
    this.add(highRadio, gbc);

    gbc.gridy ++;
    gbc.weightx = 1.0;
    gbc.insets.top = 0;
    // Description rows are indented by the radio indent so the text sits under the button label. A
    // top inset of 0 keeps them close to their button.
    gbc.insets.left = UiFactory.getRadioButtonIndent();
    gbc.fill    = GridBagConstraints.HORIZONTAL;
    this.add(UiFactory.createTextArea(highDescLabel, leftAlign), gbc);
    gbc.gridy ++;
    this.add(UiFactory.createTextArea(highDetailLabel, leftAlign), gbc);

    gbc.gridy ++;
    gbc.weightx = 0.0;
    gbc.fill    = GridBagConstraints.NONE;
    // The gap between option groups is the strut height plus 5 pixels. Resetting left to 0 keeps
    // the button aligned with the header.
    gbc.insets.top = UiFactory.getStrutWidth().height + 5;
    gbc.insets.left = 0;

    mediumRadio = new JRadioButton(mediumLabel);
    group.add(mediumRadio);
    this.add(mediumRadio, gbc);

    gbc.gridy ++;
    gbc.weightx = 1.0;
    gbc.insets.top = 0;
    gbc.insets.left = UiFactory.getRadioButtonIndent();
    gbc.fill    = GridBagConstraints.HORIZONTAL;
    this.add(UiFactory.createTextArea(mediumDescLabel, leftAlign), gbc);
    gbc.gridy ++;
    this.add(UiFactory.createTextArea(mediumDetailLabel, leftAlign), gbc);

    gbc.gridy ++;
    gbc.weightx = 0.0;
    gbc.fill    = GridBagConstraints.NONE;
    gbc.insets.top = UiFactory.getStrutWidth().height + 5;
    gbc.insets.left = 0;

    lowRadio = new JRadioButton(lowLabel);
    group.add(lowRadio);
    this.add(lowRadio, gbc);
    // Low is the default selection until load runs.
    lowRadio.setSelected(true);

    gbc.gridy ++;
    gbc.weightx = 1.0;
    gbc.insets.top = 0;
    gbc.insets.left = UiFactory.getRadioButtonIndent();
    gbc.fill    = GridBagConstraints.HORIZONTAL;
    this.add(UiFactory.createTextArea(lowDescLabel, leftAlign), gbc);
    gbc.gridy ++;
    this.add(UiFactory.createTextArea(lowDetailLabel, leftAlign), gbc);

    gbc.gridy ++;
    gbc.weightx = 0.0;
    gbc.fill    = GridBagConstraints.NONE;
    gbc.insets.top = UiFactory.getStrutWidth().height + 5;
    gbc.insets.left = 0;

    offRadio = new JRadioButton(offLabel);
    group.add(offRadio);
    this.add(offRadio, gbc);

    gbc.gridy ++;
    gbc.weightx = 1.0;
    gbc.insets.top = 0;
    gbc.insets.left = UiFactory.getRadioButtonIndent();
    gbc.fill    = GridBagConstraints.HORIZONTAL;
      // The off option gets only one text row.
      this.add(UiFactory.createTextArea(offDetailLabel, leftAlign), gbc);

    gbc.gridy ++;
    gbc.weightx = 1.0;
    // This glue is the only cell with weighty above 0, so it takes all extra height and keeps the
    // rows packed at the top.
    gbc.weighty = 1.0;
    gbc.fill    = GridBagConstraints.BOTH;
    this.add(Box.createGlue(), gbc);

      if(b1) {
          int refer = UndoableAction.buttonCount + 1;
          UndoableAction.buttonCount = refer;
      }
  }
  
  
  /**
   * Checks high, medium and low in that order. Anything else, including an empty group, maps to
   * -1; with medium selected the result is 1.
   */
  private int getSelectedLevel() {
    if (highRadio.isSelected()) {
      return 2;
    }
    if (mediumRadio.isSelected()) {
      return 1;
    }
    if (lowRadio.isSelected()) {
      return 0;
    }
    return -1;
  }
  
  
  /**
   * Uses the same mapping as getSelectedLevel: level 1 selects mediumRadio. A value outside -1..2
   * matches no case and leaves the selection unchanged.
   */
  private void selectLevel(int level) {
    boolean b1 = Settings.debugMode;

    switch(level) {
      case -1:

        offRadio.setSelected(true);

        break;

      case 2:

        highRadio.setSelected(true);

        if(!b1) break;
      case 1:

        mediumRadio.setSelected(true);

        if(!b1) break;
      case 0:

        lowRadio.setSelected(true);

        if(!b1) break;

        offRadio.setSelected(true);
    }
  }

  
  @Override
  public void load(Scene scene) {
    // The level is taken from the scene's current frame.
    selectLevel(scene.getCurrentFrame());
  }

  
  @Override
  public void bind(Scene scene) {
    NodeAttribute attribute = scene.findSettings().findAttribute(decode(""));

    // Pairs each button with the same level that getSelectedLevel returns for it.
    ProfileManager.updateComponent(attribute, highRadio,   new Integer(2));
    ProfileManager.updateComponent(attribute, mediumRadio, new Integer(1));
    ProfileManager.updateComponent(attribute, lowRadio,    new Integer(0));
    ProfileManager.updateComponent(attribute, offRadio,    new Integer(-1));
  }

  
  @Override
  public void save(Scene scene) {
    scene.setCurrentFrame(getSelectedLevel());
  }

  
  @Override
  public void saveValue(Scene scene) {
    NodeAttribute attribute = scene.findSettings().findAttribute(decode(""));
    
    if (attribute != null) {
      // Stores the level as a boxed Integer. Nothing is written when no attribute is found.
      attribute.setValue(new Integer(getSelectedLevel()));
    }
  }

  
  @Override
  public boolean isApplicable(Scene scene) {
    return true;
  }


  /**
   * Decodes an obfuscated string constant.
   */
  private static String decode(String s) {
    // Each character is XORed with one of five key values chosen by its position modulo 5, so
    // position 5 reuses the key of position 0. Running the result through the method again gives
    // back the input.
    char[] chars = s.toCharArray();
    int length = chars.length;
    for (int i = 0; i < length; i++) {
      int index = i;
      char c = chars[index];
      int key;
      switch (i % 5) {
        case 0:
          key = 127;
          break;
        case 1:
          key = 54;
          break;
        case 2:
          key = 14;
          break;
        case 3:
          key = 109;
          break;
        default:
          key = 114;
          break;
      }
      chars[index] = (char) (c ^ key);
    }
    return new String(chars);
  }
}
