package renvelia.items.property;

import java.util.Map;

import org.jdom.Element;

import renvelia.item.BasicFigure;

/**
 * A property of a viewlet page, read from the viewlet file as a labelled figure.
 */
public class PropertyItem extends BasicFigure {

    public PropertyItem(Element element, Map map) {
        load(element, map);
    }
}
