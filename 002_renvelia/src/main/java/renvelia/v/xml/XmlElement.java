package renvelia.v.xml;

import org.jdom.Element;
import org.jdom.Namespace;

/**
 * Convenience class for easier mutation to other elements. 
 */
public class XmlElement extends Element {

	public XmlElement() {
		super();
	}

	/**
	 * @param inName
	 */
	public XmlElement(String inName) {
		super(inName);
	}

	/**
	 * @param inName
	 * @param inNamespace
	 */
	public XmlElement(String inName, Namespace inNamespace) {
		super(inName, inNamespace);
	}
	
	/* (non-Javadoc)
	 * @see org.jdom.Element#addContent(java.lang.String)
	 */
	@Override
    public Element addContent(String inValue) {
		super.addContent(inValue);
		return this;
	}

}
