package renvelia.sync;

import java.net.URL;
import java.util.Vector;

import org.apache.soap.rpc.Call;
import org.apache.soap.rpc.Parameter;
import org.apache.soap.rpc.Response;
import org.apache.soap.transport.http.SOAPHTTPConnection;

public class SoapRequestTool {

    private static final String emptyString = "";

    /**
     * Needs at least two arguments, else args indexing throws ArrayIndexOutOfBoundsException; a
     * malformed first argument makes the URL constructor throw MalformedURLException out of main.
     */
    public static void main(String args[]) throws Exception {
        String serviceUrl = args[0];
        String value = args[1];
        invokeService(new URL(serviceUrl), value);
        System.out.println("Request \"" + value + "\" sent to the update service");
    }

    /**
     * Each call gets its own new SOAPHTTPConnection, so no transport state is shared between
     * requests.
     */
    private static Call createCall(String targetUri) {
        Call call = new Call();
        call.setTargetObjectURI(targetUri);
        call.setEncodingStyleURI("http://schemas.xmlsoap.org/soap/encoding/");
        call.setSOAPTransport(createTransport());
        return call;
    }

    private static SOAPHTTPConnection createTransport() {
        return new SOAPHTTPConnection();
    }

    /**
     * Sends value as a single String parameter named "value"; a normal response is ignored and
     * only a fault matters, rethrown with the fault's text.
     */
    public static void invokeService(URL url, String value) throws Exception {
        Call call = createCall("urn:renvelia-update");
        Vector vector = new Vector();
        vector.addElement(new Parameter("value", cachedClass != null ? cachedClass : (cachedClass = loadClass("java.lang.String")), value, null));
        call.setParams(vector);
        call.setMethodName("invokeService");
        Response response = call.invoke(url, "");
        if(response.generatedFault()) {
            throw new Exception(response.getFault().toString());
        } else {
            return;
        }
    }


    /**
     * Turns the checked ClassNotFoundException into an unchecked NoClassDefFoundError that keeps
     * the original as its cause.
     */
    static Class loadClass(String className) {
        try {
            return Class.forName(className);
        }
        catch(ClassNotFoundException classnotfoundexception) {
            throw (NoClassDefFoundError)(new NoClassDefFoundError()).initCause(classnotfoundexception);
        }
    }

    private static String decodeString(String s) {
        char chars[] = s.toCharArray();
        int length = chars.length;
        for(int i = 0; i < length; i++) {
            char c = chars[i];
            char key;
            switch(i % 5) {
            case 0:
                key = '\034';
                break;

            case 1:
                key = 'i';
                break;

            case 2:
                key = '\002';
                break;

            case 3:
                key = 'w';
                break;

            default:
                key = '1';
                break;
            }
            chars[i] = (char)(c ^ key);
        }

        return new String(chars);
    }

    /**
     * Filled by loadClass on first use in invokeService and reused afterwards.
     */
    static Class cachedClass;
}
