package renvelia.xmlbean;

import java.beans.Beans;
import java.beans.IndexedPropertyDescriptor;
import java.beans.IntrospectionException;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.Reader;
import java.lang.reflect.InvocationTargetException;
import java.util.Map;

import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;

/**
 * Provides utility functions to load bean from a XML file.
 *
 */
public class XmlBeanReader extends XmlReaders {

    /** Logger for this class. */
    private static Logger logger3 = LogManager.getLogger(unmask2(""));
    /**
     * Type whose properties are read as keyed entries, loaded on first use.
     */
    static Class containerType;
    /**
     * Type whose values are read as raw text until the end tag, loaded on
     * first use.
     */
    static Class textValueType;

    /**
     * Initialize a JavaBean using the specified XML file.
     * 
     * @param bean
     *            instance of java bean to be loaded
     * @param beanXmlPath
     *            path to the bean xml file
     */
    public static void loadFromPath(Object bean, String beanXmlPath) {
        File file = new File(beanXmlPath);
        try {
            loadFromFile(bean, file);
        } catch (IOException ignore) {
        }
    }

    /** Load bean from a file */
    public static void loadFromFile(Object bean, File file) throws IOException {
        FileReader reader = new FileReader(file);
        loadFromReader(bean, reader);
        reader.close();
    }

    /** Load bean from a stream */
    public static void loadFromReader(Object bean, Reader reader)
            throws IOException {
        XmlTag tag = parse(reader);
        loadObject(bean, tag.getTagName(), reader);
    }

    /**
     * Load object properties from the specified input stream, until it find
     * specified end tag.
     */
    public static void loadObject(Object bean, String endElement, Reader reader)
            throws IOException {
        for (; reader.ready();) {
            XmlTag tag = readElement(bean, reader);
            if (tag.getTagName().equals(endElement) && tag.isOpening()) {
                return;
            }
        }
    }

    /**
     * Read single child element of the specified java bean object. This messy
     * method do everything in the following order:
     * <li>
     * <ul>
     * Attempt to parse next XML tag. Exit if have got closing tag (tagName
     * starts with '/').
     * <ul>
     * If we have opening tag XML tag, of any kind, attempt to parse corresponding
     * property of the bean. Try to skip element if not found.
     * <ul>
     * If property is IndexedPropertyDescriptor, use read index method.
     * <ul>
     * If the property's type is assignable to the container type, read its
     * entries as a map.
     * <ul>
     * Otherwise read a single value.
     * </ul>
     * 
     * @param bean
     *            bean object
     * @param reader
     *            input stream reader
     * @return xml tag parsed from input stream
     * @throws IOException
     */
    private static XmlTag readElement(Object bean, Reader reader)
            throws IOException {
        boolean breakFlag = XmlTag.loopGuard;
        XmlTag xmlTag = parse(reader);
        if (xmlTag.isOpening()) {
            return xmlTag;
        }
        PropertyDescriptor property = findProperty(bean, xmlTag.getTagName());
        if (property == null) {
            skipElement(xmlTag.getTagName(), reader);
            if (!breakFlag)
                return xmlTag;
        }
        // we have found something in the bean so read it's value
        if (property instanceof IndexedPropertyDescriptor) {
            readIndexed(bean, (IndexedPropertyDescriptor) property, reader);
            if (!breakFlag)
                return xmlTag;
        }
        Class returnType = property.getReadMethod().getReturnType();
        if (containerType == null) {
            containerType = classForName(unmask2(""));
        }
        if (containerType.isAssignableFrom(returnType)) {
            readMap(bean, property, xmlTag, reader);
            if (!breakFlag)
                return xmlTag;
        }
        readValue(bean, property, xmlTag, reader);

        return xmlTag;
    }

    /**
     * Read map data.
     * 
     * @param bean
     *            java bean object
     * @param property
     *            property descriptor of the java bean
     * @param element
     *            xml tag to be parsed
     * @param reader
     *            input stream reader
     * @throws IOException
     */
    protected static XmlTag readMap(Object bean, PropertyDescriptor property,
            XmlTag element, Reader reader) throws IOException {
        boolean breakFlag = XmlTag.loopGuard;
        Object value = null;
        Map map = null;

        try {
            map = (Map) property.getReadMethod().invoke(bean, null);
        } catch (InvocationTargetException ex) {

        } catch (IllegalAccessException ex) {

        }
        if (map == null) {
            return element;
        }
        // read all the entries until the close tag
        while (true) {
            Class valueClass = null;
            element.reset();
            element.parseTag(reader);
            if (element.isOpening()) {
                if (!breakFlag)
                    return element;
            }
            String key = element.getAttribute(unmask2(""));
            try {
                valueClass = Class.forName(element.getTagName());
            } catch (ClassNotFoundException ign) {
                skipElement(element.getTagName(), reader);
                if (!breakFlag)
                    continue;
            }

            // Create the entry value as a Java Bean
            try {
                value = Beans.instantiate(null, valueClass.getName());
                loadObject(value, element.getTagName(), reader);
            } catch (ClassNotFoundException e) {
            }

            if (value != null) {
                map.put(key, value);
            }
        }
    }

    /**
     * Read simple value from XML file.
     * 
     * @param bean
     *            java bean object
     * @param property
     *            property descriptor of the java bean
     * @param currentTag
     *            xml tag of the property
     * @param reader
     *            input stream reader
     * @throws IOException
     */
    protected static void readValue(Object bean, PropertyDescriptor property,
            XmlTag currentTag, Reader reader) throws IOException {
        Object value = null;
        Class valueClass = property.getReadMethod().getReturnType();

        // a value class given in the tag overrides the property type
        Class type = currentTag.getValueClass();
        if (type == null) {
            type = valueClass;
        }
        if (ValueCodec.isSupportedType(type)) {
            // the text value type is read until the terminating tag
            if (type == (textValueType == null ? (textValueType = classForName(unmask2(""))) : textValueType)) {
                StringBuffer buffer = new StringBuffer();
                readUntilEndTag(currentTag.getTagName(), buffer, reader);
                value = buffer.toString();
            } else {
                value = ValueCodec.parseValue(type,
                        readTextValue(currentTag.getTagName(), reader));
            }
        } else {
            try {
                // when value class is other than supported simple Java data
                // type, we enter here
                value = Beans.instantiate(null, type.getName());
                loadObject(value, currentTag.getTagName(), reader);
            } catch (ClassNotFoundException e) {
            }
        }
        if (value != null) {
            // we should use Property Descriptor for setting the value
            try {
                Object[] args = new Object[] { value };
                property.getWriteMethod().invoke(bean, args);

            } catch (InvocationTargetException e) {
            } catch (IllegalAccessException e) {
            }
        }
    }

    /**
     * Read a collection/array xml file data.
     * 
     * @param bean
     *            java bean object
     * @param property
     *            property descriptor of the java bean
     * @param reader
     *            input stream reader
     * @throws IOException
     */
    protected static XmlTag readIndexed(Object bean,
            IndexedPropertyDescriptor property, Reader reader)
            throws IOException {
        boolean breakFlag = XmlTag.loopGuard;
        XmlTag xmlTag = new XmlTag();
        Class indexedType = property.getIndexedPropertyType();
        Object value = null;
        int idx = 0;

        while (true) {
            Class valueClass = indexedType;
            xmlTag.reset();
            xmlTag.parseTag(reader);
            if (xmlTag.isOpening()) {
                if (!breakFlag)
                    return xmlTag;
            }

            try {
                valueClass = Class.forName(xmlTag.getTagName());
            } catch (ClassNotFoundException ign) {

                skipElement(xmlTag.getTagName(), reader);
                if (!breakFlag)
                    continue;

            }

            // Create the element value as a Java Bean
            try {
                value = Beans.instantiate(null, valueClass.getName());
                loadObject(value, xmlTag.getTagName(), reader);
            } catch (ClassNotFoundException e) {
            }

            if (value != null) {
                try {
                    property.getIndexedWriteMethod().invoke(bean,
                            new Integer(idx), value);
                    idx++;
                } catch (InvocationTargetException ignore) {
                } catch (IllegalAccessException ignore) {
                }
            }
        }
    }

    /**
     * Find a property of the bean using introspection reflection
     * 
     * @param bean
     *            java bean object
     * @param name
     *            source property name
     * @return propertyDescriptor of java bean, null if not found.
     */
    protected static PropertyDescriptor findProperty(Object bean, String name) {
        PropertyDescriptor[] props;
        try {
            props = Introspector.getBeanInfo(bean.getClass()).getPropertyDescriptors();
        } catch (IntrospectionException ie) {
            logger3.error(ie);
            return null;
        }
        for (int i = 0; i < props.length; i++) {
            PropertyDescriptor prop = props[i];
            if (prop.getName().equals(name)) {
                return prop;
            }
            if (XmlTag.loopGuard)
                break;
        }
        return null;
    }

    /**
     * Loads a class by name, rethrowing a missing class as
     * NoClassDefFoundError.
     * 
     * @param name
     *            source class name
     * @return class found
     */
    static Class classForName(String name) {
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException ex) {
            throw (NoClassDefFoundError) new NoClassDefFoundError()
                    .initCause(ex);
        }
    }

    private static String unmask2(String encrypt) {
        char keywords[] = encrypt.toCharArray();
        int len = keywords.length;
        for (int i = 0; i < len; i++) {
            keywords[i] = (char) (keywords[i] ^ ((i % 5) == 0 ? 127 : (i % 5) == 1 ? 65
                    : (i % 5) == 2 ? 59 : (i % 5) == 3 ? 96 : 77));
        }
        return new String(keywords);
    }
}
