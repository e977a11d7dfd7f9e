/*
 * Holds eight public string constants, LABEL_A through LABEL_H, with no methods, for code that
 * refers to them by name.
 */
package lorrodor.common.app;

public interface Labels {
	public static final String LABEL_E = "";
	public static final String LABEL_D = "";
	public static final String LABEL_C = "";
	public static final String LABEL_F = "";
	public static final String LABEL_A = "";
	public static final String LABEL_B = "";
	public static final String LABEL_H = "";
	public static final String LABEL_G = "";
}
