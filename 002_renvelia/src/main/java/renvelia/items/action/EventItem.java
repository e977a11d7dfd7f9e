package renvelia.items.action;

import java.util.Map;

import org.jdom.Element;

import renvelia.item.BasicFigure;

/**
 * An event of a viewlet page, read from the viewlet file as a labelled figure.
 */
public class EventItem extends BasicFigure {

    public EventItem(Element element, Map map) {
        load(element, map);
    }
}
