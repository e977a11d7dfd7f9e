package renvelia.items.menu;

import java.util.Map;

import org.jdom.Element;

/**
 * A motion entry of a viewlet page.
 */
public class MotionItem extends ElementItem {

    public MotionItem(Element element, Map map) {
        super(element, map);
    }
}
