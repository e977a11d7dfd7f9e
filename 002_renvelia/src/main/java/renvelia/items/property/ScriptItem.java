package renvelia.items.property;

import java.util.Map;

import org.jdom.Element;

import renvelia.item.BasicFigure;

/**
 * A script of a viewlet page, read from the viewlet file as a labelled figure.
 */
public class ScriptItem extends BasicFigure {

    public ScriptItem(Element element, Map map) {
        load(element, map);
    }
}
