package renvelia.items.menu;

import java.util.Map;

import org.jdom.Element;

/**
 * A attribute entry of a viewlet page.
 */
public class AttributeItem extends ElementItem {

    public AttributeItem(Element element, Map map) {
        super(element, map);
    }
}
