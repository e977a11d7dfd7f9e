/*
 * Edits the line width of the single selected figure through a spinner panel and a menu of fixed
 * widths 1 to 10. Both routes end in setValue, which writes the width to the figure and to the
 * style attribute from createEditState, sends a value event to the registered property listeners
 * so the spinners show the new width, and repaints. refreshState feeds the figure's stroke back
 * into the same path.
 */
package renvelia.command.style;

import java.awt.BasicStroke;
import java.awt.event.ActionEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;

import renvelia.component.ActionUpdatingMenu;
import renvelia.export2.Page;
import renvelia.item.BasicFigure;
import renvelia.profile.NodeAttribute;
import renvelia.profile.SettingsNode;
import renvelia.ui.CommonUtils;
import lorrodor.common.i18n.Localizer;

/** Change line width. */
public class LineWidthCommand extends EditCommand {
    /**
     * Shared instance created when the class loads; the constructor is private, so this is how the
     * command is reached.
     */
    public static LineWidthCommand INSTANCE = new LineWidthCommand("menu.lineWidth",null);
    
    private LineWidthCommand(String commandName, String commandLabel) {
        super(commandName,commandLabel);
        setTitle(Localizer.getInstance().getString("menu.lineWidth"));
    }
    
    public void refreshState() {
        super.refreshState();
        BasicFigure color = getColor();
        if (color != null) {
            // The cast throws ClassCastException if the figure's stroke is some other Stroke type.
            // The float width is truncated, so 2.7 becomes 2.
            BasicStroke lineStroke = (BasicStroke) color.getStroke();
            if (lineStroke != null) {
                setValue(this, new Integer((int) lineStroke.getLineWidth()));
                if (EditCommand.recursionDepth == 0) {
					return;
				}
            }
            // Reached when the stroke is null, and also after the width above when recursionDepth
            // is nonzero; either way the figure's width becomes 0.
            setValue(this, new Integer(0));
        }
    }
    
    public JComponent createPanel() {
        JPanel panel = new JPanel();
        panel.setOpaque(false);
        panel.setLayout(new BoxLayout(panel, BoxLayout.X_AXIS));
        JLabel label = new JLabel(Localizer.getInstance().getString("menu.lineWidth"));
        label.setOpaque(false);
        label.setToolTipText(getTitle());
        panel.add(label);
        panel.add(Box.createHorizontalStrut(2));
        int minValue = 0;
        int maxValue = 50;
        // Range 0 to 50 in steps of 1, starting at 0 until refreshState or a value event sets it.
        JSpinner spinner = new JSpinner(new SpinnerNumberModel(minValue, minValue, maxValue, 1));
        CommonUtils.setTooltipRecursive(spinner, getTitle());
        // User edits go spinner, SpinnerValueListener, then setValue with the spinner as source.
        spinner.addChangeListener(new SpinnerValueListener(this));
        panel.add(spinner);
        // Each call registers another listener, so every panel built stays in step; none are
        // removed here.
        addPropertyChangeListener(new IntSpinnerPropertyListener(spinner));
        return panel;
    }
    
    public ActionUpdatingMenu createMenu() {
        ActionUpdatingMenu menu = new StrokeWidthMenuUpdater(this, this);
        menu.add(createMenuItem(1));
        menu.add(createMenuItem(2));
        menu.add(createMenuItem(3));
        menu.add(createMenuItem(4));
        menu.add(createMenuItem(5));
        menu.add(createMenuItem(6));
        menu.add(createMenuItem(7));
        menu.add(createMenuItem(8));
        menu.add(createMenuItem(9));
        menu.add(createMenuItem(10));
        return menu;
    }
    
    private JCheckBoxMenuItem createMenuItem(int menuValue) {
        JCheckBoxMenuItem menuItem = new JCheckBoxMenuItem(Integer.toString(menuValue));
        // The width is stored on the item under the same client-property key that actionPerformed
        // reads back.
        menuItem.putClientProperty(decode(""), new Integer(menuValue));
        menuItem.addActionListener(this);
        return menuItem;
    }
    
    public void setValue(Object source, Object value) {
        BasicFigure color = getColor();
        if (color == null)
			return;
        
        int oldWidth = color.getLineWidth();
        // Unboxing throws if value is null or not an Integer; spinner and menu values are
        // Integers.
        int width = (Integer) value;
        
        color.setLineWidth(width);
        
        NodeAttribute attr = createEditState();
        if (attr != null) {
            attr.setValue(new Integer(width));
        }
        
        // The event is built and delivered directly rather than through a fire method, so
        // listeners get it even when old and new widths are equal.
        PropertyChangeEvent event = new PropertyChangeEvent(source, "value",
        		new Integer(oldWidth), new Integer(width));
        PropertyChangeListener[] aListeners = getPropertyChangeListeners();
        for (int i = 0; i < aListeners.length; i++) {
            aListeners[i].propertyChange(event);
            // When recursionDepth is nonzero only the first listener is told.
            if (EditCommand.recursionDepth != 0) {
				break;
			}
        }
        
        Page page = getActiveDocument();
        if (page != null) {
            page.setExpanded(true);
        }
        getMainPanel().repaint();
    }
    
    public void actionPerformed(ActionEvent e) {
        // Events from other sources are ignored.
        if (e.getSource() instanceof JCheckBoxMenuItem) {
            JCheckBoxMenuItem item = (JCheckBoxMenuItem) e.getSource();
            Integer menuValue = (Integer) item.getClientProperty(decode(""));
            setValue(item, menuValue);
        }
    }
    
    protected NodeAttribute createEditState() {
        SettingsNode style = getName2();
        if (style != null) {
            return style.findAttribute(decode(""));
        } else {
			return null;
		}
    }

	// XOR-decodes an obfuscated string constant
	private static String decode(String s) {
		char[] c = s.toCharArray();
		for (int i = 0; i < c.length; i++) {
			int k;
			switch (i % 5) {
				case 0: k = 39; break;
				case 1: k = 91; break;
				case 2: k = 91; break;
				case 3: k = 50; break;
				default: k = 85; break;
			}
			c[i] = (char) (c[i] ^ k);
		}
		return new String(c);
	}
}
