package renvelia.items.binding;

import java.util.Map;

import org.jdom.Element;

import renvelia.border.ListItem;

/**
 * The note of a viewlet page, as the viewlet reader names it.
 */
public class SecondaryBindingItem extends ListItem implements BindingItem {

    private String value;

    public SecondaryBindingItem(Element element, Map map) {
        super(element, map);
    }

    public void setValue(String value) {
        this.value = value;
    }
}
