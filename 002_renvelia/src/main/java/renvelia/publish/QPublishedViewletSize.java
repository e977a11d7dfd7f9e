/*
 * Plain mutable record of a published viewlet's id, owner, filename and size in bytes, with
 * unchecked getters and setters. Fields start at Java defaults: 0 for id and size, null for the
 * strings.
 */
package renvelia.publish;

public class QPublishedViewletSize
{
    private int viewletId;
    private String owner;
    private String filename;
    private long sizeBytes;

    public QPublishedViewletSize()
    {
    }

    public int getViewletId()
    {
        return viewletId;
    }

    public void setViewletId(final int viewletId)
    {
        this.viewletId = viewletId;
    }

    public String getFilename()
    {
        return filename;
    }

    public void setFilename(final String filename)
    {
        this.filename = filename;
    }

    public String getOwner()
    {
        return owner;
    }

    public void setOwner(final String owner)
    {
        this.owner = owner;
    }

    public long getSizeBytes()
    {
        return sizeBytes;
    }

    public void setSizeBytes(final long sizeBytes)
    {
        this.sizeBytes = sizeBytes;
    }

}
