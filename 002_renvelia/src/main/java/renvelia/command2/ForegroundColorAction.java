/*
 * Sets the text foreground colour in the style editor and applies it to the styled text blocks of
 * the active scene. When fire is false, applyColor records the colour, repaints the main panel and
 * defers to the superclass. When fire is true, it collects the figures in the active scene that
 * share the class of the current editor element. For each StyledTextBlock that has a text pane, it
 * colours all of the text and expands the enclosing Page. getCurrentTarget and getName2 both find
 * that element through the style editor's host.
 */
package renvelia.command2;

import java.awt.Color;
import java.util.Iterator;
import java.util.LinkedList;

import javax.swing.JTextPane;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;

import renvelia.command.PopupItemAction;
import renvelia.edit.StyleEditor;
import renvelia.edit.TextEditor;
import renvelia.export2.Page;
import renvelia.export2.Scene;
import renvelia.item.BasicFigure;
import renvelia.border.StyledTextBlock;
import renvelia.profile.NodeAttribute;
import renvelia.profile.SettingsNode;

public class ForegroundColorAction extends PopupItemAction
{
	private ForegroundColorAction(String name, String decoding)
	{
		super(name, decoding);
	}

	public NodeAttribute createEditState()
	{
		SettingsNode prefs = StyleEditor.getInstance().getPreferences();

		return ((prefs == null) ? null : prefs.findAttribute(decodeString("")));
	}

	public Color getColor()
	{
		return StyleEditor.getInstance().getForeground();
	}

	public void applyColor(Color color, boolean fire)
	{
		// pendingCount is read once on entry; every later check uses this copy, not the live
		// field.
		int level = SwitchLevel2Action.pendingCount;

		// Without fire, the colour is only recorded and the panel repainted; with a pendingCount
		// of 0 the method stops here.
		if (!fire)
		{
			StyleEditor.getInstance().setForeground(color);

			getMainPanel().repaint();

			super.applyColor(color, fire);

			if (level == 0)
				return;
		}

		BasicFigure current = getCurrentTarget();

		// With no current element or no active scene, nothing is recoloured and super.applyColor
		// is not called on this path.
		if (current != null)
		{
			Scene root = getActiveDocumentView();

			if (root != null)
			{
				LinkedList v = new LinkedList();

				// collectByClass fills v with the scene's figures, using the runtime class of the
				// current element as the filter.
				root.collectByClass(current.getClass(), v);
				
				for (Iterator iter = v.iterator(); iter.hasNext();)
				{
					BasicFigure c = (BasicFigure) iter.next();

					// If the entry snapshot of pendingCount is nonzero, the method returns before
					// styling any block.
					if (level != 0)
						return;

					if (c instanceof StyledTextBlock)
					{
						StyledTextBlock stc = (StyledTextBlock) c;
						JTextPane textPane = stc.getTextPane();

						if (textPane != null)
						{
							SimpleAttributeSet props = new SimpleAttributeSet();

							props.addAttribute(StyleConstants.ColorConstants.Foreground, color);
							// Selecting all the text first makes the colour cover the whole block.
							// The false argument to setCharacterAttributes merges the foreground
							// with the existing attributes instead of replacing them. The pane's
							// selection is left covering all of the text.
							textPane.selectAll();
							textPane.setCharacterAttributes(props, false);

							// The Page class is looked up once with Class.forName and then reused
							// from cachedClass.
							Page page =
								(Page) stc.getOwner().findAncestorOfClass(cachedClass == null ?
																			  (cachedClass =
																		   loadClass6("renvelia.export2.Page")) :
																			  cachedClass);

							if (page != null)
								page.setExpanded(true);
						}
					}

					if (level != 0)
						break;
				}

				// The superclass is told about the colour only after every collected figure has
				// been visited.
				super.applyColor(color, fire);
				return;
			}
		}
	}

	protected BasicFigure getCurrentTarget()
	{
		StyleEditor styleEditor = StyleEditor.getInstance();

		if (styleEditor != null)
		{
			TextEditor textEditor = styleEditor.getHost();

			if (textEditor != null)
				return textEditor.getElement();
		}

		return null;
	}

	protected String getName2()
	{
		BasicFigure item = getCurrentTarget();

		// Returns an empty name when there is no current element.
		return ((item != null) ? item.getName() : "");
	}
	    
	public static ForegroundColorAction instance = new ForegroundColorAction("menu.textColour",  null);
		/**
		 * Starts out null and is filled the first time applyColor reaches a text pane.
		 */
		static Class cachedClass;

	// XOR-decodes an obfuscated string literal
	private static String decodeString(String key){
        // Each character is XORed with one of five fixed values chosen by its position modulo 5,
        // so the output has the same length as the input.
        char[] strs = key.toCharArray();
        int index = 0;
        for (int i = 0, j = strs.length; i < j; ++i, ++index) {
            switch (i % 5) {
                case 0:
    strs[index] = (char)(strs[index] ^ 87);break;
                case 1:
    strs[index] = (char)(strs[index] ^ 108);break;
                case 2:
    strs[index] = (char)(strs[index] ^ 102);break;
                case 3:
    strs[index] = (char)(strs[index] ^ 110);break;
                default:
    strs[index] = (char)(strs[index] ^ 73);
            }
        }
        return new String(strs);
    }

    static Class loadClass6(String className) {  
        // A missing class is turned from a checked ClassNotFoundException into an unchecked
        // NoClassDefFoundError, with the original kept as its cause.
        try {  
            return Class.forName(className);  
        } catch (ClassNotFoundException x) {  
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(x);  
        }  
    }  
}
