package renvelia.items.binding;

import java.util.Map;

import org.jdom.Element;

/**
 * The default binding of a viewlet page.
 */
public class DefaultBindingItem extends BindingItem {

    public DefaultBindingItem(Element element, Map map) {
        super(element, map);
    }
}
