package renvelia.items.property;

import java.util.Map;

import org.jdom.Element;

import renvelia.item.BasicFigure;

/**
 * Meta information of a viewlet page, read from the viewlet file as a labelled figure.
 */
public class MetaItem extends BasicFigure {

    public MetaItem(Element element, Map map) {
        load(element, map);
    }
}
