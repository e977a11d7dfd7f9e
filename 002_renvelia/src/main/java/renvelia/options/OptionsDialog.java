/*
 * Builds an options dialog whose list selects among editor cards, each editing a working copy of a
 * Scene. createMainPanel and createButtonPanel must build the cards and buttons before setScene or
 * setVisible is called. cancel validates every card, lets each write into the copy, copies the
 * copy back into the original scene, and then refreshes the main window and document views.
 */
package renvelia.options;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

import renvelia.QMainApp;
import renvelia.activation.Config;
import lorrodor.common.dialog.BaseDialog;
import renvelia.component.CardListPanel;
import renvelia.component.DocumentView;
import renvelia.component.UiFactory;
import renvelia.export2.Scene;
import lorrodor.common.util.PlatformInfo;
import lorrodor.common.i18n.Localizer;
import lorrodor.common.system.SystemInfo;

public class OptionsDialog extends BaseDialog implements ActionListener{

	// Localized dialog title, card titles and error texts
	private final static String dialogTitle = Localizer.getInstance().
		getString("options.title");
	private final static String firstCardKey = Localizer.getInstance().
		getString("options.record");
	private final static String secondCardKey = Localizer.getInstance().
		getString("options.navigation");
	private final static String thirdCardKey = Localizer.getInstance().
		getString("options.sound");
	private final static String fourthCardKey = Localizer.getInstance().
		getString("options.layout");
	private final static String fifthCardKey = Localizer.getInstance().
		getString("options.publisher");
	private final static String sixthCardKey = Localizer.getInstance().
		getString("options.language");
	private final static String seventhCardKey = Localizer.getInstance().
		getString("options.playback");
	private final static String eighthCardKey = Localizer.getInstance().
		getString("options.settings");
	private final static String ninthCardKey = Localizer.getInstance().
		getString("options.skin");
	/**
	 * Public, unlike the other keys, so classes outside the package can refer to it.
	 */
	public final static String tenthCardKey = Localizer.getInstance().
		getString("options.html");
	private final static String eleventhCardKey = Localizer.getInstance().
		getString("options.export");
	private final static String twelfthCardKey = Localizer.getInstance().
		getString(decodeString(""));
	private final static String thirteenthCardKey = Localizer.getInstance().
		getString(decodeString(""));
	private final static String errorTitle = Localizer.getInstance().
		getString(decodeString(""));
	private final static String errorMessage = Localizer.getInstance().
		getString(decodeString(""));

	/**
	 * Width given to every card. LIST_WIDTH is the minimum and preferred width of the list's
	 * scroll pane, with a height of 100.
	 */
	private final static int PANEL_WIDTH = 400;
	private final static int LIST_WIDTH = 145;

	private CardListPanel cardList;

	/**
	 * Cards edit only workingScene; originalScene changes only when cancel copies the working
	 * scene back.
	 */
	private Scene workingScene;
	private Scene originalScene;
	private RecordEditor currentEditor;

	/**
	 * Both flags are reset by setScene. Save sets accepted and discard sets cancelled before
	 * cancel runs.
	 */
	private boolean accepted;
	private boolean cancelled;

	private JButton saveButton;
	private JButton discardButton;

	private JButton confirmButton;
	private JButton closeButton;

	public OptionsDialog(Frame owner, boolean isModal){
		super(owner, dialogTitle, isModal);
	}

	public void setScene(Scene scene){
		boolean failed = Settings.debugMode;

		originalScene = scene;
		workingScene = scene.copy();
		accepted = false;
		cancelled = false;
		currentEditor = null;

		int index = 0;

		// Every card must be a RecordEditor, or the cast throws. With Settings.debugMode set, the
		// loop returns after the first card and skips selecting the first card.
		while(index < cardList.getCount()){
			((RecordEditor)cardList.getCardAt(index)).bind(workingScene);

			index++;

			if(failed) return;
			if(failed) break;
		}

		// The first card is shown whenever a scene is set
		cardList.selectItem(firstCardKey);
	}

	public boolean wasAccepted(){
		return accepted;
	}

	public boolean wasCancelled(){
		return cancelled;
	}

	public void setVisible(boolean visible){
		// saveButton is only set by createButtonPanel.
		if(visible) saveButton.requestFocus();

		super.setVisible(visible);
	}

	protected JComponent createButtonPanel(){
		AbstractButton[] buttons = new AbstractButton[4];
		JPanel buttonPanel = UiFactory.createButtonPanel(new String[]{"options.save", "options.discard",
			"button.ok", "button.cancel"},
			this, buttons);

		// Buttons are read back in the order of the key array, so reordering the keys changes
		// which field holds which button.
		saveButton = (JButton)buttons[0];
		discardButton = (JButton)buttons[1];
		confirmButton = (JButton)buttons[2];
		closeButton = (JButton)buttons[3];

		getRootPane().setDefaultButton(confirmButton);

		return buttonPanel;
	}

	protected JComponent createMainPanel(){
		cardList = new SceneCardList(this);

		// The record-keeping card is always added
		cardList.addCard(firstCardKey, new RecordEditorPanel(PANEL_WIDTH));

		// Edition 3 gets only the RecordEditorPanel and ExtraPanel cards. Other editions add more
		// cards, except LevelRadioPanel on compact layouts, Settings when Config.isLimited() is
		// true, and ServerListPanel when the SystemInfo flag, read with a default of true, is
		// false.
		if(Config.getEdition() != 3)
		{
			cardList.addCard(secondCardKey, new RadioChoicePanel(PANEL_WIDTH));

			if(!PlatformInfo.isCompactLayout())
				cardList.addCard(thirdCardKey, new LevelRadioPanel(
					PANEL_WIDTH));

			cardList.addCard(fourthCardKey, new ChoicePanel(PANEL_WIDTH));
		}
		
		cardList.addCard(fifthCardKey, new ExtraPanel(PANEL_WIDTH));

		if(Config.getEdition() != 3)
		{
			cardList.addCard(sixthCardKey, new LocaleInfoPanel(PANEL_WIDTH));

			cardList.addCard(seventhCardKey, new OptionsPanel(PANEL_WIDTH));

			if(!Config.isLimited())
				cardList.addCard(eighthCardKey, new Settings(PANEL_WIDTH));
			
			cardList.addCard(eleventhCardKey,
				new VersionOptionsPanel(PANEL_WIDTH));

			if(SystemInfo.getInstance().getBoolean(decodeString(""), true))
				cardList.addCard(ninthCardKey, new ServerListPanel(PANEL_WIDTH));
			
			cardList.addCard(tenthCardKey, new DiffPanel(PANEL_WIDTH));
		}

		JScrollPane listScroll = cardList.getListScroll();

		listScroll.setMinimumSize(new Dimension(LIST_WIDTH, 100));

		listScroll.setPreferredSize(new Dimension(LIST_WIDTH, 100));

		return cardList;
	}

	private RecordEditor getCurrentPanel(){
		RecordEditor editor = null;
		// Returns null when nothing is selected (index -1) or when the selected card is not a
		// RecordEditor.
		int index = cardList.getSelectedIndex();

		if(index != -1){
			Component comp = cardList.getCardAt(index);

			if(comp != null && comp instanceof RecordEditor)
				editor = (RecordEditor)comp;
		}

		return editor;
	}

	private void showErrorMessage(){
		JOptionPane.showMessageDialog(this, errorMessage, errorTitle,
			JOptionPane.WARNING_MESSAGE);
	}

	public void cancel(){
		boolean failed = Settings.debugMode;

		// Validation is needed before changes of the cards are all
		// committed
		RecordEditor editor = getCurrentPanel();
		// The visible card saves first, so its latest edits are checked. If it rejects them, the
		// error shows and nothing is committed.
		if(editor != null){
			editor.save(workingScene);

			if(!editor.isApplicable(workingScene)){
				showErrorMessage();

				return;
			}
		}

		int index = 0;
		int result = 0;

		// The first card in list order that rejects the working scene is selected and the error is
		// shown. No card writes values unless all of them pass.
		while(index < cardList.getCount()){
			editor = (RecordEditor)cardList.getCardAt(index);

			result = editor.isApplicable(workingScene) ? 1 : 0;

			if(failed) break;

			if(result == 0)
			{
				cardList.selectIndex(index);
				showErrorMessage();
				return;
			}

			index++;
		}

		index = failed ? result : 0;

		while(index < cardList.getCount()){
			editor = (RecordEditor)cardList.getCardAt(index);
			editor.saveValue(workingScene);

			index++;

			if(failed) return;
			if(failed) break;
		}

		// Values are applied to the original scene only at this point
		originalScene.copyFrom(workingScene);
		super.cancel();

		QMainApp.getMainWindow().refreshDocument();

		// Update all the scene views to reflect the changes
		DocumentView.getOrCreateInstance().updateViews();
	}

	public void actionPerformed(ActionEvent ev){
		boolean failed = Settings.debugMode;
		Object source = ev.getSource();

		// Save, discard and OK all run cancel, which validates and commits, and differ only in the
		// flag set first. Close calls accept instead.
		if(source == saveButton){
			accepted = true;

			cancel();

			if(!failed) return;
		}

		if(source == discardButton){
			cancelled = true;

			cancel();

			if(!failed) return;
		}

		if(source == closeButton){
			accept();

			if(!failed) return;
		}

		if(source == confirmButton)
		{
			cancel();
		}
	}

	/**
	 * Static accessors that give package classes access to the dialog's private state.
	 */
	static RecordEditor getCurrentEditor(OptionsDialog od){
		return od.currentEditor;
	}

	static Scene getWorkingScene(OptionsDialog od){
		return od.workingScene;
	}

	static RecordEditor findCurrentPanel(OptionsDialog od){
		return od.getCurrentPanel();
	}

	/**
	 * Returns its argument so a caller can set the editor and use it in one expression.
	 */
	static RecordEditor setCurrentEditor(OptionsDialog od, RecordEditor rep){
		od.currentEditor = rep;

		return rep;
	}

	/**
	 * XORs each character with one of five constants chosen by index mod 5, so applying it twice
	 * returns the input.
	 */
	private static String decodeString(String input){
		char[] encoded = input.toCharArray();

		for(int i = 0, length = encoded.length; i < length; i++){
			switch(i % 5){
				case 0:
					encoded[i] = (char)(encoded[i] ^ 9); //tab character
					break;

				case 1:
					encoded[i] = (char)(encoded[i] ^ 52); // 4
					break;

				case 2:
					encoded[i] = (char)(encoded[i] ^ 104); // h
					break;

				case 3:
					encoded[i] = (char)(encoded[i] ^ 40); // (
					break;

				default:
					encoded[i] = (char)(encoded[i] ^ 63); // ?
					break;
			}
		}

		return new String(encoded);
	}

}
