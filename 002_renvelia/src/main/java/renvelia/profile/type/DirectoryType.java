package renvelia.profile.type;

/**
 * The path of a directory, kept as text.
 */
public class DirectoryType extends FileType
{
    public DirectoryType()
    {
        super("directory");
    }
}
