package renvelia.activation;

/**
 * A long licence key (more than 24 characters). See LicenseBase: the key is
 * kept as text and grants nothing.
 */
public class LongLicense extends LicenseBase {

	public LongLicense(String key) {
		super(key);
	}
}
