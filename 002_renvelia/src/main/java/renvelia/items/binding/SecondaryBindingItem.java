package renvelia.items.binding;

import java.util.Map;

import org.jdom.Element;

/**
 * The secondary binding of a viewlet page.
 */
public class SecondaryBindingItem extends BindingItem {

    public SecondaryBindingItem(Element element, Map map) {
        super(element, map);
    }
}
