package lorrodor.common.util;

import java.util.List;

public class ListUtil
{
	/**
	 * Returns the position of the first element of the list equal to the value,
	 * or -1 if the list holds no such element.
	 */
	public static int indexOf(List p_list, Object p_value)
	{
		return p_list.indexOf(p_value);
	}
}
