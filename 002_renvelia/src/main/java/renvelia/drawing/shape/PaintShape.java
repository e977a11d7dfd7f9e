/*
 * Holds a fill Paint for a shape, white unless set. Only a Color fill passes through the undo
 * state table, as a packed RGB int under "fill"; other Paint kinds are skipped when storing. toXml
 * returns null, so the fill writes nothing to XML itself.
 */
package renvelia.drawing.shape;

import java.awt.Color;
import java.awt.Paint;
import java.util.Hashtable;

import renvelia.v.xml.XmlElement;
import renvelia.ui.IndentLog;

/**
 * This is used to define a fill paint for a object.
 */
public class PaintShape extends IndexBase {

	Paint fill=Color.white;

	public Object clone() {
		return((PaintShape)super.clone());
	}

	public void validateTree() {
		IndentLog.openGroup(decode("") + Integer.toHexString( this.hashCode() ));
		IndentLog.printLine( decode("") + fill + decode("") );
		IndentLog.closeGroup();
	}

	public void setFill(Paint paint) {
		this.fill=paint;
	}

	public Paint getFill() {
		return fill;
	}

	public Color getColor() {
		if (fill instanceof Color) {
			// Non-Color paints, such as gradients, give null here even though getFill still
			// returns them.
			return (Color)fill;
		}
		return null;
	}

	public void storeState( Hashtable hash )
	{
		super.storeState( hash );
		// When the fill is not a Color, the table is left unchanged, and a later restore keeps
		// whatever fill is current.
		if (fill instanceof Color) {
			Color color=(Color)fill;
			hash.put("fill", new Integer(color.getRGB()));
		}
	}

	public void restoreState( Hashtable hash )
	{
		super.restoreState( hash );
		if (hash.containsKey("fill")) {
			int color=((Number)hash.get("fill")).intValue();
			// The one-int Color constructor ignores the alpha bits, so a restored fill is always
			// opaque.
			fill=new Color(color);
		}
	}

	public XmlElement toXml( XmlElement element ) {
		return( null );
	}

	public int getPriority() {
		return( 0 );
	}

	/**
	 * XOR-decodes a string constant.
	 */
	private static String decode(String t) {
		// Each character is XORed with a value chosen by its index modulo 5, and the same call
		// undoes it.
		char[] cHar = t.toCharArray();
		int strLen = cHar.length;
		for(int i = 0; i < strLen; i++) {
			cHar[i] = (char) (cHar[i] ^ (i%5==0?117:
			                     i%5==1?104:
			                     i%5==2?64:
			                     i%5==3?100:
			                     i%5==4?83:-1));
		}
		return new String(cHar);
	}
}
