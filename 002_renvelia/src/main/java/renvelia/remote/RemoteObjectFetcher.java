/*
 * Opens a URL made of a fixed base address plus a caller's suffix, logs it at debug level, and
 * reads back one Java serialized object as the result of fetchObject. The static trackingEnabled
 * flag is read by ActivationClient and flipped by ServerRequest.buildDateStamp while they build
 * requests.
 */
package renvelia.remote;

import java.io.InputStream;
import java.io.ObjectInputStream;
import java.net.URL;
import java.net.URLConnection;

import org.apache.log4j.Logger;

import lorrodor.common.util.StringUtils;
import lorrodor.common.app.ProxySettings;

public class RemoteObjectFetcher {

    public static boolean trackingEnabled;

    protected static Logger log = Logger.getLogger(decode(""));

    private String baseUrl;
    
    public RemoteObjectFetcher(String baseUrl) {
	    this.baseUrl = baseUrl;
    }
    
    private InputStream openStream(String urlSuffix) throws Exception {
	    URL url = new URL(baseUrl + "" + urlSuffix);	
	    URLConnection conn = url.openConnection();
        log.debug(decode("") + baseUrl + "" + urlSuffix);
	    conn.setDoOutput(true);
	    conn.setUseCaches(false);
	    // Asks the server for a serialized Java object, matching what fetchObject decodes.
	    conn.setRequestProperty("Accept", "application/x-java-serialized-object");
	    ProxySettings ps = ProxySettings.getInstance();
	    if (ps.isProxyEnabled() && StringUtils.isEmpty(ps.getCredentials())) {
	        conn.setRequestProperty(decode(""),     ps.getCredentials());
	    }
	    return conn.getInputStream();	
    }

    public Object fetchObject(String urlSuffix) throws Exception {
        InputStream in = openStream(urlSuffix);
	    // Only the first object on the stream is read, and it is returned untyped; callers cast
	    // it.
	    return new ObjectInputStream(in).readObject();
    }

    /**
     * Same position-keyed XOR as in ActivationClient, with its own five keys; index 3 uses 116.
     */
    private static String decode(String str){
	  	char[] ca = str.toCharArray();
	  	int len = ca.length;
	  	char c;
	  	int t = 0;
	  	for (int i = 0; i < len; i++) {
	  		c = ca[i];
	  		switch(i % 5) {
	  			case 0:
	  				t = 68;
	  				break;
	  			case 1:
	  				t = 10;
	  				break;
	  			case 2:
	  				t = 29;
	  				break;
	  			case 3:
	  				t = 116;
	  				break;
	  			default:
	  				t = 79;
	  		}
	  		ca[i] = (char) (c ^ t);
	  	}
	  	return new String(ca);	
    }
    
}
