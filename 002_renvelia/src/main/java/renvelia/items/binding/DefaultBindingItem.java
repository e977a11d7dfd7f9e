package renvelia.items.binding;

import java.util.Map;

import org.jdom.Element;

import renvelia.border.SizedItem;

/**
 * The text box of a viewlet page, as the viewlet reader names it.
 */
public class DefaultBindingItem extends SizedItem implements BindingItem {

    private String value;

    public DefaultBindingItem(Element element, Map map) {
        super(element, map);
    }

    public void setValue(String value) {
        this.value = value;
    }
}
