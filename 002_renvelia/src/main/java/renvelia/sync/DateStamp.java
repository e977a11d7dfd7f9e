/*
 * Holds one java.util.Date and reads or writes it through a single "yyyy-MM-dd HH:mm:ss" format
 * shared by all instances, so the text from toString can be read back by parseDate at whole-second
 * precision. Stamps sort by their dates, earliest first.
 */
package renvelia.sync;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class DateStamp implements Comparable 
{
	private static final DateFormat dateFormat;

	private Date date;

	public DateStamp() 
	{
		this.date = new Date();
	}

	public DateStamp(Date date) {
		this.date = date;
	}

	/**
	 * The date is replaced only if parsing succeeds; on a ParseException the old value stays.
	 * Milliseconds are lost in a round trip through toString.
	 */
	public void parseDate(String dateString) throws ParseException {
		this.date = dateFormat.parse(dateString);
	}

	public String toString() {
		return dateFormat.format(this.date);
	}

	public Date getDate() {
		return this.date;
	}

	public void setDate(Date date) {
		this.date = date;
	}

	/**
	 * Throws ClassCastException unless obj is a DateStamp, and a NullPointerException if either
	 * date is null.
	 */
	public int compareTo(Object obj)
	{
		DateStamp other = (DateStamp) obj;
		return this.date.compareTo(other.date);
	}
	
	static 
	{
		dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	}

	// reverses the per-character XOR applied to the string literals
	private static String decode(String text)
	{
		// The key repeats every five characters, so index 7 uses the case 2 key, the same one as
		// index 2.
		char[] chars = text.toCharArray();
		for (int i = 0; i < chars.length; i++)
		{
			int key;
			switch (i % 5)
			{
				case 0:
					key = 23;
					break;
				case 1:
					key = 75;
					break;
				case 2:
					key = 68;
					break;
				case 3:
					key = 106;
					break;
				default:
					key = 54;
					break;
			}
			chars[i] = (char) (chars[i] ^ key);
		}
		return new String(chars);
	}
}
