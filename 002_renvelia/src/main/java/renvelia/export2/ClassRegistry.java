package renvelia.export2;

import java.util.Hashtable;

public class ClassRegistry implements Drawable {
     private static final Hashtable classesByName;
     private static final Hashtable namesByClass;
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
     public static Class findClass(String name) {
          return (Class) classesByName.get((Object) name);
     }
     public static String getNameOf(Class c) {
          return (String) namesByClass.get((Object) c);
     }
     private static void register(String name, Class c) {
          classesByName.put((Object) name, (Object) c);
          namesByClass.put((Object) c, (Object) name);
     }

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
          classesByName = new Hashtable();
          namesByClass = new Hashtable();

          register(xorString(""), cachedClass01 == null ? (cachedClass01 = loadClass(xorString(""))) : cachedClass01);
          register(xorString(""), cachedClass02 == null ? (cachedClass02 = loadClass(xorString(""))) : cachedClass02);
          register(xorString(""), cachedClass03 == null ? (cachedClass03 = loadClass(xorString(""))) : cachedClass03);
          register(xorString(""), cachedClass04 == null ? (cachedClass04 = loadClass(xorString(""))) : cachedClass04);
          register(xorString(""), cachedClass05 == null ? (cachedClass05 = loadClass(xorString(""))) : cachedClass05);
          register(xorString(""), cachedClass06 == null ? (cachedClass06 = loadClass(xorString(""))) : cachedClass06);
          register(xorString(""), cachedClass07 == null ? (cachedClass07 = loadClass(xorString(""))) : cachedClass07);
          register(xorString(""), cachedClass08 == null ? (cachedClass08 = loadClass(xorString(""))) : cachedClass08);
          register(xorString(""), cachedClass09 == null ? (cachedClass09 = loadClass(xorString(""))) : cachedClass09);
          register(xorString(""), cachedClass10 == null ? (cachedClass10 = loadClass(xorString(""))) : cachedClass10);
          register(xorString(""), cachedClass11 == null ? (cachedClass11 = loadClass(xorString(""))) : cachedClass11);
          register(xorString(""), cachedClass12 == null ? (cachedClass12 = loadClass(xorString(""))) : cachedClass12);
          register(xorString(""), cachedClass13 == null ? (cachedClass13 = loadClass(xorString(""))) : cachedClass13);
          register(xorString(""), cachedClass14 == null ? (cachedClass14 = loadClass(xorString(""))) : cachedClass14);
          register(xorString(""), cachedClass15 == null ? (cachedClass15 = loadClass(xorString(""))) : cachedClass15);
          register(xorString(""), cachedClass16 == null ? (cachedClass16 = loadClass(xorString(""))) : cachedClass16);
          register(xorString(""), cachedClass17 == null ? (cachedClass17 = loadClass(xorString(""))) : cachedClass17);
          register(xorString(""), cachedClass18 == null ? (cachedClass18 = loadClass(xorString(""))) : cachedClass18);
          register(xorString(""), cachedClass19 == null ? (cachedClass19 = loadClass(xorString(""))) : cachedClass19);
          register(xorString(""), cachedClass20 == null ? (cachedClass20 = loadClass(xorString(""))) : cachedClass20);
          register(xorString(""), cachedClass21 == null ? (cachedClass21 = loadClass(xorString(""))) : cachedClass21);
          // Reverse lookup only: this class is named but cannot be found by name.
          namesByClass.put(cachedClass22 == null ? (cachedClass22 = loadClass(xorString(""))) : cachedClass22, xorString(""));
     }
}
