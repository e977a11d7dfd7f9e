package renvelia.items.menu;

import java.util.Map;

import org.jdom.Element;

/**
 * A property value entry of a viewlet page.
 */
public class PropertyValueItem extends ElementItem {

    public PropertyValueItem(Element element, Map map) {
        super(element, map);
    }
}
