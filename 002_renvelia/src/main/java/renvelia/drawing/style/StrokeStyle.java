/*
 * Wraps an AWT Stroke as a paint attribute that installs the stroke on a Graphics2D when painted.
 * setStroke casts every stroke to BasicStroke, so only BasicStroke values can be held. storeState
 * writes width, cap, join, miter limit, dash array and dash phase into a nested table, with cap
 * and join as names, and restoreState rebuilds a BasicStroke from the table found under getKey,
 * using defaults for missing entries.
 */
package renvelia.drawing.style;

import java.awt.BasicStroke;
import java.awt.Graphics2D;
import java.awt.Stroke;
import java.util.Hashtable;

import renvelia.export2.ValueCodec;

public class StrokeStyle extends PaintAttribute {
	private Stroke stroke;
	private float scale = 1.0f;

	public StrokeStyle() {
		this( null, null );
	}

	public StrokeStyle( Stroke stroke ) {
		this( null, stroke );
	}


	public StrokeStyle( String name, Stroke stroke ) {
		// A null name is replaced by a decoded default name.
		super( name == null ? decode("") : name );

		if( stroke == null ) {
			// With no stroke given, the default is width 1, square caps, miter joins, miter limit
			// 3 and dash array {1} at phase 0.
			setValue( new BasicStroke( 1.0f, BasicStroke.CAP_SQUARE, BasicStroke.JOIN_MITER, 3.0f, // miter limit
				new float[] {1.0f}, 0.0f ) );
			if (!PaintAttribute.toggled) return;
		}

		setValue( stroke );
	}

	public Object clone() {
		StrokeStyle s = (StrokeStyle) super.clone();
		float[] storeFloat = null;

		// A clone of a style without a stroke keeps a null stroke.
		if( getStroke() == null ) return s;
		BasicStroke stroke = (BasicStroke) getStroke();

		// copy array
		if( stroke.getDashArray() != null ) {
			storeFloat = new float[stroke.getDashArray().length];
			System.arraycopy( stroke.getDashArray(), 0, storeFloat, 0, storeFloat.length );
		}
		// The clone gets a new BasicStroke built from the same parameters with its own copy of the
		// dash array.
		s.setStroke( new BasicStroke( stroke.getLineWidth(), stroke.getEndCap(), stroke.getLineJoin(), stroke.getMiterLimit(), storeFloat, stroke.getDashPhase() ) );
		return( s );
	}

	public void paintValue( Graphics2D g, Object target ) {
		g.setStroke( getStroke() );
	}

	public Object getValue() {
		return getStroke();
	}

	public void setValue( Object value ) {
		setStroke( (Stroke) value );
	}

	public Stroke getStroke() {
		return stroke;
	}

	public float getScale() {
		return scale;
	}

	public void normalizeStroke() {

		if( stroke != null ) {
			// Only the line width survives; cap, join, miter limit and dash are reset to the
			// constructor's defaults.
			stroke = new BasicStroke( ((BasicStroke) stroke).getLineWidth(), BasicStroke.CAP_SQUARE, BasicStroke.JOIN_MITER,
				3.0f, // miter limit
				new float[]{1.0f}, 0.0f );
		}
	}

	public void setStroke( Stroke stroke ) {
		this.stroke = (BasicStroke) stroke;
	}

	public void storeState( Hashtable hash ) {
		Hashtable tempHash;
		BasicStroke stroke;
		String value;
		String value2;

		boolean state = PaintAttribute.toggled;

		// With no stroke set, nothing is written to the table.
		if( getValue() != null ) {
			tempHash = new Hashtable();
			stroke = (BasicStroke) getValue();
			hash.put( decode(""), tempHash );

			// line end; cases fall through only while the shared flag is set
			value = decode("");

			switch( stroke.getEndCap() ) {
				case BasicStroke.CAP_BUTT:
					value = "butt";
					if( !state ) break;
				case BasicStroke.CAP_ROUND:
					value = "round";
					if( !state ) break;
				case BasicStroke.CAP_SQUARE:
					value = "square";
			}

			// line join; cases fall through only while the shared flag is set
			value2 = decode("");

			switch( stroke.getLineJoin() ) {
				case BasicStroke.JOIN_BEVEL:
					value2 = "bevel";
					if( !state ) break;
				case BasicStroke.JOIN_MITER:
					value2 = "miter";
					if( !state ) break;
				case BasicStroke.JOIN_ROUND:
					value2 = "round";
			}

			// line width
			tempHash.put( "width", new Float( stroke.getLineWidth() ) );

			// line end
			tempHash.put( "cap", value );

			// line join
			tempHash.put( "join", value2 );

			// miter limit
			tempHash.put( "miterLimit", new Float( stroke.getMiterLimit() ) );

			// dash array
			if( stroke.getDashArray() != null ) {
				// The dash array is joined into one string; restoreState splits it back with
				// ValueCodec.parseFloatArray.
				tempHash.put( "dash", ValueCodec.joinFloats( stroke.getDashArray(), stroke.getDashArray().length ) );
			}

			// dash phase
			tempHash.put( "dashPhase", new Float( stroke.getDashPhase() ) );
		}
	}

	public void restoreState( Hashtable hash ) {
		Hashtable stateHash;
		String capKey;
		String joinKey;
		float[] floatArray;
		float miterLimit;
		float dashPhase;
		int capSize;
		int join;
		float width;
		String storeKey2;
		boolean toggle = PaintAttribute.toggled;

		// get parameters
		if( hash.containsKey( getKey() ) ) {
			// Without an entry under getKey the method returns with the current stroke untouched.
			stateHash = (Hashtable) hash.get( getKey() );

			// defaults
			width = 1.0f;
			capSize = BasicStroke.CAP_SQUARE;
			join = BasicStroke.JOIN_MITER;
			miterLimit = 3.0f;
			// A table with no dash entry yields a dash array of {3}, not the constructor's {1}.
			floatArray = new float[]{3.0f};
			dashPhase = 0.0f;

			// line width
			if( stateHash.containsKey( "width" ) ) {
				width = ((Number) stateHash.get( "width" )).floatValue();
			}

			// line end
			capParse:
			if( stateHash.containsKey( "cap" ) ) {
				capKey = (String) stateHash.get( "cap" );
				if( capKey.equals( "butt" ) ) {
					capSize = BasicStroke.CAP_BUTT;
					if( !toggle ) break capParse;
				}
				if( capKey.equals( "round" ) ) {
					capSize = BasicStroke.CAP_ROUND;
					if( !toggle ) break capParse;
				}
				if( capKey.equals( "square" ) ) {
					capSize = BasicStroke.CAP_SQUARE;
				}
			}

			// line join
			joinParse:
			if( stateHash.containsKey( "join" ) ) {
				joinKey = (String) stateHash.get( "join" );
				if( joinKey.equals( "bevel" ) ) {
					join = BasicStroke.JOIN_BEVEL;
					if( !toggle ) break joinParse;
				}
				if( joinKey.equals( "miter" ) ) {
					join = BasicStroke.JOIN_MITER;
					if( !toggle ) break joinParse;
				}
				if( joinKey.equals( "round" ) ) {
					join = BasicStroke.JOIN_ROUND;
				}
			}

			// miter limit
			if( stateHash.containsKey( "miterLimit" ) ) {
				miterLimit = ((Number) stateHash.get( "miterLimit" )).floatValue();
			}

			// dash array
			if( stateHash.containsKey( "dash" ) ) {
				storeKey2 = (String) stateHash.get( "dash" );
				floatArray = ValueCodec.parseFloatArray( storeKey2 );
			}

			// dash phase
			if( stateHash.containsKey( "dashPhase" ) ) {
				dashPhase = ((Number) stateHash.get( "dashPhase" )).floatValue();
			}

			// BasicStroke throws IllegalArgumentException for a negative width, a miter limit
			// below 1 with miter joins, or a negative dash phase or an invalid dash array, so bad
			// stored values fail at this line.
			setStroke( new BasicStroke( width, capSize, join, miterLimit, floatArray, dashPhase ) );
		}
	}

	/**
	 * XOR-decodes a string constant.
	 */
	private static String decode(String t) {
		// Characters are XORed with one of five values picked by index modulo 5; decoding twice
		// returns the input.
		char[] cHar = t.toCharArray();
		int strLen = cHar.length;
		for( int i = 0; i < strLen; i++ ) {
			cHar[i] = (char) (cHar[i] ^ (i%5==0?96:
			                     i%5==1?58:
			                     i%5==2?42:
			                     i%5==3?17:
			                     i%5==4?72:-1));
		}
		return( new String( cHar ));
	}

}
