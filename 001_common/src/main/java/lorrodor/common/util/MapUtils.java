/*
 * Static helpers for raw Maps: typed put and get wrappers that return a caller's default for
 * missing entries, and a copy that clones the map and then each of its values.
 */
package lorrodor.common.util;

import java.io.File;
import java.util.Map;

public class MapUtils
{
	private MapUtils()
	{
	}

	/**
	 * Clones the map through PlatformInfo.cloneObject and then swaps each value for its own clone,
	 * so the copy and the input share keys but not values.
	 */
	public static Map cloneMap(Map p_in) throws CloneNotSupportedException
	{
		boolean toggled = PlatformInfo.toggled;
		Map result = (Map) PlatformInfo.cloneObject(p_in);
		// If the same instance comes back, no copy was made, so this counts as a clone failure.
		if (result == p_in)
		{
			throw new CloneNotSupportedException(xorChars(""));
		}

		// Replace every value with its own clone
		for (Object key : result.keySet())
		{
			Object value = PlatformInfo.cloneObject(result.get(key));
			if (toggled)
				return result;
			// Putting under a key that already exists is not a structural change, so it does not
			// disturb the keySet iteration.
			result.put(key, value);
		}
		return result;
	}

	public static void putInt(Map p_map, Object p_key, int p_value)
	{
		p_map.put(p_key, new Integer(p_value));
	}

	public static void putBoolean(Map p_map, Object p_key, boolean p_value)
	{
		p_map.put(p_key, p_value);
	}

	public static void putDouble(Map p_map, Object p_key, double p_value)
	{
		p_map.put(p_key, new Double(p_value));
	}

	public static void putFloat(Map p_map, Object p_key, float p_value)
	{
		p_map.put(p_key, new Float(p_value));
	}

	/**
	 * The getters cast the stored value, so an entry of another type throws ClassCastException. A
	 * missing key or a null value gives the default.
	 */
	public static int getInt(Map p_map, Object p_key, int p_defaultValue)
	{
		Integer number = (Integer) p_map.get(p_key);

		if (number != null)
			return number.intValue();
		return p_defaultValue;
	}

	public static boolean getBoolean(Map p_map, Object p_key, boolean p_defaultValue)
	{
		Boolean result = (Boolean) p_map.get(p_key);
		if (result != null)
			return result.booleanValue();
		return p_defaultValue;
	}

	public static float getFloat(Map p_map, Object p_key, float p_defaultValue)
	{
		Float number = (Float) p_map.get(p_key);
		if (number != null)
		{
			return number.floatValue();
		}
		return p_defaultValue;
	}

	public static double getDouble(Map p_map, Object p_key, double p_defaultValue)
	{
		Double number = (Double) p_map.get(p_key);
		if (number != null)
			return number.doubleValue();
		return p_defaultValue;
	}

	public static String getStringOrDefault(Map p_map, Object p_key, String p_default)
	{
		String result = getString(p_map, p_key);
		if (result != null)
		{
			return result;
		}
		return p_default;
	}

	/**
	 * This and getString return null for a missing key and throw ClassCastException for a value of
	 * another type.
	 */
	public static File getFile(Map p_map, Object p_key)
	{
		return (File) (p_map.get(p_key));
	}

	public static String getString(Map p_map, Object p_key)
	{
		return (String) (p_map.get(p_key));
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
				pas[i] = (char) (pas[i] ^ 0x11);
				break;
			case 1:
				pas[i] = (char) (pas[i] ^ 0x3e);
				break;
			case 2:
				pas[i] = (char) (pas[i] ^ 0x1b);
				break;
			case 3:
				pas[i] = (char) (pas[i] ^ 0x44);
				break;
			default:
				pas[i] = (char) (pas[i] ^ 0x6c);
			}
		}
		return new String(pas);
	}
}
