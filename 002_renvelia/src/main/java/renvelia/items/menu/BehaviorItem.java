package renvelia.items.menu;

import java.util.Map;

import org.jdom.Element;

/**
 * A behavior entry of a viewlet page.
 */
public class BehaviorItem extends ElementItem {

    public BehaviorItem(Element element, Map map) {
        super(element, map);
    }
}
