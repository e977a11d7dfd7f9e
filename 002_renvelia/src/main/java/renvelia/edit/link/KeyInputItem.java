/*
 * Shows a key combination as a strip of rendered key caps on its start handle and, while active on
 * a player canvas, watches the keyboard to decide whether that combination was pressed.
 * setKeyCodes stores the codes, rebuilds the caption text and, on request, re-renders the cap
 * image and marks the project dirty. activate must run before any key event, because it creates
 * the held-key list that keyPressed fills. When the press counter drops to zero, keyReleased
 * compares the collected keys with the configured codes, sets the selection from the result and
 * puts the canvas into waiting. XML keeps the timing in seconds and the codes as a joined list,
 * and loading restores both without re-rendering.
 */
package renvelia.edit.link;

import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.image.BufferedImage;
import java.util.Hashtable;
import java.util.Map;
import java.util.Vector;

import javax.swing.ImageIcon;

import renvelia.QMainApp;
import renvelia.component.PlayerCanvas;
import renvelia.component.UiFactory;
import renvelia.drawing.shape.ImageElement;
import renvelia.v.xml.XmlElement;
import renvelia.v.xml.XmlUtil;
import renvelia.node.ComponentNode;
import renvelia.profile.ProfileManager;
import renvelia.profile.SettingsNode;
import renvelia.toolbar.CommandToolBar;
import renvelia.toolbar.ContextPopupMenu;
import renvelia.toolbar.ImageFilterMenu;
import renvelia.toolbar.LineOptionsPanel;
import lorrodor.common.resource.ImageResource;
import lorrodor.common.resource.ResourceLocator;
import lorrodor.common.i18n.Localizer;
import lorrodor.common.xml.AttributeReader;
import lorrodor.common.codec.SvgUtil;

import org.jdom.Element;

public class KeyInputItem extends LinkEdge implements KeyListener {
    public static final String KEY_TYPE = "";
    private static final int DEFAULT_WIDTH = 150;
    protected String keyText;
    protected int keyWidth;
    protected ImageIcon keyIcon;
    protected ImageIcon wideKeyIcon;
    protected ImageIcon longKeyIcon;
    private PlayerCanvas owner;
    /**
     * Configured key codes as Integer objects. getKeyCount, buildKeyImage and isComboMatched all
     * read this field, so resetMode or setKeyCodes must set it before any of them runs.
     */
    private Vector keyCodes;
    /**
     * Distinct keys pressed minus releases since activate; reaching zero ends an attempt.
     */
    private int pressedCount;
    /**
     * Distinct key codes pressed since activate, in press order; releasing a key does not remove
     * it.
     */
    private Vector heldKeys;

    public KeyInputItem(final Element rootElement, final Map attributes) {
        this();
        this.fromXml(rootElement, attributes);
    }

    public KeyInputItem() {
        this.keyText = decode25("");
        this.keyWidth = 19;
    }

    protected void resetMode() {
        this.keyCodes = new Vector(3, 1);
        this.keyCodes.add(new Integer(19));
    }

    protected ComponentNode createNode() {
        return this.createNode((Map) null);
    }

    protected ComponentNode createNode(final Map map) {
        // The key node is stored as the start handle as well as returned. setKeyCodes, activate
        // and release later reach the cap image through startHandle.
        return this.startHandle = this.createKeyNode();
    }

    public ComponentNode createKeyNode() {
        final ImageElement keyImage = this.buildKeyImage();
        final ComponentNode node = new ComponentNode(keyImage);
        node.setLocation(0.0, 0.0);
        return node;
    }

    // Draws one key cap per key code, sized by the length of the key's name
    public ImageElement buildKeyImage() {
        final boolean alternate = Segment.alternateFlow;
        // Rendering needs the project as an image store, so without a main window or an open
        // project no image is built and null is returned.
        if (QMainApp.getMainWindow() == null) {
            return null;
        }
        ResourceLocator store = null;
        if (QMainApp.getMainWindow().getProject() != null) {
            store = QMainApp.getMainWindow().getProject();
        }
        if (store == null) {
            return null;
        }
        if (this.keyIcon == null) {
            this.keyIcon = Localizer.getInstance().getIcon(decode25(""));
        }
        final int size = this.getKeyCount();
        int totalWidth = 0;
        int i = 0;
        while (i < size) {
            // First pass sums the cap widths. A name shorter than 2 characters, one shorter than
            // 6, and a longer one each take the icon from their own lookup, cached later in
            // keyIcon, wideKeyIcon and longKeyIcon. Example: in an English locale, Ctrl and A give
            // 4- and 1-character names, so the width is one wide cap plus one narrow cap.
            final int length = KeyEvent.getKeyText((Integer) this.keyCodes.elementAt(i)).length();
            measure: {
                if (length < 2) {
                    totalWidth += Localizer.getInstance().getIcon(decode25("")).getIconWidth();
                    if (!alternate) {
                        break measure;
                    }
                }
                if (length < 6) {
                    totalWidth += Localizer.getInstance().getIcon(decode25("")).getIconWidth();
                    if (alternate) {
                        totalWidth += Localizer.getInstance().getIcon(decode25("")).getIconWidth();
                    }
                }
                else {
                    totalWidth += Localizer.getInstance().getIcon(decode25("")).getIconWidth();
                }
            }
            ++i;
            if (alternate) {
                break;
            }
        }
        // Type 2 is TYPE_INT_ARGB, so the strip starts fully transparent, and its height comes
        // from keyIcon. An empty code list gives zero width, which BufferedImage rejects with an
        // exception.
        final BufferedImage bufferedImage = new BufferedImage(totalWidth, this.keyIcon.getIconHeight(), 2);
        final Graphics2D graphics = bufferedImage.createGraphics();
        graphics.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        graphics.setRenderingHint(RenderingHints.KEY_FRACTIONALMETRICS, RenderingHints.VALUE_FRACTIONALMETRICS_ON);
        graphics.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
        int x = 0;
        int j = 0;
        while (j < size) {
            // The second pass repeats the same length rule to pick each cap, so the x offsets end
            // exactly at the width summed above. Each icon is stored in its field after its first
            // lookup.
            final int length2 = KeyEvent.getKeyText((Integer) this.keyCodes.elementAt(j)).length();
            ImageIcon imageIcon2;
            pick: {
                if (length2 < 2) {
                    if (this.keyIcon == null) {
                        this.keyIcon = Localizer.getInstance().getIcon(decode25(""));
                    }
                    imageIcon2 = this.keyIcon;
                    if (!alternate) {
                        break pick;
                    }
                }
                if (length2 < 6) {
                    if (this.wideKeyIcon == null) {
                        this.wideKeyIcon = Localizer.getInstance().getIcon(decode25(""));
                    }
                    imageIcon2 = this.wideKeyIcon;
                    if (!alternate) {
                        break pick;
                    }
                }
                if (this.longKeyIcon == null) {
                    this.longKeyIcon = Localizer.getInstance().getIcon(decode25(""));
                }
                imageIcon2 = this.longKeyIcon;
            }
            imageIcon2.paintIcon(null, graphics, x, 0);
            final UiFactory instance = UiFactory.getInstance();
            // The label is the key name in the default UI font, bold (style 1) at 12 points,
            // centred in its cap. Integer halving can leave it one pixel left of or above the
            // exact centre.
            final Font font2 = new Font(instance.getDefaultFont().getName(), 1, 12);
            final ImageIcon imageIcon3 = instance.createTextIcon(KeyEvent.getKeyText(((Integer) this.keyCodes.elementAt(j)).intValue()), font2);
            if (imageIcon3 != null) {
                imageIcon3.paintIcon(null, graphics, x + (imageIcon2.getIconWidth() - imageIcon3.getIconWidth()) / 2, (imageIcon2.getIconHeight() - imageIcon3.getIconHeight()) / 2);
            }
            x += imageIcon2.getIconWidth();
            ++j;
            if (alternate) {
                break;
            }
        }
        // The finished strip is stored in the project as PNG. If the store returns no resource,
        // null is returned and the handle gets no image.
        final ImageResource resource = store.loadImage(bufferedImage, "png");
        if (resource == null) {
            return null;
        }
        final ImageElement imageElement2 = new ImageElement(resource);
        imageElement2.setMovable(false);
        imageElement2.setResizable(false);
        return imageElement2;
    }

    protected ComponentNode createStartHandle() {
        final ComponentNode node = super.createStartHandle();
        // Start and end handles sit at fixed offsets, at x 0 and 85 with height 30, beside the cap
        // strip placed at the origin.
        node.setLocation(0.0, 30.0);
        return node;
    }

    protected ComponentNode createEndHandle() {
        final ComponentNode node = super.createEndHandle();
        node.setLocation(85.0, 30.0);
        return node;
    }

    public void onUpdate() {
        super.onUpdate();
    }

    public void setKeyCodes(final Vector vector) {
        this.setKeyCodes(vector, true);
    }

    public void setKeyCodes(final Vector keyCodes, final boolean refresh) {
        final boolean alternate = Segment.alternateFlow;
        // The given vector is kept by reference, so later changes to it alter this item's codes
        // without rebuilding the text or the image.
        this.keyCodes = keyCodes;
        String string = "";
        int n = 0;
        int apply;
        while (true) {
            if (n < keyCodes.size()) {
                apply = n;
                if (alternate) {
                    break;
                }
                if (n != 0) {
                    string = new StringBuffer().append(string).append("").toString();
                }
                final int intValue = (Integer) keyCodes.elementAt(n);
                // Key names are appended in list order to form keyText.
                string = new StringBuffer().append(string).append(KeyEvent.getKeyText(intValue)).toString();
                ++n;
                if (!alternate) {
                    continue;
                }
            }
            this.keyText = string;
            // Only a refresh triggers the rebuild below. fromXml passes false, so loading a
            // document neither re-renders nor marks it dirty.
            apply = refresh ? 1 : 0;
            break;
        }
        if (apply != 0) {
            // startHandle must already exist here. The new image replaces the old component, then
            // the project and document are flagged dirty and the canvas is repainted, so the
            // change shows and gets saved.
            this.startHandle.setComponent(this.buildKeyImage());
            if (QMainApp.getMainWindow() != null && QMainApp.getMainWindow().getProject() != null) {
                QMainApp.getMainWindow().getProject().markDirtyIfClean();
                QMainApp.getMainWindow().getDocument().setDirty(true);
            }
            if (QMainApp.getMainWindow() != null) {
                QMainApp.getMainWindow().getCanvas().repaint();
            }
        }
    }

    public String getKeyText() {
        return this.keyText;
    }

    public Vector getKeyCodes() {
        return this.keyCodes;
    }

    public void activate(final PlayerCanvas owner) {
        // A fresh list and a zero count start each attempt clean; keyPressed depends on this list
        // existing.
        this.heldKeys = new Vector(3, 1);
        this.pressedCount = 0;
        owner.addKeyListener(this);
        (this.owner = owner).requestFocus();
        // The cap image is disabled while the item waits for keys; release enables it again.
        this.startHandle.getComponent().setEnabled(false);
        owner.repaint();
    }

    public void deactivate(final PlayerCanvas onionPaintable) {
        onionPaintable.removeKeyListener(this);
    }

    public void release(final PlayerCanvas onionPaintable) {
        this.startHandle.getComponent().setEnabled(true);
    }

    public int getKeyCount() {
        return this.keyCodes.size();
    }

    // True when the keys held down are exactly the configured combination
    public boolean isComboMatched() {
        final boolean alternate = Segment.alternateFlow;
        // With nothing held there is no match. Otherwise the sizes must agree and every held key
        // must be configured; since keyPressed never adds a key twice, this compares the two sets.
        // Example: configured Ctrl, A with held A, Ctrl matches, while held Ctrl, Shift fails on
        // Shift's index of -1.
        if (this.heldKeys != null && this.heldKeys.size() != 0) {
            if (this.getKeyCount() != this.heldKeys.size()) {
                return false;
            }
            int i = 0;
            int index;
            while (i < this.heldKeys.size()) {
                index = this.keyCodes.indexOf(this.heldKeys.elementAt(i));
                if (alternate) {
                    return (index & 1) != 0;
                }
                if (index < 0) {
                    return false;
                }
                ++i;
                if (alternate) {
                    break;
                }
            }
            // Every held key was found, so a match is reported.
            index = 1;
            return (index & 1) != 0;
        }
        return false;
    }

    public static boolean containsKey(final Vector vector, final int n) {
        final boolean alternate = Segment.alternateFlow;
        int i = 0;
        int result;
        while (i < vector.size()) {
            final int intValue = (Integer) vector.elementAt(i);
            result = n;
            if (alternate) {
                return (result & 1) != 0;
            }
            if (result == intValue) {
                return true;
            }
            ++i;
            if (alternate) {
                break;
            }
        }
        result = 0;
        return (result & 1) != 0;
    }

    public void keyPressed(final KeyEvent keyEvent) {
        final int keyCode = keyEvent.getKeyCode();
        // Auto-repeat events for a key already held are ignored, so the counter counts distinct
        // keys, not events.
        if (!containsKey(this.heldKeys, keyCode)) {
            this.heldKeys.add(new Integer(keyCode));
            ++this.pressedCount;
        }
    }

    public void keyReleased(final KeyEvent keyEvent) {
        // Example: press Ctrl (1), press A (2), release A (1), release Ctrl (0), and the check
        // runs. The <= also covers releases of keys pressed before activate, which push the count
        // below zero.
        --this.pressedCount;
        if (this.pressedCount <= 0) {
            // The selection follows the match, which also removes the item from Segment.appliesTo,
            // and the canvas is told to wait.
            this.setSelected(this.isComboMatched());
            this.owner.setWaiting(true);
        }
    }

    public void keyTyped(final KeyEvent keyEvent) {
    }

    public void storeState(final Hashtable table) {
        super.storeState(table);
    }

    public void restoreState(final Hashtable table) {
        super.restoreState(table);
    }

    public XmlElement toXml(final XmlElement xmlElement) {
        final XmlElement xml = super.toXml(xmlElement);
        // getPage minus getStart is the segment length in 25 ms ticks, so 40 ticks are written as
        // 1.0 seconds, matching the parsing in Segment.fromXml.
        final double seconds = (this.getPage() - this.getStart()) * 25L / 1000.0;
        XmlUtil.setElementAttribute(xml, "length", SvgUtil.formatDouble(seconds));
        // Codes are joined with AttributeReader, so fromXml can split them back with splitString.
        XmlUtil.setElementAttribute(xml, "keys", AttributeReader.joinCollection(this.getKeyCodes()));
        return xml;
    }

    protected void writeContent(final XmlElement xmlElement) {
        super.writeContent(xmlElement);
    }

    /**
     * Kept empty, so no child elements are written or read here; fromXml restores the handle image
     * itself.
     */
    protected void writeChildren(final XmlElement xmlElement) {
    }

    protected void readChildren(final Element rootElement, final Map attributes) {
    }

    public void fromXml(final Element rootElement, final Map attributes) {
        final boolean alternate = Segment.alternateFlow;
        super.fromXml(rootElement, attributes);
        // An optional handle/image child restores the saved cap picture from XML, so loading needs
        // no re-render. Its transform goes onto the first child node, which must be a
        // ComponentNode.
        final Element child = rootElement.getChild("handle");
        if (child != null) {
            final ComponentNode shapeNode = (ComponentNode) this.getPage2();
            final Element child2 = child.getChild("image");
            if (child2 != null) {
                final ImageElement imageElement2 = new ImageElement(child2, attributes);
                imageElement2.setMovable(false);
                imageElement2.setResizable(false);
                shapeNode.setTransformString(child2.getAttributeValue("transform"));
                shapeNode.setComponent(imageElement2);
            }
        }
        final String[] codes = AttributeReader.splitString(rootElement.getAttributeValue("keys"));
        final Vector vector = new Vector(3, 1);
        int i = 0;
        while (i < codes.length) {
            // Each entry must parse as an int, or Integer.valueOf throws NumberFormatException.
            vector.add(Integer.valueOf(codes[i]));
            ++i;
            if (alternate) {
                return;
            }
            if (alternate) {
                break;
            }
        }
        // No refresh while loading: the image came from XML and the document stays clean.
        this.setKeyCodes(vector, false);
    }

    public CommandToolBar getSettings() {
        final CommandToolBar toolBar = LineOptionsPanel.getInstance13();
        toolBar.setActionHandler(this);
        return toolBar;
    }

    public ContextPopupMenu getMenu() {
        return ImageFilterMenu.getInstance9();
    }

    public SettingsNode getAdapter() {
        return ProfileManager.getSection(decode25(""));
    }

    /**
     * Start and end names come from the localizer, and getAdapter's section from the profile
     * manager, each keyed by a decoded constant.
     */
    public String getStartName() {
        return Localizer.getInstance().getString(decode25(""));
    }

    public String getEndName() {
        return Localizer.getInstance().getString(decode25(""));
    }

    // XOR-decodes an embedded string with a repeating five-value key
    private static String decode25(final String s) {
        final char[] charArray = s.toCharArray();
        int length = charArray.length;
        for (int i = 0; i < length; i++) {
            int key;
            // The key cycles with the index mod 5; XOR with the same key restores a character, so
            // one call both encodes and decodes.
            switch (i % 5) {
                case 0:
                    key = 44;
                    break;
                case 1:
                    key = 127;
                    break;
                case 2:
                    key = 60;
                    break;
                case 3:
                    key = 49;
                    break;
                default:
                    key = 71;
                    break;
            }
            charArray[i] = (char) (charArray[i] ^ key);
        }
        return new String(charArray);
    }
}
