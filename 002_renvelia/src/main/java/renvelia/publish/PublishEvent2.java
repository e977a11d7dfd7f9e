package renvelia.publish;

import java.util.EventObject;

/**
 * Event describing the publishing of a QPublishedViewlet item.
 */
public class PublishEvent2 extends EventObject
{
    /**
     * Event type for publishing.
     */
    public final static int TYPE_PUBLISH = 0;

    /**
     * Event type for unpublishing.
     */
    public final static int TYPE_UNPUBLISH = 1;

    /**
     * Publish status indicating that publish transaction has been started.
     */
    public final static int STATUS_STARTED = 0;

    /**
     * Publish status indicating that publish transaction has been finished.
     */
    public final static int STATUS_FINISHED = 1;

    /**
     * Publish status indicating that publish transaction has failed.
     */
    public final static int STATUS_FAILED = 2;

    /**
     * The type of the event.
     */
    private int type;

    /**
     * The publish status.
     */
    private int status;

    /**
     * The exception occurred.
     */
    private Exception error;

    /**
     * The item which has been published/unpublished.
     */
    private QPublishedViewletInfo viewletInfo;

    /**
     * Creates a new event.
     * 
     * @param source The source object.
     * @param type The event type.
     * @param status The publish status.
     */
    public PublishEvent2(Object source, int type, int status)
    {
        super(source);
        this.type = type;
        this.status = status;
    }

    /**
     * Returns the error.
     * 
     * @return The error.
     */
    public Exception getError()
    {
        return error;
    }

    /**
     * Sets the error
     * 
     * @param error The error
     */
    public void setError(Exception error)
    {
        this.error = error;
    }

    /**
     * Returns the event type.
     * 
     * @return The event type.
     */
    public int getType()
    {
        return type;
    }

    /**
     * Sets the event type.
     * 
     * @param type The event type to set.
     */
    public void setType(int type)
    {
        this.type = type;
    }

    /**
     * Returns the publish status.
     * 
     * @return The publish status.
     */
    public int getStatus()
    {
        return status;
    }

    /**
     * Sets the publish status.
     * 
     * @param status The status to set.
     */
    public void setStatus(int status)
    {
        this.status = status;
    }

    /*
     * (non-Javadoc)
     * 
     * @see java.lang.Object#toString()
     */
    public String toString()
    {
    	 int counter = PublishItem.counter;
        StringBuffer strB = new StringBuffer();
        strB.append(decodeString(""));
        strB.append(decodeString(""));
        if (status == 0) {
            strB.append(decodeString(""));
	         if (counter == 0) return strB.toString();
        }
        if (status == 1) {
            strB.append(decodeString(""));
            if (counter == 0) return strB.toString();
        }
        if (status == 2) {
            strB.append(decodeString(""));
        }
        return strB.toString();
    }

    /**
     * Returns the viewletInfo.
     * 
     * @return The viewletInfo.
     */
    public QPublishedViewletInfo getViewletInfo()
    {
        return viewletInfo;
    }

    /**
     * Sets the viewletInfo.
     * 
     * @param viewletInfo The viewletInfo to set.
     */
    public void setViewletInfo(QPublishedViewletInfo viewletInfo)
    {
        this.viewletInfo = viewletInfo;
    }

	private static String decodeString(String str) {
		char [] chars=str.toCharArray();
		for(int i=0,size=chars.length;i<size;i++)
		{
			switch(i%5)
			{
			case 0:
				chars[i]=(char)(chars[i]^(int)52);
				break;
			case 1:
				chars[i]=(char)(chars[i]^(int)51);
				break;
			case 2:
				chars[i]=(char)(chars[i]^(int)45);
				break;
			case 3:
				chars[i]=(char)(chars[i]^(int)96);
				break;
			default:
				chars[i]=(char)(chars[i]^(int)27);
				break;
			}
		}
		return new String(chars);
	}
}
