package lorrodor.common.app;

import java.util.Properties;

import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;

import lorrodor.common.system.SystemInfo;
import lorrodor.common.util.StringCipher;
import lorrodor.common.exception.QExceptionManager;
import lorrodor.common.prefs.PreferenceStore;

import java.util.Base64;

/**
 * Represents user preferences.
 */
public class ProxySettings {
	protected static Logger logger = LogManager.getLogger(decodeText(""));
	/**
	 * Static fields initialize in textual order, so the logger above exists before this
	 * constructor runs and logs. Creating the instance here applies the stored proxy as soon as
	 * the class is first used.
	 */
	private static final ProxySettings instance = new ProxySettings();

	private static final String KEY_USER = "";		
	private static final String KEY_PORT = "";
	private static final String KEY_REMEMBER = "";	
	private static final String KEY_AUTOLOGIN = "";
	private static final String KEY_PASSWORD = "";
	private static final String KEY_SECRET = "";
	/**
	 * Stays null unless the proxy and authentication are both enabled and test mode is off.
	 */
	private String encodedCredentials;	
	/** Whether the proxy in the system properties is the one set here, which is cleared when the proxy is turned off. */
	private boolean proxyApplied;

	/**
	 * Returns the single instance of the user preferences singleton.
	 * 
	 * @return the user's preferences
	 */
	public static ProxySettings getInstance() {
		return instance;
	}
	
	/**
	 * ProxySettings constructor.
	 */
	private ProxySettings() {
		super();
		applyToSystemProperties();
	}

	/**
	 * Method isProxyEnabled retrieves whether the user has checked the option to save their login info.
	 * 
	 * @return boolean
	 */
	public boolean isProxyEnabled() {
		return PreferenceStore.getInstance().getBoolean("proxy.enabled", false);
	}

	/**
	 * Method setProxyEnabled sets whether the user has checked the option to save their login info.
	 * 
	 * @param rememberLogin The rememberLogin to set
	 */
	public void setProxyEnabled(boolean rememberLogin) {
		PreferenceStore.getInstance().setBoolean("proxy.enabled", rememberLogin);
	}

	/**
	 * Method getProxyHost retrieves the username stored in user preferences.
	 * 
	 * @return String
	 */
	public String getProxyHost() {
		return PreferenceStore.getInstance().getString("proxy.host", "");
	}

	/**
	 * Method setProxyHost sets the username to be stored in user preferences.
	 * 
	 * @param userName The userName to set
	 */
	public void setProxyHost(String userName) {
		PreferenceStore.getInstance().setString("proxy.host", userName);
	}

	/**
	 * Method getProxyPort retrieves the port stored in user preferences.
	 * 
	 * @return int
	 */
	public int getProxyPort() {
		return PreferenceStore.getInstance().getInt("proxy.port", 0);
	}

	/**
	 * Method setProxyPort sets the port to be stored in user preferences.
	 * 
	 * @param port The port to set
	 */
	public void setProxyPort(int port) {
		PreferenceStore.getInstance().setInt("proxy.port", port);
	}

	/**
	 * Method isAuthEnabled retrieves the auto-login stored in user preferences.
	 * 
	 * @return boolean
	 */
	public boolean isAuthEnabled() {
		return PreferenceStore.getInstance().getBoolean("proxy.auth", false);
	}

	/**
	 * Method setAuthEnabled sets if auto-login is stored in user preferences.
	 * 
	 * @param autoLogin The autoLogin to set
	 */
	public void setAuthEnabled(boolean autoLogin) {
		PreferenceStore.getInstance().setBoolean("proxy.auth", autoLogin);
	}

	/**
	 * Method getUserName retrieves the password stored in user preferences.
	 * 
	 * @return String
	 */
	public String getUserName() {
		return PreferenceStore.getInstance().getString("proxy.user", "");
	}

	/**
	 * Method setUserName sets the password to be stored in user preferences. Can be an empty string.
	 * 
	 * @param password The password to set
	 */
	public void setUserName(String password) {
		PreferenceStore.getInstance().setString("proxy.user", password);
	}

	/**
	 * Method getPassword retrieves the secret stored in user preferences.
	 * 
	 * @return String
	 */
	public String getPassword() {
        // decrypt text from storage
		return StringCipher.decryptText(PreferenceStore.getInstance().getString("proxy.password", ""));
	}

	/**
	 * Method setPassword sets the secret to be stored encrypted in user preferences. Can be an empty string.
	 * 
	 * @param secret The secret to set
	 */
	public void setPassword(String secret) {
        // encrypt text
		PreferenceStore.getInstance().setString("proxy.password", StringCipher.encryptText(secret));
	}	

	/**
	 * @return the encoded credentials, or null if none are set
	 */
	public String getCredentials() {
		return encodedCredentials;
	}

	/**
	 * Apply the values of ProxySettings to the System Properties.
	 */
	public void applyToSystemProperties() {
		try {
			if (isProxyEnabled()) {
				Properties properties = System.getProperties();
				

				properties.put("http.proxyHost", getProxyHost());
				// A port that was never stored is written as "0".
				properties.put("http.proxyPort", Integer.toString(getProxyPort()));
				proxyApplied = true;

				if (isAuthEnabled()) {

					// the encoded credentials hold password and secret
					String credentials = getUserName() + "" + getPassword();
					// The bytes come from the platform default charset, because getBytes() is
					// given no charset.
					encodedCredentials = decodeText("") + Base64.getEncoder().encodeToString(credentials.getBytes());

					properties.put(decodeText(""), decodeText(""));
					
					// In test mode the credentials are still built and the property still set, but
					// getCredentials() returns null.
					if (SystemInfo.testMode) encodedCredentials = null;
				} else{
					encodedCredentials = null;
				}
				logger.info(new StringBuffer().append(decodeText("")).append(getProxyHost()).append("").append(getProxyPort()).toString());
			} else {
				// Only properties this instance set are cleared, so a proxy configured elsewhere
				// survives turning the proxy off here.
				if (proxyApplied) {
					System.clearProperty("http.proxyHost");
					System.clearProperty("http.proxyPort");
					proxyApplied = false;
				}
				encodedCredentials = null;
			}
		} catch (Exception e) {
			// Failures are wrapped and handed to the exception manager instead of thrown, so a
			// failure during construction does not abort class initialization.
			QExceptionManager.getInstance().handle(new Exception(decodeText(""), e));
		}
	}

	/**
	 * Mask string elements
	 * @param s Source string
	 * @return Encoded string
	 */
	private static String decodeText( String s){
		char[] chars = s.toCharArray();
		// Each char is XORed with a key chosen by its index modulo 5. XOR undoes itself, so
		// applying this twice restores the input, and empty input gives an empty string.
		for( int i = 0, nSize = chars.length; i < nSize; i++){
			char c = chars[ i];
			switch( i % 5){
				case 1:
					c ^= 68; // 'D'
					break;
				case 0:
					c ^= 99; // 'c'
					break;
				case 2:
					c ^= 124; // '|'
					break;
				case 4:
					c ^= 57; // '9'
					break;
				default:
					c ^= 42; // '*'
					break;
			}
			chars[ i] = c;
		}
		return new String( chars);
	}	

} // end class ProxySettings
