/*
 * Static helpers that build JDOM elements, attributes and CDATA nodes for saving application
 * objects. createElementFor names an element after the registry name of the object's runtime
 * class. It returns null when the class has no name, so callers must check before adding content.
 * A lazily created shared instance is also available.
 */
package renvelia.v.xml;

import renvelia.command.UndoableAction;
import renvelia.export2.ClassRegistry;

/**
 * A collection of methods to help generate application specific xml elements.
 */
public class XmlUtil {

	private static XmlUtil instance;

	public static boolean flag;

	/**
	 * Created on the first call and reused afterwards.
	 */
	public static XmlUtil getInstance() {
		if (instance == null) {
			instance = new XmlUtil();
		}
		return instance;
	}

	public static void setElementAttribute(XmlElement inElement, String inName, String inValue) {
    	boolean flag2 = flag;
	    	if (inValue == null) {
				inValue = xorTransform("");
			}
	    	// Replaces any existing attribute of the same name, as JDOM's setAttribute does.
	    	inElement.setAttribute(inName, inValue);
	    	if (UndoableAction.buttonCount != 0) {
	    		flag = !flag2;
	    	}
    }
        
	public static void reset() {
    }
	
	public static CdataNode createCdata(String inValue) {
    	return new CdataNode(inValue);		
    }

    public static XmlElement createElementFor(Object inObject) {
    	boolean flag2 = flag;
		// A null object throws NullPointerException here, before the registry lookup.
		String className = ClassRegistry.getNameOf(inObject.getClass());
		if (className == null) {
			return null;
		}
		XmlElement element = new XmlElement(className);
		if (flag2) {
			UndoableAction.buttonCount++;
		}
		return element;
    }
	
    /**
     * Unlike createElementFor, this takes the name directly and does not return null.
     */
    public static XmlElement createElement(String inName) {
		return new XmlElement(inName);
    }

	// X-Or Transform
	private static String xorTransform(String input) {
		char[] chArray = input.toCharArray();
		int len = chArray.length;
		for (int i = 0; i < len; ++i) {
			int xorKey;
			switch ( i % 5 ) {
			case 0: xorKey = 36; break;
			case 1: xorKey = 123; break;
			case 2: xorKey = 40; break;
			case 3: xorKey = 8; break;
			default: xorKey = 105; break;
			}
			chArray[i] = (char)(chArray[i] ^ xorKey);
		}
		return new String(chArray);
	}	

}
