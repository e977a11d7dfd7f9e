/*
 * Specializes the collapsible panel, using key "playbackPanel", mode 0 and stored size, to show
 * and move through the pages of the current Scene. The header body shows three icon-and-label
 * pairs, a back/forward pair that steps the active page's padding through fixed levels, and five
 * buttons from singleton page actions. The content is a 1-based page-position slider. update(page,
 * flag) copies the slider range, value and page names from the page's parent, enables the controls
 * when flag is false and refreshes labels and action states. Slider moves reach stateChanged,
 * which shows the chosen page in the DocumentView. The updating flag stops the two paths
 * re-entering each other when the slider value is set in code. The widgets are created from the
 * superclass constructor through overridden factory methods, so those fields have no initializers
 * that would overwrite them.
 */
package renvelia.panel;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.util.Vector;

import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import renvelia.QMainApp;
import renvelia.command.FirstPageAction;
import renvelia.command.LastPageAction;
import renvelia.command.NextPageAction;
import renvelia.command.PrevPageAction;
import renvelia.command.ToggleCommand;
import renvelia.command.UndoableAction;
import renvelia.component.DocumentView;
import renvelia.component.LabeledSlider;
import renvelia.component.UiFactory;
import renvelia.component.icon.AntialiasedLabel;
import renvelia.export2.Page;
import renvelia.export2.Scene;
import renvelia.export2.TreeNode;
import renvelia.export2.UndoController;
import renvelia.ui.CommonUtils;
import lorrodor.common.i18n.Localizer;

public class PlaybackPanel extends CollapsiblePanel implements ActionListener, ComponentListener, ChangeListener {
	private static final String settingKey2 = Localizer.getInstance().getString("panel.playback");
	private static final String tooltipTime = Localizer.getInstance().getString("panel.playback.time");
	private static final String tooltipRemaining = Localizer.getInstance().getString("panel.playback.remaining");
	private static final String tooltipTotal = Localizer.getInstance().getString("panel.playback.total");
	private static final String tooltipBack = Localizer.getInstance().getString("panel.playback.back");
	private static final String tooltipForward = Localizer.getInstance().getString("panel.playback.forward");
	private static final String sliderTitle = Localizer.getInstance().getString("panel.playback.position");
	private static final Icon timeIcon = Localizer.getInstance().getIcon(xorDecode10(""));
	private static final Icon remainingIcon = Localizer.getInstance().getIcon(xorDecode10(""));
	private static final Icon totalIcon = Localizer.getInstance().getIcon(xorDecode10(""));
	private static UiFactory uiStyle = UiFactory.getInstance();
	
	private JLabel titleLabel;
	private JLabel subtitleLabel;
	private JLabel detailLabel;
	private AbstractButton firstButton;
	private AbstractButton secondButton;
	private AbstractButton thirdButton;
	private AbstractButton fourthButton;
	private AbstractButton fifthButton;
	private AbstractButton backButton;
	private AbstractButton forwardButton;
	private LabeledSlider positionSlider;
	/**
	 * True while update or stateChanged is running; each returns at once if it finds it set.
	 */
	private transient boolean updating = false;
	
	/**
	 * Controls start disabled until update supplies a page; the component listener lets
	 * componentShown refresh the action buttons.
	 */
	public PlaybackPanel(Point point) {
		super("playbackPanel", settingKey2, true, 0, point);
		setControlsEnabled(false);
		addComponentListener(this);
	}
	
	/**
	 * Asks each of the five singleton actions to refresh its state, so the buttons from
	 * createButtonPanel match the current page.
	 */
	public void applyCommands() {
  		LastPageAction.INSTANCE.refreshState();
  		NextPageAction.INSTANCE.refreshState();
  		ToggleCommand.INSTANCE.refreshState();
  		PrevPageAction.INSTANCE.refreshState();
  		FirstPageAction.INSTANCE.refreshState();
	}
	
	/**
	 * Example: a page at index 2 of a five-page scene sets the slider maximum to 5 and its value
	 * to 3. The label vector gets size 6 with slot 0 left null, so slider value v carries the name
	 * of page v-1. Pages with null or empty names leave their slot null.
	 */
	public void update(Page page, boolean flag) {
		int jPanel = instanceCount;
		
		if (updating) {
			return;
		}
		
		updating = true;
		
		if (page != null) {
			Scene glpage = (Scene) page.getParent();
			
			if (glpage != null) {
				int i = glpage.indexOfChild((TreeNode) page) + 1;
				positionSlider.setMaximum(glpage.getPageCount());
				positionSlider.setValue(i);
				Vector vector = new Vector();
				vector.setSize(glpage.getPageCount() + 1);
				
				// When instanceCount is nonzero the block is left before setLabels, so the slider
				// keeps its previous labels.
				labels: {
					for (int j = 0; j < glpage.getPageCount(); j++) {
						String s = glpage.getPageAt(j).getDisplayName();
						
						if (jPanel != 0) {
							break labels;
						}
						
						if (s != null && s.length() != 0) {
							vector.setElementAt(s, j + 1);
						}
						
						if (jPanel != 0) {
							break;
						}
					}
					
					positionSlider.setLabels(vector);
				}
			}
		}
		
		// flag true disables the slider and both step buttons; the labels and action states are
		// still refreshed.
		setControlsEnabled(!flag);
		updateView(page);
		applyCommands();
		updating = false;
	}
	
	public void setTitle(String s) {
		titleLabel.setText(s);
	}
	
	public void setSubtitle(String s) {
		subtitleLabel.setText(s);
	}
	
	public void setDetail(String s) {
		detailLabel.setText(s);
	}
	
	/**
	 * The row holds the info panel (anchor 17), glue with weight 2, the action buttons (anchor 12)
	 * and glue with weight 1. Spare width is split 2:1 around the buttons; for example, 30 spare
	 * pixels give 20 on the left and 10 on the right.
	 */
	protected JPanel createBody() {
		JPanel innerPanel = new JPanel(new GridBagLayout());
		innerPanel.setOpaque(false);
		GridBagConstraints gridbagconstraints = new GridBagConstraints();
		
		gridbagconstraints.gridx = 0;
		gridbagconstraints.gridy = 0;
		gridbagconstraints.anchor = 17;
		gridbagconstraints.insets.left = 0;
		innerPanel.add(createInfoPanel(), gridbagconstraints);
		
		gridbagconstraints.gridx += 1;
		gridbagconstraints.weightx = 2D;
		gridbagconstraints.fill = 2;
		innerPanel.add(Box.createGlue(), gridbagconstraints);
		
		gridbagconstraints.gridx += 1;
		gridbagconstraints.weightx = 0.0D;
		gridbagconstraints.fill = 0;
		gridbagconstraints.anchor = 12;
		gridbagconstraints.insets.left = 10;
		gridbagconstraints.insets.right = 3;
		
		innerPanel.add(createButtonPanel(), gridbagconstraints);
		
		gridbagconstraints.gridx += 1;
		gridbagconstraints.weightx = 1.0D;
		gridbagconstraints.insets.left = 0;
		gridbagconstraints.insets.right = 0;
		gridbagconstraints.fill = 2;
		innerPanel.add(Box.createGlue(), gridbagconstraints);
		
		return innerPanel;
	}
	
	/**
	 * Builds three icon-and-label pairs that share a tooltip per pair, then the nav panel. Insets
	 * are 15 before the first icon, 4 between an icon and its label, 11 between pairs and 5 before
	 * the nav panel. One MouseForwarder built with this panel listens for mouse and motion events
	 * on every icon and label.
	 */
	protected JPanel createInfoPanel() {
		int jPanel = instanceCount;
		JPanel jPanel1 = new JPanel(new GridBagLayout());
		jPanel1.setOpaque(false);
		GridBagConstraints gridbagconstraints = new GridBagConstraints();
		MouseForwarder mouseforwarder = new MouseForwarder(this);
		gridbagconstraints.gridx = 0;
		gridbagconstraints.gridy = 0;
		gridbagconstraints.insets.left = 15;
		gridbagconstraints.insets.top = 1;
		gridbagconstraints.fill = 0;
		gridbagconstraints.anchor = 17;
		JLabel jLabel = new JLabel(timeIcon);
		jLabel.setOpaque(false);
		jLabel.addMouseListener(mouseforwarder);
		jLabel.addMouseMotionListener(mouseforwarder);
		jLabel.setToolTipText(tooltipTime);
		jPanel1.add(jLabel, gridbagconstraints);
		gridbagconstraints.gridx += 1;
		gridbagconstraints.insets.left = 4;
		gridbagconstraints.insets.top = 2;
		titleLabel = new AntialiasedLabel();
		titleLabel.setForeground(labelColor);
		titleLabel.setToolTipText(tooltipTime);
		titleLabel.addMouseListener(mouseforwarder);
		titleLabel.addMouseMotionListener(mouseforwarder);
		jPanel1.add(titleLabel, gridbagconstraints);
		gridbagconstraints.gridx += 1;
		gridbagconstraints.insets.left = 11;
		gridbagconstraints.insets.top = 1;
		JLabel jLabel1 = new JLabel(remainingIcon);
		jLabel1.setOpaque(false);
		jLabel1.setToolTipText(tooltipRemaining);
		jLabel1.addMouseListener(mouseforwarder);
		jLabel1.addMouseMotionListener(mouseforwarder);
		jPanel1.add(jLabel1, gridbagconstraints);
		gridbagconstraints.gridx += 1;
		gridbagconstraints.insets.left = 4;
		gridbagconstraints.insets.top = 2;
		subtitleLabel = new AntialiasedLabel();
		subtitleLabel.setForeground(labelColor);
		subtitleLabel.setToolTipText(tooltipRemaining);
		subtitleLabel.addMouseListener(mouseforwarder);
		subtitleLabel.addMouseMotionListener(mouseforwarder);
		jPanel1.add(subtitleLabel, gridbagconstraints);
		gridbagconstraints.gridx += 1;
		gridbagconstraints.insets.left = 11;
		gridbagconstraints.insets.top = 1;
		JLabel jLabel2 = new JLabel(totalIcon);
		jLabel2.setOpaque(false);
		jLabel2.setToolTipText(tooltipTotal);
		jLabel2.addMouseListener(mouseforwarder);
		jLabel2.addMouseMotionListener(mouseforwarder);
		jPanel1.add(jLabel2, gridbagconstraints);
		gridbagconstraints.gridx += 1;
		gridbagconstraints.insets.left = 4;
		gridbagconstraints.insets.top = 2;
		detailLabel = new AntialiasedLabel();
		detailLabel.setForeground(labelColor);
		detailLabel.setToolTipText(tooltipTotal);
		detailLabel.addMouseListener(mouseforwarder);
		detailLabel.addMouseMotionListener(mouseforwarder);
		jPanel1.add(detailLabel, gridbagconstraints);
		gridbagconstraints.gridx += 1;
		gridbagconstraints.insets.left = 5;
		gridbagconstraints.insets.top = 0;
		jPanel1.add(createNavPanel(), gridbagconstraints);
		
		// Increments UndoableAction.buttonCount only when instanceCount was nonzero on entry.
		if (jPanel != 0) {
			int i = UndoableAction.buttonCount;
			UndoableAction.buttonCount = ++i;
		}
		
		return jPanel1;
	}
	
	/**
	 * Stacks back above forward in one column. Both are non-focusable, borderless and report to
	 * actionPerformed.
	 */
	protected JPanel createNavPanel() {
		JPanel jPanel = new JPanel(new GridBagLayout());
		jPanel.setOpaque(false);
		GridBagConstraints gridbagconstraints = new GridBagConstraints();
		gridbagconstraints.gridx = 0;
		gridbagconstraints.gridy = 0;
		gridbagconstraints.insets = new Insets(0, 0, 0, 0);
		gridbagconstraints.anchor = 11;
		backButton = UiFactory.getInstance().createIconButton(xorDecode10(""), xorDecode10(""), xorDecode10(""));
		backButton.addActionListener(this);
		backButton.setToolTipText(tooltipBack);
		backButton.setFocusable(false);
		backButton.setBorder(BorderFactory.createEmptyBorder());
		jPanel.add(backButton, gridbagconstraints);
		gridbagconstraints.gridy += 1;
		forwardButton = UiFactory.getInstance().createIconButton(xorDecode10(""), xorDecode10(""), xorDecode10(""));
		forwardButton.addActionListener(this);
		forwardButton.setToolTipText(tooltipForward);
		forwardButton.setFocusable(false);
		forwardButton.setBorder(BorderFactory.createEmptyBorder());
		jPanel.add(forwardButton, gridbagconstraints);
		return jPanel;
	}
	
	/**
	 * Places the first, previous, toggle, next and last buttons in that order, each with equal
	 * weight and anchored at the top (11).
	 */
	protected JPanel createButtonPanel() {
		JPanel innerPanel = new JPanel(new GridBagLayout());
		innerPanel.setOpaque(false);
		GridBagConstraints gridbagconstraints = new GridBagConstraints();
		gridbagconstraints.gridx = 0;
		gridbagconstraints.gridy = 0;
		gridbagconstraints.weightx = 1.0D;
		gridbagconstraints.weighty = 1.0D;
		gridbagconstraints.anchor = 11;
		firstButton = FirstPageAction.INSTANCE.createButton();
		innerPanel.add(firstButton, gridbagconstraints);
		gridbagconstraints.gridx += 1;
		secondButton = PrevPageAction.INSTANCE.createButton();
		innerPanel.add(secondButton, gridbagconstraints);
		gridbagconstraints.gridx += 1;
		thirdButton = ToggleCommand.INSTANCE.createButton();
		innerPanel.add(thirdButton, gridbagconstraints);
		gridbagconstraints.gridx += 1;
		fourthButton = NextPageAction.INSTANCE.createButton();
		innerPanel.add(fourthButton, gridbagconstraints);
		gridbagconstraints.gridx += 1;
		fifthButton = LastPageAction.INSTANCE.createButton();
		innerPanel.add(fifthButton, gridbagconstraints);
		return innerPanel;
	}
	
	/**
	 * Runs inside the superclass constructor; update later replaces the maximum with the real page
	 * count.
	 */
	protected JPanel createContent() {
		positionSlider = new LabeledSlider(1, 11, 1);
		positionSlider.setMinorTickSpacing(1);
		positionSlider.setMajorTickSpacing(10);
		positionSlider.setSnapToTicks(true);
		positionSlider.setPaintTrack(true);
		positionSlider.setPaintTicks(true);
		positionSlider.setFocusable(false);
		positionSlider.setCaption(sliderTitle);
		JPanel jpanel = super.createContent();
		jpanel.add(positionSlider, "Center");
		return jpanel;
	}
	
	/**
	 * Reads the active page's padding, steps it by range and stores it back. With instanceCount
	 * zero, back maps -50 to -10, -10 to 6, -2 to 0, 2 to 4, 10 to 20, 30 to 40 and 50 to 90.
	 * Forward maps 50 to 10, 30 to 20, 10 to 4, 3 to 0, 0 to -4, -10 to -26 and -50 to -90.
	 */
	public void actionPerformed(ActionEvent e) {
		int j = instanceCount;
		Object obj = e.getSource();
		UndoController gluiview = QMainApp.getMainWindow().getDocument();
		Page glpage = QMainApp.getMainWindow().getScene().getActiveChild();
		int i = glpage.getPadding();
		
		// step the value to the next level; only the first matching range applies
		if (obj == backButton) {
			do {
				if (i < -40L) {
					i = (int) ((long) i + 40L);
					
					if (j == 0) {
						break;
					}
				}
				
				if (i < -20L) {
					i = (int) ((long) i + 20L);
					
					if (j == 0) {
						break;
					}
				}
				
				if (i < -4L) {
					i = (int) ((long) i + 16L);
					
					if (j == 0) {
						break;
					}
				}
				
				if (i < 0) {
					i = 0;
					
					if (j == 0) {
						break;
					}
				}
				
				if (i < 4L) {
					i = 4;
					
					if (j == 0) {
						break;
					}
				}
				
				if (i < 20L) {
					i = 20;
					
					if (j == 0) {
						break;
					}
				}
				
				if (i < 40L) {
					i = 40;
					
					if (j == 0) {
						break;
					}
				}
				
				i = (int) ((long) i + 40L);
				
				if (j == 0) {
					break;
				}
			} while (false);
		}
		
		if (obj == forwardButton) {
			do {
				if (i <= -40L) {
					i = (int) ((long) i - 40L);
					
					if (j == 0) {
						break;
					}
				}
				
				if (i <= -20L) {
					i = (int) ((long) i - 20L);
					
					if (j == 0) {
						break;
					}
				}
				
				if (i <= -4L) {
					i = (int) ((long) i - 16L);
					
					if (j == 0) {
						break;
					}
				}
				
				if (i <= 0) {
					i = -4;
					
					if (j == 0) {
						break;
					}
				}
				
				if (i <= 4L) {
					i = 0;
					
					if (j == 0) {
						break;
					}
				}
				
				if (i <= 20L) {
					i = 4;
					
					if (j == 0) {
						break;
					}
				}
				
				if (i <= 40L) {
					i = 20;
					if (j != 0) {
						i = (int) ((long) i - 40L);
						
					}
				} else {
					i = (int) ((long) i - 40L);
				}
			} while (false);
			
			// A forward step is kept only if layoutColumn accepts the new value; otherwise the
			// method returns and the padding is unchanged. A back step has no such check.
			if (!glpage.layoutColumn(i)) {
				return;
			}
		}
		
		// After the padding is stored, the document refreshes and updates its model before the
		// detail label shows the new formatted time.
		glpage.setPadding(i);
		gluiview.refresh();
		gluiview.updateModel();
		updateView(glpage);
	}
	
	/**
	 * Removing before adding leaves at most one registration of this listener. When instanceCount
	 * is nonzero the listener ends up removed, although the slider is still enabled.
	 */
	private void setControlsEnabled(boolean flag) {
		if (flag) {
			positionSlider.removeChangeListener(this);
			positionSlider.addChangeListener(this);
			
			if (instanceCount != 0) {
				positionSlider.removeChangeListener(this);
			}
		} else {
			positionSlider.removeChangeListener(this);
		}
		
		positionSlider.setEnabled(flag);
		backButton.setEnabled(flag);
		forwardButton.setEnabled(flag);
	}
	
	/**
	 * A null page leaves the labels unchanged. After validate, a panel narrower than its minimum
	 * is resized to the full minimum size, so its height changes too: 300x80 with a 340x60 minimum
	 * becomes 340x60.
	 */
	private void updateView(Page page) {
		if (page != null) {
			setTitle(page.describeShort());
			setSubtitle(page.describeSize());
  			setDetail(new StringBuffer().append(CommonUtils.formatTime(page.getPadding(), true)).append(xorDecode10("")).toString());
  			validate();
  			Dimension dimension = getSize();
  			Dimension dimension1 = getMinimumSize();
  			
  			if (dimension.width < dimension1.width) {
  				setSize(dimension1);
  			}
  			
  			repaint();
		}
	}
	
	public void componentResized(ComponentEvent e) {
	}
	
	public void componentMoved(ComponentEvent e) {
	}
	
	/**
	 * Refreshes the action buttons whenever the panel becomes visible, since their state may have
	 * changed while it was hidden.
	 */
	public void componentShown(ComponentEvent e) {
		applyCommands();
	}
	
	public void componentHidden(ComponentEvent e) {
	}
	
	/**
	 * Slider value v selects the page at index v-1; for example, value 1 shows the first page.
	 * Setting updating first means the setValue calls below do not run this method again.
	 */
	public void stateChanged(ChangeEvent e) {
		if (updating) {
			return;
		}
		
		updating = true;
		Scene scene = QMainApp.getMainWindow().getScene();
  		DocumentView documentview = QMainApp.getMainWindow().getDocumentView();
  		Page glpage = scene.getPageAt(positionSlider.getValue() - 1);
  		
		if (glpage.isVisible()) {
			documentview.setDocument(glpage);
			updateView(glpage);
			
			if (instanceCount != 0) {
				int i = scene.indexOfChild((TreeNode) documentview.getDocument());
				positionSlider.setValue(i + 1);
			}
		} else {
			// the selected page cannot be shown, so the slider returns to the current one
			int i = scene.indexOfChild((TreeNode) documentview.getDocument());
			positionSlider.setValue(i + 1);
		}
		
		updating = false;
	}
	
	// XORs each character with a repeating five-value key
	private static String xorDecode10(String text) {
		char[] chars = text.toCharArray();
		int len = chars.length;
		for (int i = 0; i < len; i++) {
			int idx = i;
			char c = chars[idx];
			int key;
			switch (i % 5) {
				case 0: key = 56; break;
				case 1: key = 63; break;
				case 2: key = 25; break;
				case 3: key = 88; break;
				default: key = 59;
			}
			chars[idx] = (char)(c ^ key);
		}
		return new String(chars);
	}
}
