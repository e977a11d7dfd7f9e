/*
 * Backs a shape with one JTextField that plays two roles. While not editing, paint3 sizes the
 * field to the shape bounds and paints it into the graphics; while editing, the field is added to
 * the document canvas as a live component. showEditor puts it on the canvas and takes focus, and a
 * focus loss calls hideEditor, which takes it off again; the editing flag turns repeated calls
 * into no-ops. convertTo and load store margins as x and y, the box size as width and height, and
 * two alignment values as rx and ry.
 */
package renvelia.shape;

import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.geom.Point2D;
import java.util.Map;

import javax.swing.JTextField;

import renvelia.QMainApp;
import renvelia.command.UndoableAction;
import renvelia.component.DocumentView;
import renvelia.component.UiFactory;
import renvelia.v.xml.XmlElement;
import renvelia.v.xml.XmlUtil;
import org.jdom.Element;
import lorrodor.common.i18n.Localizer;
import lorrodor.common.xml.AttributeReader;
import lorrodor.common.util.ValueFormatter;

/*
shape that paints a text field and shows it on the canvas as an editor
 */
public class TextFieldShape extends BoxShape implements FocusListener {
//{ member vars
    private JTextField     textField;
    /**
     * True only between showEditor and hideEditor, while the field sits on the canvas.
     */
    private boolean        editing;
    private int alignX = 0;
    private int alignY = 0;

    private int            marginX;
    private int            marginY;
//}


//{ constructor
    public TextFieldShape(Element src, Map context) {
        this();
        load(src,context);
    }

    public TextFieldShape() {
        textField = UiFactory.createSpacedTextField();
        editing = false;
        // The shape listens to its own field so that a focus loss closes the editor. The default
        // box is 100 wide and as tall as the field's preferred height.
        textField.addFocusListener(this);
        //= determine bounds
        setLocation(100,textField.getPreferredSize().getHeight());
        marginX = 0;
        marginY = 0;
    }
//}

//{ painting
    public void paint3(Graphics2D g2d) {
        //= paint the field directly while it is not shown as an editor
        if ( !isEditing()) {
            // The field is moved to the shape's bounds before painting, because when not editing
            // it is in no container that would lay it out.
            Rectangle rect = getShape().getBounds();
            textField.setBounds(rect);
            textField.paint(g2d);
        }
    }
//}

//{ text and editor
    public String getText() {
        return textField.getText();
    }

    public void setText(String text) {
        textField.setText(text);
    }

    public void showEditor() {
        //= nothing to do if it is already shown
        if ( isEditing()) {
            return;
        }
        // The flag is set before the field is added, so a repeated call during setup returns at
        // once.
        editing = true;

        // The editor sits at the owner's canvas position, sized to the shape's current width and
        // height truncated to int.
        Point2D pt = getOwner().getCanvasPosition();
        textField.setBounds((int)pt.getX(), (int)pt.getY(), (int) getWidth2(), (int) getHeight2());
        DocumentView view = (DocumentView)QMainApp.getMainWindow().getDocumentView();
        view.getCanvas().add(textField);
        // Focus is requested so that a later focus loss reaches hideEditor through focusLost.
        textField.requestFocus();
        view.repaint();
    }

    public void hideEditor() {
        //= nothing to do if it is already removed
        if ( !isEditing()) {
            return;
        }
        //= clear the selection
        textField.setSelectionStart(0);
        textField.setSelectionEnd(0);

        DocumentView view = DocumentView.getOrCreateInstance();
        view.getCanvas().remove(textField);
        Rectangle rect = textField.getBounds();
        // The size is kept, but the position goes back to 0,0 once the field leaves the canvas.
        textField.setBounds(0,0,(int)rect.getWidth(),(int)rect.getHeight());
        view.repaint();

        editing = false;
    }

    public boolean isEditing() {
        return editing;
    }

    public void focusLost(FocusEvent e) {
        hideEditor();
    }

    public void focusGained(FocusEvent e) {}
//}

//{ style
    public XmlElement convertTo(XmlElement xml) {
        super.convertTo(xml);
        // x, y and rx are left out when zero; ry is written only when it differs from rx.
        if ( marginX != 0) {
            XmlUtil.setElementAttribute(xml,"x",
                ValueFormatter.formatDouble(marginX));
        }
        if ( marginY != 0) {
            XmlUtil.setElementAttribute(xml,"y",
                ValueFormatter.formatDouble(marginY));
        }
        XmlUtil.setElementAttribute(xml,"width",
            ValueFormatter.formatDouble(getWidth2()));
        XmlUtil.setElementAttribute(xml,"height",
            ValueFormatter.formatDouble(getHeight2()));

        if ( alignX != 0) {
            XmlUtil.setElementAttribute(xml,"rx",
                ValueFormatter.formatDouble(alignX));
        }
        if ( alignY != alignX) {
            XmlUtil.setElementAttribute(xml,"ry",
                ValueFormatter.formatDouble(alignY));
        }
        return xml;
    }

    public void load(Element data, Map context) {
        final boolean dbg = BaseShape.debugMode;
        super.load(data,context);

        // Missing x, y, rx and ry are read as 0, and width and height then go to setLocation as
        // the box size.
        marginX = AttributeReader.getIntAttribute(data,"x",0);
        marginY = AttributeReader.getIntAttribute(data,"y",0);

        alignX  = AttributeReader.getIntAttribute(data,"rx",0);
        alignY  = AttributeReader.getIntAttribute(data,"ry",0);

        setLocation(
            AttributeReader.getIntAttribute(data,"width",0),
            AttributeReader.getIntAttribute(data,"height",0));
        if ( UndoableAction.buttonCount != 0) {
            BaseShape.debugMode = !dbg;
        }
    }
//}

//{ helper
    public String getDisplayName() {
        return Localizer.getInstance().getString(decode(""));
    }

    //= XOR-decodes a string constant
    private static String decode(String s) {
        // XOR scheme shared with the other shapes: each character is XORed with one of five keys
        // chosen by its index modulo 5.
        char[] chars = s.toCharArray();
        int length = chars.length;
        for (int i = 0; i < length; i++) {
            char c = chars[i];
            int key;
            switch (i % 5) {
                case 0:
                    key = 45;
                    break;
                case 1:
                    key = 34;
                    break;
                case 2:
                    key = 72;
                    break;
                case 3:
                    key = 13;
                    break;
                default:
                    key = 94;
                    break;
            }
            chars[i] = (char) (c ^ key);
        }
        return new String(chars);
    }
//}
}
