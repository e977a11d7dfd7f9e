/*
 * Opens an edit session on the selected figure when that figure is also a SelectableNode. The
 * session is created on first use and then reused with one EditStateListener attached, so later
 * changes in it are written through createEditState to a profile entry rather than to the figure's
 * own style.
 */
package renvelia.command.style;

import java.awt.event.ActionEvent;

import renvelia.edit.palette.EditSession;
import renvelia.item.BasicFigure;
import renvelia.border.SelectableNode;
import renvelia.profile.NodeAttribute;
import renvelia.profile.ProfileManager;

/** Opens the edit dialog for the selected node. */
public class PropertyDialogCommand extends EditCommand {
    public static final String label7 = "";
    
    public static PropertyDialogCommand INSTANCE = new PropertyDialogCommand("menu.properties",null);
    
    /**
     * Package-private because EditStateListener reads the node back from it; null until the first
     * actionPerformed that finds a node.
     */
    EditSession editor;
    
    private PropertyDialogCommand(String commandName, String commandLabel) {
        super(commandName,commandLabel);
        setIconKey(decode(""));
        setSelectedIconKey(decode(""));
    }
    
    public void actionPerformed(ActionEvent event) {
        if (!isEnabled())
			return;
        SelectableNode node = getSelectedShape();
        if (node == null)
			return;
        
        if (editor == null) {
            editor = new EditSession();
            editor.addChangeListener(new EditStateListener(this));
        }
        // setNode runs on every call, so a reused session is pointed at the current selection
        // before it is shown.
        editor.setNode(node);
        showAt(editor, event.getSource());
        getMainPanel().repaint();
    }
    
    protected SelectableNode getSelectedShape() {
        BasicFigure color = getColor();
        if (color instanceof SelectableNode) {
            return (SelectableNode) color;
        } else {
			return null;
		}
    }
    
    protected NodeAttribute createEditState() {
        // Unlike the other commands, the attribute comes from ProfileManager and does not depend
        // on the selection.
        return ProfileManager.getEntry(decode(""), decode(""));
    }

	// XOR-decodes an obfuscated string constant
	private static String decode(String s) {
		char[] c = s.toCharArray();
		for (int i = 0; i < c.length; i++) {
			int k;
			switch (i % 5) {
				case 0: k = 23; break;
				case 1: k = 38; break;
				case 2: k = 85; break;
				case 3: k = 32; break;
				default: k = 17; break;
			}
			c[i] = (char) (c[i] ^ k);
		}
		return new String(c);
	}
}
