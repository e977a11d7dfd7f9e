/*
 * A client for the "urn:renvelia-update" SOAP service at one endpoint URL, using Apache SOAP RPC.
 * Each public method builds a Call through CallFactory and adds named, typed parameters, starting
 * with the user name and password. It then sets the remote method name and invokes the call on the
 * endpoint with an empty SOAPAction. A fault becomes a plain Exception carrying the fault's text,
 * and the return value is cast to the expected type. The Class objects for String, Boolean and
 * Date are loaded the first time they are needed and cached in static fields shared by every call.
 */
package renvelia.sync;

import java.net.URL;
import java.util.Date;
import java.util.Vector;

import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;
import org.apache.soap.rpc.Call;
import org.apache.soap.rpc.Parameter;
import org.apache.soap.rpc.Response;

import lorrodor.common.soap.CallFactory;

public class SoapService 
{
	private static final Logger log = LogManager.getLogger(decode(""));
	/**
	 * Passed to Call.invoke as the SOAPAction URI on every request.
	 */
	private static final String emptyText = "";

	/**
	 * Fixed at construction; every call is sent to this URL.
	 */
	private URL endpoint;

	public SoapService(URL endpoint)
	{
		this.endpoint = endpoint;
	}

	/**
	 * Sends four parameters, with forum boxed as a Boolean. The returned Parameter and its value
	 * are logged at info level, and the value is then cast to String, which throws
	 * ClassCastException if the server returns another type.
	 */
	public String queryFlagged(String userName, String password, String keywords, boolean forum) throws Exception
	{
		Call call = CallFactory.createCall("urn:renvelia-update");
		Vector vector = new Vector();

		// The ternary loads the class on first use and stores it, so later parameters reuse the
		// cached Class.
		vector.addElement(new Parameter("userName", stringClass == null ? (stringClass = loadClass("java.lang.String")) : stringClass, userName, null));
		vector.addElement(new Parameter("password", stringClass == null ? (stringClass = loadClass("java.lang.String")) : stringClass, password, null));
		vector.addElement(new Parameter("keywords", stringClass == null ? (stringClass = loadClass("java.lang.String")) : stringClass, keywords, null));
		vector.addElement(new Parameter("forum", booleanClass == null ? (booleanClass = loadClass("java.lang.Boolean")) : booleanClass, new Boolean(forum), null));

		call.setParams(vector);
		call.setMethodName("queryFlagged");

		// Blocks until the server answers; Call.invoke throws SOAPException on transport or
		// encoding failures.
		Response response = call.invoke(endpoint, emptyText);

		// A fault from the server is reported as an Exception rather than returned.
		if (response.generatedFault())
			throw new Exception(response.getFault().toString());

		Parameter returnValue = response.getReturnValue();

		log.info(decode("") + returnValue);
		log.info(decode("") + returnValue.getValue());

		return (String) returnValue.getValue();
	}

	/**
	 * Sends the same first three parameters as queryFlagged but no flag, and returns the result
	 * without logging it.
	 */
	public String query(String userName, String password, String keywords) throws Exception
	{
		Call call = CallFactory.createCall("urn:renvelia-update");
		Vector vector = new Vector();

		vector.addElement(new Parameter("userName", stringClass == null ? (stringClass = loadClass("java.lang.String")) : stringClass, userName, null));
		vector.addElement(new Parameter("password", stringClass == null ? (stringClass = loadClass("java.lang.String")) : stringClass, password, null));
		vector.addElement(new Parameter("keywords", stringClass == null ? (stringClass = loadClass("java.lang.String")) : stringClass, keywords, null));

		call.setParams(vector);
		call.setMethodName("query");

		Response response = call.invoke(endpoint, emptyText);

		if (response.generatedFault())
			throw new Exception(response.getFault().toString());

		return (String) response.getReturnValue().getValue();
	}

	/**
	 * Sends five parameters in order, with search boxed as a Boolean, and casts the result to
	 * String.
	 */
	public String queryExtended(String userName, String password, String key, String extraKeywords, boolean search) throws Exception
	{
		Call call = CallFactory.createCall("urn:renvelia-update");
		Vector vector = new Vector();

		vector.addElement(new Parameter("userName", stringClass == null ? (stringClass = loadClass("java.lang.String")) : stringClass, userName, null));
		vector.addElement(new Parameter("password", stringClass == null ? (stringClass = loadClass("java.lang.String")) : stringClass, password, null));
		vector.addElement(new Parameter("key", stringClass == null ? (stringClass = loadClass("java.lang.String")) : stringClass, key, null));
		vector.addElement(new Parameter("extraKeywords", stringClass == null ? (stringClass = loadClass("java.lang.String")) : stringClass, extraKeywords, null));
		vector.addElement(new Parameter("search", booleanClass == null ? (booleanClass = loadClass("java.lang.Boolean")) : booleanClass, new Boolean(search), null));

		call.setParams(vector);
		call.setMethodName("queryExtended");

		Response response = call.invoke(endpoint, emptyText);

		if (response.generatedFault())
			throw new Exception(response.getFault().toString());

		return (String) response.getReturnValue().getValue();
	}

	/**
	 * Sends the user name, password and path, and expects the server to return a Vector.
	 */
	public Vector listEntries(String userName, String password, String path) throws Exception
	{
		Call call = CallFactory.createCall("urn:renvelia-update");
		Vector vector = new Vector();

		vector.addElement(new Parameter("userName", stringClass == null ? (stringClass = loadClass("java.lang.String")) : stringClass, userName, null));
		vector.addElement(new Parameter("password", stringClass == null ? (stringClass = loadClass("java.lang.String")) : stringClass, password, null));
		vector.addElement(new Parameter("path", stringClass == null ? (stringClass = loadClass("java.lang.String")) : stringClass, path, null));

		call.setParams(vector);
		call.setMethodName("listEntries");

		Response response = call.invoke(endpoint, emptyText);

		if (response.generatedFault())
			throw new Exception(response.getFault().toString());

		return (Vector) response.getReturnValue().getValue();
	}

	/**
	 * Sends ten parameters in the order shown, with createDate typed as java.util.Date. There is
	 * no return value, so success means only that no fault came back.
	 */
	public void publish(String userName, String password, String topic, String title, String title_en, String description, String description_en, String keywords, Date createDate, String sourceFileName) throws Exception
	{
		Call call = CallFactory.createCall("urn:renvelia-update");
		Vector vector = new Vector();

		vector.addElement(new Parameter("userName", stringClass == null ? (stringClass = loadClass("java.lang.String")) : stringClass, userName, null));
		vector.addElement(new Parameter("password", stringClass == null ? (stringClass = loadClass("java.lang.String")) : stringClass, password, null));
		vector.addElement(new Parameter("topic", stringClass == null ? (stringClass = loadClass("java.lang.String")) : stringClass, topic, null));
		vector.addElement(new Parameter("title", stringClass == null ? (stringClass = loadClass("java.lang.String")) : stringClass, title, null));
		vector.addElement(new Parameter("title_en", stringClass == null ? (stringClass = loadClass("java.lang.String")) : stringClass, title_en, null));
		vector.addElement(new Parameter("description", stringClass == null ? (stringClass = loadClass("java.lang.String")) : stringClass, description, null));
		vector.addElement(new Parameter("description_en", stringClass == null ? (stringClass = loadClass("java.lang.String")) : stringClass, description_en, null));
		vector.addElement(new Parameter("keywords", stringClass == null ? (stringClass = loadClass("java.lang.String")) : stringClass, keywords, null));
		vector.addElement(new Parameter("createDate", dateClass == null ? (dateClass = loadClass("java.util.Date")) : dateClass, createDate, null));
		vector.addElement(new Parameter("sourceFileName", stringClass == null ? (stringClass = loadClass("java.lang.String")) : stringClass, sourceFileName, null));

		call.setParams(vector);
		call.setMethodName("publish");

		Response response = call.invoke(endpoint, emptyText);

		if (response.generatedFault())
			throw new Exception(response.getFault().toString());
	}

	/**
	 * These stay null until the first call that needs them, then hold the loaded Class for all
	 * later calls.
	 */
	static Class stringClass;
	static Class booleanClass;
	static Class dateClass;
	
	/**
	 * A ClassNotFoundException is rethrown as NoClassDefFoundError with the original as its cause.
	 * Because that is an Error, callers need not declare it.
	 */
	static Class loadClass(String class_)
	{
		try
		{
			return Class.forName(class_);
		}
		catch (ClassNotFoundException exc)
		{
			throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(exc);
		}
	}

	// reverses the per-character XOR applied to the string literals
	private static String decode(String text)
	{
		// The key repeats every five characters, so index 5 uses the same key as index 0.
		char[] chars = text.toCharArray();
		for (int i = 0; i < chars.length; i++)
		{
			int key;
			switch (i % 5)
			{
				case 0:
					key = 44;
					break;
				case 1:
					key = 50;
					break;
				case 2:
					key = 82;
					break;
				case 3:
					key = 117;
					break;
				default:
					key = 49;
					break;
			}
			chars[i] = (char) (chars[i] ^ key);
		}
		return new String(chars);
	}

}
