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
import renvelia.command.misc.FooterCommand;
import lorrodor.common.i18n.Localizer;

/**
 * A two-column grid of command buttons.
 */
public class ButtonGridPanel extends PageView {
    
    private static final String title = Localizer.getInstance().getString(decode(""));
    
    private static final int gridColumns = 3;
    private static final int gridRows = 3;
    
    private static final int strutHeight = 5;
    
    private int cellIndex;
    
    public ButtonGridPanel(Point orig) {
        super(decode(""), title, false, 1, orig);
        setIndex(1);
    }
    
    public void refresh() {
        NewElementCommand.instance.update();
        DuplicatePageCommand.instance.update();
        ImagePasteCommand.instance.update();
        InsertTextBoxCommand.INSTANCE.update();
        InsertIconCommand.instance.update();
        ResetEditCommand.instance.update();
        InsertCenteredCommand.instance.update();
        CreateLinkCommand.instance.update();
        OpenImageCommand.INSTANCE.update();
        OpenDirectCommand.INSTANCE.update();
        FooterCommand.instance.update();
        InsertTopLeftCommand.instance.update();
        CreateTextCommand.instance.update();
    }
    
    protected JPanel createContent() {
        JPanel jPanel = new JPanel(new GridBagLayout());
        jPanel.setBorder(new EmptyBorder(6, 6, 10, 6));
        
        cellIndex = 0;
        
        addButton(jPanel, DuplicatePageCommand.instance.getButton());
        addButton(jPanel, NewElementCommand.instance.getButton());
        if (!Config.isRestricted())
            addButton(jPanel, InsertTextBoxCommand.INSTANCE.getButton());
        addButton(jPanel, ImagePasteCommand.instance.getButton());
        
        addSpacer(jPanel);
        
        if(!Config.isRestricted()) {
            addButton(jPanel, ResetEditCommand.instance.getButton());
            addButton(jPanel, OpenDirectCommand.INSTANCE.getButton());
            addButton(jPanel, OpenImageCommand.INSTANCE.getButton());
            addButton(jPanel, InsertIconCommand.instance.getButton());
        }
        
        if(!Config.isRestricted() && !Config.isPartlyRestricted()) {
            addButton(jPanel, CreateLinkCommand.instance.getButton());
            addButton(jPanel, InsertCenteredCommand.instance.getButton());
            addButton(jPanel, InsertTopLeftCommand.instance.getButton());
            addButton(jPanel, CreateTextCommand.instance.getButton());
            
            addSpacer(jPanel);
        }
        
        addButton(jPanel, FooterCommand.instance.getButton(), true);
        
        return jPanel;
    }
    
    private void addButton(JPanel panel, AbstractButton button) {
        addButton(panel, button, false);
    }
    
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
        
        if(constraints.gridy > 0)
            constraints.insets.top = 3;
        
        if(constraints.gridx > 0)
            constraints.insets.left = 3;
        
        panel.add(button, constraints);
    }
    
    
    // vertical gap spanning both columns; following buttons start on a new row
    private void addSpacer(JPanel panel) {
        GridBagConstraints constraints = new GridBagConstraints();
        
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
