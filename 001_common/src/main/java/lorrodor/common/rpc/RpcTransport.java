/*
 * Sends one SOAP request per send call over HttpURLConnection and buffers the whole reply for the
 * SOAP call to read afterwards. send marshals the envelope and streams the body in chunks, asking
 * the RpcContext listeners whether to stop. It then reads the reply, stores its headers and
 * session cookie, and parses it into a TransportMessage. getHeaders, getResponseSOAPContext and
 * receive only return what the last send stored, and the cookie carries over to later sends on the
 * same instance.
 */
package lorrodor.common.rpc;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.soap.Constants;
import org.apache.soap.Envelope;
import org.apache.soap.SOAPException;
import org.apache.soap.encoding.SOAPMappingRegistry;
import org.apache.soap.rpc.SOAPContext;
import org.apache.soap.transport.SOAPTransport;
import org.apache.soap.transport.TransportMessage;

import lorrodor.common.net.VFHttpConnectionException;

/**
 * HTTP transport for SOAP calls. It keeps the session cookie from one call to the next
 * and reports the bytes sent to the progress listeners of an RpcContext.
 */
public class RpcTransport implements SOAPTransport {

    /**
     * Bytes written between progress reports, and bytes read per buffer fill. A 20000-byte body is
     * written as 8192, 8192 and 3616, reporting 8192, 16384 and 20000 of 20000.
     */
    private static final int CHUNK_SIZE = 8192;

    /**
     * Name and value from the last Set-Cookie received, without attributes; null until a reply
     * sets one.
     */
    private String cookie;
    private Hashtable responseHeaders = new Hashtable();
    private SOAPContext responseContext;
    private BufferedReader responseReader;

    public void send(URL url, String action, Hashtable headers, Envelope envelope,
                     SOAPMappingRegistry registry, SOAPContext context) throws SOAPException {
        TransportMessage request;
        try {
            StringWriter payload = new StringWriter();
            // The envelope is turned into text first, so the full body and its length exist before
            // connecting; request.save() prepares the bytes and content type read below.
            envelope.marshall(payload, registry, context);
            request = new TransportMessage(payload.toString(), context, headers);
            request.save();
        } catch (Exception e) {
            throw new SOAPException(Constants.FAULT_CODE_CLIENT, e.getMessage(), e);
        }

        byte[] body = request.getBytes();
        HttpURLConnection connection;
        try {
            connection = (HttpURLConnection) url.openConnection();
            connection.setDoOutput(true);
            connection.setRequestMethod("POST");
            // A fixed length stops HttpURLConnection from buffering the whole body, so each write
            // goes to the connection and progress follows the upload; the length must match the
            // bytes written.
            connection.setFixedLengthStreamingMode(body.length);
            for (Enumeration names = request.getHeaderNames(); names.hasMoreElements();) {
                String name = (String) names.nextElement();
                connection.setRequestProperty(name, request.getHeader(name));
            }
            connection.setRequestProperty(Constants.HEADER_CONTENT_TYPE, request.getContentType());
            // The SOAPAction value is always quoted, and a null action is sent as two quotes.
            connection.setRequestProperty(Constants.HEADER_SOAP_ACTION, "\"" + (action == null ? "" : action) + "\"");
            if (cookie != null) {
                connection.setRequestProperty("Cookie", cookie);
            }
            OutputStream out = connection.getOutputStream();
            int sent = 0;
            while (sent < body.length) {
                int count = Math.min(CHUNK_SIZE, body.length - sent);
                out.write(body, sent, count);
                sent += count;
                // Progress is reported only when the context is an RpcContext. A listener that
                // sets canceled on the event disconnects the connection and fails the call with a
                // client fault, which passes the IOException handler unchanged.
                if (context instanceof RpcContext && ((RpcContext) context).fireProgress(sent, body.length)) {
                    connection.disconnect();
                    throw new SOAPException(Constants.FAULT_CODE_CLIENT, "Request canceled");
                }
            }
            out.close();
        } catch (IOException e) {
            throw new SOAPException(Constants.FAULT_CODE_CLIENT, e.getMessage(), e);
        }

        try {
            int status = connection.getResponseCode();
            // Codes of 400 and above are read from the error stream, so a fault returned with HTTP
            // 500 is still parsed; a null stream gives an empty body.
            InputStream in = status >= 400 ? connection.getErrorStream() : connection.getInputStream();
            ByteArrayOutputStream data = new ByteArrayOutputStream();
            if (in != null) {
                byte[] buffer = new byte[CHUNK_SIZE];
                for (int n = in.read(buffer); n >= 0; n = in.read(buffer)) {
                    data.write(buffer, 0, n);
                }
                in.close();
            }
            // Replaced on every reply. Only the first value of each header is kept, and the status
            // line, whose key is null, is left out.
            responseHeaders = new Hashtable();
            for (Iterator it = connection.getHeaderFields().entrySet().iterator(); it.hasNext();) {
                Map.Entry header = (Map.Entry) it.next();
                List values = (List) header.getValue();
                if (header.getKey() != null && values != null && !values.isEmpty()) {
                    responseHeaders.put(header.getKey(), values.get(0));
                }
            }
            String setCookie = connection.getHeaderField("Set-Cookie");
            if (setCookie != null) {
                // Attributes after the first semicolon are dropped: "SID=abc; Path=/" keeps
                // "SID=abc". A reply without Set-Cookie leaves the previous cookie in place.
                int end = setCookie.indexOf(';');
                cookie = end < 0 ? setCookie : setCookie.substring(0, end);
            }
            byte[] bytes = data.toByteArray();
            // The reply is parsed from the buffered bytes with a fresh SOAPContext, using the
            // connection's content type.
            TransportMessage response = new TransportMessage(new ByteArrayInputStream(bytes), bytes.length,
                    connection.getContentType(), new SOAPContext(), responseHeaders);
            response.read();
            responseContext = response.getSOAPContext();
            responseReader = new BufferedReader(response.getEnvelopeReader());
        } catch (IOException e) {
            // I/O errors while reading the reply carry a VFHttpConnectionException as cause, which
            // marks that the request had already been sent; errors while sending carry the
            // IOException itself.
            throw new SOAPException(Constants.FAULT_CODE_CLIENT, e.getMessage(),
                    new VFHttpConnectionException(e.getMessage()));
        } catch (SOAPException e) {
            // SOAP errors from parsing pass through unchanged; any other error becomes a client
            // fault.
            throw e;
        } catch (Exception e) {
            throw new SOAPException(Constants.FAULT_CODE_CLIENT, e.getMessage(), e);
        }
    }

    public Hashtable getHeaders() {
        return responseHeaders;
    }

    public SOAPContext getResponseSOAPContext() {
        return responseContext;
    }

    /**
     * Reader over the envelope of the last parsed reply; null before the first successful send.
     */
    public BufferedReader receive() {
        return responseReader;
    }
}
