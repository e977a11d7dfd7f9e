package lorrodor.common.soap;

import org.apache.soap.Constants;
import org.apache.soap.rpc.Call;
import org.apache.soap.transport.http.SOAPHTTPConnection;

import lorrodor.common.rpc.RpcContext;
import lorrodor.common.rpc.RpcTransport;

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

    /**
     * @return New context for calls whose upload progress is followed
     */
    public static RpcContext createContext() {
        return new RpcContext();
    }

    /**
     * @param targetObjectUri URI of the target service object
     * @param context Context whose progress listeners follow the requests of the call
     * @return New call that keeps its session from one invocation to the next
     */
    public static Call createCall(String targetObjectUri, RpcContext context) {
        Call call = new Call(targetObjectUri, null, null, null, Constants.NS_URI_SOAP_ENC, context);
        call.setSOAPTransport(new RpcTransport());
        return call;
    }
}
