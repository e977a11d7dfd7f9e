/*
 * Holds sixty-nine shared text constants, TEXT_01 to TEXT_69, split into five groups by blank
 * lines.
 */
package renvelia.draw;

/**
 * Every member is static final, so the class is used by name and never needs an instance.
 */
public class Constants {
    
    /**
     * Each field is a compile-time constant String, so the compiler copies its value into every
     * class that reads it. After changing one, recompile those classes or they keep the old value.
     */
    public static final String TEXT_01     = "";
    public static final String TEXT_02     = "";
    public static final String TEXT_03     = "";
    public static final String TEXT_04     = "";
    public static final String TEXT_05     = "";
    public static final String TEXT_06     = "";
    public static final String TEXT_07     = "";
    public static final String TEXT_08     = "";
    public static final String TEXT_09     = "";
    public static final String TEXT_10     = "";
    public static final String TEXT_11     = "";
    public static final String TEXT_12     = "";
    public static final String TEXT_13     = "";
    public static final String TEXT_14     = "";
    public static final String TEXT_15     = "";
    public static final String TEXT_16     = "";
    public static final String TEXT_17     = "";
    public static final String TEXT_18     = "";
    public static final String TEXT_19     = "";
    public static final String TEXT_20     = "";
    public static final String TEXT_21     = "";
    public static final String TEXT_22     = "";
    public static final String TEXT_23     = "";
    public static final String TEXT_24     = "";
    public static final String TEXT_25     = "";
    public static final String TEXT_26     = "";
    public static final String TEXT_27     = "";
    public static final String TEXT_28     = "";
    public static final String TEXT_29     = "";
    public static final String TEXT_30     = "";
    public static final String TEXT_31     = "";
    public static final String TEXT_32     = "";
    public static final String TEXT_33     = "";
    public static final String TEXT_34     = "";
    public static final String TEXT_35     = "";
    public static final String TEXT_36     = "";
    public static final String TEXT_37     = "";
    
    public static final String TEXT_38     = "";
    public static final String TEXT_39     = "";
    public static final String TEXT_40     = "";
    public static final String TEXT_41     = "";
    
    public static final String TEXT_42     = "";
    public static final String TEXT_43     = "";
    public static final String TEXT_44     = "";
    public static final String TEXT_45     = "";
    public static final String TEXT_46     = "";
    public static final String TEXT_47     = "";
    public static final String TEXT_48     = "";
    public static final String TEXT_49     = "";
    public static final String TEXT_50     = "";
    public static final String TEXT_51     = "";
    public static final String TEXT_52     = "";
    public static final String TEXT_53     = "";
    
    public static final String TEXT_54     = "";
    public static final String TEXT_55     = "";
    public static final String TEXT_56     = "";
    public static final String TEXT_57     = "";
    public static final String TEXT_58     = "";
    public static final String TEXT_59     = "";
    public static final String TEXT_60     = "";
    public static final String TEXT_61     = "";
    public static final String TEXT_62     = "";
    public static final String TEXT_63     = "";
    public static final String TEXT_64     = "";
    public static final String TEXT_65     = "";
    public static final String TEXT_66     = "";
    
    public static final String TEXT_67     = "";
    public static final String TEXT_68     = "";
    public static final String TEXT_69     = "";
}
