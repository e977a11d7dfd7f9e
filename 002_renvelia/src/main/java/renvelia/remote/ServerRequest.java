/*
 * Fetches one serialized object from a URL built from a base address and a caller's suffix. Unless
 * setAppendSystemInfo(false) is called first, the URL also carries a query string of machine and
 * settings details from buildSystemInfo. The reply is read through a deserialization filter
 * limited to java.lang and java.util classes. buildDateStamp also flips the static trackingEnabled
 * flag of RemoteObjectFetcher whenever UndoableAction.buttonCount is nonzero, so building a
 * request has that side effect.
 */
package renvelia.remote;

import java.io.InputStream;
import java.io.ObjectInputFilter;
import java.io.ObjectInputStream;
import java.net.InetAddress;
import java.net.URL;
import java.net.URLConnection;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import renvelia.QMainApp;
import renvelia.activation.Config;
import renvelia.activation.LicenseManager;
import renvelia.app.SettingsManager;
import renvelia.command.UndoableAction;

import org.apache.log4j.Logger;

import lorrodor.common.util.StringUtils;

public class ServerRequest {
	
	protected static Logger log = Logger.getLogger(decode(""));
    public static final String PARAM_01 =  "";
    public static final String PARAM_02 =  "";
    public static final String PARAM_03 =  "";
    public static final String PARAM_04 =  "";
    public static final String PARAM_05 =  "";
    public static final String PARAM_06 =  "";
    public static final String PARAM_07 =  "";
    public static final String PARAM_08 =  "";
    public static final String PARAM_09 =  "";
    public static final String PARAM_10 =  "";
    public static final String PARAM_11 =  "";
    
    protected String baseUrl;
    /**
     * Defaults to true, so each request carries the system details unless turned off.
     */
    protected boolean appendSystemInfo = true;
    
    
    public ServerRequest(String baseUrl) {
    	this.baseUrl = baseUrl;
    }
    
    /**
     * A separator goes before every pair except the first, and spaces in the value become '+'; a
     * null value throws NullPointerException.
     */
    public static void appendParam(StringBuffer sb, String paramName, String paramValue) {
    	if (sb.length() != 0) {
    		sb.append("");
    	}
    	sb.append(paramName).append("").append(paramValue.replace(' ', '+'));
    }
   
    public void setAppendSystemInfo(boolean appendSystemInfo) {
        this.appendSystemInfo = appendSystemInfo;
    }
    
    private InputStream openStream(String urlSuffix) throws Exception {
        String dest = baseUrl + "" + urlSuffix;
        if (appendSystemInfo) {
            dest += "" + buildSystemInfo();
        }
        // The full destination is logged at info level, with the system details included.
        log.info(decode("") + dest);
        URL url = new URL(dest);	
	    URLConnection conn = url.openConnection();
	    conn.setDoOutput(true);
	    conn.setUseCaches(false);
	    conn.setRequestProperty(decode(""), decode(""));
	    return conn.getInputStream();	
    }
    
    public Object fetchObject(String urlSuffix) throws Exception {
    	InputStream in = openStream(urlSuffix);
        if (in != null) {
            // only plain values are read back: strings, numbers, flags and collections of them
            ObjectInputStream objects = new ObjectInputStream(in);
            // The pattern admits classes whose package is exactly java.lang or java.util and
            // rejects the rest, which makes readObject throw InvalidClassException.
            objects.setObjectInputFilter(ObjectInputFilter.Config.createFilter("java.lang.*;java.util.*;!*"));
            return objects.readObject();
        }
        return null;
    }

    public String buildSystemInfo() {
        StringBuffer sb = new StringBuffer();
		// If this property is unset, the value is null and appendParam throws
		// NullPointerException.
		String propertyValue = System.getProperty(decode(""));
	    appendParam(sb, decode(""), propertyValue);
	    appendParam(sb, decode(""), Locale.getDefault().toString());
	    // The display name is added only for a licensed configuration, and the secondary setting
	    // only when it is non-empty.
	    if (Config.isLicensed()) {
	        appendParam(sb, decode(""), LicenseManager.getInstance().getDisplayName());
	    }
	    if (!StringUtils.isEmpty(SettingsManager.getInstance().getSettings().getSecondary())) {
		    appendParam(sb, decode(""), SettingsManager.getInstance().getSettings().getSecondary());
	    }
	    appendParam(sb, decode(""), buildDateStamp());
	    String ip = "";
	    // The inner catch leaves ip empty when the host address can't be resolved, so the pair is
	    // still appended.
	    try {
	    	try {
				ip = InetAddress.getLocalHost().getHostAddress();
			} catch (Exception ex) {
			}
	        appendParam(sb, decode(""), ip);
	    } catch (Exception ex) {	    	
	    }
	    return sb.toString();
    }

    protected String buildDateStamp() {
        boolean state = RemoteObjectFetcher.trackingEnabled;
        long millis = QMainApp.getInstance().getLastModified();
        Date buildDate = new Date(millis);
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(buildDate);
        // Calendar.MONTH counts from zero, so the fifth day of the first month yields year, 0 and
        // 5 joined in that order.
        String s =  
        	new StringBuffer().append(calendar.get(Calendar.YEAR)).append("").
        	append(calendar.get(Calendar.MONTH)).append("").
        	append(calendar.get(Calendar.DAY_OF_MONTH)).toString();
        // Inverts against the flag's value at entry, so with a nonzero counter each call toggles
        // trackingEnabled.
        if (UndoableAction.buttonCount != 0) {
            RemoteObjectFetcher.trackingEnabled = !state;
        }
        return s;
    }

    /**
     * XORs each character with one of five keys chosen by index modulo 5; index 4 uses 65.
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
    				 t = 66;
    				 break;
    			  case 1:
    				 t = 78;
    				 break;
    			  case 2:
    				 t = 40;
    				 break;
    			  case 3:
    				 t = 82;
    				 break;
    			  default:
    				  t = 65;
    		  }
    	      ca[i] = (char) (c ^ t);
    	  }
    	  return new String(ca);	
    	}

}
