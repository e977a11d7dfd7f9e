/*
 * Declares eight string constants shared by the metadata classes that implement this interface,
 * and inherits the attribute names of XmlAttributeNames.
 */
package lorrodor.common.metadata;

import lorrodor.common.codec.XmlAttributeNames;

public interface MetadataConstants
    extends XmlAttributeNames
{

    public static final String TEXT_ONE
            = "";

    public static final String TEXT_TWO
            = "";

    public static final String TEXT_THREE
            = "";

    public static final String TEXT_FOUR
            = "";

    public static final String TEXT_FIVE
            = "";

    public static final String TEXT_SIX
            = "";

    public static final String TEXT_SEVEN
            = "";

    public static final String TEXT_EIGHT
            = "";

}
