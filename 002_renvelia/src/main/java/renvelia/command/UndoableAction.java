/*
 * Base for the application's Swing actions. It keeps name, tooltip, accelerator and icons in the
 * AbstractAction value map. It builds menu items and buttons that track the action through a
 * ButtonPropertyListener each, and it records undo data as StateChangeEdit objects. refreshState
 * derives enabled, tooltip, selected and visible state from the overridable hooks createEditState,
 * isAvailable, isSelectedByDefault and isVisibleByDefault. Undo recording expects beginEdit, then
 * any number of continueEdit or addEdit calls, then endEdit or discardEdit; endEdit posts the
 * result to the main window's document. Several methods take a different path when
 * ConfirmableAction.flag is non-zero.
 */
package renvelia.command;

import java.awt.Insets;
import java.awt.Point;
import java.awt.Window;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComponent;
import javax.swing.JMenuItem;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.border.EmptyBorder;
import javax.swing.undo.CompoundEdit;
import javax.swing.undo.StateEdit;
import javax.swing.undo.StateEditable;

import renvelia.QMainWindow;
import renvelia.QMainApp;
import renvelia.component.BasePanel;
import renvelia.component.ClipboardSelectionBase;
import renvelia.component.DocumentView;
import renvelia.component.PopupPositioner;
import renvelia.edit.palette.PaletteComponent;
import renvelia.export2.Document2;
import renvelia.export2.Page;
import renvelia.export2.Scene;
import renvelia.export2.UndoController;
import renvelia.v.undo.StateChangeEdit;
import renvelia.inline.ViewerPanel;
import renvelia.audio2.DocumentController;
import renvelia.preferences.KeyBindings;
import renvelia.profile.NodeAttribute;
import renvelia.profile.SettingsDocument;
import renvelia.ui3.PaintedButton;
import renvelia.ui3.SelectableButton;

import lorrodor.common.i18n.Localizer;

/**
 * <code>UndoableAction</code> extends upon Swing's <code>AbstractAction</code> by providing
 * current state management facilities and support for undo/redo operations.<br> 
 * <br>
 */
public abstract class UndoableAction extends AbstractAction {
    public static final String
        KEY_A = "",KEY_B = "",
        KEY_C = "",KEY_D = "",
        KEY_E = "",
        KEY_F = "",
        KEY_G = "",
        KEY_H = "",
        KEY_I = "";

    /**
     * Edit created by beginEdit. It is posted alone unless addEdit runs first, which moves it into
     * compoundEdit as the first member.
     */
    private StateChangeEdit pendingEdit;
    /**
     * Created lazily by addEdit; set back to null by beginEdit, discardEdit and an endEdit that
     * posts it.
     */
    private CompoundEdit compoundEdit;
    /**
     * Holds the same edits as compoundEdit in the same order, so endEdit can end each one. It is
     * created once per action and afterwards only cleared.
     */
    private Vector editList;
    private boolean selected;
    private boolean visibleFlag;
    /**
     * Text last passed to setText2; refreshState reuses it when it switches the tooltip's second
     * part.
     */
    private String label;
    /**
     * Second part last passed to setText2; setTitle keeps it, so a suffix set by refreshState
     * survives a title change.
     */
    private String shortcutText;

    /**
     * Static, so it is shared by all actions; counts toolbar buttons created while
     * ConfirmableAction.flag is non-zero.
     */
    public static int buttonCount;

    public UndoableAction() {
        this(null, null);
    }
    
    public UndoableAction(String actionName) {
        this(actionName, null);
    }
    
    public UndoableAction(String actionName, String shortcutName) {
        // The name is used as a localization key; a null name stays null instead of being looked
        // up.
        super(actionName == null ? null : Localizer.getInstance().getString(actionName));

        if (shortcutName != null) {
            KeyStroke keyStroke = KeyBindings.getKeyStroke(shortcutName);
            setKeyStroke(keyStroke);
        }
        selected = false;
        visibleFlag = true;
        // When no tooltip exists yet, the localized name becomes the tooltip.
        if (getTitle() == null) {
            setTitle(getName3());
        }
    }
    
    /**
     * Recomputes state from the hooks. If createEditState returns a disabled state, the action is
     * disabled and the tooltip gets SettingsDocument.VENDOR_NAME as its second part. Otherwise,
     * enabled follows isAvailable and the tooltip is the plain label. The same isAvailable result
     * and plain label also apply in the disabled case when ConfirmableAction.flag is non-zero.
     */
    public void refreshState() {
        NodeAttribute state = createEditState();
        if (state!=null && !state.getEnabled()) {
            setEnabled(false);
            setText2(label, SettingsDocument.VENDOR_NAME);
            if(ConfirmableAction.flag!=0) {
                setEnabled(isAvailable());
                setText2(label, null);
            }
        }
        else {
            setEnabled(isAvailable());
            setText2(label, null);
        }
        // Selected and visible are set on every refresh, and each set fires a property change
        // event (see setSelected).
        setSelected(isSelectedByDefault());
        setVisible2(isVisibleByDefault());
    }
    
    /**
     * Returns if the action is available for execution.<br>
     * Default method implementation always returns <code>true</code> - subclasses
     * overriding this method will have to perform necessary checks for their
     * internal state and reply if the action can be executed.
     * 
     * @return <code>true</code> if the action can be executed
     *
     */
    public boolean isAvailable() {
        return true;
    }
    
    /**
     * Returns the selection state applied by <code>refreshState</code>.<br>
     * Default method implementation always returns <code>false</code>.
     * 
     * @return the selection state
     *
     */
    public boolean isSelectedByDefault() {
        return false;
    }
    
    public boolean isVisibleByDefault() {
        return true;
    }
    
    public String getName3() {
        return (String)getValue("Name");
    }
    
    /**
     * Sets the Name value; a missing tooltip is filled with the name, while an existing tooltip is
     * kept.
     */
    public void setName(String name) {
        putValue("Name", name);
        if (getTitle()==null) {
            setTitle(name);
        }
    }

    /**
     * Maps the accelerator to the action name in the component's focused input map, and the name
     * to this action in its action map, so the key triggers the action while the component has
     * focus.
     */
    public void bindTo(JComponent component) {
        component.getInputMap().put(getKeyStroke(), getName3());
        component.getActionMap().put(getName3(), this);
    }
    
    /**
     * Removes entries using the current name and accelerator, so call it before changing either or
     * the old entries stay behind.
     */
    public void unbindFrom(JComponent component) {
        component.getActionMap().remove(getName3());
        component.getInputMap().remove(getKeyStroke());
    }
    
    public String getTitle() {
        return (String)getValue("ShortDescription");
    }
    
    public void setTitle(String title) {
        setText2(title, shortcutText);
    }
    
    /**
     * Stores both parts and rebuilds the ShortDescription value. With a null second part and
     * ConfirmableAction.flag at zero, the tooltip is just the text. Otherwise it is built from
     * decrypted fragments placed before, between and after the text and the second part.
     */
    public void setText2(String text, String tooltip) {
        label = text;
        shortcutText = tooltip;
        
        // The plain value put here is replaced below whenever the method does not return early.
        if(shortcutText==null) {
            putValue("ShortDescription", label);
            if(ConfirmableAction.flag==0) { return; }
        }
        StringBuffer b = new StringBuffer(decrypt(""));
        b.append(label);
        b.append(decrypt(""));
        b.append(shortcutText);
        b.append(decrypt(""));
        putValue("ShortDescription", b.toString());
    }
    
    public KeyStroke getKeyStroke() {
        return (KeyStroke)getValue("AcceleratorKey");
    }
    
    public void setKeyStroke(KeyStroke keyStroke) {
        putValue("AcceleratorKey", keyStroke);
    }
    
    public void setIcon(Icon icon) {
        putValue("SmallIcon", icon);
    }
    
    /**
     * Looks the icon up by key through Localizer; every other IconKey setter below follows the
     * same pattern with its own value key.
     */
    public void setIconKey(String iconKey) {
        setIcon(Localizer.getInstance().getIcon(iconKey));
    }
    
    /**
     * SwingLargeIconKey is the standard Action key that Swing buttons read for a large icon.
     */
    public void setLargeIcon(Icon icon) {
        putValue("SwingLargeIconKey", icon);
    }

    public void setLargeIconKey(String largeIconKey) {
        setLargeIcon(Localizer.getInstance().getIcon(largeIconKey));
    }

    /**
     * Writes the same SmallIcon value as setIcon, so whichever is called last wins.
     */
    public void setSmallIcon(Icon smallIcon) {
        putValue("SmallIcon", smallIcon);
    }

    public void setSmallIconKey(String smallIconKey) {
        setSmallIcon(Localizer.getInstance().getIcon(smallIconKey));
    }

    public void setRolloverIcon(Icon rolloverIcon) {
        putValue("RolloverIcon", rolloverIcon);
    }

    public void setRolloverIconKey(String rolloverIconKey) {
        setRolloverIcon(Localizer.getInstance().getIcon(rolloverIconKey));
    }

    public void setDisabledIcon(Icon disabledIcon) {
        putValue("DisabledIcon", disabledIcon);
    }

    public void setDisabledIconKey(String disabledIconKey) {
        setDisabledIcon(Localizer.getInstance().getIcon(disabledIconKey));
    }

    public void setSelectedIcon(Icon selectedIcon) {
        putValue("SelectedIcon", selectedIcon);
    }

    public void setSelectedIconKey(String selectedIconKey) {
        setSelectedIcon(Localizer.getInstance().getIcon(selectedIconKey));
    }

    public void setDisabledSelectedIcon(Icon disabledSelectedIcon) {
        putValue("DisabledSelectedIcon", disabledSelectedIcon);
    }

    public void setDisabledSelectedIconKey(String disabledSelectedIconKey) {
        setDisabledSelectedIcon(Localizer.getInstance().getIcon(disabledSelectedIconKey));
    }
    
    public Icon getLargeIcon() {
        return (Icon)getValue("SwingLargeIconKey");
    }

    public Icon getSmallIcon() {
        return (Icon)getValue("SmallIcon");
    }

    public Icon getRolloverIcon() {
        return (Icon)getValue("RolloverIcon");
    }

    /**
     * No method of this class writes PressedIcon, so this returns null unless that value is put
     * from elsewhere.
     */
    public Icon getPressedIcon() {
        return (Icon)getValue("PressedIcon");
    }

    public Icon getSelectedIcon() {
        return (Icon)getValue("SelectedIcon");
    }

    public Icon getDisabledIcon() {
        return (Icon)getValue("DisabledIcon");
    }

    public Icon getDisabledSelectedIcon() {
        return (Icon)getValue("DisabledSelectedIcon");
    }
    
    /**
     * Hook for refreshState; returning null, as here, leaves the enabled state to isAvailable
     * alone.
     */
    protected NodeAttribute createEditState() {
        return null;
    }

    public boolean isSelected() {
        return selected;
    }    
    
    /**
     * The old value sent is always the negation of the new one, so an event fires on every call,
     * even when the value does not change.
     */
    public void setSelected(boolean value) {
        selected = value;
        firePropertyChange("selected", new Boolean(!this.selected), new Boolean(this.selected));
    }
    
    public boolean isVisible() {
        return visibleFlag;
    }
    
    /**
     * As in setSelected, the old value is the negation of the new one, so listeners are notified
     * on every call.
     */
    public void setVisible2(boolean visible) {
        visibleFlag = visible;
        firePropertyChange("visible", new Boolean(!visibleFlag), new Boolean(visibleFlag));
    }
    
    /**
     * Each created component gets its own ButtonPropertyListener, so property changes of this
     * action reach every component made from it.
     */
    public JMenuItem createMenuItem() {
        PlainMenuItem menuItem = new PlainMenuItem(this, this);
        addPropertyChangeListener(new ButtonPropertyListener(menuItem));
        return menuItem;
    }
    
    public PaintedButton createMenuComponent() {
        PaintedButton btn = new PaintedButton(this);
        addPropertyChangeListener(new ButtonPropertyListener(btn));
        return btn;
    }
     
    /**
     * Builds on createMenuComponent, so an override of that method, such as one returning a
     * ToolButton, also changes what this returns.
     */
    public PaintedButton createCheckableMenuComponent() {
        PaintedButton btn = createMenuComponent();
        btn.setPaintBackground(true);
        return btn;
    }
    
    /**
     * Builds a flat toolbar button with no focus handling, margin, border or rollover. The
     * pressed, disabled and selected icons are copied from the action values once, at creation
     * time.
     */
    public JButton createToolbarButton() {
        final boolean b = ConfirmableAction.flag!=0;
        JButton button = new PlainButton(this, this);
        button.setOpaque(true);
        button.setFocusable(false);
        button.setFocusPainted(false);
        button.setFocusable(false);
        button.setPressedIcon(getPressedIcon());
        button.setDisabledIcon(getDisabledIcon());
        button.setDisabledSelectedIcon(getDisabledSelectedIcon());
        button.setSelectedIcon(getSelectedIcon());
        button.setMargin(new Insets(0, 0, 0, 0));
        button.setBorder(new EmptyBorder(0, 0, 0, 0));
        button.setBorderPainted(false);
        button.setRolloverEnabled(false);
        
        addPropertyChangeListener(new ButtonPropertyListener(button));
        
        if(b) {
            buttonCount++;
        }
        return button;
    }
 
    /**
     * Starts a recording for owner. Setting compoundEdit to null drops a compound edit left from
     * an earlier recording that was never ended.
     */
    public void beginEdit(StateEditable owner) {
        // pendingEdit holds a single edit that is moved into a CompoundEdit
        // if additional edits are added.
        pendingEdit = new StateChangeEdit(owner, getName3(), true);
        compoundEdit = null;
    }
    
    public void continueEdit(StateEditable owner) {
        addEdit(owner, true);
    }
    
    /**
     * On the first call after beginEdit, the pending edit moves into the compound edit first. The
     * compound therefore holds edits in call order: the beginEdit owner, then each added owner.
     * Called without beginEdit, it starts a compound edit with only the new edit.
     */
    public void addEdit(StateEditable owner, boolean readWriteFlag) {
        if (compoundEdit==null) {
            compoundEdit = new CompoundEdit();
        }
        
        if (editList==null) {
            editList = new Vector(1, 1);
        }
        
        if (pendingEdit!=null) {
            compoundEdit.addEdit(pendingEdit);
            editList.add(pendingEdit);
            pendingEdit = null;
        }
        
        StateChangeEdit edit = new StateChangeEdit(owner, getName3(), readWriteFlag);
        
        compoundEdit.addEdit(edit);
        editList.add(edit);
    }

    /**
     * Finishes the recording and posts it to the document from getEditorController. With only a
     * pending edit, that edit is ended, posted alone and the method returns. With a compound edit,
     * the compound is ended, then each member, and the compound is posted once. When
     * ConfirmableAction.flag is non-zero, the compound path runs even after a pending edit was
     * posted. It stops before ending any member and posts the compound only if editList is empty.
     */
    public void endEdit() {
        final boolean b = ConfirmableAction.flag!=0;
    
        if (pendingEdit!=null) {
            // StateEdit.end captures the owner's state after the change, so endEdit must run after
            // the change has been applied.
            pendingEdit.end();
            getEditorController().postEdit(pendingEdit);
            pendingEdit = null;

            if(!b) {
                return;
            }
        }
                
        if (compoundEdit!=null) {
            compoundEdit.end();
            
            Iterator it = editList.iterator();
            boolean interrupted = false;
            while(it.hasNext()) {
                StateEdit edit = (StateEdit)it.next();
                if(b) {
                    interrupted = true;
                    break;
                }
                edit.end();
            }
            if(!interrupted) {
                // the compound edit is handed over only after each part has ended
                getEditorController().postEdit(compoundEdit);
                compoundEdit = null;
            }
            // Cleared in every case, so the next recording starts with an empty list.
            editList.clear();
        }
    }

    /**
     * Drops the recording without ending or posting it, so no undo step is created for the changes
     * already made.
     */
    public void discardEdit() {
        pendingEdit = null;
        compoundEdit = null;
        if (editList!=null) {
            editList.clear();
        }
    }
       
    /**
     * Starts from the action's current selection; later setSelected calls reach the item through
     * its listener.
     */
    protected JCheckBoxMenuItem createCheckBoxMenuItem() {
        JCheckBoxMenuItem menuItem = new PlainCheckBoxMenuItem(this, this);
        menuItem.setSelected(isSelected());
        addPropertyChangeListener(new ButtonPropertyListener(menuItem));
        return menuItem;
    }

    protected JRadioButtonMenuItem createRadioMenuItem() {
        JRadioButtonMenuItem menuItem = new PlainRadioMenuItem(this, this);
        menuItem.setSelected(isSelected());
        addPropertyChangeListener(new ButtonPropertyListener(menuItem));
        return menuItem;
    }

    protected PaintedButton createCheckMenuItem() {
        PaintedButton menuItem = new SelectableButton(this);
        menuItem.setSelected(isSelected());
        addPropertyChangeListener(new ButtonPropertyListener(menuItem));
        return menuItem;
    }
    
    // Returns the main window's panel, or null if there is no main window.
    public BasePanel getMainPanel() {
        QMainWindow mainWindow = QMainApp.getMainWindow();
        if (mainWindow!=null) {
            return mainWindow.getCurrentPanel();
        }
        return null;
    }
    
    // Returns the main window's status bar, or null if there is no main window.
    public ClipboardSelectionBase getStatusBar() {
        QMainWindow mainWindow = QMainApp.getMainWindow();
        if (mainWindow!=null) {
            return mainWindow.getActiveSelection();
        }
        return null;
    }
    
    /**
     * Requires a main window, since it is used without a null check. The returned document
     * receives the edits posted by endEdit.
     */
    public Document2 getEditorController() {
        QMainWindow mainWindow = QMainApp.getMainWindow();
        return mainWindow.getDocument();
    }
    
    public void repaintMainPanel() {
        // Requires a main window with a current panel; getMainPanel returns null otherwise.
        getMainPanel().repaint();
    }

    /**
     * Null when there is no main window or the current panel is not a DocumentView.
     */
    public DocumentView getEditorComponent() {
        BasePanel mainPanel = getMainPanel();
        if (mainPanel instanceof DocumentView) {
            return (DocumentView)mainPanel;
        }
        return null;
    }

    public ViewerPanel getProjectManager() {
        // Requires a main window, since it is used without a null check.
        return QMainApp.getMainWindow().getViewerPanel();
    }
    
    /**
    * Returns the active document view.
    *
    * @return  a document view instance if the active document of the
    * main window is an instance of <code>UndoController</code>,
    * <code>null</code> otherwise.
    */
    public Scene getActiveDocumentView() {
        Document2 doc = getEditorController();
        if (doc==null || !(doc instanceof UndoController)) {
            return null;
        }
        return ((UndoController)doc).getModel2();
    }
    
    /**
    * Returns the active document.
    *
    * @return  the active document instance.
    */
    public Page getActiveDocument() {
        // Null when the document is missing or not an UndoController; otherwise the scene's active
        // child.
        Scene dv = getActiveDocumentView();
        return (dv == null) ? null : dv.getActiveChild();
    }
    
    public boolean hasEditor() {
        QMainWindow mainWindow = QMainApp.getMainWindow();
        if (mainWindow==null) {
            return false;
        }
        return mainWindow.getDocument()!=null;
    }
    
    /**
     * Reports isSnapEnabled of the view returned by DocumentView.getInstance(false); false when
     * there is no main window or that call returns null.
     */
    public boolean isEditorFocused() {
        QMainWindow mainWindow = QMainApp.getMainWindow();
        if (mainWindow==null) {
            return false;
        }
        DocumentView editorComponent = DocumentView.getInstance(false);
        if (editorComponent==null) {
            return false;
        }
        return editorComponent.isSnapEnabled();
    }

    public boolean isPrimaryMode() {
        // Reports whether the DocumentController singleton has unsaved changes.
        return DocumentController.getInstance().hasUnsavedChanges();    
    }
    
    /**
     * A PaintedButton source places the palette at the button's bottom-left point, converted into
     * the coordinates of the button's window. Any other source centres it on the main window. When
     * ConfirmableAction.flag is non-zero, a palette placed at a button is then centred as well.
     * Focus is requested in both cases.
     */
    protected void showAt(PaletteComponent component, Object eventSource) {
        final boolean b = ConfirmableAction.flag!=0;
        
        Window window = null;
        if (eventSource instanceof PaintedButton) {
            PaintedButton button = (PaintedButton)eventSource;
            window = SwingUtilities.getWindowAncestor(button);

            Point p = button.getBottomLeft();
            p = SwingUtilities.convertPoint(button, p, window);
            PopupPositioner.getInstance().showAt(window, component, p);

            if(b) {
                PopupPositioner.getInstance().showCentered(QMainApp.getMainWindow(), component);
            }
        }
        else {
            PopupPositioner.getInstance().showCentered(QMainApp.getMainWindow(), component);
        }
        component.requestFocus();
    }
    
    public JMenuItem asMenuItem() {
        // Delegates to createMenuItem, so subclass overrides of that method apply here too.
        return createMenuItem();
    }
    
    public void setActionName(String name) {
        // Goes through setName, so a missing tooltip is filled in here as well.
        setName(name);
    }
    
    public String getActionName() {
        return getName3();
    }

    /**
     * Does nothing by default.
     */
    public void execute() {}

    public void runLater() {
        // Queues a CommandRunner for this action on the Swing event thread and returns without
        // waiting for it.
        SwingUtilities.invokeLater(new CommandRunner(this, this));
    }

 	/**
 	 * Each character is XORed with the key entry at index i mod 5 and the result is returned as a
 	 * new string; applying the method twice returns the input.
 	 */
 	private static String decrypt(String s) {
 		char[] xk = {102,83,12,55,127};
 		char[] c = s.toCharArray();
 		int len = c.length;
 		for(int i=0; i<len; i++) {
 			c[i] = (char)(c[i^=0] ^ xk[i%5]);
 		}
 		return new String(c);
 	}
}
