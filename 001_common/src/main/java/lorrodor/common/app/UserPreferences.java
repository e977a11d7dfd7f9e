package lorrodor.common.app;

import java.util.Properties;

import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;

import lorrodor.common.util.StringCipher;
import lorrodor.common.exception.QExceptionManager;
import lorrodor.common.prefs.PreferenceStore;
import lorrodor.common.system.SystemInfo;

import java.util.Base64;

/**
 * Represents user preferences.
 */
public class UserPreferences {
	protected static Logger logger = LogManager.getLogger(decodeText(""));
	private static final UserPreferences instance = new UserPreferences();

	private static final String KEY_USER = "";		
	private static final String KEY_PORT = "";
	private static final String KEY_REMEMBER = "";	
	private static final String KEY_AUTOLOGIN = "";
	private static final String KEY_PASSWORD = "";
	private static final String KEY_SECRET = "";
	private String encodedCredentials;	

	/**
	 * Returns the single instance of the user preferences singleton.
	 * 
	 * @return the user's preferences
	 */
	public static UserPreferences getInstance() {
		return instance;
	}
	
	/**
	 * UserPreferences constructor.
	 */
	private UserPreferences() {
		super();
		applyToSystemProperties();
	}

	/**
	 * Method isRememberLogin retrieves whether the user has checked the option to save their login info.
	 * 
	 * @return boolean
	 */
	public boolean isRememberLogin() {
		return PreferenceStore.getInstance().getBoolean(decodeText(""), false);
	}

	/**
	 * Method setRememberLogin sets whether the user has checked the option to save their login info.
	 * 
	 * @param rememberLogin The rememberLogin to set
	 */
	public void setRememberLogin(boolean rememberLogin) {
		PreferenceStore.getInstance().setBoolean(decodeText(""), rememberLogin);
	}

	/**
	 * Method getUserName retrieves the username stored in user preferences.
	 * 
	 * @return String
	 */
	public String getUserName() {
		return PreferenceStore.getInstance().getString(decodeText(""), "");
	}

	/**
	 * Method setUserName sets the username to be stored in user preferences.
	 * 
	 * @param userName The userName to set
	 */
	public void setUserName(String userName) {
		PreferenceStore.getInstance().setString(decodeText(""), userName);
	}

	/**
	 * Method getPort retrieves the port stored in user preferences.
	 * 
	 * @return int
	 */
	public int getPort() {
		return PreferenceStore.getInstance().getInt(decodeText(""), 0);
	}

	/**
	 * Method setPort sets the port to be stored in user preferences.
	 * 
	 * @param port The port to set
	 */
	public void setPort(int port) {
		PreferenceStore.getInstance().setInt(decodeText(""), port);
	}

	/**
	 * Method isAutoLogin retrieves the auto-login stored in user preferences.
	 * 
	 * @return boolean
	 */
	public boolean isAutoLogin() {
		return PreferenceStore.getInstance().getBoolean(decodeText(""), false);
	}

	/**
	 * Method setAutoLogin sets if auto-login is stored in user preferences.
	 * 
	 * @param autoLogin The autoLogin to set
	 */
	public void setAutoLogin(boolean autoLogin) {
		PreferenceStore.getInstance().setBoolean(decodeText(""), autoLogin);
	}

	/**
	 * Method getPassword retrieves the password stored in user preferences.
	 * 
	 * @return String
	 */
	public String getPassword() {
		return StringCipher.decryptText(PreferenceStore.getInstance().getString(decodeText(""), ""));
	}

	/**
	 * Method setPassword sets the password to be stored encrypted in user preferences. Can be an empty string.
	 * 
	 * @param password The password to set
	 */
	public void setPassword(String password) {
		PreferenceStore.getInstance().setString(decodeText(""), StringCipher.encryptText(password));
	}

	/**
	 * Method getSecret retrieves the secret stored in user preferences.
	 * 
	 * @return String
	 */
	public String getSecret() {
        // decrypt text from storage
		return StringCipher.decryptText(PreferenceStore.getInstance().getString(decodeText(""), ""));
	}

	/**
	 * Method setSecret sets the secret to be stored encrypted in user preferences. Can be an empty string.
	 * 
	 * @param secret The secret to set
	 */
	public void setSecret(String secret) {
        // encrypt text
		PreferenceStore.getInstance().setString(decodeText(""), StringCipher.encryptText(secret));
	}	

	/**
	 * @return the encoded credentials, or null if none are set
	 */
	public String getEncodedCredentials() {
		return encodedCredentials;
	}

	/**
	 * Apply the values of UserPreferences to the System Properties.
	 */
	public void applyToSystemProperties() {
		try {
			if (isRememberLogin()) {
				Properties properties = System.getProperties();
				

				properties.put(decodeText(""), getUserName());
				properties.put(decodeText(""), Integer.toString(getPort()));

				if (isAutoLogin()) {

					// the encoded credentials hold password and secret
					String credentials = getPassword() + "" + getSecret();
					encodedCredentials = decodeText("") + Base64.getEncoder().encodeToString(credentials.getBytes());

					properties.put(decodeText(""), decodeText(""));
					
					if (SystemInfo.testMode) encodedCredentials = null;
				} else{
					encodedCredentials = null;
				}
				logger.info(new StringBuffer().append(decodeText("")).append(getUserName()).append("").append(getPort()).toString());
			}
		} catch (Exception e) {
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

} // end class UserPreferences
