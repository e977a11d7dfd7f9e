package renvelia.activation;

import java.util.Date;

/**
 * A licence key, as the user typed it or as a project file stored it.
 * <p>
 * What a key grants is read by the maker's own key scheme, which is not part of
 * this program. A key is kept here as text only: no key is valid, none can be
 * activated, and so none grants an edition, a trial or any feature.
 */
public abstract class LicenseBase {
	private final String key;

	protected LicenseBase(String key) {
		this.key = key == null ? "" : key;
	}

	public String getKey() {
		return key;
	}

	public String getName() {
		return key;
	}

	public String getOrganization() {
		return "";
	}

	public boolean isEmpty() {
		return key.length() == 0;
	}

	public boolean isValid() {
		return false;
	}

	public boolean isActivatable() {
		return false;
	}

	public boolean getEnabled() {
		return false;
	}

	public boolean isUnlimited() {
		return false;
	}

	public boolean isExpired() {
		return true;
	}

	public Date getExpiryDate() {
		return null;
	}

	public int getDaysLeft() {
		return 0;
	}

	/** The edition the key grants: none. */
	public int getEdition() {
		return 0;
	}

	public boolean isLocked() {
		return false;
	}

	public boolean isReadOnly() {
		return false;
	}

	public boolean isBinary() {
		return false;
	}

	public boolean isExempt() {
		return false;
	}
}
