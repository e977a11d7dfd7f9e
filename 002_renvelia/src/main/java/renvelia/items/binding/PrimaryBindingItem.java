package renvelia.items.binding;

import java.util.Map;

import org.jdom.Element;

import renvelia.border.SelectableNode;

/**
 * The balloon of a viewlet page, as the viewlet reader names it.
 */
public class PrimaryBindingItem extends SelectableNode implements BindingItem {

    private String value;

    public PrimaryBindingItem(Element element, Map map) {
        super(element, map);
    }

    public void setValue(String value) {
        this.value = value;
    }
}
