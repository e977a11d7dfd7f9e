package renvelia.profile.type;

/**
 * The path of an image file, kept as text.
 */
public class ImageType extends FileType
{
    public ImageType()
    {
        // Only the type name "image" is given here; everything else comes from FileType.
        super("image");
    }
}
