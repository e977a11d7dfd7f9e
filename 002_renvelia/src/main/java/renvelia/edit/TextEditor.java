package renvelia.edit;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GraphicsEnvironment;
import java.awt.Insets;
import java.awt.Point;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;

import javax.swing.ActionMap;
import javax.swing.InputMap;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.JTextPane;
import javax.swing.SwingUtilities;
import javax.swing.event.CaretEvent;
import javax.swing.event.CaretListener;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.text.SimpleAttributeSet;

import renvelia.QMainApp;
import renvelia.command.ToggleCommand;
import renvelia.command.UndoableAction;
import renvelia.command2.ToggleAction;
import renvelia.command2.ToggleFlagAction;
import renvelia.command2.ToggleOptionAction;
import renvelia.component.DocumentView;
import renvelia.export2.Document2;
import renvelia.v.undo.StateChangeEdit;
import renvelia.node.SceneNode;
import renvelia.profile.SettingsNode;
import renvelia.border.SelectableNode;
import renvelia.border.SizedItem;
import renvelia.border.StyledTextBlock;
import renvelia.toolbar.CommandToolBar;
import renvelia.toolbar.ContextPopupMenu;
import renvelia.toolbar.MenuHost;
import renvelia.toolbar.RecentFilesMenu;
import renvelia.toolbar.ToolbarPanel;
import renvelia.ui.DoubleDimension;
import lorrodor.common.i18n.Localizer;

/**
 * Inline editor for styled text blocks
 */
public class TextEditor extends JComponent
        implements KeyListener, CaretListener, ChangeListener, MenuHost, MouseListener {

    /**
     * Default text to use
     */
    public static final String blankText = "";
    /**
     * Minimum size for a text block
     */
    private static final Dimension minimumSize = new Dimension(30, 20);
    protected static Dimension defaultSize;
    /**
     * Minimum width for an empty text block
     */
    private static final int emptyMinWidth = 180;
    /**
     * Minimum width for an empty sized box
     */
    private static final int minWidth = 100;
    /**
     * Minimum size for a sized box
     */
    private static final Dimension textMinSize = new Dimension(30, 20);
    /**
     * Unused flag value
     */
    private static final int defaultFlags = 0;
    /**
     * Element being edited
     */
    private StyledTextBlock element;
    /**
     * Difference between the element size and its view size
     */
    Dimension extraSize;
    /**
     * Edit pane
     */
    private JTextPane textPane;
    /**
     * Viewport for edit control
     */
    private JScrollPane scrollPane;
    /**
     * Accessory component placed at the origin
     */
    private Component accessory;
    /**
     * Element node being edited
     */
    private SceneNode model;
    /**
     * State flag for updating
     */
    private boolean updating;
    /**
     * Last known size
     */
    private DoubleDimension lastBounds;
    /**
     * Last known viewport size
     */
    private Dimension lastViewportSize;
    /**
     * Edit session
     */
    private StateChangeEdit session;
    /**
     * Whether an undoable edit session is recorded
     */
    private boolean shouldTrack;
    /**
     * Flag for empty text
     */
    private boolean emptyText = false;
    /**
     * Last cursor offset
     */
    private int lastCaret;
    /**
     * Flag for active element
     */
    private boolean active = false;
    /**
     * Flag for sizing boxes
     */
    private boolean resizing = false;
    /**
     * Source document for this editor
     */
    protected DocumentView host;
    /**
     * Element style
     */
    protected SimpleAttributeSet attributes;

    /**
     * Size an element through a temporary editor
     *
     * @param target
     */
    public static void attach(StyledTextBlock target) {
        attachInto(target, true);
    }

    /**
     * Size an element through a temporary editor, placed in the content area
     * unless edit is set
     *
     * @param shape
     * @param edit
     */
    public static void attachInto(final StyledTextBlock shape, final boolean edit) {
        // the editor measures the text among the window's components: on the event thread
        if (!SwingUtilities.isEventDispatchThread() && !GraphicsEnvironment.isHeadless()) {
            try {
                SwingUtilities.invokeAndWait(new Runnable() {
                    public void run() {
                        attachInto(shape, edit);
                    }
                });
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
            return;
        }
        if (!GraphicsEnvironment.isHeadless() && (QMainApp.getMainWindow() != null)) {
            TextEditor editor;
            JComponent canvas;
            JFrame frame;

            if (QMainApp.getMainWindow() != null && !edit) {
                canvas = QMainApp.getMainWindow().getDocumentView();
                editor = new TextEditor(shape.getNode(), shape, false);
                canvas.add(editor);
                editor.refreshBounds(false);
                editor.release();
                canvas.remove(editor);

                if (!StyleEditor.altMode) {
                    return;
                }
            }

            frame = new JFrame();
            editor = new TextEditor(shape.getNode(), shape, false);
            frame.getContentPane().add(editor);
            editor.refreshBounds(false);
            editor.release();
            frame.getContentPane().remove(editor);
        }
    }


    /**
     * Convert an element into an editing surface
     *
     * @param element
     * @return the new editor
     */
    public static TextEditor createAndAttach(StyledTextBlock element) {
        DocumentView canvas = (DocumentView) QMainApp.getMainWindow().getDocumentView();
        TextEditor editor = new TextEditor(element.getNode(), element);
        canvas.getCanvas().add(editor);
        editor.activate();
        editor.getParent().repaint();
        canvas.setCursor(Cursor.getDefaultCursor());

        return editor;
    }

    /**
     * Create a new editor for an element
     *
     * @param node
     * @param shape
     */
    public TextEditor(SceneNode node, StyledTextBlock shape) {
        this(node, shape, true);
    }

    /**
     * Create a new editor for an element
     *
     * @param node
     * @param shape
     * @param track
     */
    public TextEditor(SceneNode node, StyledTextBlock shape, boolean track) {
        super();

        boolean atomic = StyleEditor.altMode;
        InputMap input;
        ActionMap actions;
        Dimension compare;

        model = node;
        element = shape;
        textPane = shape.getTextPane();
        input = textPane.getInputMap(WHEN_FOCUSED);
        actions = textPane.getActionMap();
        input.put(ToggleAction.instance.getKeyStroke(), "bold");
        actions.put("bold", ToggleAction.instance);
        input.put(ToggleOptionAction.instance.getKeyStroke(), "underline");
        actions.put("underline", ToggleOptionAction.instance);
        input.put(ToggleFlagAction.instance.getKeyStroke(), "italic");
        actions.put("italic", ToggleFlagAction.instance);
        shouldTrack = track;
        checkEmpty();
        updateLocation();
        host = DocumentView.getInstance(false);
        compare = shape.getViewSize();
        extraSize = new Dimension(
                (int) shape.getSize().getWidth(),
                (int) shape.getSize().getHeight()
        );
        extraSize.width -= compare.width;
        extraSize.height -= compare.height;
        textPane.addKeyListener(this);
        textPane.addCaretListener(this);
        textPane.addMouseListener(this);

        scrollPane = new JScrollPane();
        scrollPane.setViewportView(textPane);
        scrollPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_NEVER);
        scrollPane.setBorder(null);
        scrollPane.getViewport().addChangeListener(this);
        add(scrollPane);
        lastBounds = (DoubleDimension) node.getSize().clone();

        if (shouldTrack) {
            session = new StateChangeEdit(element,
                    Localizer.getInstance().getString("edit.text"),
                    true);
        }

        setSize((int) compare.getWidth(), (int) compare.getHeight());

        if (atomic) {
            ++UndoableAction.buttonCount;
        }
    }

    /**
     * Does nothing by default
     */
    public void prepare() {
    }

    /**
     * Update the empty flag
     *
     * @return whether the text is empty
     */
    private boolean checkEmpty() {
        String value = element.getPlainText();
        emptyText = (value == null) || (value.length() <= 0);

        return emptyText;
    }

    /**
     * @return the extra size around the text view
     */
    public Dimension getChromeSize() {
        return extraSize;
    }

    /**
     * Adjust location for model
     */
    private void updateLocation() {
        Point point = element.getOrigin2();
        AffineTransform transform = new AffineTransform();
        Insets scroller;

        model.applyParentTransform(transform);
        scroller = DocumentView.getOrCreateInstance().getCanvas().getInsets();
        point.x += transform.getTranslateX() + scroller.left;
        point.y += transform.getTranslateY() + scroller.top;
        setLocation(point);
    }

    /**
     * @return the active
     */
    public boolean isActive() {
        return active;
    }

    /**
     * Activate the editor
     */
    public void activate() {
        if (element == null) {
            return;
        }
        if (isActive()) {
            return;
        }

        resizeTo((int) element.getSize().getWidth() - (int) extraSize.getWidth(),
                (int) element.getSize().getHeight() - (int) extraSize.getHeight());
        element.getLayout().setPaintEnabled(false);
        setBackground(element.getLineColor());
        textPane.setBackground(element.getLineColor());
        textPane.setCaretColor(element.getFillColor());

        if (!StyleEditor.getInstance().isPreferenceSet() && (element instanceof SizedItem)) {
            setBackground(new Color(0, 0, 0, 0));
            textPane.setBackground(new Color(0, 0, 0, 0));
        }

        textPane.requestFocus();
        ToggleCommand.INSTANCE.setEnabledState(false);
        active = true;
    }

    /**
     * Deactivate the editor
     */
    public void deactivate() {
        if (element == null) {
            return;
        }
        if (!isActive()) {
            return;
        }

        checkEmpty();
        refresh();
        SwingUtilities.convertRectangle(getParent(), getBounds(), QMainApp.getMainWindow());

        if (QMainApp.getMainWindow().getDocument() != null) {
            QMainApp.getMainWindow().getDocument().updateModel();
        }

        release();
        active = false;
        QMainApp.getMainWindow().repaint();
    }

    /**
     * @return the textPane
     */
    public JTextPane getTextPane() {
        return textPane;
    }

    /**
     * @return edit source
     */
    public StyledTextBlock getElement() {
        return element;
    }

    /**
     * @return the model
     */
    public SceneNode getModel() {
        return model;
    }

    /**
     * @return the edited text, or null without a text pane
     */
    public String getText() {
        return (textPane == null) ? null : textPane.getText();
    }

    /**
     * @param component the accessory to set
     */
    public void setAccessory(Component component) {
        if (accessory != null) {
            remove(accessory);
        }

        accessory = component;

        if (accessory != null) {
            add(accessory);
            accessory.setLocation(0, 0);
        }
    }

    /**
     * Set width of editor
     *
     * @param value
     */
    public void setWidth(int value) {
        resizeWidth(value, true);
    }

    /**
     * Resize the editor
     *
     * @param wide
     * @param high
     */
    public void resizeTo(int wide, int high) {
        resizeBox(wide, high, true);
    }

    /**
     * Resize the editor width
     *
     * @param value
     * @param auto
     */
    public void resizeWidth(int value, boolean auto) {
        Document2 document = QMainApp.getMainWindow().getDocument();
        // no narrower than the text pane's own minimum (its widest word and caret), below which the pane
        // leaves the viewport's width, shows a scroll bar and is resized back and forth
        int minWidth = Math.max(Math.max(element.getLeftMargin(), textPane.getMinimumSize().width), value);

        scrollPane.setSize(minWidth, 15);
        // the text is measured at the new width: lay it out there first
        scrollPane.validate();
        setSize(minWidth, (int) textPane.getPreferredSize().getHeight());
        scrollPane.setSize(minWidth, (int) textPane.getPreferredSize().getHeight());
        validate();

        DoubleDimension offset = new DoubleDimension(
                getWidth() + extraSize.width,
                getHeight() + extraSize.height);

        element.setLocation(offset.getWidth(), offset.getHeight());

        if (document != null) {
            if (model.getPosition().getX() + model.getSize().getWidth()
                    > document.getWidth()) {
                int x = document.getWidth() - (int) model.getSize().getWidth();

                if (x < 0) {
                    x = 0;
                }

                model.setLocation(x, model.getPosition().getY());
                updateLocation();
            }
        }
        if (auto && (element instanceof SelectableNode)) {
            adjustForEdges();
        }

        lastBounds = (DoubleDimension) model.getSize().clone();
        lastViewportSize = (Dimension) scrollPane.getViewport().getSize().clone();
    }

    /**
     * Resize the editor
     *
     * @param wide
     * @param high
     * @param auto
     */
    public void resizeBox(int wide, int high, boolean auto) {
        if (!(element instanceof SizedItem)) {
            resizeWidth(wide, auto);
            return;
        }

        resizing = true;

        Document2 document = QMainApp.getMainWindow().getDocument();
        int minWidth = Math.max(element.getLeftMargin(), wide);

        scrollPane.setSize(minWidth, 15);
        setSize(minWidth, high);
        scrollPane.setSize(minWidth, high);
        validate();

        DoubleDimension offset = new DoubleDimension(
                getWidth() + extraSize.width,
                getHeight() + extraSize.height);

        element.setLocation(offset.getWidth(), offset.getHeight());

        if (document != null) {
            if (model.getPosition().getX() + model.getSize().getWidth()
                    > document.getWidth()) {
                int x = document.getWidth() - (int) model.getSize().getWidth();

                if (x < 0) {
                    x = 0;
                }

                model.setLocation(x, model.getPosition().getY());
                updateLocation();
            }
        }

        lastBounds = (DoubleDimension) model.getSize().clone();
        lastViewportSize = (Dimension) scrollPane.getViewport().getSize().clone();
        resizing = false;
    }

    /**
     * Adjust box coordinate for edges
     */
    private void adjustForEdges() {
        int anchor = element.getLayout().getShapeType();
        int high = (int) model.getSize().getHeight();
        int wide = (int) model.getSize().getWidth();
        int value;

        // Anchors that keep the bottom edge in place
        if (((anchor == 4) || (anchor == 5)
                || (anchor == 7) || (anchor == 9))
                && (lastBounds.getHeight() != high) && (lastBounds.getHeight() != 0)) {
            value = (int) model.getPosition().getY() + (int) lastBounds.getHeight() - high;

            if (value < 0) {
                value = 0;
            }

            model.setLocation(model.getPosition().getX(), value);
            updateLocation();
        }

        // Anchors that keep the right edge in place
        if (((anchor == 3) || (anchor == 5)
                || (anchor == 8) || (anchor == 9))
                && (lastBounds.getWidth() != wide) && (lastBounds.getWidth() != 0)) {
            value = (int) model.getPosition().getX() + (int) lastBounds.getWidth() - wide;

            if (value < 0) {
                value = 0;
            }

            model.setLocation(value, model.getPosition().getY());
            updateLocation();
        }
    }

    /**
     * Refresh the state of the editor
     */
    public void refresh() {
        refreshBounds(true);
    }

    /**
     * Refresh the state of the editor
     *
     * @param update
     */
    public synchronized void refreshBounds(boolean update) {
        boolean atomic = StyleEditor.altMode;
        int wide;
        Container parent = getParent();
        Rectangle2D.Double bounds = null;
        Rectangle2D dims;
        Point2D origin;
        DoubleDimension size;
        boolean passive = (element != null) && element.hasNoMarkerPair();

        if (element != null) {
            if (model == null) {
                return;
            }
            if (model.getPosition() == null) {
                return;
            }
            if (model.getSize() == null) {
                return;
            }
            if (parent != null) {
                origin = (Point2D) model.getPosition().clone();
                size = (DoubleDimension) model.getSize().clone();
                bounds = new Rectangle2D.Double(origin.getX(),
                        origin.getY(), size.getWidth() + 1, size.getHeight() + 1);
            }

            updating = true;

            sizing:
            {
                if (passive || (element instanceof SizedItem)) {
                    wide = Math.min(getWidth(), element.getRightMargin());

                    if (element instanceof SizedItem) {
                        wide = getWidth();

                        if (emptyText) {
                            wide = Math.max(wide, minWidth);

                            if (atomic) {
                                wide = Math.max(wide, (int) textMinSize.getWidth());
                            }
                        } else {
                            wide = Math.max(wide, (int) textMinSize.getWidth());
                        }

                        if (resizing) {
                            break sizing;
                        }

                        resizeBox(wide, textPane.getHeight(), update);

                        if (!atomic) {
                            break sizing;
                        }
                    }

                    if (emptyText) {
                        wide = Math.max(wide, emptyMinWidth);

                        if (atomic) {
                            wide = Math.max(wide, (int) minimumSize.getWidth());
                        }
                    } else {
                        wide = Math.max(wide, (int) minimumSize.getWidth());
                    }

                    resizeWidth(wide, update);

                    if (atomic) {
                        resizeWidth(getWidth(), update);
                    }
                } else {
                    resizeWidth(getWidth(), update);
                }
            }

            if ((parent != null) && !(element instanceof SizedItem)) {
                origin = model.getPosition();
                size = model.getSize();
                dims = new Rectangle2D.Double(origin.getX(), origin.getY(),
                        size.getWidth() + 1, size.getHeight() + 1);
                dims = dims.createUnion(bounds);

                parent.repaint((int) dims.getX(), (int) dims.getY(),
                        (int) dims.getWidth(), (int) dims.getHeight());
            }

            updating = false;
        }
    }

    /**
     * Release the editor
     */
    public void release() {
        ToggleCommand.INSTANCE.setEnabledState(true);

        if (element == null) {
            return;
        }

        Container parent = getParent();

        textPane.removeKeyListener(this);
        textPane.removeCaretListener(this);
        textPane.removeMouseListener(this);
        element.getLayout().setPaintEnabled(true);
        scrollPane.getViewport().removeChangeListener(this);
        removeAll();

        if (parent != null) {
            parent.remove(this);
            parent.repaint();
        }
        if (session != null) {
            session.end();

            if (QMainApp.getMainWindow().getDocument() != null) {
                QMainApp.getMainWindow().getDocument().postEdit(session);
            }
        }

        session = null;
        element = null;
        accessory = null;
        model = null;
    }

    /**
     * Paint the element
     *
     * @param context
     */
    @Override
    public void paint(Graphics context) {
        StyledTextBlock.applyRenderHints((Graphics2D) context);
        super.paint(context);
        StyledTextBlock.applyEmptyHints((Graphics2D) context);
    }

    /**
     * Process a key event
     *
     * @param event
     */
    @Override
    public void keyTyped(KeyEvent event) {
    }

    /**
     * Process a key event
     *
     * @param event
     */
    @Override
    public void keyPressed(KeyEvent event) {
    }

    /**
     * Process a key event
     *
     * @param event
     */
    @Override
    public void keyReleased(KeyEvent event) {
        int key = event.getKeyCode();

        if ((key == KeyEvent.VK_BACK_SPACE) || (key == KeyEvent.VK_DELETE)) {
            refresh();
        }
        if (StyleEditor.getInstance().getSettings().isSpellCheckEnabled()
                && !event.isActionKey()
                && (event.getKeyChar() != (char) 16)
                && (event.getKeyChar() != (char) 17)
                && (event.getKeyChar() != (char) 18)
                && (event.getKeyChar() != (char) 27)) {
            StyleEditor.getInstance().getSettings().refreshView();
        }
    }

    /**
     * Process a caret event
     *
     * @param event
     */
    @Override
    public void caretUpdate(CaretEvent event) {
        if (lastCaret != event.getDot()) {
            getSettings().clearActions();
            lastCaret = event.getDot();
        }
    }

    /**
     * Process a change event
     *
     * @param event
     */
    @Override
    public void stateChanged(ChangeEvent event) {
        if (!updating) {
            refresh();
        }
    }

    /**
     * Acquire the command toolbar bound to this editor
     *
     * @return the toolbar
     */
    public CommandToolBar getSettings() {
        CommandToolBar settings = ToolbarPanel.getInstance();

        settings.setActionHandler((MenuHost) this);

        return settings;
    }

    /**
     * Get the context menu for this object
     *
     * @return context menu
     */
    @Override
    public ContextPopupMenu getMenu() {
        return RecentFilesMenu.getInstance();
    }

    /**
     * Process a mouse event
     *
     * @param event
     */
    @Override
    public void mouseClicked(MouseEvent event) {
        if (!SwingUtilities.isLeftMouseButton(event)) {
            getMenu().showAt(this, event.getPoint());
        }
    }

    /**
     * Process a mouse event
     *
     * @param event
     */
    @Override
    public void mouseEntered(MouseEvent event) {
        if (QMainApp.getMainWindow().getCurrentPanel() != null) {
            QMainApp.getMainWindow().getCurrentPanel().setCursor(Cursor.getPredefinedCursor(Cursor.TEXT_CURSOR));
        }
    }

    /**
     * Process a mouse event
     *
     * @param event
     */
    @Override
    public void mouseExited(MouseEvent event) {
    }

    /**
     * Process a mouse event
     *
     * @param event
     */
    @Override
    public void mousePressed(MouseEvent event) {
    }

    /**
     * Process a mouse event
     *
     * @param event
     */
    @Override
    public void mouseReleased(MouseEvent event) {
    }

    /**
     * @return the element's style entry, or null
     */
    public SettingsNode getElementStyle() {
        if (element != null) {
            SettingsNode node = element.getStyleSource();

            if (node != null) {
                return node.findChild(xorTransform(""));
            }
        }

        return null;
    }

    /**
     * Decode a string with a repeating XOR key
     *
     * @param text
     * @return the decoded string
     */
    private static String xorTransform(String text) {
        char[] chars = text.toCharArray();
        int key;

        for (int index = 0, flag = chars.length; index < flag; ++index) {
            int v = (int) chars[index];

            switch (index % 5) {
                case 0:
                    key = 59;
                    break;
                case 1:
                    key = 69;
                    break;
                case 2:
                    key = 75;
                    break;
                case 3:
                    key = 42;
                    break;
                default:
                    key = 43;
                    break;
            }

            chars[index] = (char) (v ^ key);
        }

        return new String(chars);
    }
}
