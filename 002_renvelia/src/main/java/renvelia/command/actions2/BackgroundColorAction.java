/*
 * Menu action that reads and sets the line colour of the middle node of the single selected link
 * edge. getColor reports that colour, and applyColor writes it. When alt is set, applyColor also
 * walks the edges of the same class in the active scene. Afterwards ColorableAction.applyColor
 * expands the active page and repaints the main panel. refreshState enables the action only for an
 * edge whose start kind is 0, and createEditState looks up a settings attribute through the edge's
 * adapter. The shared ObjectAction.state value decides several early returns.
 */
package renvelia.command.actions2;

import java.awt.Color;
import java.util.LinkedList;

import renvelia.edit.link.LinkEdge;
import renvelia.profile.NodeAttribute;
import renvelia.profile.SettingsNode;
import renvelia.export2.Page;
import renvelia.export2.Scene;

public class BackgroundColorAction extends ColorableAction {
    public final static String label6="";

    /**
     * Shared instance, built once when the class loads; the private constructor keeps other code
     * from making more.
     */
    public static BackgroundColorAction instance=new BackgroundColorAction("menu.fillColour", null);

    private BackgroundColorAction(final String label, final String labelInvocation) {
        super(label, labelInvocation);
    }

    /**
     * Returns null when there is no single selected edge or the edge has no middle node, so
     * callers must cope with a missing colour.
     */
    public Color getColor() {
        final LinkEdge target=findTarget();
        if(target!=null && target.getMiddleNode()!=null) {
            return target.getMiddleNode().getLineColor();
        }
        return null;
    }

    @Override
    public void applyColor(final Color color, final boolean alt) {
        // Copied into a local, so each branch below tests the value as it was when the call began.
        final int state=ObjectAction.state;
        final LinkEdge target=findTarget();
        if(target!=null) {
            // Without alt, only the selected edge's middle node is recoloured. When state is 0 the
            // method stops right after the parent's expand and repaint. An edge with no middle
            // node ends the call with nothing changed.
            if(!alt) {
                if(target.getMiddleNode()==null) {
                    return;
                }
                target.getMiddleNode().setLineColor(color);
                super.applyColor(color, alt);
                if(state==0) {
                    return;
                }
            }
            // With alt set, or after the non-alt path when state is nonzero, edges are gathered by
            // collectByClass using the selected edge's runtime class.
            final Scene pane=getActiveDocumentView();
            if(pane!=null) {
                final LinkedList found=new LinkedList();
                pane.collectByClass(target.getClass(), found);
                // Edges without a middle node are not recoloured but still reach the page lookup.
                // With a nonzero state the method returns after the first edge, which also skips
                // the final parent call.
                for(LinkEdge runtime : (LinkedList<LinkEdge>)found) {
                    if(runtime.getMiddleNode()!=null) {
                        runtime.getMiddleNode().setLineColor(color);
                    }
                    if(state!=0) {
                        return;
                    }
                    // The Page class is resolved by name on first use and cached in classCache.
                    // The edge's enclosing page is then expanded so the change is visible.
                    final Page cSig=(Page)runtime.findAncestorOfClass(classCache==null ? (classCache=loadClass9("renvelia.export2.Page")) : classCache);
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
     * Follows edge, adapter, child node and attribute in turn; a null at any step makes the result
     * null.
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
            // An edge with start kind 0 enables the action (while state is 0); any other kind
            // disables it. With no edge selected, the enabled state stays as super.refreshState
            // left it.
            if(target.getStartKind()==0) {
                setEnabled(true);
                if(ObjectAction.state==0) {
                    return;
                }
            }
            setEnabled(false);
        }
    }

    /**
     * Start name of the selected edge, or null when there is none.
     */
    protected String getName2() {
        final LinkEdge target=findTarget();
        if(target!=null) {
            return target.getStartName();
        }
        return null;
    }

    // Cache for the class resolved by loadClass9.
    static Class classCache;

    /**
     * A missing class is rethrown as NoClassDefFoundError with the ClassNotFoundException as its
     * cause, so callers need not catch a checked exception.
     */
    static Class loadClass9(final String loadingName) {
        try {
            return Class.forName(loadingName);
        } catch(ClassNotFoundException e8){
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e8);
        }
    }

    /** Decodes an encoded string literal. */
    private static String decode(final String encoded) {
        // XORs each character with one of five keys picked by its index modulo 5. For example,
        // index 7 gives 7 % 5 = 2, so key 71. Applying the same pass twice restores the input.
        char[] chars = encoded.toCharArray();
        int length = chars.length;
        for (int i = 0; i < length; i++) {
            int index = i;
            char ch = chars[index];
            int key;
            switch (i % 5) {
                case 0:
                    key = 111;
                    break;
                case 1:
                    key = 35;
                    break;
                case 2:
                    key = 71;
                    break;
                case 3:
                    key = 122;
                    break;
                default:
                    key = 110;
                    break;
            }
            chars[index] = (char) (ch ^ key);
        }
        return new String(chars);
    }
}
