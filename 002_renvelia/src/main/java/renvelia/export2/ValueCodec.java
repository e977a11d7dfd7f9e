/*
 * Maps short type names to drawing and scene classes and back, gives some of those classes
 * localized names, and converts values between Hashtable or comma-separated string form and
 * points, vectors and number arrays. Static setup runs in source order: the key fields fetch
 * localized strings, the four maps are created, and then the static block loads each class and
 * fills the maps, so later lookups only read them. The array helpers read TreeNode.abortFlag once
 * per call and stop early when it is set. The point helpers write coordinates under "x" and "y",
 * the same keys point2DValue reads, so a written table reads back.
 */
package renvelia.export2;

import java.awt.Point;
import java.awt.geom.Point2D;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

public class ValueCodec extends renvelia.draw.Constants {

    /**
     * point2DValue reads the coordinates under these two keys, and the writers use the matching
     * pairs below, so tables written by pointToTable or point2DToTable read back.
     */
    public static final String constant01 = "x";
    public static final String constant02 = "y";
    public static final String constant03 = "x";
    public static final String constant04 = "y";
    public static final String constant05 = "x";
    public static final String constant06 = "y";
    /**
     * Delimiters for the int and float split and join helpers, so a joined string splits back into
     * the same tokens.
     */
    public static final String constant07 = ",";
    public static final String constant08 = ",";
    public static final String constant09 = ",";
    public static final String constant10 = ",";
    public static final String constant11 = "";
    public static final String constant12 = "";
    public static final String constant13 = "";
    public static final String constant14 = "";
    public static final String constant15 = "";
    public static final String constant16 = "";
    public static final String constant17 = "";
    public static final String constant18 = "";
    public static final String constant19 = "";
    public static final String constant20 = "";
    public static final String constant21 = "";
    public static final String constant22 = "";
    public static final String constant23 = "";
    public static final String constant24 = "";
    public static final String constant25 = "";
    public static final String constant26 = "";
    public static final String constant27 = "";
    public static final String constant28 = "";
    public static final String constant29 = "";
    public static final String constant30 = "";
    public static final String constant31 = "";
    public static final String constant32 = "";
    public static final String constant33 = "";
    public static final String constant34 = "";
    public static final String constant35 = "";
    public static final String constant36 = "";
    public static final String constant37 = "";
    public static final String constant38 = "";
    public static final String constant39 = "";
    public static final String constant40 = "";
    public static final String constant41 = "";
    public static final String constant42 = "";
    public static final String constant43 = "";
    public static final String constant44 = "";
    public static final String constant45 = "";
    public static final String constant46 = "";
    public static final String constant47 = "";
    public static final String constant48 = "";
    public static final String constant49 = "";
    public static final String constant50 = "";
    public static final String constant51 = "";
    public static final String constant52 = "";

    /**
     * Each key is the decodeString result passed to getString on the Localizer singleton. This
     * runs during class initialization, before the maps below exist, so an exception thrown here
     * stops the class from loading.
     */
    public static final String encodedKey01 = lorrodor.common.i18n.Localizer.getInstance().getString(decodeString(""));
    public static final String encodedKey02 = lorrodor.common.i18n.Localizer.getInstance().getString(decodeString(""));
    public static final String encodedKey03 = lorrodor.common.i18n.Localizer.getInstance().getString(decodeString(""));
    public static final String encodedKey04 = lorrodor.common.i18n.Localizer.getInstance().getString(decodeString(""));
    public static final String encodedKey05 = lorrodor.common.i18n.Localizer.getInstance().getString(decodeString(""));
    public static final String encodedKey06 = lorrodor.common.i18n.Localizer.getInstance().getString(decodeString(""));
    public static final String encodedKey07 = lorrodor.common.i18n.Localizer.getInstance().getString(decodeString(""));
    public static final String encodedKey08 = lorrodor.common.i18n.Localizer.getInstance().getString(decodeString(""));
    public static final String encodedKey09 = lorrodor.common.i18n.Localizer.getInstance().getString(decodeString(""));
    public static final String encodedKey10 = lorrodor.common.i18n.Localizer.getInstance().getString(decodeString(""));
    public static final String encodedKey11 = lorrodor.common.i18n.Localizer.getInstance().getString(decodeString(""));
    public static final String encodedKey12 = lorrodor.common.i18n.Localizer.getInstance().getString(decodeString(""));
    public static final String encodedKey13 = lorrodor.common.i18n.Localizer.getInstance().getString(decodeString(""));
    public static final String encodedKey14 = lorrodor.common.i18n.Localizer.getInstance().getString(decodeString(""));
    public static final String encodedKey15 = lorrodor.common.i18n.Localizer.getInstance().getString(decodeString(""));

    /**
     * Two-way registry that only registerClass fills, so every name here has its reverse entry.
     * Hashtable rejects null keys and values, so a null name or class would throw during setup.
     */
    private static final Hashtable classesByName = new Hashtable();
    private static final Hashtable namesByClass = new Hashtable();

    /**
     * Class to localized name, filled only by registerPrimaryName and registerSecondaryName; a
     * later registration for the same class replaces the earlier name.
     */
    private static final HashMap primaryNameByClass = new HashMap();
    private static final HashMap secondaryNameByClass = new HashMap();

    /**
     * Each field holds a class after its first load, so the same class registered under a short
     * name and again under localized names is loaded through Class.forName only once.
     */
    static Class cachedClass01;
    static Class cachedClass02;
    static Class cachedClass03;
    static Class cachedClass04;
    static Class cachedClass05;
    static Class cachedClass06;
    static Class cachedClass07;
    static Class cachedClass08;
    static Class cachedClass09;
    static Class cachedClass10;
    static Class cachedClass11;
    static Class cachedClass12;
    static Class cachedClass13;
    static Class cachedClass14;
    static Class cachedClass15;
    static Class cachedClass16;
    static Class cachedClass17;
    static Class cachedClass18;
    static Class cachedClass19;
    static Class cachedClass20;
    static Class cachedClass21;
    static Class cachedClass22;
    static Class cachedClass23;
    static Class cachedClass24;
    static Class cachedClass25;
    static Class cachedClass26;
    static Class cachedClass27;

    static {
	// Runs after the maps above are initialized, because static initializers execute in source
	// order; if this block came before those fields, the register calls would hit null maps.
	registerClass("Scene", cachedClass01 == null ? (cachedClass01 = loadClass("renvelia.export2.Scene")) : cachedClass01);
	registerClass("Page", cachedClass02 == null ? (cachedClass02 = loadClass("renvelia.export2.Page")) : cachedClass02);
	registerClass("SceneNode", cachedClass03 == null ? (cachedClass03 = loadClass("renvelia.node.SceneNode")) : cachedClass03);
	registerClass("ComponentNode", cachedClass04 == null ? (cachedClass04 = loadClass("renvelia.node.ComponentNode")) : cachedClass04);
	registerClass("ImageShape", cachedClass05 == null ? (cachedClass05 = loadClass("renvelia.drawing.shape.ImageShape")) : cachedClass05);
	registerClass("PaintShape", cachedClass06 == null ? (cachedClass06 = loadClass("renvelia.drawing.shape.PaintShape")) : cachedClass06);
	registerClass("SelectableNode", cachedClass07 == null ? (cachedClass07 = loadClass("renvelia.border.SelectableNode")) : cachedClass07);
	registerClass("LinkEdge", cachedClass08 == null ? (cachedClass08 = loadClass("renvelia.edit.link.LinkEdge")) : cachedClass08);
	registerClass("ImageIconNode", cachedClass09 == null ? (cachedClass09 = loadClass("renvelia.edit.link.ImageIconNode")) : cachedClass09);
	registerClass("PasswordInputNode", cachedClass10 == null ? (cachedClass10 = loadClass("renvelia.edit.link.PasswordInputNode")) : cachedClass10);
	registerClass("KeyInputItem", cachedClass11 == null ? (cachedClass11 = loadClass("renvelia.edit.link.KeyInputItem")) : cachedClass11);
	registerClass("ChoicePanel", cachedClass12 == null ? (cachedClass12 = loadClass("renvelia.edit.link.ChoicePanel")) : cachedClass12);
	registerClass("Segment", cachedClass13 == null ? (cachedClass13 = loadClass("renvelia.edit.link.Segment")) : cachedClass13);
	registerClass("ListItem", cachedClass14 == null ? (cachedClass14 = loadClass("renvelia.border.ListItem")) : cachedClass14);
	registerClass("PathMover", cachedClass15 == null ? (cachedClass15 = loadClass("renvelia.edit.link.PathMover")) : cachedClass15);
	registerClass("TextFieldShape", cachedClass16 == null ? (cachedClass16 = loadClass("renvelia.shape.TextFieldShape")) : cachedClass16);
	registerClass("SizedItem", cachedClass17 == null ? (cachedClass17 = loadClass("renvelia.border.SizedItem")) : cachedClass17);
	registerClass("RectShape", cachedClass18 == null ? (cachedClass18 = loadClass("renvelia.shape.RectShape")) : cachedClass18);
	registerClass("EllipseShape", cachedClass19 == null ? (cachedClass19 = loadClass("renvelia.shape.EllipseShape")) : cachedClass19);
	registerClass("ImageElement", cachedClass20 == null ? (cachedClass20 = loadClass("renvelia.drawing.shape.ImageElement")) : cachedClass20);
	registerClass("LineShape", cachedClass21 == null ? (cachedClass21 = loadClass("renvelia.shape.LineShape")) : cachedClass21);
	registerClass("PolylineShape", cachedClass22 == null ? (cachedClass22 = loadClass("renvelia.shape.PolylineShape")) : cachedClass22);
	registerClass("SvgView", cachedClass23 == null ? (cachedClass23 = loadClass("renvelia.drawing.shape.SvgView")) : cachedClass23);
	registerClass("PolygonShape", cachedClass24 == null ? (cachedClass24 = loadClass("renvelia.shape.PolygonShape")) : cachedClass24);
	// These two classes have no cache field and are loaded once, only for this registry.
	registerClass("DashedRectShape", loadClass("renvelia.shape.DashedRectShape"));
	registerClass("ContainerItem", loadClass("renvelia.border.ContainerItem"));

	// Fifteen classes get a primary name. SoundClip, ColoredSegment and HighlightShape get one
	// here but were not passed to registerClass, so classByName and nameOfClass return null for
	// them.
	registerPrimaryName(encodedKey01, cachedClass08 == null ? (cachedClass08 = loadClass("renvelia.edit.link.LinkEdge")) : cachedClass08);
	registerPrimaryName(encodedKey02, cachedClass09 == null ? (cachedClass09 = loadClass("renvelia.edit.link.ImageIconNode")) : cachedClass09);
	registerPrimaryName(encodedKey03, cachedClass10 == null ? (cachedClass10 = loadClass("renvelia.edit.link.PasswordInputNode")) : cachedClass10);
	registerPrimaryName(encodedKey04, cachedClass11 == null ? (cachedClass11 = loadClass("renvelia.edit.link.KeyInputItem")) : cachedClass11);
	registerPrimaryName(encodedKey05, cachedClass12 == null ? (cachedClass12 = loadClass("renvelia.edit.link.ChoicePanel")) : cachedClass12);
	registerPrimaryName(encodedKey06, cachedClass13 == null ? (cachedClass13 = loadClass("renvelia.edit.link.Segment")) : cachedClass13);
	registerPrimaryName(encodedKey07, cachedClass17 == null ? (cachedClass17 = loadClass("renvelia.border.SizedItem")) : cachedClass17);
	registerPrimaryName(encodedKey08, cachedClass18 == null ? (cachedClass18 = loadClass("renvelia.shape.RectShape")) : cachedClass18);
	registerPrimaryName(encodedKey09, cachedClass19 == null ? (cachedClass19 = loadClass("renvelia.shape.EllipseShape")) : cachedClass19);
	registerPrimaryName(encodedKey10, cachedClass20 == null ? (cachedClass20 = loadClass("renvelia.drawing.shape.ImageElement")) : cachedClass20);
	registerPrimaryName(encodedKey11, cachedClass23 == null ? (cachedClass23 = loadClass("renvelia.drawing.shape.SvgView")) : cachedClass23);
	registerPrimaryName(encodedKey12, cachedClass24 == null ? (cachedClass24 = loadClass("renvelia.shape.PolygonShape")) : cachedClass24);
	registerPrimaryName(encodedKey13, cachedClass25 == null ? (cachedClass25 = loadClass("renvelia.audio2.SoundClip")) : cachedClass25);
	registerPrimaryName(encodedKey14, cachedClass26 == null ? (cachedClass26 = loadClass("renvelia.edit.link.ColoredSegment")) : cachedClass26);
	registerPrimaryName(encodedKey15, cachedClass27 == null ? (cachedClass27 = loadClass("renvelia.shape.HighlightShape")) : cachedClass27);

	// Only the first five classes with a primary name also get a secondary name, and it uses the
	// same localized string as their primary name.
	registerSecondaryName(encodedKey01, cachedClass08 == null ? (cachedClass08 = loadClass("renvelia.edit.link.LinkEdge")) : cachedClass08);
	registerSecondaryName(encodedKey02, cachedClass09 == null ? (cachedClass09 = loadClass("renvelia.edit.link.ImageIconNode")) : cachedClass09);
	registerSecondaryName(encodedKey03, cachedClass10 == null ? (cachedClass10 = loadClass("renvelia.edit.link.PasswordInputNode")) : cachedClass10);
	registerSecondaryName(encodedKey04, cachedClass11 == null ? (cachedClass11 = loadClass("renvelia.edit.link.KeyInputItem")) : cachedClass11);
	registerSecondaryName(encodedKey05, cachedClass12 == null ? (cachedClass12 = loadClass("renvelia.edit.link.ChoicePanel")) : cachedClass12);
    }

    /**
     * Exact, case-sensitive lookup; an unregistered name returns null, for example "Circle"
     * returns null while "RectShape" returns the RectShape class.
     */
    public static Class classByName(String name) {
	return (Class)classesByName.get(name);
    }

    /**
     * Reverse of classByName. It returns null for a class that was registered only with localized
     * names.
     */
    public static String nameOfClass(Class cls) {
	return (String)namesByClass.get(cls);
    }

    public static String primaryNameOfClass(Class cls) {
	return (String)primaryNameByClass.get(cls);
    }

    public static String secondaryNameOfClass(Class cls) {
	return (String)secondaryNameByClass.get(cls);
    }

    /**
     * A class maps to null here either when it was never registered or when its stored name is
     * null, since both cases give null from get.
     */
    public static boolean hasPrimaryName(Class cls) {
	return (primaryNameByClass.get(cls) != null);
    }

    public static boolean hasSecondaryName(Class cls) {
	return (secondaryNameByClass.get(cls) != null);
    }

    /**
     * The caller always gets either null or a Vector. A stored Vector is returned as is, not
     * copied, so changes to it show in the table. Any other single value is wrapped: a stored "a"
     * gives a new one-element Vector ["a"].
     */
    public static Vector vectorValue(Hashtable values, Object key) {
	final Object v = values.get(key);
	if (v == null) {
	    return null;
	} else if (v instanceof Vector) {
	    return (Vector)v;
	} else {
	    Vector vector = new Vector();
	    vector.add(v);
	    return vector;
	}
    }

    /**
     * Only a nested Hashtable yields a point; any other stored type gives null. Both entries are
     * read as Number, so Integer tables from pointToTable and Double tables from point2DToTable
     * both work: {x=3, y=4} gives (3.0, 4.0). A missing coordinate throws NullPointerException,
     * and a non-Number coordinate throws ClassCastException.
     */
    public static Point2D point2DValue(Hashtable values, Object key) {
	final Object v = values.get(key);
	if (v == null) {
	    return null;
	} else if (v instanceof Hashtable) {
	    Hashtable table = (Hashtable)v;
	    final double x = ((Number)table.get(constant01)).doubleValue();
	    final double y = ((Number)table.get(constant02)).doubleValue();
	    return new Point2D.Double(x,y);
	} else {
	    return null;
	}
    }

    /**
     * Stores the coordinates as Integer, so Point(3, 4) becomes {x=3, y=4}; a null point throws.
     */
    public static Hashtable pointToTable(Point value) {
	Hashtable table = new Hashtable();
	table.put(constant03,new Integer(value.x));
	table.put(constant04,new Integer(value.y));
	return table;
    }

    /**
     * Stores the coordinates as Double, keeping fractions, so (1.5, 2.0) becomes {x=1.5, y=2.0}.
     */
    public static Hashtable point2DToTable(Point2D value) {
	Hashtable table = new Hashtable();
	table.put(constant05,new Double(value.getX()));
	table.put(constant06,new Double(value.getY()));
	return table;
    }

    /**
     * StringTokenizer skips empty tokens, so "1,,2" gives [1, 2] and an empty string gives a
     * zero-length array. The array length comes from countTokens before any parsing, so one slot
     * exists per token.
     */
    public static int [] parseIntArray(final String arrayString) {
	// The flag is read once, so a change made during the loop has no effect. If it is set at
	// entry, the loop breaks at once and the caller gets an array of zeros with one slot per
	// token.
	boolean abortFlag = TreeNode.abortFlag;
	StringTokenizer st = new StringTokenizer(arrayString, constant07);
	final int elemCount = st.countTokens();
	int [] elements = new int[elemCount];
	for(int i = 0; i < elemCount; i++) {
	    if( abortFlag) { break; }
	    try {
		elements[i] = Integer.parseInt(st.nextToken());
	    } catch (NumberFormatException invalidInt) {
		// An unparsable token becomes -1, so "1,a,3" gives [1, -1, 3]. This cannot be told apart
		// from a real -1. Surrounding spaces also fail, because Integer.parseInt does not trim
		// them.
		elements[i] = -1;
	    }
	}
	return elements;
    }

    /**
     * Joins the first count elements with a comma between them, so [1, 2, 3] with count 2 gives
     * "1,2". A count of zero or less gives an empty string, and a count above the array length
     * throws ArrayIndexOutOfBoundsException. The output parses back through parseIntArray.
     */
    public static String joinInts(int[] elements, int count) {
	boolean abortFlag = TreeNode.abortFlag;
	StringBuffer buffer = new StringBuffer();
	for(int i = 0; i < count; i++) {
	    if( abortFlag) { break; }
	    // A comma is added only once the buffer holds text, so the result never starts with a
	    // delimiter.
	    if (buffer.length() != 0) buffer.append(constant08);
	    buffer.append(elements[i]);
	}
	return buffer.toString();
    }

    /**
     * Same token rules as parseIntArray: empty tokens are skipped, and a token that fails to parse
     * becomes -1.0f.
     */
    public static float [] parseFloatArray(String arrayString) {
	boolean abortFlag = TreeNode.abortFlag;
	StringTokenizer st = new StringTokenizer(arrayString, constant09);
	final int elemCount = st.countTokens();
	float [] elements = new float[elemCount];
	for(int i = 0; i < elemCount; i++) {
	    if( abortFlag) { break; }
	    try {
		// Float.parseFloat ignores leading and trailing whitespace, so " 2.5" parses here, while
		// the int version turns it into -1.
		elements[i] = Float.parseFloat(st.nextToken());
	    } catch (NumberFormatException invalidFl) {
		elements[i] = -1;
	    }
	}
	return elements;
    }

    /**
     * Each value is written with Float's string form, so 2f becomes "2.0" and 1.5f becomes "1.5";
     * [2f, 1.5f] with count 2 gives "2.0,1.5".
     */
    public static String joinFloats(float[] elements, int count) {
	boolean abortFlag = TreeNode.abortFlag;
	StringBuffer buffer = new StringBuffer();
	for(int i = 0; i < count; i++) {
	    if( abortFlag) { break; }
	    if (buffer.length() != 0) buffer.append(constant10);
	    buffer.append(elements[i]);
	}
	return buffer.toString();
    }

    /**
     * Writes the opening constant, then each element with the separator constant before every
     * element once the buffer is longer than one character, then the closing constant. If the
     * abort flag is set at entry, it returns what is already in the buffer without the closing
     * constant.
     */
    public static String joinFloatsSpaced(float[] elements, int count) {
	boolean abortFlag = TreeNode.abortFlag;
	StringBuffer buffer = new StringBuffer();
	buffer.append(constant11);
	for(int i = 0; i < count; i++) {
	    if( abortFlag) { return buffer.toString(); }
	    if (buffer.length() > 1) buffer.append(constant12);
	    buffer.append(elements[i]);
	}
	buffer.append(constant13);
	return buffer.toString();
    }

    /**
     * Writes both directions at once, which keeps classesByName and namesByClass consistent; a
     * later call with the same name or class overwrites only the matching entries.
     */
    private static void registerClass(final String classname, final Class cls) {
	classesByName.put(classname, cls);
	namesByClass.put(cls, classname);
    }

    private static void registerPrimaryName(final String name, final Class cls) {
	primaryNameByClass.put(cls, name);
    }

    private static void registerSecondaryName(final String name, final Class cls) {
	secondaryNameByClass.put(cls, name);
    }

    /**
     * Class.forName here both loads and initializes the named class. A missing class is rethrown
     * as NoClassDefFoundError with the original exception as its cause, and since this is called
     * from the static block, ValueCodec itself then fails to initialize.
     */
    static Class loadClass(final String cls) {
        try {
            return Class.forName(cls);
        } catch (ClassNotFoundException ex) {
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(ex);
        }
    }

    // Undoes the XOR masking applied to the string literals of this class.
    private static String decodeString(final String s) {
	// The key repeats every five characters and depends only on position, so index 7 uses key 15
	// because 7 % 5 is 2. The output always has the same length as the input, and because XOR
	// undoes itself, applying the method twice returns the original string.
	final char[] cs = s.toCharArray();
	for (int i = 0, n = cs.length; i < n; i ++) {
	    switch (i % 5) {
	        case 0: cs[i] ^= 50; break;
	        case 1: cs[i] ^= 96; break;
	        case 2: cs[i] ^= 15; break;
	        case 3: cs[i] ^= 31; break;
	        default: cs[i] ^= 92;
	    }
	}
	return new String(cs);
    }
}
