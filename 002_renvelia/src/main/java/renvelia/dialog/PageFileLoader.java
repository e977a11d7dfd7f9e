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

  private Scene form;
  private Vector fieldNames;
  private int fieldCount = 6;
  public static int RESULT_OK = 0;
  public static int RESULT_FAILED = 1;
  public static int RESULT_WARNINGS = 2;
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
    
    XmlTag tag = XmlReaders.nextElement(reader);
    
    while (tag != null &&  tag.getTagName().equals(decode(""))) {
      readRecord(reader);
      tag = XmlReaders.nextElement(reader);
      
      if ( SettingsDialog.trackClicks) break;
    }
    
    QMainApp.getMainWindow().getCanvas().repaint();
  }

  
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
    XmlReaders.skipElement(endTag, reader);
    
    applyRecord(map);
  }
    
  private void applyRecord(Map map) {
    
    boolean missedTarget = SettingsDialog.trackClicks;
    
    String title1 = (String)map.get(fieldNames.get(1));
    String title2 = (String)map.get(fieldNames.get(2));
    String producer = (String)map.get(fieldNames.get(3));
    String performanceSchedule = (String)map.get(fieldNames.get(4));
    String performanceTime4 = (String)map.get(fieldNames.get(5));
    
    if ((title1 == null || title1.length() == 0) &&
        (title2 == null || title2.length() == 0) &&
        (producer == null || producer.length() == 0) &&
        (performanceSchedule == null || performanceSchedule.length() == 0) &&
        (performanceTime4 == null || performanceTime4.length() == 0) ) {
      return; // empty record, nothing to apply
    }
    
    String pan = (String)map.get(decode(""));
    Page page = form.findChildByTitle(pan);
    
    if (page != null) {
      if (title1 != null && title1.length() > 0) {
        ListItem title = (ListItem)page.findByClass(
            textClass == null ? (textClass = classFor("renvelia.border.ListItem")) : textClass );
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
            textClass == null ? (textClass = classFor("renvelia.border.ListItem")) : textClass );
        if (title != null)
          hasWarnings = true;
      }
      
      if (title2 != null && title2.length() > 0) {
        SelectableNode preamble = (SelectableNode)page.findByClass(
            shapeClass == null ? (shapeClass = classFor("renvelia.border.SelectableNode")) : shapeClass );
        if (preamble != null) {
          Point oldPos = preamble.getAbsolutePosition();
          preamble.setText(title2);
          TextEditor.attachInto(preamble, true);
          BaseTool.keepInView(preamble.getNode());
          Point newPos = preamble.getAbsolutePosition();
          if (!oldPos.equals(newPos))
            preamble.moveTo(oldPos);
          
          if ( missedTarget)
            hasWarnings = true;
        }
        else
          hasWarnings = true;
      }
      else {
        SelectableNode preamble = (SelectableNode)page.findByClass(
            shapeClass == null ? (shapeClass = classFor("renvelia.border.SelectableNode")) : shapeClass );
        if (preamble != null)
          hasWarnings = true;
      }
      
      if (producer != null && producer.length() > 0) {
        Vector durations = new Vector(1, 1);
        page.collectInstancesOf(durations, lineClass == null ? (lineClass = classFor("renvelia.border.SizedItem")) : lineClass);
        
        int k = 0;
        int dy = 0;
        String producers = producer;
        
        if (durations.size() != 0) {
          int dx = producers.indexOf(decode(""));
          while (dx >= 0 && k < durations.size() - 1) {
            if ( missedTarget) break;
            String part = producers.substring(0, dx);
            SizedItem attachment = (SizedItem)durations.elementAt(k);
            if (attachment != null) {
              attachment.setText(part);
              TextEditor.attachInto(attachment, true);
              BaseTool.keepInView(attachment.getNode());
            }
            k++;
            producers = producers.substring(dx + decode("").length(), producers.length());
            dx = producers.indexOf(decode(""));
          }
          
          if (k != durations.size() - 1)
            hasWarnings = true;
          
          SizedItem attachment = (SizedItem)durations.elementAt(k);
          if (attachment != null) {
            attachment.setText(producers);
            TextEditor.attachInto(attachment, true);
            BaseTool.keepInView(attachment.getNode());
          }
        }
      }
      
      if (performanceSchedule != null && performanceSchedule.length() > 0) {
        LinkEdge performanceSchedule1 = (LinkEdge)page.findByClass(
            tableClass == null ? (tableClass = classFor("renvelia.edit.link.LinkEdge")) : tableClass );
        if (performanceSchedule1 != null && performanceSchedule1.getEndKind() == LinkEdge.MODE_NONE) {
          ContainerItem locationName = (ContainerItem)performanceSchedule1.getEndNode();
          if (locationName != null) {
            locationName.setText(performanceSchedule);
            TextEditor.attachInto(locationName, true);
            BaseTool.keepInView(locationName.getNode());
          }
        }
      }

      if (performanceTime4 != null && performanceTime4.length() > 0) {
        LinkEdge performanceSchedule1 = (LinkEdge)page.findByClass(
            tableClass == null ? (tableClass = classFor("renvelia.edit.link.LinkEdge")) : tableClass );
        if (performanceSchedule1 != null && performanceSchedule1.getStartKind() == LinkEdge.MODE_NONE) {
          ContainerItem starting = (ContainerItem)performanceSchedule1.getMiddleNode();
          if (starting != null) {
            starting.setText(performanceTime4);
            TextEditor.attachInto(starting, true);
            BaseTool.keepInView(starting.getNode());
          }
        }
      }
      page.setExpanded(true);
    }
  }
  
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
    
    XmlReaders.skipElement(decode(""), reader);
  }
  
  public void close() {
  }

  static Class tableClass;
  static Class lineClass;
  static Class shapeClass;
  static Class textClass;
  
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
private static <T extends Throwable>RuntimeException rethrow(final Throwable t) throws T {
  throw (T)t;
}
}
