package renvelia.items.binding;

import java.util.Map;

import org.jdom.Element;

import renvelia.item.BasicFigure;

/**
 * A binding of a viewlet page: a figure read from the viewlet file that carries a bound value.
 */
public class BindingItem extends BasicFigure {

    // whether bindings take effect; a loader turns them off while it reads a file
    private static boolean active = true;

    private String value;

    public BindingItem(Element element, Map map) {
        load(element, map);
    }

    public static void setActive(boolean flag) {
        active = flag;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
