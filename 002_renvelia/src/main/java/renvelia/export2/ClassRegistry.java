/*
 * Keeps a fixed, two-way table between short type names and node and shape classes, filled once
 * when the class is initialized. findClass resolves a name to a class and getNameOf resolves a
 * class to its name. Several classes share one name, so the forward table keeps only the last
 * class registered under it, while the reverse table keeps every class. A few classes are added to
 * the reverse table alone. A class that cannot be loaded makes initialization fail with
 * NoClassDefFoundError, so no lookup can run against a partly filled table.
 */
package renvelia.export2;

import java.util.Hashtable;

import renvelia.border.ContainerItem;
import renvelia.items.binding.PrimaryBindingItem;
import renvelia.items.binding.SecondaryBindingItem;

public class ClassRegistry implements Drawable {
     /**
      * Name to class. For a shared name the later put replaces the earlier one, so "text" resolves
      * to ListItem, "shape" to TextFieldShape, "line" to PolygonShape, "link" to LinkEdge and
      * "input" to KeyInputItem.
      */
     private static final Hashtable classesByName;
     /**
      * Class to name. Every registered class keeps its own entry even when its name is shared, so
      * this table holds more entries than classesByName.
      */
     private static final Hashtable namesByClass;
     /**
      * Handles for the registered classes, filled lazily. Each is null until the static block
      * loads it; after that, the ternary in each register call reuses it instead of loading again.
      */
     static Class cachedClass01;
     static Class cachedClass02;
     static Class cachedClass03;
     static Class cachedClass04;
     static Class cachedClass05;
     static Class cachedClass06;
     static Class cachedClass07;
     static Class cachedClass08;
     static Class cachedClass09;
     static Class cachedClass10;
     static Class cachedClass11;
     static Class cachedClass12;
     static Class cachedClass13;
     static Class cachedClass14;
     static Class cachedClass15;
     static Class cachedClass16;
     static Class cachedClass17;
     static Class cachedClass18;
     static Class cachedClass19;
     static Class cachedClass20;
     static Class cachedClass21;
     static Class cachedClass22;
     /**
      * Returns null for a name that was never registered. A null name throws NullPointerException,
      * since Hashtable rejects null keys.
      */
     public static Class findClass(String name) {
          return (Class) classesByName.get((Object) name);
     }
     /**
      * Returns null for a class with no entry, and throws NullPointerException for a null class.
      */
     public static String getNameOf(Class c) {
          return (String) namesByClass.get((Object) c);
     }
     /**
      * Writes both directions together so the two tables stay paired. Hashtable.put throws on a
      * null name or class.
      */
     private static void register(String name, Class c) {
          classesByName.put((Object) name, (Object) c);
          namesByClass.put((Object) c, (Object) name);
     }

     /**
      * Turns the checked ClassNotFoundException into an unchecked error that carries the original
      * as its cause, so it can be called from the static initializer and from field expressions.
      */
     static Class loadClass(String s) {
          try {
               return Class.forName(s);
          } catch (ClassNotFoundException x) {
               throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(x);
          }
     }

     // Decodes a string masked with a repeating five-value XOR key.
     private static String xorString(String s) {
          char[] chars = s.toCharArray();
          int length = chars.length;
          for (int i = 0; i < length; i++) {
               int key;
               // The key depends only on the position modulo 5, so index 7 takes the key for
               // position 2, which is 61. Since XOR undoes itself, applying the function twice
               // returns the input.
               switch (i % 5) {
                    case 0:
                         key = 103;
                         break;
                    case 1:
                         key = 124;
                         break;
                    case 2:
                         key = 61;
                         break;
                    case 3:
                         key = 121;
                         break;
                    default:
                         key = 93;
                         break;
               }
               chars[i] = (char) (chars[i] ^ key);
          }
          return new String(chars);
     }

     static {
          // Both tables are created before the first register call, because register writes to
          // both.
          classesByName = new Hashtable();
          namesByClass = new Hashtable();

          // The loads run in this order, so for a repeated name the last of these lines decides
          // what findClass returns.
          register("viewlet", cachedClass01 == null ? (cachedClass01 = loadClass("renvelia.export2.Scene")) : cachedClass01);
          register("page", cachedClass02 == null ? (cachedClass02 = loadClass("renvelia.export2.Page")) : cachedClass02);
          register("image", cachedClass03 == null ? (cachedClass03 = loadClass("renvelia.drawing.shape.ImageShape")) : cachedClass03);
          register("text", cachedClass04 == null ? (cachedClass04 = loadClass("renvelia.border.SizedItem")) : cachedClass04);
          register("text", cachedClass05 == null ? (cachedClass05 = loadClass("renvelia.border.SelectableNode")) : cachedClass05);
          register("text", cachedClass06 == null ? (cachedClass06 = loadClass("renvelia.border.ListItem")) : cachedClass06);
          register("shape", cachedClass07 == null ? (cachedClass07 = loadClass("renvelia.shape.RectShape")) : cachedClass07);
          register("shape", cachedClass08 == null ? (cachedClass08 = loadClass("renvelia.shape.EllipseShape")) : cachedClass08);
          register("shape", cachedClass09 == null ? (cachedClass09 = loadClass("renvelia.shape.DashedRectShape")) : cachedClass09);
          register("shape", cachedClass10 == null ? (cachedClass10 = loadClass("renvelia.shape.TextFieldShape")) : cachedClass10);
          register("line", cachedClass11 == null ? (cachedClass11 = loadClass("renvelia.shape.LineShape")) : cachedClass11);
          register("line", cachedClass12 == null ? (cachedClass12 = loadClass("renvelia.shape.PolylineShape")) : cachedClass12);
          register("line", cachedClass13 == null ? (cachedClass13 = loadClass("renvelia.shape.PolygonShape")) : cachedClass13);
          register("graphic", cachedClass14 == null ? (cachedClass14 = loadClass("renvelia.drawing.shape.SvgView")) : cachedClass14);
          register("path", cachedClass15 == null ? (cachedClass15 = loadClass("renvelia.edit.link.PathMover")) : cachedClass15);
          register("link", cachedClass16 == null ? (cachedClass16 = loadClass("renvelia.edit.link.Segment")) : cachedClass16);
          register("link", cachedClass17 == null ? (cachedClass17 = loadClass("renvelia.edit.link.LinkEdge")) : cachedClass17);
          register("hotspot", cachedClass18 == null ? (cachedClass18 = loadClass("renvelia.edit.link.ImageIconNode")) : cachedClass18);
          register("input", cachedClass19 == null ? (cachedClass19 = loadClass("renvelia.edit.link.PasswordInputNode")) : cachedClass19);
          register("input", cachedClass20 == null ? (cachedClass20 = loadClass("renvelia.edit.link.KeyInputItem")) : cachedClass20);
          register("choice", cachedClass21 == null ? (cachedClass21 = loadClass("renvelia.edit.link.ChoicePanel")) : cachedClass21);
          // Reverse lookup only: this class is named but cannot be found by name.
          namesByClass.put(cachedClass22 == null ? (cachedClass22 = loadClass("renvelia.drawing.shape.ImageElement")) : cachedClass22, "image");
          // the click zone's text boxes, which the zone makes for itself as it reads them
          namesByClass.put(ContainerItem.class, "text");
          // the balloon and the note as the viewlet reader makes them
          namesByClass.put(PrimaryBindingItem.class, "text");
          namesByClass.put(SecondaryBindingItem.class, "text");
     }
}
