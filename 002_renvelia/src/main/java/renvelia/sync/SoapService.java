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
	private static final String emptyText = "";

	private URL endpoint;

	public SoapService(URL endpoint)
	{
		this.endpoint = endpoint;
	}

	public String queryFlagged(String userName, String password, String keywords, boolean forum) throws Exception
	{
		Call call = CallFactory.createCall(decode(""));
		Vector vector = new Vector();

		vector.addElement(new Parameter(decode(""), stringClass == null ? (stringClass = loadClass(decode(""))) : stringClass, userName, null));
		vector.addElement(new Parameter(decode(""), stringClass == null ? (stringClass = loadClass(decode(""))) : stringClass, password, null));
		vector.addElement(new Parameter(decode(""), stringClass == null ? (stringClass = loadClass(decode(""))) : stringClass, keywords, null));
		vector.addElement(new Parameter(decode(""), booleanClass == null ? (booleanClass = loadClass(decode(""))) : booleanClass, new Boolean(forum), null));

		call.setParams(vector);
		call.setMethodName(decode(""));

		Response response = call.invoke(endpoint, emptyText);

		if (response.generatedFault())
			throw new Exception(response.getFault().toString());

		Parameter returnValue = response.getReturnValue();

		log.info(decode("") + returnValue);
		log.info(decode("") + returnValue.getValue());

		return (String) returnValue.getValue();
	}

	public String query(String userName, String password, String keywords) throws Exception
	{
		Call call = CallFactory.createCall(decode(""));
		Vector vector = new Vector();

		vector.addElement(new Parameter(decode(""), stringClass == null ? (stringClass = loadClass(decode(""))) : stringClass, userName, null));
		vector.addElement(new Parameter(decode(""), stringClass == null ? (stringClass = loadClass(decode(""))) : stringClass, password, null));
		vector.addElement(new Parameter(decode(""), stringClass == null ? (stringClass = loadClass(decode(""))) : stringClass, keywords, null));

		call.setParams(vector);
		call.setMethodName(decode(""));

		Response response = call.invoke(endpoint, emptyText);

		if (response.generatedFault())
			throw new Exception(response.getFault().toString());

		return (String) response.getReturnValue().getValue();
	}

	public String queryExtended(String userName, String password, String key, String extraKeywords, boolean search) throws Exception
	{
		Call call = CallFactory.createCall(decode(""));
		Vector vector = new Vector();

		vector.addElement(new Parameter(decode(""), stringClass == null ? (stringClass = loadClass(decode(""))) : stringClass, userName, null));
		vector.addElement(new Parameter(decode(""), stringClass == null ? (stringClass = loadClass(decode(""))) : stringClass, password, null));
		vector.addElement(new Parameter(decode(""), stringClass == null ? (stringClass = loadClass(decode(""))) : stringClass, key, null));
		vector.addElement(new Parameter(decode(""), stringClass == null ? (stringClass = loadClass(decode(""))) : stringClass, extraKeywords, null));
		vector.addElement(new Parameter(decode(""), booleanClass == null ? (booleanClass = loadClass(decode(""))) : booleanClass, new Boolean(search), null));

		call.setParams(vector);
		call.setMethodName(decode(""));

		Response response = call.invoke(endpoint, emptyText);

		if (response.generatedFault())
			throw new Exception(response.getFault().toString());

		return (String) response.getReturnValue().getValue();
	}

	public Vector listEntries(String userName, String password, String path) throws Exception
	{
		Call call = CallFactory.createCall(decode(""));
		Vector vector = new Vector();

		vector.addElement(new Parameter(decode(""), stringClass == null ? (stringClass = loadClass(decode(""))) : stringClass, userName, null));
		vector.addElement(new Parameter(decode(""), stringClass == null ? (stringClass = loadClass(decode(""))) : stringClass, password, null));
		vector.addElement(new Parameter(decode(""), stringClass == null ? (stringClass = loadClass(decode(""))) : stringClass, path, null));

		call.setParams(vector);
		call.setMethodName(decode(""));

		Response response = call.invoke(endpoint, emptyText);

		if (response.generatedFault())
			throw new Exception(response.getFault().toString());

		return (Vector) response.getReturnValue().getValue();
	}

	public void publish(String userName, String password, String topic, String title, String title_en, String description, String description_en, String keywords, Date createDate, String sourceFileName) throws Exception
	{
		Call call = CallFactory.createCall(decode(""));
		Vector vector = new Vector();

		vector.addElement(new Parameter(decode(""), stringClass == null ? (stringClass = loadClass(decode(""))) : stringClass, userName, null));
		vector.addElement(new Parameter(decode(""), stringClass == null ? (stringClass = loadClass(decode(""))) : stringClass, password, null));
		vector.addElement(new Parameter(decode(""), stringClass == null ? (stringClass = loadClass(decode(""))) : stringClass, topic, null));
		vector.addElement(new Parameter(decode(""), stringClass == null ? (stringClass = loadClass(decode(""))) : stringClass, title, null));
		vector.addElement(new Parameter(decode(""), stringClass == null ? (stringClass = loadClass(decode(""))) : stringClass, title_en, null));
		vector.addElement(new Parameter(decode(""), stringClass == null ? (stringClass = loadClass(decode(""))) : stringClass, description, null));
		vector.addElement(new Parameter(decode(""), stringClass == null ? (stringClass = loadClass(decode(""))) : stringClass, description_en, null));
		vector.addElement(new Parameter(decode(""), stringClass == null ? (stringClass = loadClass(decode(""))) : stringClass, keywords, null));
		vector.addElement(new Parameter(decode(""), dateClass == null ? (dateClass = loadClass(decode(""))) : dateClass, createDate, null));
		vector.addElement(new Parameter(decode(""), stringClass == null ? (stringClass = loadClass(decode(""))) : stringClass, sourceFileName, null));

		call.setParams(vector);
		call.setMethodName(decode(""));

		Response response = call.invoke(endpoint, emptyText);

		if (response.generatedFault())
			throw new Exception(response.getFault().toString());
	}

	static Class stringClass;
	static Class booleanClass;
	static Class dateClass;
	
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
