package renvelia.items.binding;

import java.util.Map;

import org.jdom.Element;

/**
 * The primary binding of a viewlet page.
 */
public class PrimaryBindingItem extends BindingItem {

    public PrimaryBindingItem(Element element, Map map) {
        super(element, map);
    }
}
