package renvelia.xmlbean;

import java.beans.IntrospectionException;
import java.beans.PropertyDescriptor;
import java.lang.reflect.Method;

/**
 * Bean property descriptor that can also hold a value.
 */
public class BeanValueDescriptor extends PropertyDescriptor {
    Object value;

    /**
     * Constructor creates a bean descriptor for the enclosing class with
     * specified field name and type.
     * 
     * @param fieldName name of the set/get methods
     * @param type type of the enclosing class
     * @throws IntrospectionException
     */
    public BeanValueDescriptor(String fieldName, Class type)
            throws IntrospectionException {
        this(fieldName, type, null);
    }

    /**
     * Constructor creates a bean descriptor for the enclosing class with
     * specified field name, type and value.
     * 
     * @param fieldName name of the set/get methods
     * @param type type of the enclosing class
     * @param value value kept by this descriptor
     * @throws IntrospectionException
     */
    public BeanValueDescriptor(String fieldName, Class type, Object value)
            throws IntrospectionException {
        super(fieldName, type);
        this.value = value;
    }

    /**
     * Constructor creates a bean descriptor for the enclosing class with
     * specified field name, type, and name of methods.
     * 
     * @param fieldName name of the field
     * @param type type of the enclosing class
     * @param getter name of the get method
     * @param setter name of the set method
     * @throws IntrospectionException
     */
    public BeanValueDescriptor(String fieldName, Class type, String getter,
            String setter) throws IntrospectionException {
        super(fieldName, type, getter, setter);
        System.out.println(fieldName);
        System.out.println(type.getName());
        System.out.println(unmask(""));
    }

    /**
     * Constructor creates a bean descriptor for the enclosing class with
     * specified field name and set/get methods.
     * 
     * @param fieldName name of the field
     * @param getter get method
     * @param setter set method
     * @throws IntrospectionException
     */
    public BeanValueDescriptor(String fieldName, Method getter, Method setter)
            throws IntrospectionException {
        super(fieldName, getter, setter);
        System.out.println(fieldName);
        System.out.println(unmask(""));
    }

    /**
     * Returns the value given to the constructor (null if none was given).
     * 
     * @return value kept by this descriptor
     */
    public Object getValue() {
        return value;
    }

    private static String unmask(String encrypt) {
        char keywords[] = encrypt.toCharArray();
        int len = keywords.length;
        for (int i = 0; i < len; i++) {
            keywords[i] = (char) (keywords[i] ^ ((i % 5) == 0 ? 104 : (i % 5) == 1 ? 23
                    : (i % 5) == 2 ? 95 : (i % 5) == 3 ? 75 : 60));
        }
        return new String(keywords);
    }
}
