package renvelia.profile.type;

/**
 * The path of a file, kept as text.
 */
public class FileType extends TextType
{
    public FileType()
    {
        super("file");
    }

    protected FileType(String name)
    {
        super(name);
    }
}
