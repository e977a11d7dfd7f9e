/*
 * Asks a remote service for licensing and version facts about this installation. Each public query
 * method fetches one serialized object through a shared RemoteObjectFetcher and casts it to the
 * type it returns. Every request appends the query string from buildRequestQuery, which gathers
 * the identifier, the application's last-modified time, a system property, the local IP address,
 * settings values, the licensed flag, the language and the running version. setLicensed only
 * changes what later queries report; it sends nothing itself.
 */
package renvelia.remote;

import java.net.InetAddress;
import java.util.Locale;
import java.util.Map;

import renvelia.QMainApp;
import renvelia.app.SettingsManager;
import renvelia.command.UndoableAction;

import lorrodor.common.util.StringUtils;
import lorrodor.common.i18n.LocaleManager;
import lorrodor.common.system.SystemInfo;

public class ActivationClient {

    /**
     * Created once per client, so every query goes to the same base address.
     */
    private RemoteObjectFetcher fetcher = new RemoteObjectFetcher(decode(""));
    private String identifier;
    private boolean licensed;
    
    public ActivationClient(String identifier) {
	    this.identifier = identifier;
	    this.licensed = false;
    }

    public void setLicensed(boolean licensed) {
	    this.licensed = licensed;
    }

    /**
     * A reply of another type throws ClassCastException, and a null reply throws
     * NullPointerException when unboxed; the same holds for each Boolean or Integer query below.
     */
    public boolean isValid() throws Exception {
	    return ((Boolean) fetcher.fetchObject(decode("") + buildRequestQuery())).booleanValue();
    }

    
    public boolean isTrialActive() throws Exception {
	    return ((Boolean) fetcher.fetchObject(decode("") + buildRequestQuery())).booleanValue();
    }

    public boolean isExpired() throws Exception {
	    return ((Boolean) fetcher.fetchObject(decode("") + buildRequestQuery())).booleanValue();
    }

    public boolean isUpgradeAllowed() throws Exception {
	    return ((Boolean) fetcher.fetchObject(decode("") + buildRequestQuery())).booleanValue();
    }

    public String getLicenseKey() throws Exception {
	    return (String) fetcher.fetchObject(decode("") + buildRequestQuery());
    }

    public boolean isVersionOutdated() throws Exception {
	    String version = (String) 
	            fetcher.fetchObject(decode("") + buildRequestQuery());
	    // String.compareTo orders the versions character by character, so true means the local
	    // version sorts before the one the server returned.
	    return SystemInfo.getInstance().getVersion().compareTo(version) < 0;
    }

    public Map getSettings() throws Exception {
	    return (Map) fetcher.fetchObject(decode("") + buildRequestQuery());
    }

    public int getCount() throws Exception {
	    return ((Integer) fetcher.fetchObject(decode("") + buildRequestQuery())).intValue();
    }

    public String getMessage() throws Exception {
	    return (String) fetcher.fetchObject(decode("") + buildRequestQuery());
    }

    protected String buildRequestQuery() {
        boolean state = RemoteObjectFetcher.trackingEnabled;
        String query = decode("") + identifier + "" + decode("") + "" + 
            QMainApp.getInstance().getLastModified() + "" + 
		    decode("") + "" + 
            System.getProperty(decode("")).replace(' ', '+');
	    // A failed local address lookup leaves ip empty instead of failing the whole request.
	    try {
		    String ip = "";
		    try { 
                ip = InetAddress.getLocalHost().getHostAddress(); 
            } catch (Exception e) {
            }
		    query += decode("") + ip;
	    } catch (Exception ex) {
	    }
	    String lang = LocaleManager.getInstance().
	          getLocale().getLanguage();
	    // Falls back to the English language code when the locale reports none.
	    if (lang == null) {
	        lang = Locale.ENGLISH.getLanguage();
	    }

	    if (!StringUtils.isEmpty(SettingsManager.getInstance().getSettings().getSecondary())) {
	        query += decode("") + SettingsManager.getInstance().getSettings().getSecondary();
	    }
	    query += decode("") + this.licensed;
    	query += 
    		decode("") + lang + 
    		decode("") + SettingsManager.getInstance().getSettings().getSecondary() + 
    		decode("") + SystemInfo.getInstance().getVersion();
        // Uses the flag as captured at entry, so the counter grows by one for each query built
        // while tracking was on.
        if (state) {
            UndoableAction.buttonCount++;
        }
	    return query;
    }

	/**
	 * Each character is XORed with a key picked by its position modulo 5, so index 7 uses key 118;
	 * applying it twice returns the input.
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
	  				t = 36;
	  				break;
	  			  case 1:
	  			    t = 64;
	  			    break;
	  			  case 2:
	  				t = 118;
	  				break;
	  			  case 3:
	  			    t = 28;
	  				break;
	  			  default: 
	  				t = 119;
	  		  }
	  	      ca[i] = (char) (c ^ t);
	  	  }
	  	  return new String(ca);	
	  	}

}
