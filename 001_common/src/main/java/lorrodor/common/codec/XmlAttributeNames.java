/*
 * Extends Batik's XML constants with twelve more string constants; AttributeReader implements this
 * interface, so its code and subclasses use them unqualified.
 */
package lorrodor.common.codec;

import org.apache.batik.util.XMLConstants;

public interface XmlAttributeNames extends XMLConstants {
    String ATTR_NAME_A = "";
    String ATTR_NAME_B = "";
    String ATTR_NAME_C = "";
    String ATTR_NAME_D = "";
    String ATTR_NAME_E = "";
    String ATTR_NAME_F = "";
    String ATTR_NAME_G = "";
    String ATTR_NAME_H = "";
    String ATTR_NAME_I = "";
    String ATTR_NAME_J = "";
    String ATTR_NAME_K = "";
    String ATTR_NAME_L = "";
}
