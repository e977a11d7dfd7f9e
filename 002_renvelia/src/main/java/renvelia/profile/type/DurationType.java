package renvelia.profile.type;

/**
 * A length of time in milliseconds, kept as an Integer.
 */
public class DurationType extends NumberType
{
    public DurationType()
    {
        super("duration");
    }
}
