/*
 * Menu action for the line colour of the end node of the single selected link edge. It mirrors the
 * fill-colour action but works on the end node and end kind. getColor reads the colour, and
 * applyColor writes it to the selected edge or, with alt, to the collected edges of the same
 * class. Each write is followed by the parent's page expand and repaint. The action also supplies
 * its own toolbar button, and its branches depend on the shared ObjectAction.state.
 */
package renvelia.command.actions2;

import java.awt.Color;
import java.util.LinkedList;

import javax.swing.JButton;

import renvelia.edit.link.LinkEdge;
import renvelia.profile.NodeAttribute;
import renvelia.profile.SettingsNode;
import renvelia.ui3.PaintedButton;
import renvelia.export2.Page;
import renvelia.export2.Scene;
import lorrodor.common.i18n.Localizer;

public class ForegroundColorAction extends ColorableAction {
    public final static String label5="";

    public static ForegroundColorAction instance=new ForegroundColorAction("menu.textColour", null);

    private ForegroundColorAction(final String label, final String labelInvocation) {
        super(label, labelInvocation);
    }

    /**
     * Builds a transparent, borderless PaintedButton whose icon comes from Localizer and which has
     * no tooltip.
     */
    public JButton createToolbarButton() {
        final PaintedButton button = new PaintedButton(Localizer.getInstance().getIcon(decode("")));
        button.setOpaque(false);
        button.setBorderPainted(false);
        button.setToolTipText(null);
        return button;
    }

    /**
     * Null when there is no single selected edge or it has no end node.
     */
    public Color getColor() {
         final LinkEdge target=findTarget();
        if(target!=null && target.getEndNode()!=null) {
            return target.getEndNode().getLineColor();
        }
        return null;
    }

	@Override
	public void applyColor(final Color color, final boolean alt) {
        // Read once, so every branch below sees the value from the start of the call.
        final int state=ObjectAction.state;
        final LinkEdge target=findTarget();
        if(target!=null) {
            // Without alt, only the selected edge's end node changes. With state 0 the method
            // returns after the parent's expand and repaint. An edge with no end node ends the
            // call unchanged.
            if(!alt) {
                if(target.getEndNode()==null) {
                    return;
                }
                target.getEndNode().setLineColor(color);
                super.applyColor(color, alt);
                if(state==0) {
                    return;
                }
            }
            // Reached with alt set, or after the non-alt path when state is nonzero. The active
            // scene supplies every edge matching the selected edge's runtime class.
            final Scene pane=getActiveDocumentView();
            if(pane!=null) {
                final LinkedList found=new LinkedList();
                pane.collectByClass(target.getClass(), found);
                for(LinkEdge runtime : (LinkedList<LinkEdge>)found) {
                    runtime.getEndNode().setLineColor(color);
                    // A nonzero state returns after the first edge, so neither the page expand nor
                    // the final parent call runs.
                    if(state!=0) {
                        return;
                    }
                    // Page is loaded by name once and kept in classCache. The edge's enclosing
                    // page is expanded if there is one.
                    final Page cSig=(Page)runtime.findAncestorOfClass(classCache==null ? (classCache=loadClass8("renvelia.export2.Page")) : classCache);
                    if(cSig!=null) {
                        cSig.setExpanded(true);
                    }
                    if(state!=0) {
                        break;
                    }
                }
                super.applyColor(color, alt);
                return;
            }
        }
	}

    /**
     * Walks edge, adapter, child node and attribute; any null along the way gives null.
     */
    public NodeAttribute createEditState() {
        final LinkEdge target=findTarget();
        if(target!=null) {
            final SettingsNode anode=target.getAdapter();
            if(anode!=null) {
                final SettingsNode pallette=anode.findChild(decode(""));
                if(pallette!=null) {
                    return pallette.findAttribute(decode(""));
                }
            }
        }
        return null;
    }

    @Override
    public void refreshState() {
        super.refreshState();
        final LinkEdge target=findTarget();
        if(target!=null) {
            // End kind 0 enables the action while state is 0; other kinds disable it. With no edge
            // selected, the state from super.refreshState is kept.
            if(target.getEndKind()==0) {
                setEnabled(true);
                if(ObjectAction.state==0) {
                    return;
                }
            }
            setEnabled(false);
        }
    }

    /**
     * End name of the selected edge, or null without one.
     */
    protected String getName2() {
        final LinkEdge target=findTarget();
        if(target!=null) {
            return target.getEndName();
        }
        return null;
    }

    // Cache for the class resolved by loadClass8.
    static Class classCache;

    /**
     * Wraps ClassNotFoundException in NoClassDefFoundError, keeping it as the cause.
     */
    static Class loadClass8(final String loadingName) {
        try {
            return Class.forName(loadingName);
        } catch(ClassNotFoundException e8){
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e8);
        }
    }

    /** Decodes an encoded string literal. */
    private static String decode(final String encoded) {
        // XORs each character with a key chosen by index modulo 5. For example, index 3 uses key
        // 39 and index 5 wraps back to key 8. Running it twice gives back the input.
        char[] chars = encoded.toCharArray();
        int length = chars.length;
        for (int i = 0; i < length; i++) {
            int index = i;
            char ch = chars[index];
            int key;
            switch (i % 5) {
                case 0:
                    key = 8;
                    break;
                case 1:
                    key = 30;
                    break;
                case 2:
                    key = 120;
                    break;
                case 3:
                    key = 39;
                    break;
                default:
                    key = 23;
                    break;
            }
            chars[index] = (char) (ch ^ key);
        }
        return new String(chars);
    }
}
