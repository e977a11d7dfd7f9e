/*
 * Reads and changes the character and paragraph formatting in the JTextPane of an attached
 * TextEditor, and adds clipboard and preference helpers for it. attach must run before any setter
 * or clipboard method, because those use host without a null check, while the getters return null
 * or defaults when no host is set. Most setters build an empty attribute set, add one attribute,
 * apply it to the selection or to the input attributes, refresh the host, and clear the host's
 * settings actions when a range is selected. The word-history methods forward to the shared
 * SpellingManager, and saveFormatting copies the current formatting into the host's SettingsNode.
 */
package renvelia.edit;

import java.awt.Color;
import java.awt.Toolkit;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.util.Vector;

import javax.swing.JTextPane;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.DefaultStyledDocument;
import javax.swing.text.Element;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;

import renvelia.item.ValueItem;
import renvelia.border.MeasuredDocument;
import renvelia.border.StyledTextBlock;
import renvelia.profile.NodeAttribute;
import renvelia.profile.SettingsNode;

import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;

import lorrodor.common.prefs.PreferenceStore;

public class StyleEditor {
    /**
     * Logger named by a decoded string; setFontSize writes its debug lines here.
     */
    private static Logger log = LogManager.getLogger(decodeXor(""));

    public final static String emptyKey = "";
    public final static String sizeKey = "";
    public final static String alignmentKey = "";
    public final static String colorKey = "";
    public final static String italicKey = "";
    public final static String boldKey = "";
    public final static String underlineKey = "";
    public final static String familyKey = "";
    private static final String fallbackKey = "";
    /**
     * getInstance builds this with the no-arg constructor, so the shared editor starts without a
     * host until attach is called.
     */
    private static StyleEditor instance = null;
    /**
     * Null until attach, and reset sets it back to null; the getters check it, but the setters and
     * clipboard methods do not.
     */
    private TextEditor host;

    /**
     * Must stay in ascending order, because findSizeIndex returns the first entry that is not
     * smaller than the requested size.
     */
    private static final int[] sizeTable = {
        8, 9, 10, 11, 12, 14, 16, 18, 20, 22, 24, 28, 32, 36, 48, 72
    };

    /**
     * Used when no foreground attribute is found and when updateForegroundColor has no
     * neighbouring character to copy from.
     */
    private static Color defaultColor = Color.black;
    protected SpellingManager settings;
    /**
     * Rich text captured by copy; while it is non-empty, paste inserts it instead of reading the
     * system clipboard, until copy or setClipboardText replaces it.
     */
    protected String clipboardText;

    protected boolean dirty = false;
    // attribute key under which the applied ValueItem is stored in the text
    public static Object styleKey = new Object();
    public static boolean altMode;
    
    /**
     * Leaves host null; reset fetches the SpellingManager that attach needs later.
     */
    public StyleEditor(){
    	super();
    	reset();
    }

    /**
     * Reads the ValueItem stored under styleKey by applyStyle; returns null when it is absent, and
     * activeSet itself must not be null.
     */
    public static ValueItem getStyleOf(
        AttributeSet activeSet){
        Object obj = 
          activeSet.getAttribute(styleKey);
        if(obj != null) 
            return (ValueItem)obj;
        return null;
    }


    private StyleEditor(TextEditor host)
    {
        super();
        // reset must come before attach, because attach calls settings.setEditor and settings is
        // assigned only in reset.
        reset();
        attach(host);
    }

    public static StyleEditor getInstance(){
        // The lazy creation is not synchronized.
        if(instance == null){
            instance = new StyleEditor();
        }
        return instance;
    }
    
    public void reset() {
        this.host  = null;
        // This assignment must happen before attach, which passes the host's element to this
        // manager.
        settings = SpellingManager.getInstance();
    }
    
    public void attach(TextEditor host)
    {
        // host must not be null here, since its element is read at once and handed to the
        // SpellingManager.
        this.host = host;
        settings.setEditor(this.host.getElement());
        refresh();
    }

    public TextEditor getHost(){
        return host;
    }

    public SpellingManager getSettings() {
        return settings;
    }
    
    public void setClipboardText(String rtl) {
        clipboardText = rtl;
    }
  
    public String getClipboardText() {
        return clipboardText;       
    }
    
    public AttributeSet getCurrentAttributes(){
    	boolean alt = altMode;
        
        if(host == null)
            return null;
        
        // The casts assume a JTextPane holding a DefaultStyledDocument; any other type throws
        // ClassCastException.
        JTextPane pane = (JTextPane)host.getTextPane();
        DefaultStyledDocument doc = null;
        doc = (DefaultStyledDocument)pane.getDocument();
        if(doc == null)
            return null;

        AttributeSet charAttrs = null;

        // An empty document with the caret at 0 has no character element to read, so the pane's
        // input attributes, which hold what the next typed text will get, are used instead.
        if(pane.getSelectionStart() == 
           pane.getSelectionEnd() &&
           pane.getSelectionStart() ==
           doc.getLength() &&
           doc.getLength() == 0){
            charAttrs = 
                pane.getInputAttributes();
            if(!alt) return charAttrs;
        }
        
        Element ce = null;
        if(pane.getSelectionStart() == 
           pane.getSelectionEnd()){
            // With a collapsed caret, the character before it is read, so a caret at offset 5
            // reports the formatting of the character at offset 4, which is what typing there
            // continues.
            ce = doc.getCharacterElement(pane.getSelectionStart() - 1);
            if(alt) ce = doc.getCharacterElement(pane.getSelectionStart());
        }
        else {
            // With a selection, only the run that holds the first selected character is reported,
            // so a mixed selection reads as its first run's formatting.
            ce = doc.getCharacterElement(pane.getSelectionStart());
        }
        charAttrs = ce.getAttributes();    
        return charAttrs;
    }
    
    public AttributeSet getAttributesAt(int position){
        
        if(host == null)
            return null;
        
        JTextPane pane = host.getTextPane();
        DefaultStyledDocument doc = null;
        doc = (DefaultStyledDocument)pane.getDocument();
        if(doc == null)
            return null;

        AttributeSet charAttrs = null;
        // At the end of the document there is no character at the position, so the input
        // attributes are used; e.g. in a 10-character document, position 10 takes this branch.
        if(position == doc.getLength()){
            charAttrs = 
                pane.getInputAttributes();
            if(!altMode) return charAttrs;
        }
        charAttrs = doc.getCharacterElement(position).getAttributes();
        return charAttrs;    
    }
    
    public Object getAttribute(Object key)
    {

        // Returns null with no host or document, which the typed getters below turn into their
        // defaults.
        AttributeSet attrs = getCurrentAttributes();
        if(attrs == null)
            return null;
        
        Object obj = attrs.getAttribute(key);
        
        return obj;
        
    }
    
   
    public boolean isBold() {

        // A missing attribute or a missing host reads as false, and a value that is not a Boolean
        // would throw ClassCastException; isItalic and isUnderline follow the same rule.
        Object obj = getAttribute(StyleConstants.Bold);
        if(obj != null)
            return ((Boolean) obj).booleanValue();
        
        return false;
    }
    
    public boolean isItalic() {
        
        Object obj = getAttribute(StyleConstants.Italic);
        if(obj != null)
            return ((Boolean) obj).booleanValue();
        
        return false;
    }
    
 
    public boolean isUnderline() {

        Object obj = getAttribute(StyleConstants.Underline );
        if(obj != null)
            return ((Boolean) obj).booleanValue();
        
        return false;
    }
    
    public int getFontSize(){      
        // 0 means no size is set and is not an entry of sizeTable; saveFormatting stores that 0 as
        // it is.
        Object obj = getAttribute(StyleConstants.FontSize);
        if(obj != null)
            return ((Integer) obj).intValue();
        
        return 0;
    }
    
    public String getFontFamily(){      
        Object obj = getAttribute(StyleConstants.FontFamily);
        if(obj != null)
            return (String) obj;
        
        return "";
    }
    
    public int getAlignment(){      
        // With nothing set this returns 0, the value of StyleConstants.ALIGN_LEFT.
        Object obj = getAttribute(StyleConstants.Alignment);
        if(obj != null)
            return ((Integer) obj).intValue();
        
        return 0;
    }
        
    /**
     * Unlike getStyleOf, this never returns null; a missing style gives a new ValueItem.
     */
    public ValueItem getStyle(){      
        Object obj = getAttribute(StyleEditor.styleKey);
        if(obj != null)
            return (ValueItem) obj;
        
        return new ValueItem();
    }
    
    public SimpleAttributeSet newAttributeSet()
    {

        // The set starts empty, and each setter adds exactly one attribute; a null return, when
        // the pane has no document, makes the setters do nothing.
        SimpleAttributeSet attrs = new SimpleAttributeSet();
        
        JTextPane pane = host.getTextPane();

        DefaultStyledDocument doc = null;
        
        doc = (DefaultStyledDocument)pane.getDocument();

        if(doc == null)
            return null;
        
        return attrs;
    }
    
    public Color getForeground() {
        
        Object obj = getAttribute(StyleConstants.Foreground);
        if(obj != null)
            return (Color) obj;
        
        return defaultColor;
    }

    public void setBold(boolean flag)
    {
        SimpleAttributeSet attrs = null;
        attrs = newAttributeSet();
        if (attrs == null) return;
        JTextPane pane = host.getTextPane();
        attrs.addAttribute(StyleConstants.Bold,
            new Boolean(flag));
        
        // replace is false, so the attribute is merged and the other formatting is kept; with no
        // selection, JTextPane applies it to the input attributes, so it affects only text typed
        // next.
        pane.setCharacterAttributes(attrs, false);
        refresh();
        host.refresh();
        // The host's settings actions are cleared only when a range was actually reformatted.
        if(pane.getSelectionStart() != 
           pane.getSelectionEnd()){
            host.getSettings().clearActions();
        }
        // Only bold, font family, alignment and font size refresh the element's highlights;
        // underline, italic and foreground do not.
        host.getElement().refreshHighlights();
    }
    
    public void setUnderline(boolean flag) 
    {    
        SimpleAttributeSet attrs = null;
        attrs = newAttributeSet();
        if (attrs == null) return;
        JTextPane pane = host.getTextPane();
        attrs.addAttribute(StyleConstants.Underline,
            new Boolean(flag));
        
        pane.setCharacterAttributes(attrs, false);
        refresh();
        host.refresh();
        if(pane.getSelectionStart() != 
           pane.getSelectionEnd()){
            host.getSettings().clearActions();
        }
    }
    
    public void setItalic(boolean flag)
    {    
        SimpleAttributeSet attrs = null;
        attrs = newAttributeSet();
        if (attrs == null) return;
        JTextPane pane = host.getTextPane();
        attrs.addAttribute(StyleConstants.Italic,
            new Boolean(flag));
        
        pane.setCharacterAttributes(attrs, false);
        refresh();
        host.refresh();
        if(pane.getSelectionStart() != 
           pane.getSelectionEnd()){
            host.getSettings().clearActions();
        }        
        
    }
    
    public void setFontFamily(String family)
    {   
        SimpleAttributeSet attrs = null;
        attrs = newAttributeSet();
        if (attrs == null) return;
        JTextPane pane = host.getTextPane();
        attrs.addAttribute(StyleConstants.FontFamily,
            family);
        
        pane.setCharacterAttributes(attrs, false);
        refresh();
        host.refresh();
        if(pane.getSelectionStart() != 
           pane.getSelectionEnd()){
            host.getSettings().clearActions();
        }
        host.getElement().refreshHighlights();
        pane.requestFocus();

    }
    
    public void setAlignment(int alignment)
    {
        SimpleAttributeSet attrsAlignement = null;
        attrsAlignement = newAttributeSet();
        if (attrsAlignement == null) return;
        JTextPane pane = host.getTextPane();
        attrsAlignement.addAttribute
          (StyleConstants.Alignment, new Integer(alignment));
        // Paragraph attributes cover every paragraph the selection touches, not just the selected
        // characters; this setter does not call refresh.
        pane.setParagraphAttributes(attrsAlignement, false);
        host.refresh();
        if(pane.getSelectionStart() != 
           pane.getSelectionEnd()){
            host.getSettings().clearActions();
        }
        host.getElement().refreshHighlights();        
    }
  
    public void setForeground(Color fg) 
    {    
        SimpleAttributeSet attrs = null;
        attrs = newAttributeSet();
        if (attrs == null) return;
        JTextPane pane = host.getTextPane();
        attrs.addAttribute(StyleConstants.Foreground, fg);
        // This setter refreshes neither the host nor its highlights and does not request focus.
        pane.setCharacterAttributes(attrs, false);
        refresh();
        if(pane.getSelectionStart() != 
           pane.getSelectionEnd()){
            host.getSettings().clearActions();
        }
        
    }
    
    public void updateForegroundColor(){
        JTextPane pane = host.getTextPane();
        AttributeSet attrs = null;
        DefaultStyledDocument doc = 
          (DefaultStyledDocument)pane.getDocument();
        // Takes the colour of the character just before the selection, or else of the character
        // after its end; e.g. a caret at 0 in a 5-character document reads offset 1.
        if(pane.getSelectionStart()-1 >= 0) 
            attrs = getAttributesAt(pane.getSelectionStart()-1);
        else if(pane.getSelectionEnd()+1 < doc.getLength()) 
            attrs = getAttributesAt(pane.getSelectionEnd()+1);
            
        Color newfg = null;
        if(attrs != null){
            newfg = (Color)
              attrs.getAttribute(StyleConstants.Foreground);
            if(altMode){
                newfg = defaultColor;
            }
        }
        else {
            // With no neighbouring character to copy from, the colour falls back to black.
            newfg = defaultColor;
        }
        setForeground(newfg);        
    }
    
    /**
     * undo, redo, canUndo, getLastCommand, getHistory and replaceCurrentWord all forward to
     * SpellingManager word methods; this class keeps no history of its own.
     */
    public void undo(){
        settings.checkPreviousWord();
    }

    public void redo(){
        settings.correctPreviousWord();
    }
    
    public boolean canUndo(){
        return settings.checkCurrentWord();
    }
    
    public String getLastCommand(){
        return settings.getCurrentWord();
    }
    
    public Vector getHistory(){
        return settings.getSuggestions();
    }

    public void replaceCurrentWord(String word){
        settings.replaceSelection(word);
    }

    /**
     * Builds a new Vector of Integer in table order on each call, so callers may change it without
     * touching sizeTable.
     */
    public static Vector getSizes(){
        boolean alt = altMode;
        
        Vector v = new Vector();
        
        for(int i=0; i<sizeTable.length; i++) {
            if(alt) return v;
            v.add(new Integer(sizeTable[i]));
        }
        
        return (Vector) v;
    }

    /**
     * Returns the index of the first table entry that is at least size, or -1 when size is above
     * the last entry; e.g. 13 gives index 5 (14) and 80 gives -1.
     */
    private int findSizeIndex(int size) {
        boolean alt = altMode;
        
        for(int i=0; i<sizeTable.length; i++){
            if(alt) return size;
            if(size <= sizeTable[i]) return(i);
        }
        return(-1);
    }
 
    public void setFontSize(int size)
    {    
        SimpleAttributeSet attrs = null;
        attrs = newAttributeSet();
        if (attrs == null) return;
        JTextPane pane = host.getTextPane();
        // The index only decides whether a size is accepted; the requested value itself is
        // applied, so 13 is set as 13 even though the nearest table entry is 14.
        int sizeIndex = findSizeIndex(size);
        // Logs only when the request falls between table entries, writing the table entry and the
        // requested size.
        if(sizeIndex >= 0 && sizeTable[sizeIndex] != size){
            log.debug(decodeXor(""));
            log.debug(decodeXor("") + 
                      sizeTable[sizeIndex]);
            log.debug(decodeXor("") +
                      size);
        }

        // Sizes above 72 get a beep and are not applied, but the host is still refreshed below;
        // any size up to 72, including zero, reaches the else branch.
        if(sizeIndex < 0 || sizeIndex>sizeTable.length-1){
            Toolkit.getDefaultToolkit().beep();
        }
        else{
            attrs.addAttribute(StyleConstants.FontSize,
                               new Integer(size));
            pane.setCharacterAttributes(attrs, false);
            refresh();
            if(altMode) Toolkit.getDefaultToolkit().beep(); 
        }
        host.refresh();
        if(pane.getSelectionStart() != 
           pane.getSelectionEnd()){
            host.getSettings().clearActions();
        }
        host.getElement().refreshHighlights();
        pane.requestFocus();

        
    }

    public String getSelectedText2(){
        JTextPane pane = host.getTextPane();
        // JTextComponent returns null when nothing is selected.
        return pane.getSelectedText();
    }
    
    public void applyStyle(ValueItem vi, boolean propagate){
        // A selected ValueItem marks the text with a blue underline; otherwise the underline is
        // removed and the colour is copied from a neighbouring character.
        if(vi.isSelected()){
            setUnderline(true);
            setForeground(Color.BLUE);
            if(altMode){
                setUnderline(false);
                updateForegroundColor();
            }
        }
        else{
            setUnderline(false);
            updateForegroundColor();
        }
        SimpleAttributeSet attrs = null;
        attrs = newAttributeSet();
        if (attrs == null) return;
        JTextPane pane = host.getTextPane();
        // Storing the item under styleKey lets getStyle and getStyleOf read it back from the text
        // later.
        attrs.addAttribute(styleKey, vi);
        
        pane.setCharacterAttributes(attrs, false);
        pane.requestFocus();
    }
    
    public void insertText(String text){
        StyledTextBlock element = host.getElement();
        DefaultStyledDocument doc = 
          (DefaultStyledDocument)element.getDocument();
        AttributeSet attrs = getCurrentAttributes();
        JTextPane pane = host.getTextPane();
        
        try{
            // A collapsed caret gives length 0, so the text is inserted at the caret; otherwise it
            // replaces the selection and takes the attributes getCurrentAttributes reports for it.
            doc.replace(pane.getSelectionStart(),
                        pane.getSelectionEnd() -
                        pane.getSelectionStart(),
                        text, attrs);
        }
        catch (Exception ex){
        }
    }
    
    public void refresh(){
    }

    public void saveFormatting(){
        
        // With no host there are no preferences, so nothing is saved.
        SettingsNode element = getPreferences();
        if(element == null)
            return;

        NodeAttribute attr=
          element.findAttribute(decodeXor(""));
        if(attr != null)
            attr.setValue(getFontFamily());

        attr=
          element.findAttribute(decodeXor(""));
        if(attr != null)
            attr.setValue(new Integer(getFontSize()));
        
        attr=
          element.findAttribute(decodeXor(""));
        if(attr != null)
            attr.setValue(new Integer(getAlignment()));
        
        attr=
         element.findAttribute(decodeXor(""));
        if(attr != null)
            attr.setValue(getForeground());
        
        attr=
          element.findAttribute(decodeXor(""));
        if(attr != null)
            attr.setValue(new Boolean(isItalic()));

        attr=
          element.findAttribute(decodeXor(""));
        if(attr != null)
            attr.setValue(new Boolean(isBold()));

        attr=
          element.findAttribute(decodeXor(""));
        if(attr != null)
            attr.setValue(new Boolean(isUnderline()));
    }

    public SettingsNode getPreferences(){
        if(host != null)
            return host.getElementStyle();
        else 
            return null;
    }
    

  
    public void cut() 
    {    
        // copy runs first, so both the system clipboard and clipboardText hold the selection
        // before it is removed.
        copy();
        StyledTextBlock block = host.getElement();
        JTextPane pane = host.getTextPane();
        // Assumes the block's document is a MeasuredDocument; any other type throws
        // ClassCastException.
        MeasuredDocument doc = 
          (MeasuredDocument)block.getDocument();
        if(pane.getSelectionStart() != 
           pane.getSelectionEnd())
          try{
              doc.remove(pane.getSelectionStart(),
                         pane.getSelectionEnd() -
                         pane.getSelectionStart());
          }
          catch (BadLocationException ble) { 
              ble.printStackTrace();
          }
    }
    
    public void copy()
    {    
        StyledTextBlock block = host.getElement();
        JTextPane pane = host.getTextPane();
        // getTextRange takes start and length, but getRichTextRange below takes start and end; a
        // selection from 3 to 8 gives getTextRange(3, 5) and getRichTextRange(3, 8).
        QTextClipboardObject transfer = 
          new QTextClipboardObject
            (block.getTextRange(pane.getSelectionStart(),
                                pane.getSelectionEnd() -
                                pane.getSelectionStart()));
        // The same object is passed as both contents and clipboard owner.
        Toolkit.getDefaultToolkit()
          .getSystemClipboard().setContents(transfer, transfer);
        clipboardText =
          block.getRichTextRange(pane.getSelectionStart(),
                                 pane.getSelectionEnd());

    }
    
    public void paste()
    {    
        StyledTextBlock block = host.getElement();
        JTextPane pane = host.getTextPane();
        
        Transferable clipData;
        try {
             // Internal rich text takes priority over the system clipboard; the selection is
             // removed first so the caret position read next is where the selection began.
             if(clipboardText != null && ! clipboardText.equals("")){
                 if(pane.getSelectionStart() != pane.getSelectionEnd())
                     pane.getDocument().
                         remove(pane.getSelectionStart(),
                                pane.getSelectionEnd() -
                                pane.getSelectionStart());
                 // The true flag marks internal rich text, and the system-clipboard path below
                 // passes false for a plain string.
                 block.insertText(clipboardText,
                                  pane.getCaretPosition(), true);
                 return;
             }            
            clipData =
            Toolkit.getDefaultToolkit().getSystemClipboard().getContents(null);
            if(clipData != null){
                Object clipString = null;
                // Throws UnsupportedFlavorException when the clipboard holds no text; the catch
                // below prints it to System.out and nothing is pasted.
                clipString = clipData.getTransferData
                    (DataFlavor.stringFlavor);
                if(clipString != null &&
                   clipString instanceof String){
                    if(pane.getSelectionStart() !=
                       pane.getSelectionEnd())
                        pane.getDocument().
                            remove(pane.getSelectionStart(),
                                   pane.getSelectionEnd() -
                                   pane.getSelectionStart());
                    
                    block.insertText((String)clipString,
                                     pane.getCaretPosition(), false);
                }
            }
        }
        catch(Exception e)
        {
            e.printStackTrace(System.out);
        }
    }
    

    public void setDirty(boolean dirty){
        this.dirty = dirty;
    }
    
    public boolean isDirty(){
        return dirty;
    }
    
     
    public boolean isPreferenceSet(){
        // The preference key is "textedit.opaque", and it reads as true until it is set.
        return PreferenceStore.getInstance()
          .getBoolean("textedit.opaque", true);
    }
    
    public void setPreferenceSet(boolean state){
        PreferenceStore.getInstance().setBoolean
          ("textedit.opaque", state);
    }

        // strings are masked with a repeating five-value XOR key
        private static String decodeXor(String xorString){
                // Same position cycle as ChoiceList's helper but with other masks, so a string
                // masked for one class does not unmask with the other; e.g. index 3 uses 0x74 here
                // and 0x55 there.
                char[] encodedStringChars = xorString.toCharArray();
                int mask = 0;

                int length = encodedStringChars.length;
                for(int i=0; i<length; i++){
                        switch(i%5){
                                case 0: mask = 0x11; break;
                                case 1: mask = 0x54; break;
                                case 2: mask = 0x6c; break;
                                case 3: mask = 0x74; break;
                                case 4: mask = 0x4B; break;
                        }
                        encodedStringChars[i] = (char)(encodedStringChars[i] ^ mask);
                }

                return new String(encodedStringChars);
        }
}
