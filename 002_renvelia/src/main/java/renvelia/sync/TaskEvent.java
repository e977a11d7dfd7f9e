package renvelia.sync;

import java.util.EventObject;

/**
 * An event raised on background task progress changes.
 */
public class TaskEvent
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

    private int status;
    private Exception error;
    private NamedNodeArray result;

    public TaskEvent( UpdateChecker source )
    {
        super( source );
        status= STATUS_FINISHED;
    }

    /**
     * Gets the status code of this event.
     */
    public final int getStatus()
    {
        return status;
    }

    /**
     * Sets the status code of this event.
     */
    public final void setStatus( int status )
    {
        this.status= status;

    } // setStatus

    /**
     * Gets the error.
     */
    public Exception getError()
    {
        return  error;
    }

    /**
     * Sets the error.
     */
    public void setError( Exception e )
    {
        error= e;
    }

    /**
     * Gets the result which the task has determined.
     */
    public NamedNodeArray getResult()
    {
        return  result;
    }

    /**
     * Sets the result which the task has determined.
     */
    public void setResult( NamedNodeArray taskResult )
    {
        result= taskResult;
    }

    public String toString()
    {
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
        if ( error != null )
            buffer.append(decode( "" )+ error.getMessage() );

        return  buffer.toString();
    }

    private static String decode( String p )
    {
        char[] chars= p.toCharArray();
        int length= chars.length;
        for ( int n= 0; n < length; n++ )
        {
            chars[n]^= (char)( 
                n % 5
                    == 0 ?
                58 :
            n % 5
                == 1 ?
                63 :
            n % 5
                == 2 ?
                45 :
            n % 5
                == 3 ?
                34 :
                  101 );
        }
        return  new String( chars );
    }
}
