package renvelia.items.menu;

import java.util.Iterator;
import java.util.Map;

import org.jdom.Attribute;
import org.jdom.Element;

import renvelia.export2.TreeNode;
import renvelia.v.xml.XmlElement;

/**
 * An entry of a viewlet page's layout that is kept as read from the viewlet file
 * and written back unchanged.
 */
public abstract class ElementItem extends TreeNode {

    private Element element;

    protected ElementItem(Element element, Map map) {
        this.element = element;
    }

    public XmlElement toXml(XmlElement parent) {
        XmlElement copy = new XmlElement(element.getName(), element.getNamespace());
        Iterator it = element.getAttributes().iterator();
        while (it.hasNext()) {
            copy.setAttribute((Attribute) ((Attribute) it.next()).clone());
        }
        copy.addContent(element.cloneContent());
        setView(copy);
        return copy;
    }
}
