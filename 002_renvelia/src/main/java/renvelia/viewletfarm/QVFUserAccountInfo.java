package renvelia.viewletfarm;

/**
 * This value object is a representation of the information about a user
 * account.
 * 
 */
public class QVFUserAccountInfo { 

	// ------------------------------------------------------------------------
	// Fields
	
	/** QVF discovery plan constant. */
	public static final int DISCOVERY_PLAN = 0;

	/** QVF bronze plan constant. */
	public static final int BRONZE_PLAN = 1;

	/** QVF silver plan constant. */
	public static final int SILVER_PLAN = 2;

	/** QVF gold plan constant. */
	public static final int GOLD_PLAN = 3;

	/** QVF platinum plan constant. */
	public static final int PLATINUM_PLAN = 4;

	/** This user's id. */
	private String id_ = "";

	/** The user's e-mail address. */
	private String email_ = "";

	/** This user's password. */
	private String password_ = "";

	/** The user's first name. */
	private String firstName_ = "";

	/** The user's last name. */
	private String lastName_ = "";

	/** QVF plan associated with this user's account. */
	private int plan_ = QVFUserAccountInfo.DISCOVERY_PLAN;

	/** Is it a classic farm ? */
	private boolean classic_ = false;

	/** The number of bytes available for this user's farm. */
	private long bytesAvailable_ = 0;

	/** The number of bytes used in this user's farm. */
	private long bytesUsed_ = 0;

	// ================ Properties Accessors
	// ===============================

	public String getId() {
		return id_;
	}

	public void setId(String id) {
		id_ = id;
	}

	public String getEmail() {
		return email_;
	}

	public void setEmail(String email) {
		email_ = email;
	}

	public String getPassword() {
		return password_;
	}

	public void setPassword(String password) {
		password_ = password;
	}

	public String getFirstName() {
		return firstName_;
	}

	public void setFirstName(String firstName) {
		firstName_ = firstName;
	}

	public String getLastName() {
		return lastName_;
	}

	public void setLastName(String lastName) {
		lastName_ = lastName;
	}

	public int getPlan() {
		return plan_;
	}

	public void setPlan(int plan) {
		plan_ = plan;
	}

	public long getBytesAvailable() {
		return bytesAvailable_;
	}

	public void setBytesAvailable(long bytesAvailable) {
		bytesAvailable_ = bytesAvailable;
	}

	public long getBytesUsed() {
		return bytesUsed_;
	}

	public void setBytesUsed(long bytesUsed) {
		bytesUsed_ = bytesUsed;
	}

	public boolean isClassic() {
		return classic_;
	}

	public void setClassic(boolean classic) {
		classic_ = classic;
	}
}
