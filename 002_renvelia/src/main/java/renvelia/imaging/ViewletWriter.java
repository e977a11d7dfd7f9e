/*
 * Serializes the Scene reached through the locator's UndoController model as an XML document on
 * the given stream. When a map is passed, it also collects each page's image, converted by
 * ImageUtils.toCompatibleImage and keyed by page name.
 */
package renvelia.imaging;

import java.io.OutputStream;
import java.util.Iterator;
import java.util.Map;

import renvelia.export2.Scene;
import renvelia.export2.Page;
import renvelia.export2.UndoController;
import renvelia.v.xml.XmlDocument;
import renvelia.v.xml.XmlElement;

import org.jdom.Element;

import lorrodor.common.util.ImageUtils;
import lorrodor.common.xml.AttributeReader;
import lorrodor.common.resource.ResourceLocator;

public class ViewletWriter
{

    public ViewletWriter()
    {
    }

    public void writeViewlet(ResourceLocator resourcelocator, OutputStream outputstream, Map map)
    {
        // Throws ClassCastException unless the locator's model is an UndoController.
        Scene scene = ((UndoController)resourcelocator.getModel()).getModel2();
        XmlElement element = scene.toXml((XmlElement)null);
        AttributeReader.writeDocumentToStream(new XmlDocument(element), outputstream, false, true, null);
        // A null map skips image collection, and pages without an image are left out.
        if(map != null)
        {
            Iterator iterator = scene.childIterator();
            while(iterator.hasNext()) 
            {
                Page page = (Page)iterator.next();
                if(page.getImage() != null)
                    map.put(page.getName(), ImageUtils.toCompatibleImage(page.getImage()));
            }
        }
    }

    /**
     * Builds the XML of a single page, with no parent element passed to toXml.
     */
    public Element toElement(ResourceLocator resourcelocator, Page page)
    {
        return page.toXml((XmlElement)null);
    }
}
