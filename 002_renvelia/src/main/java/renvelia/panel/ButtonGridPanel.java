/*
 * Builds the insert panel's grid of command toolbar buttons and keeps their enabled state current.
 * createContent places buttons two per row through a running cellIndex that addButton and
 * addSpacer share, so the order of calls fixes each button's cell. The Config restriction flags
 * decide which button groups are added, and a spacer always moves placement to the start of a
 * fresh row. refresh asks every command to update its state, including commands whose buttons the
 * flags left out.
 */
package renvelia.panel;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Point;

import javax.swing.AbstractButton;
import javax.swing.Box;
import javax.swing.JPanel;
import javax.swing.border.EmptyBorder;

import renvelia.activation.Config;
import renvelia.command.actions.CreateLinkCommand;
import renvelia.command.actions.CreateTextCommand;
import renvelia.command.actions.DuplicatePageCommand;
import renvelia.command.actions.ImagePasteCommand;
import renvelia.command.actions.InsertCenteredCommand;
import renvelia.command.actions.InsertIconCommand;
import renvelia.command.actions.InsertTextBoxCommand;
import renvelia.command.actions.InsertTopLeftCommand;
import renvelia.command.actions.NewElementCommand;
import renvelia.command.actions.OpenDirectCommand;
import renvelia.command.actions.OpenImageCommand;
import renvelia.command.actions.ResetEditCommand;
import renvelia.command.actions.AddLayerCommand;
import lorrodor.common.i18n.Localizer;

/**
 * A two-column grid of command buttons.
 */
public class ButtonGridPanel extends CollapsiblePanel {
    
    private static final String title = Localizer.getInstance().getString("panel.insert");
    
    private static final int gridColumns = 3;
    private static final int gridRows = 3;
    
    private static final int strutHeight = 5;
    
    /**
     * Next free cell in row-major order across two columns; cell n sits at column n % 2, row n /
     * 2.
     */
    private int cellIndex;
    
    public ButtonGridPanel(Point orig) {
        super("buttonGridPanel", title, false, 1, orig);
        setIndex(1);
    }
    
    /**
     * Refreshes all thirteen commands, not only those whose buttons createContent added.
     */
    public void refresh() {
        NewElementCommand.instance.refreshState();
        DuplicatePageCommand.instance.refreshState();
        ImagePasteCommand.instance.refreshState();
        InsertTextBoxCommand.INSTANCE.refreshState();
        InsertIconCommand.instance.refreshState();
        ResetEditCommand.instance.refreshState();
        InsertCenteredCommand.instance.refreshState();
        CreateLinkCommand.instance.refreshState();
        OpenImageCommand.INSTANCE.refreshState();
        OpenDirectCommand.INSTANCE.refreshState();
        AddLayerCommand.INSTANCE.refreshState();
        InsertTopLeftCommand.instance.refreshState();
        CreateTextCommand.instance.refreshState();
    }
    
    protected JPanel createContent() {
        JPanel jPanel = new JPanel(new GridBagLayout());
        jPanel.setBorder(new EmptyBorder(6, 6, 10, 6));
        
        // Restarting at cell 0 lets a rebuilt content panel begin top-left instead of continuing
        // below the previous build's cells.
        cellIndex = 0;
        
        addButton(jPanel, DuplicatePageCommand.instance.createToolbarButton());
        addButton(jPanel, NewElementCommand.instance.createToolbarButton());
        // In restricted mode this button is skipped, so only three buttons precede the spacer and
        // the spacer must round up to a fresh row.
        if (!Config.isRestricted())
            addButton(jPanel, InsertTextBoxCommand.INSTANCE.createToolbarButton());
        addButton(jPanel, ImagePasteCommand.instance.createToolbarButton());
        
        addSpacer(jPanel);
        
        if(!Config.isRestricted()) {
            addButton(jPanel, ResetEditCommand.instance.createToolbarButton());
            addButton(jPanel, OpenDirectCommand.INSTANCE.createToolbarButton());
            addButton(jPanel, OpenImageCommand.INSTANCE.createToolbarButton());
            addButton(jPanel, InsertIconCommand.instance.createToolbarButton());
        }
        
        // The second group needs both flags clear, and the spacer after it is added only with the
        // group.
        if(!Config.isRestricted() && !Config.isPartlyRestricted()) {
            addButton(jPanel, CreateLinkCommand.instance.createToolbarButton());
            addButton(jPanel, InsertCenteredCommand.instance.createToolbarButton());
            addButton(jPanel, InsertTopLeftCommand.instance.createToolbarButton());
            addButton(jPanel, CreateTextCommand.instance.createToolbarButton());
            
            addSpacer(jPanel);
        }
        
        // For every combination of the flags cellIndex is even here (16, 10 or 6), so this
        // full-width button starts in column 0.
        addButton(jPanel, AddLayerCommand.INSTANCE.createToolbarButton(), true);
        
        return jPanel;
    }
    
    private void addButton(JPanel panel, AbstractButton button) {
        addButton(panel, button, false);
    }
    
    /**
     * Places the button in the cell given by cellIndex and advances it. With fillRow the button
     * spans both columns, stretches horizontally and uses up two cells. Example: cellIndex 5 gives
     * column 1, row 2.
     */
    private void addButton(JPanel panel, AbstractButton button, boolean fillRow) {
        GridBagConstraints constraints = new GridBagConstraints();
        constraints.gridx = cellIndex % 2;
        constraints.gridy = cellIndex / 2;
        
        if(fillRow) {
            constraints.gridwidth = 2;
            
            constraints.weightx = 1;
            constraints.fill = GridBagConstraints.HORIZONTAL;
            
            ++cellIndex;
        }
        
        ++cellIndex;
        
        // Gaps of 3 pixels go only between cells, above rows after the first and left of the
        // second column, so outer spacing comes from the border alone.
        if(constraints.gridy > 0)
            constraints.insets.top = 3;
        
        if(constraints.gridx > 0)
            constraints.insets.left = 3;
        
        panel.add(button, constraints);
    }
    
    
    // vertical gap spanning both columns; following buttons start on a new row
    private void addSpacer(JPanel panel) {
        GridBagConstraints constraints = new GridBagConstraints();
        
        // Example: cellIndex 3 gives column 1, row 1. It becomes 5, then 6, and the strut goes in
        // row 2, so the next button lands at cell 6, column 0 of row 3. From an even index such as
        // 4 the strut takes row 2 and cellIndex becomes 6, so the index always ends even.
        int gridX = cellIndex % 2;
        int gridY = cellIndex / 2;
        
        cellIndex += 2;
        if(gridX > 0) {
            ++cellIndex;
            ++gridY;
        }
        
        constraints.gridx = gridX;
        constraints.gridy = gridY;
        constraints.gridwidth = 2;
        
        panel.add(Box.createVerticalStrut(strutHeight), constraints);
    }

    /**
     * Returns a copy of str with each character XORed with one of five fixed characters picked by
     * its index modulo 5; running it twice gives back the input.
     */
    private static String decode(String str) {
        char[] ca = str.toCharArray();
        
        for(int i = 0, max = ca.length; i < max; i++) {
            char c = ca[i];
            
            switch(i % 5) {
                case 0: {
                    c ^= (char)'"';
                    break;
                }
                case 1: {
                    c ^= (char)'Z';
                    break;
                }
                case 2: {
                    c ^= (char)')';
                    break;
                }
                case 3: {
                    c ^= (char)'\u001d';
                    break;
                }
                default: {
                    c ^= (char)'N';
                    break;
                }
            }
            ca[i] = c; 
        }
        return new String(ca);
    }
    
}
