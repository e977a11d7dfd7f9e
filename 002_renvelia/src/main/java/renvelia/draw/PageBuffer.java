/*
 * Holds a byte array with its length and read position, and lazily builds one ImageSprite per page
 * number. Each sprite is cached in a table keyed by the page index, so later requests for the same
 * page return the same sprite object. Subclasses supply renderPage to turn a page number into an
 * image, and clearCache drops both the data and every cached sprite.
 */
package renvelia.draw;

import java.awt.image.BufferedImage;
import java.util.Hashtable;

import lorrodor.common.app.ItemStore;

public abstract class PageBuffer
{
    public static final String DEFAULT_TEXT = "";
    public static final int limit = 5;
    protected int position;
    protected byte[] data;
    protected int length;
    protected Hashtable pages;
    protected ItemStore source;
    public PageBuffer(ItemStore blobbuffer)
    {
        pages = new Hashtable();
        source = blobbuffer;
    }
    public synchronized void setData(byte[] abyte0)
    {
        position = 0;
        data = abyte0;
        // The length starts equal to the array size, and setLength can change it afterwards
        // without touching the array.
        setLength(abyte0.length);
    }
    public synchronized void setLength(int i)
    {
        length = i;
    }
    public synchronized byte[] getData()
    {
        return data;
    }
    public synchronized int getLength()
    {
        return length;
    }
    /**
     * A miss builds a sprite from the source store's document, the store, the page index and this
     * buffer, then caches it; the whole lookup is synchronized, so two threads asking for a new
     * page get the same sprite.
     */
    public synchronized ImageSprite getPage(int i)
    {
        Integer integer = new Integer(i);
        ImageSprite imagesprite = (ImageSprite)pages.get(integer);
        if(imagesprite == null)
        {
            imagesprite = new ImageSprite(source.getDocument(), source, i, this);
            pages.put(integer, imagesprite);
        }
        return imagesprite;
    }
    public abstract BufferedImage renderPage(int i);
    public void clearCache()
    {
        data = null;
        pages.clear();
    }
}
