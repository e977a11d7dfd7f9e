package renvelia.sync;

import java.util.Date;

/**
 * A file of the online release that differs from the local copy: where to
 * download it, its relative path in the application directory, and the size,
 * date and checksum the downloaded file must have.
 */
public class SyncNode
{
    private final String url;
    private final long size;
    private final Date date;
    private final long checksum;
    private final String path;

    public SyncNode(String url, long size, Date date, long checksum, String path)
    {
        this.url = url;
        this.size = size;
        this.date = date;
        this.checksum = checksum;
        this.path = path;
    }

    public String getUrl()
    {
        return url;
    }

    public long getSize()
    {
        return size;
    }

    public Date getDate()
    {
        return date;
    }

    public long getChecksum()
    {
        return checksum;
    }

    public String getPath()
    {
        return path;
    }
}
