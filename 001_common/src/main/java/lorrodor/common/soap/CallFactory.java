package lorrodor.common.soap;

import org.apache.soap.Constants;
import org.apache.soap.rpc.Call;
import org.apache.soap.transport.http.SOAPHTTPConnection;

/**
 * Creates SOAP RPC calls to a service, with SOAP encoding over HTTP.
 */
public final class CallFactory {

    private CallFactory() {
    }

    /**
     * @param targetObjectUri URI of the target service object
     * @return New call; the caller sets the method name and parameters and invokes it
     */
    public static Call createCall(String targetObjectUri) {
        Call call = new Call();
        call.setTargetObjectURI(targetObjectUri);
        call.setEncodingStyleURI(Constants.NS_URI_SOAP_ENC);
        call.setSOAPTransport(new SOAPHTTPConnection());
        return call;
    }
}
