package renvelia.items.menu;

import java.util.Map;

import org.jdom.Element;

import renvelia.item.BasicFigure;

/**
 * The timeline of a viewlet page, read from the viewlet file as a figure placed by its transform.
 */
public class TimelineItem extends BasicFigure {

    public TimelineItem(Element element, Map map) {
        load(element, map);
    }
}
