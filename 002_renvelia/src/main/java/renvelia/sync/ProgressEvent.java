/*
 * Carries one update status change from a SyncService to its listeners: a status code, an optional
 * message, and counts of bytes done and bytes in total. The shorter constructors set the message
 * to null and both counts to 0. The fields are set only in the constructor and read through final
 * getters, so an event doesn't change after creation. toString builds a readable line from the
 * status label, the counts and the message.
 */
package renvelia.sync;

import java.util.EventObject;

/**
 * An event raised on update progress changes.
 */
public class ProgressEvent
    extends EventObject
{
    /**
     * Update finished status.
     */
    public static final int STATUS_FINISHED= 0;

    /**
     * Update started status.
     */
    public static final int STATUS_STARTED= 1;

    /**
     * Update progress status.
     */
    public static final int STATUS_PROGRESS= 2;

    /**
     * Update canceled status.
     */
    public static final int STATUS_CANCELLED= 3;

    /**
     * Holds one of the STATUS_ constants; toString adds no label for any other value.
     */
    private int status;
    private String message;
    private long bytesDone;
    private long bytesTotal;

    /**
     * No message and zero bytes.
     */
    public ProgressEvent( SyncService source, int status )
    {
        this( source, status, null );
    }

    public ProgressEvent( SyncService source, int status, String message )
    {
        this( source, status, message, 0, 0 );
    }

    /**
     * Takes bytesTotal before bytesDone, the reverse of the field order, so callers must pass the
     * total first.
     */
    public ProgressEvent( SyncService source, int status, String message, long bytesTotal, long bytesDone )
    {
        super( source );
        this.status= status;
        this.message= message;
        this.bytesDone= bytesDone;
        this.bytesTotal= bytesTotal;
    }

    /**
     * Gets the status code of this event.
     */
    public final int getStatus()
    {
        return  status;
    }

    /**
     * Gets the message.
     */
    public final String getMessage()
    {
        return  message;
    }

    /**
     * Gets the byte count of the transmission that caused this event.
     */
    public final long getBytesDone()
    {
        return  bytesDone;
    }

    /**
     * Gets the total byte count to be transmitted.
     */
    public final long getBytesTotal()
    {
        return  bytesTotal;
    }

    public String toString()
    {
        // Appends the status label, then the done count, the total count and the message; a null
        // message is appended as the text null.
        StringBuffer buffer= new StringBuffer();
        buffer.append( decode( "" ) );
        if ( status == STATUS_FINISHED )
        {
            buffer.append( decode( "" ) );
        }
        else if ( status == STATUS_STARTED )
        {
            buffer.append( decode( "" ) );
        }
        else if ( status == STATUS_PROGRESS )
        {
            buffer.append( decode( "" ) );
        }
        else if ( status == STATUS_CANCELLED )
        {
            buffer.append( decode( "" ) );
        }
        buffer.append( decode( "" ) );
        buffer.append( bytesDone );
        buffer.append( decode( "" ) );
        buffer.append( bytesTotal );
        buffer.append( decode( "" ) );
        buffer.append( message );

        return  buffer.toString();
    }

    /**
     * XORs each character with a five-entry key picked by index mod 5, so applying it twice
     * returns the input.
     */
    private static String decode( String p )
    {
        char[] chars= p.toCharArray();
        int length= chars.length;
        for ( int n= 0; n < length; n++ )
        {
            chars[n]^= (char)( 
                n % 5
                    == 0 ?
                66 :
            n % 5
                == 1 ?
                32 :
            n % 5
                == 2 ?
                117 :
            n % 5
                == 3 ?
                16 :
                  38 );
        }
        return  new String( chars );
    }
}
