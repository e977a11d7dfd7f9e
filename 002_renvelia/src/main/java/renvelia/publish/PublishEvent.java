package renvelia.publish;

import java.util.EventObject;

/**
 * Event sent by the publish manager to its listeners: an item was added (0),
 * updated (1) or removed (2), or a publish task finished (4, value is the
 * published viewlet info) or failed (5, value is the exception).
 */
public class PublishEvent extends EventObject
{
    private final int type;

    private final Object value;

    public PublishEvent(Object source, int type, Object value)
    {
        super(source);
        this.type = type;
        this.value = value;
    }

    public int getType()
    {
        return type;
    }

    public Object getValue()
    {
        return value;
    }
}
