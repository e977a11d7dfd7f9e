/*
 * Prints nested, parenthesised groups to standard output with indentation. depth and atLineStart
 * are static and shared by all callers, so openGroup and closeGroup calls must pair up. printText
 * writes the indent only when a new line starts, and printLine marks the next call as a new line.
 */
package renvelia.ui;

public class IndentLog
{
	static int depth;
	/**
	 * Starts false, so text printed before the first printLine is not indented.
	 */
	static boolean atLineStart;

	public static void openGroup(String s)
	{
		printLine((new StringBuffer()).append("(").append(s).toString());
		depth++;
	}

	public static void printLine(String s)
	{
		printText(s);
		System.out.println("");
		atLineStart = true;
	}

	public static void printText(String s)
	{
		boolean vFlag=CommonUtils.loopFlag;
		if(atLineStart)
		{
			for(int i = 0; i < depth; i++)
			{
				System.out.print(decodeString(""));
				if(vFlag)
				{
					return;
				}
				if(vFlag)
				{
					break;
				}
			}

			atLineStart = false;
		}
		System.out.print(s);
	}

	public static void closeGroup()
	{
		depth--;
		printLine("");
	}
	// reverses the XOR masking of the embedded string constants
	private static String decodeString(String s) {
		char[] c = s.toCharArray();
		int l = c.length;
		for (int i = 0; i < l; i++) {
			int key;
			switch (i % 5) {
			case 0:
				key = 29;
				break;
			case 1:
				key = 8;
				break;
			case 2:
				key = 15;
				break;
			case 3:
				key = 26;
				break;
			default:
				key = 68;
				break;
			}
			c[i] = (char) (c[i] ^ key);
		}
		return new String(c);
	}
}
