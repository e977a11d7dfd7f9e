/*
 * Loads an XML file of per-page text records into the scene of an already open document, rather
 * than building a new document. load sets the target scene, clears the warning flag and calls
 * readDocument. readDocument reads the header of field names and then one record per matching
 * element. readRecord maps each record's texts to the header names, and applyRecord finds the page
 * by title and writes those texts into its list item, selectable node, sized items and link edge
 * nodes. hasWarnings is set when a record and its page do not match, and load turns that into
 * RESULT_WARNINGS.
 */
package renvelia.dialog;

import java.awt.Point;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

import renvelia.QMainApp;
import renvelia.border.ContainerItem;
import renvelia.border.ListItem;
import renvelia.border.SelectableNode;
import renvelia.border.SizedItem;
import renvelia.edit.TextEditor;
import renvelia.edit.link.LinkEdge;
import renvelia.edit.tools.BaseTool;
import renvelia.export2.Document2;
import renvelia.export2.DocumentLoader;
import renvelia.export2.Page;
import renvelia.export2.Scene;
import renvelia.xmlbean.XmlReaders;
import renvelia.xmlbean.XmlTag;

public class PageFileLoader implements DocumentLoader {

  /**
   * Target scene; it is replaced on every load call, and applyRecord reads it.
   */
  private Scene form;
  /**
   * Header field names in file order; readRecord and applyRecord use the positions, and
   * applyRecord reads positions 1 to 5.
   */
  private Vector fieldNames;
  private int fieldCount = 6;
  public static int RESULT_OK = 0;
  public static int RESULT_FAILED = 1;
  public static int RESULT_WARNINGS = 2;
  /**
   * Reset at the start of each load so warnings from an earlier file do not carry over.
   */
  private boolean hasWarnings = false;

  public void release() {
  }

  public boolean isBusy() {
    return false;
  }

  public boolean isValidFile(String name) {
    return true;
  }
  
  public Document2 load(String name) {
    return null;
  }
  
  /**
   * Any exception while opening, parsing or applying gives RESULT_FAILED. Records applied before
   * the failure stay in the scene.
   */
  public int load(Document2 doc, String name) {
    File file = new File(name);
    form = (Scene)doc.getModel();
    hasWarnings = false;
    
    try {
      FileInputStream fis = new FileInputStream(file);
      Reader reader = new InputStreamReader(fis, decode(""));
      readDocument(reader);
    }
    catch (Exception e) {
      return RESULT_FAILED;
    }
    
    if (hasWarnings)
      return RESULT_WARNINGS;
    
    return RESULT_OK;
  }
  
  private void readDocument(Reader reader) throws IOException {
    
    XmlReaders.skipToTag(decode(""), reader);
    
    readHeader(reader);
    
    // Records are read as long as the next element has the record tag name; end of input (null) or
    // any other element stops the loop.
    XmlTag tag = XmlReaders.nextElement(reader);
    
    while (tag != null &&  tag.getTagName().equals(decode(""))) {
      readRecord(reader);
      tag = XmlReaders.nextElement(reader);
      
      if ( SettingsDialog.trackClicks) break;
    }
    
    // The main canvas is repainted once, after every record has been applied.
    QMainApp.getMainWindow().getCanvas().repaint();
  }

  
  /**
   * Reads up to fieldCount field elements in order and stores each non-empty text under the header
   * name at the same position. For example, an empty field 3 leaves that key out, so applyRecord
   * sees boxTexts as null.
   */
  private void readRecord(Reader reader) throws IOException {
    
    boolean missedTarget = SettingsDialog.trackClicks;
    
    Map map = new HashMap();
    String endTag = decode("");
    
    for (int i = 0; i < fieldCount; i++) {
      StringBuffer buffer = new StringBuffer();
      
      XmlReaders.skipToTag(decode(""), reader);
      XmlReaders.readUntilEndTag(decode(""), buffer, reader);
      
      String text = buffer.toString();
      
      if ( missedTarget) {
        endTag = text;
        break;
      }
      
      if (text.length() > 0) {
        Object key = fieldNames.get(i);
        map.put(key, text);
      }
    }
    // Skips the rest of the record element so the next nextElement call starts after this record.
    XmlReaders.skipElement(endTag, reader);
    
    applyRecord(map);
  }
    
  /**
   * Two checks happen before the page is touched: a record with all five text fields empty is
   * ignored at once, and a record whose title matches no page is dropped without a warning.
   */
  private void applyRecord(Map map) {
    
    boolean missedTarget = SettingsDialog.trackClicks;
    
    String title1 = (String)map.get(fieldNames.get(1));
    String title2 = (String)map.get(fieldNames.get(2));
    String boxTexts = (String)map.get(fieldNames.get(3));
    String endText = (String)map.get(fieldNames.get(4));
    String startText = (String)map.get(fieldNames.get(5));
    
    if ((title1 == null || title1.length() == 0) &&
        (title2 == null || title2.length() == 0) &&
        (boxTexts == null || boxTexts.length() == 0) &&
        (endText == null || endText.length() == 0) &&
        (startText == null || startText.length() == 0) ) {
      return; // empty record, nothing to apply
    }
    
    String pan = (String)map.get(decode(""));
    Page page = form.findChildByTitle(pan);
    
    if (page != null) {
      // A warning is raised on a mismatch either way: text is given but the page has no ListItem,
      // or no text is given but the page has one.
      if (title1 != null && title1.length() > 0) {
        // The Class object is looked up once by name and cached in a static field that every
        // loader shares.
        ListItem title = (ListItem)page.findByClass(
            listItemClass == null ? (listItemClass = classFor("renvelia.border.ListItem")) : listItemClass );
        if (title != null) {
          title.setText(title1);
          TextEditor.attachInto(title, true);
          BaseTool.keepInView(title.getNode());
          
          if ( missedTarget)
            hasWarnings = true;
        }
        else 
          hasWarnings = true;
      }
      else {
        ListItem title = (ListItem)page.findByClass(
            listItemClass == null ? (listItemClass = classFor("renvelia.border.ListItem")) : listItemClass );
        if (title != null)
          hasWarnings = true;
      }
      
      if (title2 != null && title2.length() > 0) {
        SelectableNode balloon = (SelectableNode)page.findByClass(
            selectableNodeClass == null ? (selectableNodeClass = classFor("renvelia.border.SelectableNode")) : selectableNodeClass );
        if (balloon != null) {
          // Setting the text can move the balloon, so its old absolute position is restored to
          // keep it in place.
          Point oldPos = balloon.getAbsolutePosition();
          balloon.setText(title2);
          TextEditor.attachInto(balloon, true);
          BaseTool.keepInView(balloon.getNode());
          Point newPos = balloon.getAbsolutePosition();
          if (!oldPos.equals(newPos))
            balloon.moveTo(oldPos);
          
          if ( missedTarget)
            hasWarnings = true;
        }
        else
          hasWarnings = true;
      }
      else {
        SelectableNode balloon = (SelectableNode)page.findByClass(
            selectableNodeClass == null ? (selectableNodeClass = classFor("renvelia.border.SelectableNode")) : selectableNodeClass );
        if (balloon != null)
          hasWarnings = true;
      }
      
      // Texts are split on the separator string and assigned in collectInstancesOf order. Each box
      // but the last takes one part, and the last takes everything left. With 3 boxes and
      // "aSbScSd" (S being the separator), the boxes get "a", "b" and "cSd". With "aSb", boxes 0
      // and 1 get "a" and "b", box 2 is left unchanged, and a warning is raised because k stops at
      // 1.
      if (boxTexts != null && boxTexts.length() > 0) {
        Vector textBoxes = new Vector(1, 1);
        page.collectInstancesOf(textBoxes, sizedItemClass == null ? (sizedItemClass = classFor("renvelia.border.SizedItem")) : sizedItemClass);
        
        int k = 0;
        int dy = 0;
        String remainingTexts = boxTexts;
        
        if (textBoxes.size() != 0) {
          int dx = remainingTexts.indexOf(decode(""));
          while (dx >= 0 && k < textBoxes.size() - 1) {
            if ( missedTarget) break;
            String part = remainingTexts.substring(0, dx);
            SizedItem textBox = (SizedItem)textBoxes.elementAt(k);
            if (textBox != null) {
              textBox.setText(part);
              TextEditor.attachInto(textBox, true);
              BaseTool.keepInView(textBox.getNode());
            }
            k++;
            // Moves past the whole separator, not a single character, before the next search.
            remainingTexts = remainingTexts.substring(dx + decode("").length(), remainingTexts.length());
            dx = remainingTexts.indexOf(decode(""));
          }
          
          if (k != textBoxes.size() - 1)
            hasWarnings = true;
          
          SizedItem textBox = (SizedItem)textBoxes.elementAt(k);
          if (textBox != null) {
            textBox.setText(remainingTexts);
            TextEditor.attachInto(textBox, true);
            BaseTool.keepInView(textBox.getNode());
          }
        }
      }
      
      // End text goes only to the end node of an edge whose end kind is MODE_NONE; no warning is
      // raised when no such edge exists.
      if (endText != null && endText.length() > 0) {
        LinkEdge edge = (LinkEdge)page.findByClass(
            linkEdgeClass == null ? (linkEdgeClass = classFor("renvelia.edit.link.LinkEdge")) : linkEdgeClass );
        if (edge != null && edge.getEndKind() == LinkEdge.MODE_NONE) {
          ContainerItem endItem = (ContainerItem)edge.getEndNode();
          if (endItem != null) {
            endItem.setText(endText);
            TextEditor.attachInto(endItem, true);
            BaseTool.keepInView(endItem.getNode());
          }
        }
      }

      // Start text is written to the edge's middle node, and only when the start kind is
      // MODE_NONE.
      if (startText != null && startText.length() > 0) {
        LinkEdge edge = (LinkEdge)page.findByClass(
            linkEdgeClass == null ? (linkEdgeClass = classFor("renvelia.edit.link.LinkEdge")) : linkEdgeClass );
        if (edge != null && edge.getStartKind() == LinkEdge.MODE_NONE) {
          ContainerItem startItem = (ContainerItem)edge.getMiddleNode();
          if (startItem != null) {
            startItem.setText(startText);
            TextEditor.attachInto(startItem, true);
            BaseTool.keepInView(startItem.getNode());
          }
        }
      }
      // Only pages that received a record with some text are expanded.
      page.setExpanded(true);
    }
  }
  
  /**
   * Builds a new fieldNames on each call, so each load uses the names from its own file's header.
   */
  private void readHeader(Reader reader) throws IOException {
    
    boolean missedTarget = SettingsDialog.trackClicks;
    
    fieldNames = new Vector();
    
    XmlReaders.skipToTag(decode(""), reader);
    
    for (int i = 0; i < fieldCount; i++) {
      StringBuffer buffer = new StringBuffer();
      
      XmlReaders.skipToTag(decode(""), reader);
      XmlReaders.readUntilEndTag(decode(""), buffer, reader);
      
      fieldNames.add(buffer.toString());
      
      if ( missedTarget) 
        return;
      if ( missedTarget) break;
    }
    
    // Consumes the end of the header element before readDocument looks for records.
    XmlReaders.skipElement(decode(""), reader);
  }
  
  public void close() {
  }

  /**
   * Filled lazily by classFor on first use and shared by all instances.
   */
  static Class linkEdgeClass;
  static Class sizedItemClass;
  static Class selectableNodeClass;
  static Class listItemClass;
  
  /**
   * A missing class is wrapped as a NoClassDefFoundError with the lookup failure as its cause. It
   * is then rethrown unchecked, so findByClass callers need no throws clause.
   */
  static Class classFor(String name) {
    try {
      try {
        return Class.forName(name);
      } catch(ClassNotFoundException e) {
        throw (NoClassDefFoundError)(new NoClassDefFoundError()).initCause(e);
      }
    } catch(Throwable t) {
      throw rethrow(t);
    }
  }
  
  /**
   * Same five-step XOR scheme as the other dialog classes, with its own key values.
   */
  private static String decode(String v) {
    final char[] chars = v.toCharArray();
    final int length = chars.length;

    for(int i = 0; i < length; i++) {
      int key;
      switch (i % 5) {
        case 0: key = 4; break;
        case 1: key = 120; break;
        case 2: key = 92; break;
        case 3: key = 14; break;
        default: key = 93; break;
      }
      chars[i] ^= key;
    }

    return new String(chars);
  }
/**
 * The unchecked cast to T lets any Throwable, checked ones included, be thrown without a throws
 * clause. It never returns normally, and the return type only allows callers to write throw
 * rethrow(t).
 */
private static <T extends Throwable>RuntimeException rethrow(final Throwable t) throws T {
  throw (T)t;
}
}
