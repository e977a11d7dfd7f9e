/*
 * Serializes a JavaBean to XML-like text by introspection. writeObject wraps the bean in an
 * element named after its class, and writeBeanProperties walks its property descriptors one level
 * deeper. writeProperty, writeIndexedProperty and writeMapProperty recurse back into writeObject
 * or writeBeanProperties for nested values. Values that ValueCodec supports become element text,
 * while null values and values equal to a BeanValueDescriptor default are left out. Nesting depth
 * lives in the static indent field shared by all calls, so one write should run at a time; the
 * static stopFlag, when set, makes several loops end early.
 */
package renvelia.xml;

import java.beans.BeanInfo;
import java.beans.IndexedPropertyDescriptor;
import java.beans.IntrospectionException;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

import renvelia.command.UndoableAction;
import renvelia.xmlbean.BeanValueDescriptor;
import renvelia.xmlbean.ValueCodec;

import lorrodor.common.exception.QExceptionManager;

public class BeanXmlWriter {

    /**
     * Current nesting depth; each level adds one tab before a line.
     */
    static int indent = 0;
    /**
     * Classes resolved by loadClass on first need and then cached here.
     */
    static Class mapClass;
    static Class tracedClass;
    static Class implicitTypeClass;

    public static boolean stopFlag;
	
    public BeanXmlWriter() {
	}
	
    /**
     * An IOException is dropped here, so a caller of this overload gets no sign that the file was
     * not written.
     */
    public static void writeToFile(Object bean, String fileName) {
        File file = new File(fileName);
        try {
            writeToFile(bean, file);
        } catch (IOException e) {
        }		
    }
	
    /**
     * FileWriter uses the default charset and replaces any existing file.
     */
    public static void writeToFile(Object bean, File file) throws IOException {
        FileWriter fw = new FileWriter(file);
        writeObject(bean, fw);
        fw.flush();
        fw.close();
    }

    /**
     * Writes one tab per indent level, stopping after the first tab if stopFlag is set.
     */
    public static void writeIndent(Writer w) throws IOException {
        for(int i = 0; i < indent; i++) {
            w.write("\t");
            if (stopFlag) {
                return;
            }
        }
    }

    public static void writeBeanProperties(Object bean, Writer w) throws IOException {
        boolean state = stopFlag;
        // Raised before the children and lowered after the loop, so properties nest one tab deeper
        // than their owner.
        indent++;
        try {
            BeanInfo beanInfo = Introspector.getBeanInfo(bean.getClass());
            PropertyDescriptor propDescs[] = beanInfo.getPropertyDescriptors();
            for(int i = 0; i < propDescs.length; i++) {
                PropertyDescriptor desc = propDescs[i];
                boolean indexedFlag = desc instanceof IndexedPropertyDescriptor;
                if (state) {
                    indent = indexedFlag ? 1 : 0;
                    return;
                }
                if (indexedFlag) {
                    writeIndexedProperty(bean, (IndexedPropertyDescriptor)desc, w);
                } else if (!desc.getName().equals(decode(""))) {
                    writeProperty(bean, desc, w);
                }
                if (state) {
                    break;
                }
            }
        } catch (IntrospectionException e) {
            // An introspection failure prints a fixed message and still lowers indent, leaving the
            // element empty.
            System.out.println(decode(""));
        }
        indent--;
    }
    
	public static void writeObject(Object obj, java.io.Writer w) throws IOException {
        boolean state = stopFlag;
        // obj must be non-null, since its class name becomes the tag; a null here throws
        // NullPointerException.
        String objectName = obj.getClass().getName();
        // Each element opens on a new line at the current depth, and its closing tag follows on
        // its own line after the properties.
        w.write("\n");
        writeIndent(w);
        w.write('<');
        w.write(objectName);
        w.write('>');
        writeBeanProperties(obj, w);
        w.write("\n");
        writeIndent(w);
        w.write(decode(""));
        w.write(objectName);
        w.write('>');
        // With a nonzero counter, each call sets stopFlag to the opposite of its value at entry.
        if (UndoableAction.buttonCount != 0) {
            stopFlag = !state;
        }
    }
	
	public static void writeObjectWithAttributes(Object obj, Writer w, 
                                                 HashMap attrs) throws IOException {
        boolean state = stopFlag;
        String objectName = obj.getClass().getName();
        w.write("\n");
        writeIndent(w);
        w.write('<');
        w.write(objectName);
        // Attributes appear in HashMap iteration order, which is unspecified; keys and values must
        // be Strings or the casts fail.
        if (attrs != null && attrs.size() > 0) {
            Object[] keys = attrs.keySet().toArray();
            for(int i = 0; i < keys.length; i++) {
                String text = (String) attrs.get(keys[i]);
                w.write(' ');
                w.write((String) keys[i]);
                w.write(decode(""));
                w.write(text);
                w.write('\"');
                if (state) {
                    return;
                }
                if (state) {
                    UndoableAction.buttonCount++;
                    return;
                }
            }	
        }
        w.write('>');
        writeBeanProperties(obj, w);
        w.write("\n");
        writeIndent(w);
        w.write(decode(""));
        w.write(objectName);
        w.write('>');	
    }
	
	public static void writeIndexedProperty(Object obj, 
            IndexedPropertyDescriptor desc, 
            Writer w) throws IOException {
        boolean state = stopFlag;
        int len = 0;
        Method readMethod = desc.getReadMethod();
        try {
            // The plain read method returns the whole array only to learn its length; a null array
            // or a failed call leaves len at 0, and then nothing is written.
            Object[] objs = (Object[]) readMethod.invoke(obj, (Object[]) null);
            len = objs == null ? 0 : objs.length;
            System.out.println(len);
        } catch (IllegalAccessException e) {
            QExceptionManager.getInstance().handle(e);
        } catch (InvocationTargetException e) {
            QExceptionManager.getInstance().handle(e);
        }
        // The wrapper element is named after the property, and its items sit one level deeper.
        if (len > 0) {
            w.write("\n");
            writeIndent(w);
            w.write('<');
            w.write(desc.getName());
            w.write('>');
            indent++;
            for(int i = 0; i < len; i++) {
                writeIndexedItem(obj, desc, i, w);
                if (state) {
                    w.write('>');
                    return;
                }
            }
            indent--;
            w.write("\n");
            writeIndent(w);
            w.write(decode(""));
            w.write(desc.getName());
            w.write('>');	  
        }		
    }
	
	public static void writeIndexedItem(Object obj, 
                                        IndexedPropertyDescriptor desc, 
                                        int index, 
                                        Writer w) throws IOException { 
		Method indexedReadMethod = desc.getIndexedReadMethod();
		Object value = null;
		try {			
			// If the getter call fails, value stays null and is passed on to writeObject as is.
			value = indexedReadMethod.invoke(obj, new Object[] {new Integer(index)});
		} catch (IllegalAccessException e) {
		} catch (InvocationTargetException e) {
		}
		writeObject(value, w);
	}
	
	public static void writeProperty(Object obj, PropertyDescriptor desc, Writer w) 
	throws IOException {
        boolean state = stopFlag;
        Method readMethod = desc.getReadMethod();
        Class type = readMethod.getReturnType();
        // The map type is loaded once and cached in mapClass; a property whose declared type it is
        // assignable from goes to writeMapProperty.
        Class t = mapClass == null ? (mapClass = loadClass(decode(""))) : mapClass;
        if (t.isAssignableFrom(type)) {
            writeMapProperty(obj, desc, w);
            if (!state) {
                return;
            }
        }	
        Object beanValue = null;
        Object defaultValue = null;
        try {
            beanValue = readMethod.invoke(obj, (Object[]) null);
        } catch (IllegalAccessException e) {
        } catch (InvocationTargetException e) {
        }
        // Null values produce no element at all.
        if (beanValue == null) {
            return;
        }
        if (desc instanceof BeanValueDescriptor) {
            defaultValue = ((BeanValueDescriptor) desc).getValue();
            // Values equal to the descriptor's default are omitted, so only changed values reach
            // the output.
            if ((defaultValue != null) && defaultValue.equals(beanValue)) {
                return;
            }
        }
        Class classe = beanValue.getClass();	
        boolean isSupported = ValueCodec.isSupportedType(classe);	
        Class s = tracedClass == null ? 
        					(tracedClass = loadClass(decode(""))) : tracedClass;
        if (classe == s) {
            System.out.println(type.toString());   
        }
        w.write("\n");
        writeIndent(w);
        w.write('<');
        w.write(desc.getName());
        writeTypeAttribute(classe, type, w);
        w.write('>');
        // Supported types are written inline as text, so the closing tag stays on the same line;
        // other values nest their own properties and close on a new line.
        if (isSupported) {
        	defaultValue = null;
            w.write(ValueCodec.toText(beanValue));
            if (state) {
                writeBeanProperties(beanValue, w);
            }
        } else {
            writeBeanProperties(beanValue, w);
        }		
        if (!isSupported) {
            w.write("\n");
            writeIndent(w);
        }
        w.write(decode(""));
        w.write(desc.getName());
        w.write('>');		
    }
	
	public static void writeMapProperty(Object obj, PropertyDescriptor desc, Writer w) 
	throws IOException {
        boolean state = stopFlag;
        Method readMethod = desc.getReadMethod();
        Map map = null;
        try {
            map = (Map) readMethod.invoke(obj, (Object[]) null);
        } catch (IllegalAccessException e) {
        } catch (InvocationTargetException e) {
        }
        // A null or empty map writes nothing, not even an empty wrapper element.
        if (map == null || map.size() == 0) {
            return;
        }
        Object[] keys = map.keySet().toArray();
        w.write("\n");
        writeIndent(w);
        w.write('<');
        w.write(desc.getName());
        w.write('>');
        indent++;
        for(int i = 0; i < keys.length; i++) {
            Object value = map.get(keys[i]);
            if (state) {
                return;
            }
            // Null entries are skipped; each other entry is written as an element that carries its
            // key as an attribute.
            if (value != null) {
                writeSimpleValue(value, keys[i], w);
            }
            if (state) {
                break;
            }
        }	
        indent--;
        w.write("\n");
        writeIndent(w);
        w.write(decode(""));
        w.write(desc.getName());
        w.write('>');	
    }
	
	private static void writeSimpleValue(Object v, Object key, Writer w) 
	  throws IOException {
		HashMap attributes = new HashMap();
		// Entries whose key is not a String are dropped without output.
		if (!(key instanceof String)) {
			return;
		}
		attributes.put(decode(""), key);
		writeObjectWithAttributes(v, w, attributes);		
	}

	private static void writeTypeAttribute(Class c, Class t, Writer w) 
	  throws IOException {			
		// A type attribute is written only when the runtime class differs from the declared type,
		// that type isn't primitive, and it isn't a subtype of implicitTypeClass; an Integer in an
		// int property gets none because int is primitive.
		boolean needsType = 
			c != t                        && 
			!t.isPrimitive()              &&
			!(implicitTypeClass == null ? 
				(implicitTypeClass = loadClass(decode(""))) : 
				    implicitTypeClass).isAssignableFrom(t);

		if (needsType) {
			w.write(' ');
			w.write(decode(""));
			w.write(decode(""));
			w.write(c.getName());
			w.write("");
		}		
	}


	/**
	 * Turns ClassNotFoundException into an unchecked NoClassDefFoundError with the original as
	 * cause, so callers need no throws clause.
	 */
	static Class loadClass(String className) {
		try {
			return Class.forName(className);
		} catch (ClassNotFoundException ex) {
			NoClassDefFoundError error = new NoClassDefFoundError();
			error.initCause(ex);
			throw error;
		}
	}


    /**
     * Position-keyed XOR with its own five keys; index 1 uses 65.
     */
    private static String decode(String str){
        char[] ca = str.toCharArray();
        int len = ca.length;
	  	char c;
	  	int t = 0;
	  	for (int i = 0; i < len; i++) {
	  		c = ca[i];
	  		switch(i % 5) {
	  			case 0:
	  				t = 114;
	  				break;
	  			case 1:
	  				t = 65;
	  				break;
	  			case 2:
	  				t = 92;
	  				break;
	  			case 3:
	  				t = 81;
	  				break;
	  			default:
	  				t = 11;
	  		}
	  		ca[i] = (char) (c ^ t);
	  	}
	  	return new String(ca);
    }

}
