package renvelia.sync;

import org.jdom.CDATA;
import org.jdom.Element;

/**
 * An XML data text.
 */
public class CdataText
{
    private String text;

    /**
     * Sets the text value from the given element.
     */
    public void readFrom( Element source )
    {
        text= source.getTextTrim();
    }

    /**
     * Writes the text value as CDATA into the given element.
     */
    public void writeTo( Element target )
    {
        target.addContent( new CDATA( text ) );
    }

    /**
     * Returns the text state value.
     */
    public String getText()
    {
        return  text;
    }
}
