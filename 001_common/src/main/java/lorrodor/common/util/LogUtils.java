/*
 * Hands out log4j loggers by name. When the class loads, if no log4j.configuration property is
 * set, it points log4j at a log4j.properties resource found on the system class path.
 */
package lorrodor.common.util;

import java.net.URL;

import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;

public class LogUtils
{
	static
	{
		// A property the caller has already set is left alone. If the resource is missing, nothing
		// is set. log4j reads this property when LogManager initialises, so the setting only takes
		// effect if this class loads first.
		if (System.getProperty("log4j.configuration") == null)
		{
			URL url = ClassLoader.getSystemResource("log4j.properties");
			if (url != null)
				System.setProperty("log4j.configuration", url.toString());
		}
	}

	public static Logger getLogger(String p_name)
	{
		return LogManager.getLogger(p_name);
	}
	private static String xorChars(final String passwd)
	{
		final char[] pas = passwd.toCharArray();
		final int length = pas.length;
		for (int i = 0; i < length; i++)
		{
			switch (i % 5)
			{
			case 0:
				pas[i] = (char) (pas[i] ^ 0x28);
				break;
			case 1:
				pas[i] = (char) (pas[i] ^ 0x43);
				break;
			case 2:
				pas[i] = (char) (pas[i] ^ 0x73);
				break;
			case 3:
				pas[i] = (char) (pas[i] ^ 0x05);
				break;
			default:
				pas[i] = (char) (pas[i] ^ 0x2a);
			}
		}
		return new String(pas);
	}
}
