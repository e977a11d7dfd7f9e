package renvelia.activation;

import java.util.zip.CRC32;

/**
 * A short licence key (up to 24 characters). See LicenseBase: the key is kept
 * as text and grants nothing; no key is made here.
 */
public class LicenseKey2 extends LicenseBase {

	public LicenseKey2() {
		this("");
	}

	public LicenseKey2(String key) {
		super(key);
	}

	/**
	 * Making keys belongs to the maker's key scheme, which this program does not hold.
	 */
	public void generateKey(int grade, int institution, int discipline, int seed, int userCount,
			boolean isResearch, boolean isPermanent, boolean isLocked) {
		throw new UnsupportedOperationException("licence keys are not made by this program");
	}

	/**
	 * Two letters summing up the text, picked by the variant; used to compare an
	 * activation code with the key and the machine it was given for.
	 */
	public static String computeChecksum(String text, int variant) {
		CRC32 crc = new CRC32();
		crc.update((text + variant).getBytes());
		long value = crc.getValue();
		return new String(new char[] { (char) ('a' + value % 26), (char) ('a' + (value / 26) % 26) });
	}
}
