/*
 * Groups twenty-four public string constants on an abstract class, which cannot be instantiated
 * and serves only to hold them.
 */
package renvelia.remote;

public abstract class RequestParams {

    /**
     * As static final String literals these are compile-time constants copied into every class
     * that uses them, so a changed value needs those classes recompiled too.
     */
    public static final String PARAM_01 =  "";
    public static final String PARAM_02 =  "";
    public static final String PARAM_03 =  "";
    public static final String PARAM_04 =  "";
    public static final String PARAM_05 =  "";
    public static final String PARAM_06 =  "";
    public static final String PARAM_07 =  "";
    public static final String PARAM_08 =  "";
    public static final String PARAM_09 =  "";
    public static final String PARAM_10 =  "";
    public static final String PARAM_11 =  "";
    public static final String PARAM_12 =  "";
    public static final String PARAM_13 =  "";
    public static final String PARAM_14 =  "";
    public static final String PARAM_15 =  "";
    public static final String PARAM_16 =  "";
    public static final String PARAM_17 =  "";
    public static final String PARAM_18 =  "";
    public static final String PARAM_19 =  "";
    public static final String PARAM_20 =  "";
    public static final String PARAM_21 =  "";
    public static final String PARAM_22 =  "";
    public static final String PARAM_23 =  "";
    public static final String PARAM_24 =  "";

}
