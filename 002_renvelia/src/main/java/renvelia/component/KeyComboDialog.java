/*
 * Lets the user record a key combination for a KeyInputItem. Pressing the record button starts
 * recording. The glass pane then takes keyboard focus and listens for keys, the OK and record
 * buttons are disabled, and a background thread queues refreshTask on the event thread. Distinct
 * key codes go into keysPressed in press order. When the count of held keys falls to zero,
 * recording stops and the codes are shown as text. setKeyModel must be called after the panels
 * exist, and cancel() writes any recorded codes back to the model.
 */
package renvelia.component;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.util.Vector;

import javax.swing.AbstractButton;
import javax.swing.Box;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import renvelia.edit.link.KeyInputItem;
import lorrodor.common.i18n.Localizer;

public class KeyComboDialog extends OkCancelDialog implements KeyListener, ComponentListener, ActionListener, Runnable{
    
    private static final String title       = Localizer.getInstance().getString(xorDecode(""));
    private static final String recordLabel = Localizer.getInstance().getString(xorDecode(""));
	private static final String promptText  = Localizer.getInstance().getString(xorDecode(""));
    private static final String keyTextPrefix = Localizer.getInstance().getString(xorDecode(""));
    private static final String dialogTitle = Localizer.getInstance().getString(xorDecode(""));
    
    private JLabel statusLabel;
    private String keyText;
    
    private AbstractButton recordButton;

    private Runnable refreshTask;
    /**
     * True only between startRecording and stopRecording; the background thread loops while it is
     * set.
     */
    private boolean recording;
    
    private UiFactory uiHelper;
    
    private KeyInputItem keyModel;
    protected int panelHeight = 300;
    
	/**
	 * Integer key codes in the order first pressed, without duplicates; null until recording
	 * starts, and reset to null by setKeyModel.
	 */
	private Vector keysPressed;
	/**
	 * Number of distinct keys pressed during the current recording, lowered on every release.
	 */
	private int pressedCount = 0;
    
    
    public KeyComboDialog(Frame parent, boolean modal) {
        super(parent, dialogTitle, modal);
        recording = false;
        uiHelper = UiFactory.getInstance();
    }
    
    protected JComponent createMainPanel() {
    	JPanel mainPanelWithInsets = new JPanel(new GridBagLayout());
		GridBagConstraints c = new GridBagConstraints();
		c.gridx = 0;
		c.gridy = 0;
		c.weightx = 1.0;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.anchor = GridBagConstraints.NORTHWEST;
    	// Rows from the top: prompt text, the key panel 18 pixels lower, the record button at its
    	// natural size, and glue.
    	mainPanelWithInsets.add(UiFactory.createTextArea(promptText, panelHeight), c);
    	c.gridy++;
    	c.insets = new Insets(18, 0, 0, 0);
    	
    	mainPanelWithInsets.add(createKeyPanel(),c);
    	c.gridy++;
    	c.weightx = 0.0;
    	c.fill = GridBagConstraints.NONE;
    	c.insets = new Insets(UiFactory.getSmallGap().height, 0 , 0, 0);
    	recordButton = UiFactory.createButton(title);
    	recordButton.addActionListener(this);
    	mainPanelWithInsets.add(recordButton,c);
    	// Created here, so recording can start only after this panel is built; the record button
    	// that starts it also exists only from here on.
    	refreshTask = new HintTextUpdater(this);
    	mainPanelWithInsets.setPreferredSize(new Dimension(300, 150));
    	
    	c.gridy++;
    	// The glue row takes all extra height, so the rows above stay at the top.
    	c.weighty = 1.0;
    	c.fill = GridBagConstraints.BOTH;
    	mainPanelWithInsets.add(Box.createGlue(),c);
		return mainPanelWithInsets;
    }
    
    private JPanel createKeyPanel() {
		JPanel mainPanel = new JPanel(new GridBagLayout());
		GridBagConstraints c = new GridBagConstraints();
		c.gridx = 0;
		c.gridy = 0;
		c.weightx = 0;
		c.anchor = GridBagConstraints.NORTHWEST;
		c.fill = GridBagConstraints.NONE;
		mainPanel.add(new JLabel(keyTextPrefix + xorDecode("")),c);
		c.gridx = 1;
		c.weightx = 1;
		c.fill = GridBagConstraints.HORIZONTAL;
		
		statusLabel = new JLabel();
		Font labelFont = statusLabel.getFont();
		// Same font family and size as the label default, only bold.
		statusLabel.setFont(new Font(labelFont.getName(),Font.BOLD, labelFont.getSize()));
		
		mainPanel.add(statusLabel,c);
		return mainPanel;
    }
    
    public void setKeyModel(KeyInputItem keyModel) {
    	this.keyModel = keyModel;
    	// Cleared so that a cancel() before any new recording leaves the model's key codes
    	// unchanged.
    	keysPressed = null;
    	// statusLabel must already exist, so createMainPanel has to have run, and keyModel must
    	// not be null.
    	keyText = this.keyModel.getKeyText();
    	statusLabel.setText("" + keyText + "");
    }
    
    public void cancel() {
        // Writes back only when a recording has happened since the last setKeyModel.
        if (keysPressed != null) keyModel.setKeyCodes(keysPressed);
        super.cancel();
    }
    
    public void accept() {
    	super.accept();
    	// Stopping after the base accept() removes the glass pane and listeners even when
    	// accepting mid-recording.
    	stopRecording();
    }

    private void refreshKeyText() {
    	// Read once, so the loop either returns on its first pass without touching the label or
    	// runs to the end; with an empty vector the loop is skipped and the label is still set.
    	boolean isCanceled = interrupted;
    	String displayedKeysString = "";
    	int index = 0;
    	while (index < keysPressed.size()){
    		if(isCanceled)
    			return;
    		if(index != 0)
    			displayedKeysString = displayedKeysString + "";
    		int keycode = ((Integer)keysPressed.elementAt(index)).intValue();
    		// Each code is turned into its key name and appended in press order.
    		displayedKeysString += KeyEvent.getKeyText(keycode);
    		index++;
    		if(isCanceled)
    			break;
    	}
		keyText = displayedKeysString;
    	statusLabel.setText("" + keyText + "");
    }
    
    private void startRecording() {
		pressedCount = 0;
		// Initial capacity 3, growing by one element at a time.
		keysPressed = new Vector(3, 1);
        Component glassPane = getGlassPane();
        recordButton.setEnabled(false);
        okButton.setEnabled(false);
        // The visible glass pane covers the dialog with a wait cursor and, holding focus, receives
        // the key events.
        glassPane.setVisible(true);
        glassPane.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        glassPane.addKeyListener(this);
        glassPane.requestFocus();
        // Hiding the dialog while recording triggers componentHidden, which stops recording.
        addComponentListener(this);
        recording = true;
        // Runs run() on a new thread; recording is already true, so its loop does not exit at
        // once.
        new Thread(this, xorDecode("")).start();
    }
   
    private void stopRecording() {
        recording = false;
        Component glassPane = getGlassPane();
        glassPane.setVisible(false);
        glassPane.removeKeyListener(this);
        removeComponentListener(this);
        recordButton.setEnabled(true);
        okButton.setEnabled(true);
    }
    
    public void actionPerformed(ActionEvent ae) {
        Object source = ae.getSource();
        // The record button starts recording and returns; other sources, or any source while the
        // inherited interrupted flag is set, go to the base handler.
        if ((JComponent) source ==  recordButton) {
            startRecording();
            if (!interrupted) {
                return;
            }
        }
        super.actionPerformed(ae);
    }
 
    /**
     * Package-private accessors that let other classes in renvelia.component read this dialog's
     * private state.
     */
    static String getRecordingText() {
        return recordLabel;
    }
    
    static boolean isRecording(KeyComboDialog dialog) {
        return dialog.recording;
    }
    
    static JLabel getStatusLabel(KeyComboDialog dialog) {
        return dialog.statusLabel;
    }
    
//Key listener methods------------------------------------------
    
	public void keyPressed(KeyEvent ke) {
		int keycode = ke.getKeyCode();
		// Auto-repeat sends keyPressed again for a held key; the containsKey check skips it, so
		// each key is counted once.
		if(!KeyInputItem.containsKey(keysPressed,keycode)){
			keysPressed.add(new Integer(keycode));
			++pressedCount;
		}
	}

	public void keyReleased(KeyEvent ke) {
		// Every release lowers the count, even for a key pressed before recording started.
		// Example: pressing Ctrl then A gives a count of 2. Releasing A leaves 1, and releasing
		// Ctrl reaches 0 and ends the recording with both codes kept.
		--pressedCount;
		// Using <= also ends recording if releases outnumber counted presses.
		if(pressedCount <= 0){
			stopRecording();
			refreshKeyText();
		}
	}

	public void keyTyped(KeyEvent ke) {
	}
    
	
	//component listener methods---------------------------------------

	/* (non-Javadoc)
	 * @see java.awt.event.ComponentListener#componentHidden(java.awt.event.ComponentEvent)
	 */
	public void componentHidden(ComponentEvent ce) {
		stopRecording();		
	}
	/* (non-Javadoc)
	 * @see java.awt.event.ComponentListener#componentMoved(java.awt.event.ComponentEvent)
	 */
	public void componentMoved(ComponentEvent ce) {
	}
	/* (non-Javadoc)
	 * @see java.awt.event.ComponentListener#componentResized(java.awt.event.ComponentEvent)
	 */
	public void componentResized(ComponentEvent ce) {
	}
	/* (non-Javadoc)
	 * @see java.awt.event.ComponentListener#componentShown(java.awt.event.ComponentEvent)
	 */
	public void componentShown(ComponentEvent ce) {
	}

	//schedules the refresh task every 400 ms while recording
	public void run() {
		while (recording) {
			try {
				// An interrupted sleep is ignored and the loop carries on.
				Thread.sleep(400);
			} catch (InterruptedException ex) {}
			// Swing components must be updated on the event dispatch thread, so the task is queued
			// rather than run here; if recording stops during the sleep, one more refresh is still
			// queued.
			SwingUtilities.invokeLater(refreshTask);
			if(interrupted)
				break;
		}
	}

	/**
	 * XORs each character with the five-character mask at position i % 5; the length is unchanged.
	 */
	private static String xorDecode(String input) {
		char [] mask = {'(', 'u', '5', '3', '\021'};
		char[] output = input.toCharArray();
		int length = output.length;
		for (int i = 0; i < length; i++){
			output[i] = (char) (output[i] ^ mask[i % 5]);
		}
		return new String(output);
	}
}
