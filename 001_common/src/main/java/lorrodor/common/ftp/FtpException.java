package lorrodor.common.ftp;

import lorrodor.common.i18n.Localizer;

public class FtpException extends Exception {

	public static final int ERROR_TRANSFER =        0;
	public static final int ERROR_CONNECT =         1;
	public static final int ERROR_NOT_CONNECTED =   2;
	public static final int ERROR_ALREADY_CONNECTED=3;
	public static final int ERROR_LOGIN =           4;
	public static final int ERROR_DIRECTORY =       5;
	public static final int ERROR_OTHER =           6;
	
	private int code;
	private FtpConnection connection;
	
	public FtpException(FtpConnection connection, int code) {
		this.connection = connection;
		this.code = code;
	}
	
	public FtpException(FtpConnection connection, int code, String message) {
		super(message);
		this.connection = connection;
		this.code = code;
	}
	
	public FtpException(FtpConnection connection, int code, String message, Throwable cause) {
		super(message, cause);
		this.connection = connection;
		this.code = code;
	}
	
	public FtpException(FtpConnection connection, int code, Throwable cause) {
		super(cause);
		this.connection = connection;
		this.code = code;
	}
	
	/**
	 * Get the connection this exception belongs to.
	 * 
	 * @return FtpConnection
	 */
	public FtpConnection getConnection() {
		return connection;
	}

	/**
	 * Get this FtpException code.
	 * 
	 * @return int
	 * @see #ERROR_TRANSFER
	 * @see #ERROR_CONNECT
	 * @see #ERROR_NOT_CONNECTED
	 * @see #ERROR_ALREADY_CONNECTED
	 * @see #ERROR_LOGIN
	 * @see #ERROR_OTHER
	 */
	public int getCode() {
		return code;
	}
	
	/**
	 * Get the localized message.
	 * 
	 * @return String
	 */
	public String getLocalizedMessage() {
		switch (code) {
			case ERROR_CONNECT:
				return Localizer.getInstance().getString("ftp.error.connect");
			case ERROR_NOT_CONNECTED:
				return Localizer.getInstance().getString("ftp.error.notConnected");
			case ERROR_ALREADY_CONNECTED:
				return Localizer.getInstance().getString("ftp.error.alreadyConnected");
			case ERROR_LOGIN:
				return Localizer.getInstance().getString("ftp.error.login");
			case ERROR_DIRECTORY:
				return Localizer.getInstance().getString("ftp.error.directory");
			case ERROR_OTHER:
				return Localizer.getInstance().getString("ftp.error.other");
			default:
			case ERROR_TRANSFER:
			    return Localizer.getInstance().getString("ftp.error.transfer");
		}
	}

    private static String decryptString(String str) {
        final String key = "m\u0006!\u0005i";
        char[] data = str.toCharArray();
        char[] k = key.toCharArray();
        for(int i = 0,j=data.length, c=k.length; i < j; i++) {
            data[i] = (char) (data[i] ^ k[i % c]);
        }
        return new String(data);
    }
}
