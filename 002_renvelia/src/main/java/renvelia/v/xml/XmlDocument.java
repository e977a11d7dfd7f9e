package renvelia.v.xml;

import org.jdom.Document;
import org.jdom.Element;

/**
 * A decorator of JDOM implementation.
 */
public class XmlDocument extends Document {

	public XmlDocument() {
		super();
	}

	/**
	 * @param inElement
	 */
	public XmlDocument(Element inElement) {
		super(inElement);
	}
}
