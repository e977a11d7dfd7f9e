/*
 * Wraps an Apache SOAP RPC Call to the urn:viewletfarm service and exposes each remote operation
 * as a typed Java method. Each instance builds its own mapping registry, context and Call when it
 * is constructed, so the bean types travel as SOAP-encoded structs. Every operation funnels
 * through invokeMethod, which posts to the endpoint URL that login sets and that logout clears.
 * invokeMethod turns faults and transport errors into AppException and strips matching attachments
 * from the reused call afterwards. Class objects for parameter types are looked up lazily and
 * cached in static fields.
 */
package renvelia.viewletfarm;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Vector;

import javax.activation.DataHandler;
import javax.mail.internet.MimeBodyPart;

import renvelia.publish.QPublishedViewletInfo;
import renvelia.publish.QPublishedViewletSize;

import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;
import org.apache.soap.Constants;
import org.apache.soap.Fault;
import org.apache.soap.SOAPException;
import org.apache.soap.encoding.SOAPMappingRegistry;
import org.apache.soap.encoding.soapenc.BeanSerializer;
import org.apache.soap.rpc.Call;
import org.apache.soap.rpc.Parameter;
import org.apache.soap.rpc.Response;
import org.apache.soap.rpc.SOAPContext;
import org.apache.soap.util.xml.QName;
import org.w3c.dom.Element;

import lorrodor.common.rpc.RpcContext;
import lorrodor.common.soap.CallFactory;

public class ViewletFarmClient
{
    /**
     * Passed as the SOAPAction value on every invoke.
     */
    private static final String EMPTY = "";

    /**
     * Shared by all instances; its name is produced by decode when the class loads.
     */
    private static Logger LOG = LogManager.getLogger(decode(""));

    private boolean connected;
    private URL endpointUrl;
    private Call call;
    private RpcContext context;

    /**
     * Each Class is cached by the null-check ternaries on first use. The check is unsynchronized,
     * but a repeated loadClass returns the same Class, so a race only costs an extra lookup.
     */
    static Class fileInfoClass;
    static Class userAccountClass;
    static Class historyClass;
    static Class publishedInfoClass;
    static Class publishedSizeClass;

    static Class stringClass;
    static Class dataHandlerClass;
    static Class integerClass;
    static Class intArrayClass;
    static Class fileInfoArrayClass;

    {
        // The instance initializer runs before the constructor body for every new client, so no
        // two clients share a registry or Call. One BeanSerializer handles both directions for
        // each mapped type, using its bean properties.
        SOAPMappingRegistry smr = new SOAPMappingRegistry();
        BeanSerializer beanSer = new BeanSerializer();

        // Map the Java class to an XML type.
        smr.mapTypes(Constants.NS_URI_SOAP_ENC,
                new QName("urn:viewletfarm", "QVFFileInfo"),
                fileInfoClass == null ? (fileInfoClass =loadClass("renvelia.viewletfarm.QVFFileInfo")) : fileInfoClass,
                beanSer, beanSer);

        smr.mapTypes(Constants.NS_URI_SOAP_ENC,
                new QName("urn:viewletfarm", "QVFUserAccountInfo"),
                userAccountClass == null ? (userAccountClass =loadClass("renvelia.viewletfarm.QVFUserAccountInfo")) : userAccountClass,
                beanSer, beanSer);

        smr.mapTypes(Constants.NS_URI_SOAP_ENC,
                new QName("urn:viewletfarm", "QVFHistory"),
                historyClass == null ? (historyClass =loadClass("renvelia.viewletfarm.QVFHistory")) : historyClass,
                beanSer, beanSer);

        smr.mapTypes(Constants.NS_URI_SOAP_ENC,
                new QName("urn:viewletfarm", "QPublishedViewletInfo"),
                publishedInfoClass == null ? (publishedInfoClass =loadClass("renvelia.publish.QPublishedViewletInfo")) : publishedInfoClass,
                beanSer, beanSer);

        smr.mapTypes(Constants.NS_URI_SOAP_ENC,
                new QName("urn:viewletfarm", "QPublishedViewletSize"),
                publishedSizeClass == null ? (publishedSizeClass =loadClass("renvelia.publish.QPublishedViewletSize")) : publishedSizeClass,
                beanSer, beanSer);

        // The registry must be set on the Call before any invoke, or the mapped result types could
        // not be deserialized.
        context = CallFactory.createContext();
        this.call = CallFactory.createCall("urn:viewletfarm", context);
        call.setSOAPMappingRegistry(smr);
    }

    public ViewletFarmClient()
    {
         // Stays false until login succeeds.
         connected = false;
    }

    // returns true if this client is logged in
    public boolean isConnected()
    {
        return connected;
    }

    // returns the SOAP context
    public RpcContext getContext()
    {
        return context;
    }

    public void login(String url, String user, String password) throws AppException
    {
            try
            {
                // Only a host, optionally with a port, is expected: the https scheme and the /soap
                // path are added here. A string that yields an invalid URL becomes the badAddress
                // error.
                endpointUrl = new URL("https://" + url + "/soap");
            }
            catch (MalformedURLException e)
            {
                throw new AppException("viewletfarm.badAddress", e);
            }

            // make the call
            Vector args = new Vector(2);
            // Both credentials are sent as string-typed parameters.
            args.add(new Parameter("user", stringClass == null ? (stringClass = loadClass("java.lang.String")) : stringClass, user, null)); 
            args.add(new Parameter("password", stringClass == null ? (stringClass = loadClass("java.lang.String")) : stringClass, password, null));
            Boolean ok = (Boolean)invokeMethod("login", args);

            // A null reply also counts as success. Only an explicit Boolean.FALSE reaches the
            // loginFailed exception.
            if(ok == null || ok.equals(Boolean.TRUE))
                connected = true;
            else
                throw new AppException("viewletfarm.loginFailed");
    }

    public void logout() throws AppException
    {
        // If the remote call throws, the exception propagates before the fields below are reset,
        // so the client still reports itself connected.
        invokeMethod("logout");
        connected = false;
        endpointUrl = null;
    }

    // gets the user's account information
    public QVFUserAccountInfo getUserAccount() throws AppException
    {
        return (QVFUserAccountInfo)invokeMethod("getUserAccount");
    }

    public QPublishedViewletInfo publishViewlet(DataHandler dh) throws AppException
    {
        Vector args = new Vector(1);
        // The DataHandler is passed as a parameter whose attachment parts are later filtered in
        // invokeMethod's finally block.
        args.add(new Parameter("dh", dataHandlerClass == null ? (dataHandlerClass = loadClass("javax.activation.DataHandler")) : dataHandlerClass, dh, null));
        return (QPublishedViewletInfo)invokeMethod("publishViewlet", args);
    }

    // gets the published size for the viewlet of specified id
    public QPublishedViewletSize getPublishedSize(int id) throws AppException
    {
        Vector args = new Vector(1);
        // The int is boxed because Parameter takes an Object, and its declared type is
        // java.lang.Integer.
        args.add(new Parameter("id", integerClass == null ? (integerClass = loadClass("java.lang.Integer")) : integerClass, new Integer(id), null));
        return (QPublishedViewletSize)invokeMethod("getPublishedSize", args);
    }

    public void ping() throws AppException
    {
        invokeMethod("ping");
    }


    // queries the user's files based on the given file info
    public QVFFileInfo[] queryFiles(QVFFileInfo fileInfo) throws AppException
    {
        Vector args = new Vector(1);
        args.add(new Parameter("fileInfo", fileInfoClass == null ? (fileInfoClass = loadClass("renvelia.viewletfarm.QVFFileInfo")) : fileInfoClass, fileInfo, null)); 
        return (QVFFileInfo[])invokeMethod("queryFiles", args);
    }

    public QVFFileInfo uploadFile(String inlineData, String contentId, String name, String type, DataHandler dh) throws AppException
    {
        Vector args = new Vector(5);
        args.add(new Parameter("inlineData", stringClass == null ? (stringClass = loadClass("java.lang.String")) : stringClass, inlineData, null)); 
        args.add(new Parameter("contentId", stringClass == null ? (stringClass = loadClass("java.lang.String")) : stringClass, contentId, null));
        args.add(new Parameter("name", stringClass == null ? (stringClass = loadClass("java.lang.String")) : stringClass, name, null));
        args.add(new Parameter("type", stringClass == null ? (stringClass = loadClass("java.lang.String")) : stringClass, type, null));
        args.add(new Parameter("dh", dataHandlerClass == null ? (dataHandlerClass = loadClass("javax.activation.DataHandler")) : dataHandlerClass, dh, null));
        return (QVFFileInfo)invokeMethod("uploadFile", args);
    }

    // deletes all the files whose ids are specified
    public void deleteFiles(int[] ids) throws AppException
    {
        Vector args = new Vector(1);
        // "[I" is the JVM binary name of int[].
        args.add(new Parameter("ids", intArrayClass == null ? (intArrayClass = loadClass("[I")) : intArrayClass, ids, null)); 
        invokeMethod("deleteFiles", args);
    }

    // fetches all the files whose ids are specified
    public QVFFileInfo[] fetchFiles(int[] ids, String groupName) throws AppException
    {
        Vector args = new Vector(2);
        args.add(new Parameter("ids", intArrayClass == null ? (intArrayClass = loadClass("[I")) : intArrayClass, ids, null)); 
        args.add(new Parameter("groupName", stringClass == null ? (stringClass = loadClass("java.lang.String")) : stringClass, groupName, null)); 
        return (QVFFileInfo[])invokeMethod("fetchFiles", args);
    }

    // updates the given files
    public QVFFileInfo[] updateFiles(QVFFileInfo[] gvfInfos, String groupName) throws AppException
    {
        Vector args = new Vector(2);
        // "[L…;" is the JVM binary name of an array of QVFFileInfo.
        args.add(new Parameter("infos", fileInfoArrayClass == null ? (fileInfoArrayClass = loadClass("[Lrenvelia.viewletfarm.QVFFileInfo;")) : fileInfoArrayClass, gvfInfos, null)); 
        args.add(new Parameter("groupName", stringClass == null ? (stringClass = loadClass("java.lang.String")) : stringClass, groupName, null)); 
        return (QVFFileInfo[])invokeMethod("updateFiles", args);
    }

    // gets the files whose ids are specified
    public QVFFileInfo[] getFilesByIds(int[] ids) throws AppException
    {
        Vector args = new Vector(1);
        args.add(new Parameter("ids", intArrayClass == null ? (intArrayClass = loadClass("[I")) : intArrayClass, ids, null)); 
        return (QVFFileInfo[])invokeMethod("getFilesByIds", args);
    }

    // gets the files in the folder of the given id, or the top-level files for a null id
    public QVFFileInfo[] fetchFilesForItem(Integer folderId) throws AppException
    {
        // A null id is answered locally. All files are fetched, and only those with a null or
        // empty folder tag are kept; tags {null, "", "7"} keep the first two. A null reply from
        // getAllFiles gives an empty array rather than null.
        if (folderId == null)
        {
            QVFFileInfo[] all = getAllFiles();
            Vector top = new Vector();
            for (int i = 0; all != null && i < all.length; i++)
            {
                if (all[i].getFolderTag() == null || all[i].getFolderTag().length() == 0)
                    top.add(all[i]);
            }
            return (QVFFileInfo[])top.toArray(new QVFFileInfo[top.size()]);
        }
        // Otherwise the server is queried with the folder tag set to the decimal id, so 12 becomes
        // "12".
        QVFFileInfo query = new QVFFileInfo();
        query.setFolderTag(folderId.toString());
        return queryFiles(query);
    }

    // gets all the files of the current user
    public QVFFileInfo[] getAllFiles() throws AppException
    {
        return (QVFFileInfo[])invokeMethod("getAllFiles");
    }

    // gets the history of the specified file
    public QVFHistory[] getHistory(int fileId) throws AppException
    {
        Vector args = new Vector(1);
        args.add(new Parameter("fileId", integerClass == null ? (integerClass = loadClass("java.lang.Integer")) : integerClass, new Integer(fileId), null));
        return (QVFHistory[])invokeMethod("getHistory", args);
    }

    public Object invokeMethod(String methodName) throws AppException
    {
        // No-argument operations send an empty parameter vector.
        return invokeMethod(methodName, new Vector());
    }

    public Object invokeMethod(String methodName, Vector args) throws AppException
    {
        Object ret = null;

        // Every remote call is logged at info level with its method name.
        LOG.info(decode("") + methodName);

        // The one Call object is reused, with its name and parameters overwritten on each
        // invocation. An instance must therefore serve one call at a time, which ClientPool
        // enforces by lending it to a single holder.
        call.setMethodName(methodName);
        call.setParams(args);
        try
        {
            // Posts to the endpointUrl set by login, with the empty SOAPAction.
            Response resp = call.invoke(endpointUrl, EMPTY);
            if (resp.generatedFault())
            {
                Fault fault = resp.getFault();
                // The fault string becomes the exception. When its detail matches a decode
                // constant, the error code is built by concatenating the text of the first child
                // of each DOM element among the detail entries, skipping non-elements. For
                // example, entries with text "E" and "42" give "E42".
                AppException ae = new AppException(fault.getFaultString());
                if(ae.getDetail().equals(decode("")))
                {
                    Vector dee = fault.getDetailEntries();
                    if (dee != null)
                    {
                        StringBuffer errorCode = new StringBuffer();
                        for(int i=0; i< dee.size(); i++)
                        {
                            Object de = dee.elementAt(i);
                            if(de instanceof Element)
                            {
                                Element el = (Element)de;
                                errorCode.append(el.getFirstChild().getNodeValue());
                            }
                        }
                        ae.setErrorCode(errorCode.toString());
                    }
                }
                // AppException is not a SOAPException, so it bypasses the catch below, but the
                // finally cleanup still runs.
                throw ae;
            }
            else
            {
                // A void operation or a missing return value leaves ret as null; each typed
                // wrapper casts whatever comes back.
                Parameter result = resp.getReturnValue();
                if(result != null)
                {
                    ret = result.getValue();
                }
            }
        }
        catch (SOAPException e)
        {
            // SOAP-layer and transport failures are logged and rethrown as connectionFailed, with
            // the original kept as the cause.
            LOG.error(decode(""), e);
            throw new AppException("viewletfarm.connectionFailed", e);
        }
        finally
        {
            // remove the attachments of the matching content type from the call object,
            // after the method is invoked
            try
            {
                // This runs after success, fault or error alike. Body parts whose content type
                // matches a decode constant are removed from the call's context so they do not
                // stay on the reused Call.
                SOAPContext context = call.getSOAPContext();
                for(int i=0; i< context.getCount(); i++)
                {
                    MimeBodyPart mbp = context.getBodyPart(i);
                    if(mbp.getContentType().equals(decode("")))
                    {
                        context.removeBodyPart(mbp);
                    }
                }
            }
            catch(Exception ex)
            {
                // Cleanup failures are only logged, so they never replace the invocation's result
                // or its exception.
                LOG.error(decode(""), ex);
            }
        }
        return ret;
    }

    /**
     * A missing class becomes NoClassDefFoundError with the original exception as its cause, so
     * callers handle no checked exception.
     */
    static Class loadClass(String className)
    {
        try
        {
            return Class.forName(className);
        }
        catch (ClassNotFoundException e)
        {
            throw (NoClassDefFoundError)new NoClassDefFoundError().initCause(e);
        }
    }

    // descrambles an encoded string constant with a repeating XOR key
    private static String decode(String s)
    {
        // Each character i is XORed with one of five fixed keys chosen by i % 5, cycling through
        // them; index 7 uses key 73. Because XOR is its own inverse, applying decode twice returns
        // the input.
        char[] chars = s.toCharArray();
        for (int i = 0; i < chars.length; i++)
        {
            int key;
            switch (i % 5)
            {
                case 0:
                    key = 74;
                    break;
                case 1:
                    key = 99;
                    break;
                case 2:
                    key = 73;
                    break;
                case 3:
                    key = 93;
                    break;
                default:
                    key = 65;
                    break;
            }
            chars[i] = (char)(chars[i] ^ key);
        }
        return new String(chars);
    }
}
