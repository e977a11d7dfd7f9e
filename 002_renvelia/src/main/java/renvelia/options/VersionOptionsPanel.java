/*
 * Presents a scene's version settings and its optional input and output files as a Swing form, and
 * copies them between the form and a Scene. bind must run first: it fixes the project scene, its
 * frame rate and the stored file names. load then fills the controls from a scene, and save and
 * saveValue write them back. The action handler and the file helpers keep two pending file
 * choices, which saveValue applies to the main window's scene. Chosen files are checked against
 * the format version through Sniffer, and a confirm dialog lets the user reject a file that is too
 * new.
 */
package renvelia.options;

import com.anotherbigidea.util.Sniffer;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.DecimalFormat;
import java.text.NumberFormat;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.SpinnerNumberModel;
import javax.swing.border.TitledBorder;

import renvelia.QMainApp;
import renvelia.component.ConfirmDialog;
import renvelia.component.UiFactory;
import renvelia.export2.Scene;
import renvelia.export2.UndoController;
import renvelia.profile.NodeAttribute;
import renvelia.profile.ProfileManager;
import renvelia.profile.SettingsNode;
import renvelia.ui.AppFileChooser;
import renvelia.ui.FilteredChooser;
import lorrodor.common.i18n.Localizer;
import lorrodor.common.resource.SvgSource;

/**
 * A panel containing the version options of a scene and
 * the optional input/output files.
 */
public class VersionOptionsPanel extends JPanel implements RecordEditor, ActionListener {

	/**
	 * Every label below is looked up once, when the class loads, and every panel instance then
	 * shares the stored strings.
	 */
	private static String dialogTitle = Localizer.getInstance().getString("options.version.dialog");
	private static String dialogCancelText = Localizer.getInstance().getString("options.version.tooNew");
	private static String dialogKeepText = Localizer.getInstance().getString("options.version.clearOpening");
	private static String dialogDiscardText = Localizer.getInstance().getString("options.version.clearClosing");
	private static String dialogClearBothText = Localizer.getInstance().getString("options.version.clearBoth");
	private static String checkGroupTitle = Localizer.getInstance().getString("options.version.check");
	private static String extraText = Localizer.getInstance().getString(VersionOptionsPanel.decodeString(""));
	private static String versionLabelText = Localizer.getInstance().getString("options.version.label");
	private static String checkBoxText = Localizer.getInstance().getString("options.version.checkPlayer");
	private static String inputGroupTitle = Localizer.getInstance().getString("options.version.movies");
	private static String inputHintText = Localizer.getInstance().getString("options.version.movies.hint");
	private static String inputFileLabelText = Localizer.getInstance().getString("options.version.opening");
	private static String outputFileLabelText = Localizer.getInstance().getString("options.version.closing");
	private static String spareText = Localizer.getInstance().getString(VersionOptionsPanel.decodeString(""));
	private static String spareText2 = Localizer.getInstance().getString(VersionOptionsPanel.decodeString(""));
	private static String minorLabelText = Localizer.getInstance().getString("options.version.minor");
	private static String majorLabelText = Localizer.getInstance().getString("options.version.major");
	private static String majorGroupTitle = Localizer.getInstance().getString("options.version.flash");
	private static String versionGroupTitle = Localizer.getInstance().getString("options.version.format");
	private static String overrideCheckText = Localizer.getInstance().getString("options.version.override");
	private static String defaultRadioText = Localizer.getInstance().getString("options.version.default");
	private static String customRadioText = Localizer.getInstance().getString("options.version.custom");
	private static String spareRadioText = Localizer.getInstance().getString(VersionOptionsPanel.decodeString(""));
	private static String browseButtonText = Localizer.getInstance().getString("options.version.browse");
	private static String clearButtonText = Localizer.getInstance().getString("options.version.clear");
	private static String chooserStartDir = Localizer.getInstance().getString("options.version.choose");

	/**
	 * Assigned in bind from the main window's scene, not from bind's argument. load reads it, so
	 * load fails with a null project if bind has not run.
	 */
	private Scene project;
	/**
	 * The project's frame rate captured in bind. Selecting the default radio button puts the
	 * spinner back to this value.
	 */
	private int projectVersion;

	/**
	 * Created lazily by getFileChooser and then shared by the input and output browse actions.
	 */
	private AppFileChooser fileChooser;

	private JCheckBox enabledCheckBox;
	private JCheckBox overrideCheckBox;
	private JRadioButton defaultRadio;
	private JRadioButton customRadio;
	private JSpinner versionSpinner;
	private SpinnerNumberModel versionModel;

	/**
	 * Together with inputFileChanged this tells three cases apart: untouched (false, null),
	 * cleared (true, null) and newly chosen (true, file). saveValue writes to the scene only when
	 * the flag is true.
	 */
	private File inputFile;
	private boolean inputFileChanged;
	private JTextField inputFileField;
	private JButton inputBrowseButton;
	private JButton inputClearButton;

	/**
	 * Same scheme as the input pair: outputFileChanged marks a clear or a new choice that
	 * saveValue must apply.
	 */
	private File outputFile;
	private boolean outputFileChanged;
	private JTextField outputFileField;
	private JButton outputBrowseButton;
	private JButton outputClearButton;

	/**
	 * Exposed only through the static accessors at the end of the class, which let code outside
	 * the instance read and set it.
	 */
	private boolean ignoringEvents = false;
	private boolean syncingValues = false;
	private JFormattedTextField majorField;
	private JFormattedTextField minorField;
	private JLabel majorLabel;
	private JLabel minorLabel;
	/**
	 * loading is true only while load runs, and isLoading reports it to other code.
	 */
	private boolean loading = false;		//set while the fields are filled from the scene

	/**
	 * Construct the panel.
	 * @param columnCount the number of columns (passed on to the hint text area)
	 */
	public VersionOptionsPanel(int columnCount) {
		// All child components exist once this returns, so load and bind may be called only after
		// construction.
		buildLayout(columnCount);
	}

	/** 
	 * Build components.
	 * @param columnCount the number of columns (passed on to the hint text area)
	 */
	private void buildLayout(int columnCount){
		// Panels stack in a single column. Each row fills the width and is anchored to the top
		// left.
		setLayout(new GridBagLayout());
		GridBagConstraints c = new GridBagConstraints();
		c.gridx = 0;
		c.gridy = 0;
		c.weightx = 1;
		c.weighty = 0;
		c.anchor = GridBagConstraints.NORTHWEST;
		c.fill = GridBagConstraints.HORIZONTAL;

		// gridy goes up before each add, so the first group lands in row 1.
		c.gridy++;
		add(buildCheckPanel(), c);

		c.gridy++;
		// These insets are never reset, so the rows after this one get the same top gap.
		c.insets = new Insets(UiFactory.getButtonSpacing().height, 0, 0, 0);
		add(buildMajorVersionPanel(), c);

		c.gridy++;
		add(buildOverridePanel(), c);
		c.gridy++;
		add(buildInputPanel(columnCount), c);

		c.weightx = 1;
		c.weighty = 1;
		c.fill = GridBagConstraints.BOTH;
		add(Box.createGlue(), c);
	}

	/**
	 * Build the panel for the Major Version group.
	 * @return major version subpanel, wrapped in TitledBorder
	 */
	private JPanel buildMajorVersionPanel(){
		// An inner grid holds the label, field, spacer, label, field sequence. A border panel
		// wraps it to carry the titled border.
		JPanel mPanel = new JPanel(new GridBagLayout());
		mPanel.setBorder(UiFactory.getFrameBorder());
		GridBagConstraints am = new GridBagConstraints();
		am.gridx = 0;
		am.gridy = 0;
		am.weightx = 1;
		am.weighty = 0;
		am.anchor = GridBagConstraints.NORTHWEST;
		am.fill = GridBagConstraints.HORIZONTAL;

		majorLabel = new JLabel(majorLabelText);
		mPanel.add(majorLabel, am);

		try{
			// One format instance parses integers only, up to four digits, and both fields share
			// it. If any step in this block throws, the exception is swallowed: the group keeps
			// only the parts added before the failure, and the later fields stay null.
			DecimalFormat f = (DecimalFormat) NumberFormat.getNumberInstance();
			f.setParseIntegerOnly(true);
			f.setMaximumIntegerDigits(4);
			f.applyPattern(decodeString(""));
			f.setDecimalSeparatorAlwaysShown(false);

			am.gridx++;
			majorField = new JFormattedTextField(f);
			majorField.setColumns(4);
			// The two listeners tie the fields together. Each one receives the panel so it can
			// reach the fields and flags through the static accessors.
			majorField.addPropertyChangeListener(new MajorToMinorListener(this));
			majorField.setPreferredSize(new Dimension(30, 20));
			mPanel.add(majorField, am);

			am.gridx++;
			mPanel.add(Box.createRigidArea(new Dimension(10, 5)), am);
			am.gridx++;

			minorLabel = new JLabel(minorLabelText);
			mPanel.add(minorLabel, am);

			am.weightx = 1;
			am.gridx++;
			minorField = new JFormattedTextField(f);
			minorField.setColumns(4);
			minorField.addPropertyChangeListener(new MinorToMajorListener(this));
			minorField.setPreferredSize(new Dimension(30, 20));
			mPanel.add(minorField, am);
		}
		catch(Exception ignored){}

		JPanel panel = new JPanel(new BorderLayout());
		TitledBorder b = BorderFactory.createTitledBorder(majorGroupTitle);
		panel.setBorder(b);
		panel.add(mPanel, "Center");

		return panel;
	}


	/** 
	 * Build the panel that holds the check box option
	 * @return the panel with the option check box, wrapped in a TitledBorder
	 */
	private JPanel buildCheckPanel(){
		// A left-aligned flow row: a label followed by the enabled check box.
		JPanel cPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));

		cPanel.add(new JLabel(versionLabelText));
		enabledCheckBox = new JCheckBox(checkBoxText);
		cPanel.add(enabledCheckBox);

		JPanel panel = new JPanel(new BorderLayout());
		TitledBorder b = BorderFactory.createTitledBorder(checkGroupTitle);
		panel.setBorder(b);
		panel.add(cPanel, "Center");

		return panel;
	}

	/** 
	 * Build the panel that holds the override version check box and version number spinner
	 * @return the panel with the options, wrapped in a TitledBorder
	 */
	private JPanel buildOverridePanel(){
		// Layout starts at row 1. The check box spans two columns, and the indented radio buttons
		// below it sit under the check box.
		JPanel oPanel = new JPanel(new GridBagLayout());
		oPanel.setBorder(UiFactory.getFrameBorder());
		GridBagConstraints a = new GridBagConstraints();
		a.gridx = 0;
		a.gridy = 1;
		a.gridwidth = 2;
		a.weightx = 0;
		a.weighty = 0;
		a.anchor = GridBagConstraints.WEST;

		// The panel itself handles this check box's actions. Toggling it enables or disables the
		// radio buttons in actionPerformed.
		overrideCheckBox = new JCheckBox(overrideCheckText);
		overrideCheckBox.addActionListener(this);
		oPanel.add(overrideCheckBox, a);

		a.gridy++;
		a.insets = new Insets(0, UiFactory.getIconGap().width * 3, 0, 0);
		// Default starts selected and disabled, so nothing can be chosen here until the override
		// box is ticked or load enables the radio buttons.
		defaultRadio = new JRadioButton(defaultRadioText);
		defaultRadio.addActionListener(this);
		defaultRadio.setSelected(true);
		defaultRadio.setEnabled(false);
		defaultRadio.setSelected(true);
		oPanel.add(defaultRadio, a);

		// Custom takes the next-to-last column and the spinner takes the rest of that row.
		a.gridwidth = 1;
		a.gridy++;
		a.gridwidth = GridBagConstraints.RELATIVE;

		customRadio = new JRadioButton(customRadioText);
		customRadio.addActionListener(this);
		customRadio.setEnabled(false);
		oPanel.add(customRadio, a);

		a.gridx++;
		a.weightx = 1;
		a.gridwidth = GridBagConstraints.REMAINDER;
		// The spinner starts at 1 and steps by 1 within 1 to 999. load later lowers the maximum to
		// the project's frame rate.
		versionModel = new SpinnerNumberModel(1, 1, 999, 1);
		versionModel.setMinimum(new Integer(1));
		versionSpinner = new JSpinner(versionModel);
		versionSpinner.setEditor(new JSpinner.NumberEditor(versionSpinner, decodeString("")));
		oPanel.add(versionSpinner, a);

		// The group makes default and custom mutually exclusive.
		ButtonGroup g = new ButtonGroup();
		g.add(defaultRadio);
		g.add(customRadio);

		JPanel panel = new JPanel(new BorderLayout());
		TitledBorder b = BorderFactory.createTitledBorder(versionGroupTitle);
		panel.setBorder(b);
		panel.add(oPanel, "Center");

		return panel;
	}

	/** 
	 * Build the "optional input/output files" panel.
	 * @param columnCount the number of columns (passed on to the hint text area)
	 * @return a panel containing the input and output file selections, wrapped in a TitledBorder
	 */
	private JPanel buildInputPanel(int columnCount){
		// Rows: a hint text spanning four columns, then the input file row, then the output file
		// row. Each file row is a label, a name field, a browse button and a clear button.
		JPanel soPanel = new JPanel(new GridBagLayout());
		soPanel.setBorder(UiFactory.getFrameBorder());

		GridBagConstraints b = new GridBagConstraints();
		b.gridx = 0;
		b.gridy = 0;
		b.weightx = 1;
		b.weighty = 0;
		b.gridwidth = 4;
		b.anchor = GridBagConstraints.NORTHWEST;
		b.fill = GridBagConstraints.HORIZONTAL;

		soPanel.add(UiFactory.createTextArea(inputHintText, columnCount), b);
		b.gridy++;

		b.gridwidth = 1;
		b.weightx = 0;
		b.anchor = GridBagConstraints.WEST;
		b.insets = new Insets(UiFactory.getSmallGap().height, 0, 0, 0);
		soPanel.add(new JLabel(inputFileLabelText), b);

		b.gridx++;
		b.weightx = 1;
		b.insets.left = UiFactory.getIconGap().width;
		inputFileField = new JTextField();
		// The name fields are disabled and read-only, so only the browse and clear buttons change
		// their text.
		inputFileField.setEnabled(false);
		inputFileField.setEditable(false);
		inputFileField.setOpaque(false);
		soPanel.add(inputFileField, b);

		b.gridx++;
		b.weightx = 0;
		inputBrowseButton = new JButton(browseButtonText);
		inputBrowseButton.addActionListener(this);
		soPanel.add(inputBrowseButton, b);

		b.gridx++;
		inputClearButton = new JButton(clearButtonText);
		inputClearButton.addActionListener(this);
		soPanel.add(inputClearButton, b);

		b.gridx = 0;
		b.gridy++;
		b.weightx = 0;
		// The output row gets a larger top gap than the input row. The left inset for the field is
		// set again on this new Insets object.
		b.insets = new Insets(UiFactory.getLargeIconGap().height, 0, 0, 0);
		soPanel.add(new JLabel(outputFileLabelText), b);

		b.gridx++;
		b.weightx = 1;
		b.insets.left = UiFactory.getIconGap().width;
		outputFileField = new JTextField();
		outputFileField.setEnabled(false);
		outputFileField.setEditable(false);
		outputFileField.setOpaque(false);
		soPanel.add(outputFileField, b);

		b.gridx++;
		b.weightx = 0;
		outputBrowseButton = new JButton(browseButtonText);
		outputBrowseButton.addActionListener(this);
		soPanel.add(outputBrowseButton, b);

		b.gridx++;
		outputClearButton = new JButton(clearButtonText);
		outputClearButton.addActionListener(this);
		soPanel.add(outputClearButton, b);

		JPanel panel = new JPanel(new BorderLayout());
		TitledBorder sob = BorderFactory.createTitledBorder(inputGroupTitle);
		panel.setBorder(sob);
		panel.add(soPanel, "Center");

		return panel;
	}

	/**
	 * Fill the fields from the given scene.
	 * @param scene the project settings object
	 */
	public void load(Scene scene) {
		// Maps scene properties onto the controls: frame rate goes to onVersionChecked, the
		// hide-controls flag to the enabled box, the audio flag to the override box, the loop flag
		// to the default radio, and the volume to the spinner.
		loading = true;
		onVersionChecked(scene.getFrameRate());
		enabledCheckBox.setSelected(scene.isHideControls());
		overrideCheckBox.setSelected(scene.hasAudio());
		defaultRadio.setEnabled(scene.hasAudio());
		// Default is selected when looping is on or audio is off. Custom is selected only when
		// audio is on and looping is off. The spinner is enabled only in the custom case.
		defaultRadio.setSelected(scene.isAudioLoop() || !scene.hasAudio());
		customRadio.setEnabled(scene.hasAudio());
		customRadio.setSelected(!scene.isAudioLoop() && scene.hasAudio());
		versionSpinner.setEnabled(scene.hasAudio() && !scene.isAudioLoop());
		// The upper limit comes from the project bound in bind, not from the scene argument. For
		// example, with a frame rate of 12 the spinner tops out at 12.
		versionModel.setMaximum(new Integer(project.getFrameRate()));
		// In the default case the spinner shows the project frame rate. In the custom case it
		// shows the scene's stored volume, for example 5.
		if(scene.isAudioLoop() || !scene.hasAudio()){
			versionSpinner.setValue(new Integer(project.getFrameRate()));
			if(Settings.debugMode){
				versionSpinner.setValue(new Integer(scene.getAudioVolume()));
			}
		}
		else{
			versionSpinner.setValue(new Integer(scene.getAudioVolume()));
		}
		// commitEdit pushes any pending editor text into the model. A parse failure is ignored,
		// and the model value stays as set above.
		try{
			versionSpinner.commitEdit();
		}
		catch(Exception ignored){}

		UndoController action = project.getController();
		Integer newValue = new Integer(0);
		// A cached width of 0 means none has been stored, so the controller's width is shown
		// instead. For example, cached 0 and controller width 550 shows 550, while cached 400
		// shows 400.
		if(scene.getCachedWidth() == 0){
			newValue = new Integer(action.getWidth());
			if(Settings.debugMode){
				newValue = new Integer(scene.getCachedWidth());
			}
		}
		else{
			newValue = new Integer(scene.getCachedWidth());
		}
		majorField.setValue(newValue);
		newValue = new Integer(0);
		// The same fallback applies to height: 0 takes the controller's height, any other value is
		// shown as stored.
		if(scene.getCachedHeight() == 0){
			newValue = new Integer(action.getHeight());
			if(Settings.debugMode){
				newValue = new Integer(scene.getCachedHeight());
			}
		}
		else{
			newValue = new Integer(scene.getCachedHeight());
		}
		minorField.setValue(newValue);
		loading = false;
	}

	/**
	 * Initialize values and fields from project document.
	 * @param scene the project settings object
	 */
	public void bind(Scene scene){
		// Stores the main window's scene and its frame rate for later use by load and by the radio
		// handler.
		project = QMainApp.getMainWindow().getScene();
		projectVersion = project.getFrameRate();

		// Both pending file choices are reset, so a save straight after bind leaves the scene's
		// files unchanged. Each name field shows the stored object's name, or is emptied when no
		// object is stored.
		inputFileChanged = false;
		inputFile = null;
		SvgSource vs = project.getIconFileObject();
		if(vs == null){
			inputFileField.setText("");
			if(Settings.debugMode){
				inputFileField.setText(vs.getName());
			}
		}
		else{
			inputFileField.setText(vs.getName());
		}
		outputFileChanged = false;
		outputFile = null;
		vs = project.getThumbFileObject();
		if(vs == null){
			outputFileField.setText("");
			if(Settings.debugMode){
				outputFileField.setText(vs.getName());
			}
		}
		else{
			outputFileField.setText(vs.getName());
		}

		// Each attribute found in the scene's settings node is applied to the matching controls by
		// ProfileManager. The enabled check box is touched only when its attribute exists.
		SettingsNode config = scene.findSettings();
		config.findAttribute(decodeString(""));
		NodeAttribute attrib = config.findAttribute(decodeString(""));
		if(attrib != null){
			enabledCheckBox.setEnabled(attrib.getEnabled());
		}

		attrib = config.findAttribute(decodeString(""));
		ProfileManager.updateComponent(attrib, overrideCheckBox);

		NodeAttribute item = config.findAttribute(decodeString(""));
		ProfileManager.updateComponent(item, inputBrowseButton);
		ProfileManager.updateComponent(item, inputClearButton);

		item = config.findAttribute(decodeString(""));
		ProfileManager.updateComponent(item, outputBrowseButton);
		ProfileManager.updateComponent(item, outputClearButton);

		item = config.findAttribute(decodeString(""));
		ProfileManager.updateComponent(item, majorLabel);
		ProfileManager.updateComponent(item, majorField);
		ProfileManager.updateComponent(item, minorLabel);
		ProfileManager.updateComponent(item, minorField);
	}

	/**
	 * Set the values from the fields into the document.
	 * @param scene the project settings object
	 */
	public void save(Scene scene) {
		// The frame rate is always written as getFormatVersion(). Full screen and both export
		// flags are always forced to false, whatever they were before.
		scene.setFrameRate(getFormatVersion());
		scene.setHideControls(enabledCheckBox.isSelected());
		scene.setFullScreen(false);
		scene.setExportFlagB(false);
		scene.setHasAudio(overrideCheckBox.isSelected());
		// The loop flag is true exactly when the default radio is selected, and the volume is
		// taken from the spinner either way.
		scene.setAudioLoop(defaultRadio.isSelected());
		scene.setAudioVolume(((Integer) versionSpinner.getValue()).intValue());
		scene.setExportFlagS(false);
		// The field value's text form is parsed back to an int. A value of 550 stored by load
		// becomes 550 again.
		scene.setCachedWidth(Integer.parseInt(majorField.getValue().toString()));
		scene.setCachedHeight(Integer.parseInt(minorField.getValue().toString()));
	}

	/**
	 * Applies pending file changes to the main window's scene, then writes the format version,
	 * both check box states and both displayed file names into whichever settings attributes
	 * exist.
	 */
	public void saveValue(Scene scene){
		SettingsNode config = scene.findSettings();

		Scene doc = QMainApp.getMainWindow().getScene();
		// Only touched selections are written. A clear sets the file to null, while a file left
		// untouched since bind keeps its stored value.
		if(inputFileChanged){
			doc.setIconFile(inputFile);
		}
		if(outputFileChanged){
			doc.setThumbFile(outputFile);
		}

		NodeAttribute attribute = config.findAttribute(decodeString(""));
		if(attribute != null){
			attribute.setValue(new Integer(getFormatVersion()));
		}
		attribute = config.findAttribute(decodeString(""));
		if(attribute != null){
			attribute.setValue(new Boolean(enabledCheckBox.isSelected()));
		}
		attribute = config.findAttribute(decodeString(""));
		if(attribute != null){
			attribute.setValue(new Boolean(overrideCheckBox.isSelected()));
		}
		attribute = config.findAttribute(decodeString(""));
		if(attribute != null){
			attribute.setValue(inputFileField.getText());
		}
		attribute = config.findAttribute(decodeString(""));
		if(attribute != null){
			attribute.setValue(outputFileField.getText());
		}
	}

	/** 
	 * Validate the entries before committing them.
	 * @return always true
	 */
	public boolean isApplicable(Scene scene){ return true;}

	/** 
	 * Handle the buttons, the override check box and the radio buttons.
	 */
	public void actionPerformed(ActionEvent e) {
		// Each source is handled in turn. Outside debug mode the handler returns right after the
		// matching branch.
		Object source = e.getSource();

		if(source == inputBrowseButton){
			chooseInputFile();
			if(!Settings.debugMode){
				return;
			}
		}
		if(source == inputClearButton){
			clearInputFile();
			if(!Settings.debugMode){
				return;
			}
		}
		if(source == outputBrowseButton){
			chooseOutputFile();
			if(!Settings.debugMode){
				return;
			}
		}
		if(source == outputClearButton){
			clearOutputFile();
			if(!Settings.debugMode){
				return;
			}
		}
		if(source == overrideCheckBox){
			// The radio buttons follow the check box. The spinner's state depends only on whether
			// custom is selected.
			boolean state = overrideCheckBox.isSelected();
			defaultRadio.setEnabled(state);
			customRadio.setEnabled(state);
			versionSpinner.setEnabled(customRadio.isSelected());
			if(!Settings.debugMode){
				return;
			}
		}
		if(source == defaultRadio || source == customRadio){
			// The spinner is editable only for custom. Choosing default also resets it to the
			// frame rate captured in bind.
			versionSpinner.setEnabled(customRadio.isSelected());
			if(defaultRadio.isSelected()){
				versionSpinner.setValue(new Integer(projectVersion));
			}
		}
	}


	/** 
	 * Get the optional input/output file chooser.
	 * @return the stored file chooser or a newly created single-file one
	 */
	protected AppFileChooser getFileChooser(){
		// The first call builds a single-file, files-only chooser. Every later call returns that
		// same instance.
		if(fileChooser == null){
			fileChooser = new FilteredChooser(chooserStartDir);
			fileChooser.setMultiSelectionEnabled(false);
			fileChooser.setFileSelectionMode(AppFileChooser.FILES_ONLY);
		}

		return fileChooser;
	}

	/** 
	 * Show a file chooser and pick the input file.
	 */
	protected void chooseInputFile(){
		AppFileChooser chooser = getFileChooser();
		// The file is read back from the fileChooser field, which is the same object
		// getFileChooser returned. Cancelling, or picking a missing file, a directory or a
		// rejected file, keeps the previous selection and its flag.
		if(chooser.runOpen(QMainApp.getMainWindow()) == AppFileChooser.APPROVE_OPTION){
			File f = fileChooser.getSelectedFile();
			if(f != null && f.exists() && !f.isDirectory()){
				if(isAcceptableFile(f)){
					inputFileChanged = true;
					inputFile = f;
					inputFileField.setText(inputFile.getName());
				}
			}
		}
	}

	/** 
	 * Clear the input filename textfield.
	 */
	protected void clearInputFile(){
		// Marks the input as changed with a null file, so saveValue will clear the scene's icon
		// file.
		inputFileField.setText("");
		inputFile = null;
		inputFileChanged = true;
	}

	/** 
	 * Show a file chooser and pick the output file.
	 */
	protected void chooseOutputFile(){
		AppFileChooser chooser = getFileChooser();
		if(chooser.runOpen(QMainApp.getMainWindow()) == AppFileChooser.APPROVE_OPTION){
			File f = fileChooser.getSelectedFile();
			if(f != null && f.exists() && !f.isDirectory()){
				if(isAcceptableFile(f)){
					outputFileChanged = true;
					outputFile = f;
					outputFileField.setText(outputFile.getName());
				}
			}
		}
	}

	/**
	 * Marks the output as changed with a null file, so saveValue will clear the scene's thumb
	 * file.
	 */
	protected void clearOutputFile(){
		outputFileField.setText("");
		outputFile = null;
		outputFileChanged = true;
	}

	/** 
	 * Check the version of the given file against the format version.
	 * A dialog warns the user and offers to abort this action.
	 * @param f the file to check
	 * @return false if the file could not be read or the user aborted
	 */
	protected boolean isAcceptableFile(File f){
		// The stream is closed in finally, whatever the check returns. An IOException from opening
		// or closing the file makes the result false.
		try{
			InputStream in = new FileInputStream(f);
			try{
				return checkStreamVersion(in, true);
			}
			finally{
				in.close();
			}
		}
		catch(IOException e){return false;}		//unreadable files are not accepted
	}

	/** 
	 * Check the stream version against the format version.
	 * A dialog warns the user if the version is too new, and offers
	 * to skip this operation.
	 * @param in the InputStream to check
	 * @param rewind passed on to the Sniffer
	 * @return true if this stream can be opened, given the current format version
	 */
	protected boolean checkStreamVersion(InputStream in, boolean rewind){
		// If the file's version is above the format version, the user is asked. A dialog result of
		// 1 rejects the file. Any other result accepts it and reports the file's version to
		// onVersionChecked. For example, with format version 6, a version 7 file brings up the
		// dialog, while a version 5 file passes silently.
		int version = Sniffer.getFileVersion(in, rewind);
		if(getFormatVersion() < version){
			if(ConfirmDialog.show(QMainApp.getMainWindow(), dialogTitle, dialogCancelText) == 1){
				return false;
			}

			onVersionChecked(version);
		}
		return true;
	}

	/** 
	 * Check the versions of the input and output files against the given version.
	 * Dialogs offer to clear the file selections that are too new.
	 * @param formatVersion the version to check
	 */
	protected void checkFileVersions(int formatVersion){
		// A version stays 0 when there is no file. A newly chosen file is sniffed directly.
		// Otherwise the project's stored object is read from its stream.
		int inVersion = 0;
		if(inputFile != null){
			inVersion = Sniffer.getFileVersion(inputFile);
		}
		if((inputFile == null || Settings.debugMode) && project.getIconFileObject() != null){
			inVersion = Sniffer.getFileVersion(project.getIconFileObject().getStream(), true);
		}

		int outVersion = 0;
		if(outputFile != null){
			outVersion = Sniffer.getFileVersion(outputFile);
		}
		if((outputFile == null || Settings.debugMode) && project.getThumbFileObject() != null){
			outVersion = Sniffer.getFileVersion(project.getThumbFileObject().getStream(), true);
		}

		// When both files are too new, a single dialog offers to clear both. A result of 0 clears
		// them and returns. Declining moves on to the separate dialogs below.
		if(inVersion > formatVersion && outVersion > formatVersion
				&& ConfirmDialog.show(QMainApp.getMainWindow(), dialogTitle, dialogClearBothText) == 0){
			clearInputFile();
			clearOutputFile();
			if(!Settings.debugMode){
				return;
			}
		}
		if(inVersion > formatVersion && ConfirmDialog.show(QMainApp.getMainWindow(), dialogTitle, dialogKeepText) == 0){
			clearInputFile();
			if(!Settings.debugMode){
				return;
			}
		}
		if(outVersion > formatVersion && ConfirmDialog.show(QMainApp.getMainWindow(), dialogTitle, dialogDiscardText) == 0){
			clearOutputFile();
			if(!Settings.debugMode){
				return;
			}
		}
		// Reached only if no file was cleared. It reports the highest of the three versions. For
		// example, format 6, input 8 and output 5 with the input kept reports 8.
		onVersionChecked(Math.max(formatVersion, Math.max(inVersion, outVersion)));
	}


	/** 
	 * Update a GUI display when a file's version has been determined.
	 * @param formatVersion the version of a file
	 */
	protected void onVersionChecked(int formatVersion){

	}

	/** 
	 * Get the format version of this I/O.
	 * @return the version of this format, 6
	 */
	protected int getFormatVersion(){
		// checkStreamVersion compares file versions against this constant, and save writes it as
		// the scene's frame rate.
		return 6;
	}


	/** XOR-decodes an obfuscated string literal. */
	private static String decodeString(String data) {
		// Each character is XORed with one of five fixed keys chosen by its position modulo 5, so
		// positions 0, 5 and 10 share a key. Applying the method twice restores the input.
		char[] chars = data.toCharArray();
		for (int i = 0; i < chars.length; i++) {
			switch (i % 5) {
				case 0:
					chars[i] ^= 101;
					break;
				case 1:
					chars[i] ^= 45;
					break;
				case 2:
					chars[i] ^= 22;
					break;
				case 3:
					chars[i] ^= 57;
					break;
				default:
					chars[i] ^= 18;
			}
		}
		return new String(chars);
	}

	/**
	 * These static accessors take the panel as an argument and read or set its private fields.
	 * Each setter returns the flag it stored.
	 */
	static boolean isLoading(VersionOptionsPanel versionoptionspanel) {
		return versionoptionspanel.loading;
	}

	static JFormattedTextField getMajorField(VersionOptionsPanel versionoptionspanel) {
		return versionoptionspanel.majorField;
	}

	static boolean isIgnoringEvents(VersionOptionsPanel versionoptionspanel) {
		return versionoptionspanel.ignoringEvents;
	}

	static Scene getProject(VersionOptionsPanel versionoptionspanel) {
		return versionoptionspanel.project;
	}

	static boolean setSyncingValues(VersionOptionsPanel versionoptionspanel, boolean flag) {
		versionoptionspanel.syncingValues = flag;
		return flag;
	}

	static JFormattedTextField getMinorField(VersionOptionsPanel versionoptionspanel) {
		return versionoptionspanel.minorField;
	}

	static boolean isSyncingValues(VersionOptionsPanel versionoptionspanel) {
		return versionoptionspanel.syncingValues;
	}

	static boolean setIgnoringEvents(VersionOptionsPanel versionoptionspanel, boolean flag) {
		versionoptionspanel.ignoringEvents = flag;
		return flag;
	}
}
