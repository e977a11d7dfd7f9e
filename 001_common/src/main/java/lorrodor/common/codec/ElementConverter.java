package lorrodor.common.codec;

import org.jdom.Element;

import lorrodor.common.app.Registry;

/**
 * Interface for converter capability to and from given element.
 */
public interface ElementConverter {
	Element createElement(Registry reg);

    public void populateElement(Element element, Registry reg);
}
