package renvelia.items.menu;

import java.util.Map;

import org.jdom.Element;

/**
 * A trigger entry of a viewlet page.
 */
public class TriggerItem extends ElementItem {

    public TriggerItem(Element element, Map map) {
        super(element, map);
    }
}
