/*
 * Holds the host, user, password, port and enabled flag for one FTP server; only the enabled flag
 * can change after construction.
 */
package lorrodor.common.ftp;

public class ConnectionConfig {
	public static final int DEFAULT_PORT = 21;

	private String host, user, password;
	private int port;
	private boolean enabled;
	
	public ConnectionConfig(String host, String user, String password, int port, boolean enabled) {
		this.host = host;
		this.user = user;
		this.password = password;
		this.port = port;
		this.enabled = enabled;
	}
	
	public final String getHost() {
		return host;
	}
	
	public final String getUser() {
		return user;
	}
	
	public final String getPassword() {
		return password;
	}
	
	public final int getPort() {
		return port;
	}
	
	public boolean isEnabled() {
		return enabled;
	}
	
	public void setEnabled(boolean value) {
		enabled = value;
	}
	
	@Override
	public String toString() {
	    // Appends host, user, password and port in that order, each preceded by a separator
	    // produced by decryptString.
	    return new StringBuffer().append(decryptString("")).append(host)
	    	.append(decryptString("")).append(user)
	    	.append(decryptString("")).append(password)
	    	.append(decryptString("")).append(port)
	    	.toString();
	}

    private static String decryptString(String str) {
        final String key = "V\u0011rZk";
        char[] data = str.toCharArray();
        char[] k = key.toCharArray();
        // XORs each character with the key character at its index modulo the key length of 5, so
        // index 6 uses key index 1; applying it twice restores the input.
        for(int i = 0,j=data.length, c=k.length; i < j; i++) {
            data[i] = (char) (data[i] ^ k[i % c]);
        }
        return new String(data);
    }
}
