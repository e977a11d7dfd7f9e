package renvelia.profile.type;

/**
 * The index of the chosen one of several options, kept as an Integer.
 */
public class ChoiceType extends NumberType
{
    public ChoiceType()
    {
        this("choice");
    }

    public ChoiceType(String name)
    {
        super(name);
    }
}
