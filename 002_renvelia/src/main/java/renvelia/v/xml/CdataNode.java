package renvelia.v.xml;

/**
 * CDATA node used by the xml helpers.
 */
public class CdataNode extends org.jdom.CDATA {

	/**
	 * Creates cdata with no value.
	 */
	protected CdataNode() {
		super();
	}
	
	/**
	 * @param inValue
	 */
	public CdataNode(String inValue) {
		super(inValue);
	}

}
