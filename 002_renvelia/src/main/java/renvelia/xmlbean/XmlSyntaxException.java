package renvelia.xmlbean;

import java.io.IOException;

/**
 * An exception that indicates XML syntax error.
 */
public class XmlSyntaxException extends IOException {}
