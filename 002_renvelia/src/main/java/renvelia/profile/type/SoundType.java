package renvelia.profile.type;

/**
 * The path of a sound file, kept as text.
 */
public class SoundType extends FileType
{
    public SoundType()
    {
        super("sound");
    }
}
