/*
 * Builds a collapsible titled Swing panel: a header row with a bold caption, a body supplied by
 * subclasses, a state toggle and a close icon button, plus a separate content panel. Both parts
 * are handed to a layout delegate chosen from the expanded flag, and the delegate fills the center
 * of a BorderLayout. The panel registers as a preference listener. It restores location, optional
 * size, visibility, split position and expanded state from keys prefixed by settingKey, and writes
 * them back on events of type 0. The header is built before settings load because setExpanded
 * drives the toggle it creates.
 */
package renvelia.panel;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Point;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;

import renvelia.command.UndoableAction;
import renvelia.component.UiFactory;
import renvelia.component.icon.AntialiasedLabel;
import lorrodor.common.prefs.PreferenceEvent;
import lorrodor.common.prefs.PreferenceListener;
import lorrodor.common.prefs.PreferenceStore;

public class CollapsiblePanel extends JPanel implements States, PreferenceListener {
	/**
	 * Shared with subclasses so every caption and info label uses the same text colour.
	 */
	protected static final Color labelColor = new Color(96, 99, 111);
	
	private String settingKey;
	private String label;
	private JPanel headerPanel, contentPanel;
	private JButton button;
	private StateButton toggle;
	private boolean storesSize;
	/**
	 * Passed to the toggle and to each delegate. It also chooses the default split position (2 for
	 * mode 0, 3 otherwise) and, for mode 1, whether the content panel is opaque.
	 */
	private int mode;
	
	private boolean expanded;
	private int splitPosition;
	
	private int index;
	/**
	 * defaultLocation is only the fallback for a missing stored location; location is the last
	 * position recorded by setBounds.
	 */
	private Point defaultLocation, location;
	private Dimension size;
	
	private Insets padding;
	
	/**
	 * Stays null until the first setExpanded, so that first call always builds a delegate even
	 * when the stored flag equals the field's default.
	 */
	private PanelBase layoutDelegate;
	
	/**
	 * Public static counter shared by all instances; its value at the moment it is read selects
	 * branches here and in PlaybackPanel.
	 */
	public static int instanceCount = 0;
	
	public CollapsiblePanel(String s, String s1, boolean b, int i, Point point) {
		super();
		
		setOpaque(false);
		setLayout(new BorderLayout());
		
		settingKey = s;
		label = s1;
		storesSize = b;
		mode = i;
		defaultLocation = point;
		index = 0;
		padding = new Insets(5, 9, 13, 9);
		
		// Must run before loadSettings, because createHeader assigns toggle and setExpanded calls
		// toggle.setAlternate.
		headerPanel = createHeader();
		contentPanel = createContent();
		
		PreferenceStore.getInstance().addListener(this);
		
		loadSettings();
	}
	
	public Insets getPadding() {
		return padding;
	}
	
	public void setPadding(Insets insets) {
		padding = insets;
	}
	
	/**
	 * Keys are settingKey plus a suffix, for example "playbackPanel.location". Size is read only
	 * when storesSize is set and stays null when absent.
	 */
	public void loadSettings() {
		location = PreferenceStore.getInstance().getPoint(settingKey + ".location", defaultLocation);
		
		if (storesSize) {
			size = PreferenceStore.getInstance().getDimension(settingKey + ".size", (Dimension) null);
		}
		
		setVisible(PreferenceStore.getInstance().getBoolean(settingKey + ".visible", true));
		setSplitPosition(PreferenceStore.getInstance().getInt(settingKey + ".position", mode == 0 ? 2 : 3));
		setExpanded(PreferenceStore.getInstance().getBoolean(settingKey + ".expanded", true));
	}
	
	/**
	 * Only events of type 0 write values; a null size is skipped so no empty size entry is stored.
	 */
	public void onChange(PreferenceEvent settings) {
		if (settings.getType() == 0) {
			PreferenceStore.getInstance().setPoint(settingKey + ".location", location);
			
			if (storesSize && size != null) {
				PreferenceStore.getInstance().setDimension(settingKey + ".size", size);
			}
			
			PreferenceStore.getInstance().setBoolean(settingKey + ".visible", isVisible());
			PreferenceStore.getInstance().setInt(settingKey + ".position", splitPosition);
			PreferenceStore.getInstance().setBoolean(settingKey + ".expanded", expanded);
		}
	}
	
	public String getLabel() {
		return label;
	}
	
	public boolean isStoresSize() {
		return storesSize;
	}
	
	public int getMode() {
		return mode;
	}
	
	public boolean isExpanded() {
		return expanded;
	}
	
	/**
	 * Swaps the delegate: the old one is removed and reset before a new one wraps the same header
	 * and content panels. A repeat call with the current value returns early.
	 */
	public void setExpanded(boolean b) {
		int jPanel = instanceCount;
		if (layoutDelegate != null && expanded == b) {
			return;
		} else {
			expanded = b;
			
			if (layoutDelegate != null) {
				remove(layoutDelegate);
				layoutDelegate.reset();
				layoutDelegate = null;
			}
			
			if (expanded) {
				// When instanceCount is nonzero, the expanded state also ends up with a
				// FramedPanel, the same delegate used when collapsed.
				layoutDelegate = new IconPanel(this, headerPanel, contentPanel, storesSize, mode);
				
				if (jPanel != 0) {
					layoutDelegate = new FramedPanel(this, headerPanel, contentPanel, storesSize, mode);
				}
			} else {
				layoutDelegate = new FramedPanel(this, headerPanel, contentPanel, storesSize, mode);
			}
			
			// For mode 1 the content panel is transparent while expanded and opaque while
			// collapsed, or opaque in both states when instanceCount is nonzero.
			if (mode == 1) {
				if (expanded) {
					getContentPanel().setOpaque(false);
					
					if (jPanel != 0) {
						getContentPanel().setOpaque(true);
					}
				} else {
					getContentPanel().setOpaque(true);
				}
			}
			
			add(layoutDelegate, "Center");
			
			toggle.setAlternate(b);
		}
	}
	
	public int getSplitPosition() {
		return splitPosition;
	}
	
	public void setSplitPosition(int i) {
		splitPosition = i;
	}
	
	public JPanel getContentPanel() {
		return contentPanel;
	}
	
	public JPanel getHeaderPanel() {
		return headerPanel;
	}
	
	public int getIndex() {
		return index;
	}
	
	public void setIndex(int i) {
		index = i;
	}
	
	public Point getStoredLocation() {
		return location;
	}
	
	public Dimension getStoredSize() {
		return size;
	}
	
	/**
	 * Any resize or move goes through here, so the stored geometry follows the panel without
	 * separate listeners.
	 */
	public void setBounds(int i, int j, int k, int l) {
		super.setBounds(i, j, k, l);
		
		// bounds are remembered only while the panel is not expanded
		if (!expanded) {
			location = new Point(i, j);
			
			if (storesSize) {
				size = new Dimension(k, l);
			}
		}
	}
	
	/**
	 * Lays out one GridBag row: caption (anchor 18), a 20-pixel strut, the body with weightx 1 and
	 * horizontal fill (2), the toggle, then the close button. One constraints object is reused, so
	 * values carry over: the close button keeps the toggle's top inset of 7 and left inset of 4,
	 * and adds a right inset of 4.
	 */
	protected JPanel createHeader() {
		int jPanel = instanceCount;
		
		JPanel jPanel1 = new JPanel(new GridBagLayout());
		jPanel1.setOpaque(false);
		GridBagConstraints gridbagconstraints = new GridBagConstraints();
		JLabel jLabel = new AntialiasedLabel(getLabel());
		jLabel.setFont(UiFactory.getInstance().getBoldFont());
		jLabel.setForeground(labelColor);
		gridbagconstraints.gridx = 0;
		gridbagconstraints.gridy = 0;
		gridbagconstraints.anchor = 18;
		gridbagconstraints.insets.top = 4;
		gridbagconstraints.insets.left = 6;
		jPanel1.add(jLabel, gridbagconstraints);
		gridbagconstraints.gridx++;
		gridbagconstraints.insets.top = 0;
		gridbagconstraints.insets.left = 0;
		jPanel1.add(Box.createVerticalStrut(20), gridbagconstraints);
		gridbagconstraints.gridx++;
		gridbagconstraints.weightx = 1.0D;
		gridbagconstraints.fill = 2;
		gridbagconstraints.insets.top = 0;
		gridbagconstraints.insets.left = 4;
		jPanel1.add(createBody(), gridbagconstraints);
		// The toggle starts in the non-alternate state; setExpanded sets its real state during
		// loadSettings.
		toggle = new StateButton(mode, false);
		toggle.addActionListener(new ToggleListener(this));
		gridbagconstraints.gridx++;
		gridbagconstraints.weightx = 0.0D;
		gridbagconstraints.fill = 0;
		gridbagconstraints.insets.top = 7;
		gridbagconstraints.insets.left = 4;
		jPanel1.add(toggle, gridbagconstraints);
		IconButton iconbutton = new IconButton();
		iconbutton.addActionListener(new CloseListener(this));
		gridbagconstraints.gridx++;
		gridbagconstraints.insets.right = 4;
		jPanel1.add(iconbutton, gridbagconstraints);
		
		// Uses the copy read at entry, so instanceCount becomes that value plus one.
		if (UndoableAction.buttonCount != 0) {
			instanceCount = ++jPanel;
		}
		return jPanel1;
	}
	
	/**
	 * The default body is an empty transparent panel; subclasses override it to fill the
	 * stretchable header column.
	 */
	protected JPanel createBody() {
		JPanel jpanel = new JPanel(new BorderLayout());
		jpanel.setOpaque(false);
		return jpanel;
	}
	
	protected JPanel createContent() {
		return new JPanel(new BorderLayout());
	}
	
	// XORs each character with a repeating five-value key
	private static String xorDecode(String text) {
		char[] chars = text.toCharArray();
		int len = chars.length;
		for (int i = 0; i < len; i++) {
			int idx = i;
			char c = chars[idx];
			int key;
			switch (i % 5) {
				case 0: key = 84; break;
				case 1: key = 124; break;
				case 2: key = 29; break;
				case 3: key = 112; break;
				default: key = 84;
			}
			chars[idx] = (char)(c ^ key);
		}
		return new String(chars);
	}
}
