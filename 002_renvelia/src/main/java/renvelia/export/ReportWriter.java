/*
 * Builds a plain-text report that describes a scene and its pages, then writes it out. export
 * writes the project name to the output location and the text from buildBody into a file under the
 * source directory. buildBody emits a fixed header and a run of key/value fields taken from the
 * locale, the settings, the model and the operating system. It then adds one numbered group of
 * fields for each page that carries an input item, and closes with a fixed trailer. Every field
 * goes through appendField, free text goes through stripToWords, and every literal is turned into
 * text by decode at run time.
 */
package renvelia.export;

import java.io.File;
import java.util.Vector;

import renvelia.app.SettingsManager;
import renvelia.item.Figure;
import renvelia.border.SizedItem;
import renvelia.border.StyledTextBlock;
import renvelia.edit.link.ChoicePanel;
import renvelia.edit.link.EndpointPair;
import renvelia.edit.link.KeyInputItem;
import renvelia.edit.link.LinkEdge;
import renvelia.edit.link.PasswordInputNode;
import renvelia.export2.Page;
import renvelia.export2.ScreenshotProject;
import renvelia.export2.Scene;
import renvelia.node.ComponentNode;

import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;

import lorrodor.common.util.ValueFormatter;
import lorrodor.common.i18n.LocaleManager;
import lorrodor.common.system.SystemInfo;
import lorrodor.common.util.StringUtils;

/**
 * Exports a scene as a report document.
 *
 */
public class ReportWriter extends ReportExporter {	
	public static final String FILE_NAME = "";
	
	private static final boolean DEBUG = false;
	private static final String HEADER_START = "";
	private static final String HEADER_END = "";
	
	private static final String SECTION_START = "";
	private static final String SECTION_END = "";
	
	public static final String KEY_TYPE = "";
	public static final String KEY_LOCALE = "";
	public static final String KEY_LANGUAGE = "";
	
	public static final String KEY_PRODUCT = "";
	
	public static final String KEY_TARGET = "";
	public static final String KEY_PROJECT = "";
	public static final String KEY_AUTHOR = "";
	public static final String KEY_OS_NAME = "";
	public static final String KEY_OS_VERSION = "";
	public static final String KEY_WIDTH = "";
	public static final String KEY_HEIGHT = "";
	public static final String KEY_PAGE_COUNT = "";
	public static final String KEY_FRAME_RATE = "";
	public static final String KEY_EXPORT_INDEX = "";
	public static final String KEY_SLOTS = "";
	public static final String KEY_SLOT_PREFIX = "";
	public static final String KEY_SLOT_TYPE = "";
	
	public static final String KEY_SLOT_NAME = "";
	public static final String KEY_SLOT_ID = "";
	public static final String KEY_SLOT_DURATION = "";
	
	public static final String KEY_SLOT_INDEX = "";
	public static final String KEY_SLOT_TEXT = "";
	public static final String KEY_SLOT_CASE_SENSITIVE = "";
	public static final String KEY_SLOT_ALTERNATE = "";
	public static final String KEY_SLOT_KEY = "";
	public static final String KEY_SLOT_TITLE = "";
	public static final String KEY_SLOT_PAIR = "";
	public static final String KEY_SLOT_PAIR_TEXT = "";
	public static final String KEY_SLOT_PAIR_CORRECT = "";
	public static final String TYPE_CARET = "";
	public static final String TYPE_BOX = "";
	public static final String TYPE_KEY = "";
	public static final String TYPE_CHOICE = "";
	public static final String TYPE_GENERIC = "";
		
	private static Logger logger = LogManager.getLogger(decode(""));
	

	/**
	 * Constructor, assigns the Scene object
	 */
	public ReportWriter(Scene scene) {
		super(scene);
	}

	
	/**
	 * Joins nineteen decoded pieces between a leading and a trailing newline. decode runs again on
	 * every call, because nothing is cached.
	 */
	public String getExtension() {
		StringBuffer buffer = new StringBuffer();
				
		buffer.append("\n");
		buffer.append(decode(""));
		buffer.append(decode(""));
		buffer.append(decode(""));
		buffer.append(decode(""));
		buffer.append(decode(""));
		buffer.append(decode(""));
		buffer.append(decode(""));
		buffer.append(decode(""));
		buffer.append(decode(""));
		buffer.append(decode(""));
		buffer.append(decode(""));
		buffer.append(decode(""));
		buffer.append(decode(""));
		buffer.append(decode(""));
		buffer.append(decode(""));
		buffer.append(decode(""));
		buffer.append(decode(""));
		buffer.append(decode(""));
		buffer.append(decode(""));
		buffer.append("\n");
		
		return buffer.toString();
	}
	
	
	/**
	 * The single decoded piece gets one newline before it and two after it.
	 */
	public String getContentType() {
		StringBuffer buffer = new StringBuffer();
		
		buffer.append("\n");
		buffer.append(decode(""));
		buffer.append("\n");
		buffer.append("\n");
		
		return buffer.toString();
	}
	
	
	/**
	 * Exports the scene to a report document.
	 */
	public void export(File sourceDir, File outputDir, String projectName) throws Exception {
		// If the first write throws, export leaves at once, so the body is then never built or
		// written.
		writeText(projectName, outputDir);
		writeText(buildBody(), new File(sourceDir, decode("")));
	}
	
	
	/**
	 * abortFlag is read only once, here. A later change to it during this call has no effect on
	 * the loop below.
	 */
	private String buildBody() {
		int step = abortFlag;

		StringBuffer buffer = new StringBuffer();
		buffer.append(decode(""));
		buffer.append(decode(""));
		buffer.append("\n");
		buffer.append(decode(""));
		buffer.append(decode(""));
		buffer.append("\n");
		buffer.append(decode(""));
		buffer.append(decode(""));
		buffer.append(decode(""));
		buffer.append(decode(""));
		buffer.append(decode(""));
		buffer.append(decode(""));
		buffer.append("\n");
		buffer.append(decode(""));
		buffer.append(decode(""));
		buffer.append(decode(""));
		buffer.append(decode(""));
		buffer.append("\n");
		buffer.append(decode(""));
		buffer.append(decode(""));
		buffer.append(decode(""));
		buffer.append(decode(""));
		buffer.append(decode(""));
		buffer.append(decode(""));
		buffer.append(decode(""));
		buffer.append(decode(""));
		buffer.append(decode(""));
		buffer.append(appendField(decode(""), decode("")));
		// Locale.toString gives forms such as "en_US", with language and country joined by an
		// underscore.
		buffer.append(appendField(decode(""), LocaleManager.getInstance().getLocale().toString()));
		buffer.append(appendField(decode(""), SettingsManager.getInstance().getSettings().getSecondary()));
		buffer.append(appendField(decode(""), decode("")));
		buffer.append(appendField(decode(""), model.getExportTarget()));
		// The project must be a ScreenshotProject, or this cast throws ClassCastException and no
		// report is produced.
		buffer.append(appendField(decode(""), ((ScreenshotProject)model.getProject()).getName()));
		buffer.append(appendField(decode(""), model.getAuthor()));
		buffer.append(appendField(decode(""), SystemInfo.getInstance().getOsName()));
		buffer.append(appendField(decode(""), SystemInfo.getInstance().getOsVersion()));
		// Numbers are written as plain decimal text by Integer.toString.
		buffer.append(appendField(decode(""), Integer.toString(model.getWidth())));
		buffer.append(appendField(decode(""), Integer.toString(model.getHeight())));
		buffer.append(appendField(decode(""), Integer.toString(model.getPageCount())));
		buffer.append(appendField(decode(""), Integer.toString(model.getFrameRate())));
		buffer.append(appendField(decode(""), Integer.toString(model.getExportIndex())));
		buffer.append(appendField(decode(""), ""));
		
		Page page;
		String name;
		
		// idx counts only pages that produced a group, so the slot numbers stay consecutive. With
		// three pages where the middle one has no item, the first and last pages become slots 1
		// and 2.
		int idx = 1;
		for (int i = 0; i < model.getPageCount(); ++i)
		{
			page = model.getPageAt(i);
			name = page.getCaption();
			
			if (step != 0) return name;
			
			// An empty caption counts as no caption, so the describe method supplies a numbered
			// default name instead.
			if (StringUtils.isEmpty(name)) name = null;
			
			LinkEdge caretItem = page.getCaretItem();
			PasswordInputNode boxItem = page.getBoxItem();
			KeyInputItem endItem = page.getEndItem();
			ChoicePanel tailItem = page.getTailItem();
			
			// only the first item present on the page is described
			if (caretItem != null)
			{
				buffer.append(describeCaretItem(caretItem, idx++, name));
			}
			else if (boxItem != null)
			{
				buffer.append(describeBoxItem(boxItem, idx++, name));
			}
			else if (endItem != null)
			{
				buffer.append(describeEndItem(endItem, idx++, name));
			}
			else if (tailItem != null)
			{
				buffer.append(describeTailItem(tailItem, idx++, name));
			}
			
			if (step != 0) break;
		}

		// The trailer is appended after all page groups, whether or not any page produced one.
		buffer.append(decode(""));
		buffer.append(decode(""));
		buffer.append(decode(""));
		buffer.append(decode(""));
		buffer.append(decode(""));
		buffer.append(decode(""));
		buffer.append("\n");
		buffer.append(decode(""));
		buffer.append(decode(""));
		buffer.append(decode(""));
		buffer.append(decode(""));
		buffer.append(decode(""));
		buffer.append(decode(""));
		buffer.append(decode(""));
		buffer.append("\n");
		buffer.append(decode(""));
		buffer.append(decode(""));
		buffer.append(decode(""));
		buffer.append(decode(""));
		buffer.append(decode(""));
		buffer.append(decode(""));
		buffer.append(decode(""));
		buffer.append(decode(""));
		buffer.append(decode(""));
		buffer.append("\n");
		buffer.append(decode(""));
		buffer.append(decode(""));
		buffer.append(decode(""));
		buffer.append(decode(""));
		buffer.append(decode(""));
		buffer.append(decode(""));
		buffer.append(decode(""));
		buffer.append(decode(""));
		buffer.append(decode(""));
		buffer.append(decode(""));
		buffer.append(decode(""));
		buffer.append(decode(""));
		buffer.append("\n");
		buffer.append(decode(""));
		buffer.append(decode(""));
		buffer.append(decode(""));
		buffer.append("\n");
		buffer.append(decode(""));
		buffer.append(decode(""));
		
		return buffer.toString();
	}
	
	
	/**
	 * Writes the five fields that every item kind shares: the type, the page name, the count, the
	 * scaled duration and the start index. Each key is made unique by the numbered prefix.
	 */
	private String describeCaretItem(LinkEdge input, int idx, String page)
	{
		// With no caption, the name is a decoded label followed by the slot number. Slot 3, for
		// example, gets the label with "3" appended.
		if (page == null) page = decode("")+idx;
		
		StringBuffer buffer = new StringBuffer();
		
		String prefix = decode("")+idx+"";
		
		buffer.append(appendField(prefix+decode(""), decode("")));
		buffer.append(appendField(prefix+decode(""), page));
		buffer.append(appendField(prefix+decode(""), Integer.toString(input.getCount())));
		// The duration is multiplied by 25 and divided by 1000.0. A duration of 40 gives 1000 /
		// 1000.0 = 1.0, and a duration of 2 gives 0.05, before ValueFormatter formats it.
		buffer.append(appendField(prefix+decode(""), ValueFormatter.formatDouble(input.getDuration()*25L/1000.0)));
		buffer.append(appendField(prefix+decode(""), Integer.toString(input.getStartIndex())));
		
		return buffer.toString();
	}
	
	/**
	 * Writes the same five shared fields as a caret item, then adds the expected text, the
	 * case-sensitivity flag and the alternate-field flag.
	 */
	private String describeBoxItem(PasswordInputNode input, int idx, String page)
	{
		if (page == null) page = decode("")+idx;
		
		StringBuffer buffer = new StringBuffer();
		
		String prefix = decode("")+idx+"";
		
		buffer.append(appendField(prefix+decode(""), decode("")));
		buffer.append(appendField(prefix+decode(""), page));
		buffer.append(appendField(prefix+decode(""), Integer.toString(input.getCount())));
		buffer.append(appendField(prefix+decode(""), ValueFormatter.formatDouble(input.getDuration()*25L/1000.0)));
		buffer.append(appendField(prefix+decode(""), Integer.toString(input.getStartIndex())));
		
		// The expected text is reduced to letters, digits and single spaces, so its punctuation
		// does not appear in the report.
		buffer.append(appendField(prefix+decode(""), stripToWords(input.getText())));
		buffer.append(appendField(prefix+decode(""), Boolean.toString(input.isCaseSensitive())));
		buffer.append(appendField(prefix+decode(""), Boolean.toString(input.isAlternateField())));
		
		return buffer.toString();
	}
	
	/**
	 * Writes the shared fields and the key text. Unlike the other text fields, the key text is
	 * written as returned, without stripToWords.
	 */
	private String describeEndItem(KeyInputItem input, int idx, String page)
	{
		if (page == null) page = decode("")+idx;
		
		StringBuffer buffer = new StringBuffer();
		
		String prefix = decode("")+idx+"";
		
		buffer.append(appendField(prefix+decode(""), decode("")));
		buffer.append(appendField(prefix+decode(""), page));
		buffer.append(appendField(prefix+decode(""), Integer.toString(input.getCount())));
		buffer.append(appendField(prefix+decode(""), ValueFormatter.formatDouble(input.getDuration()*25L/1000.0)));
		buffer.append(appendField(prefix+decode(""), Integer.toString(input.getStartIndex())));
		
		// A null key text is written as the four characters "null", because StringBuffer.append
		// prints null that way.
		buffer.append(appendField(prefix+decode(""), input.getKeyText()));
		
		return buffer.toString();
	}
	
	/**
	 * Writes the shared fields, an optional title and then one pair of fields for each entry in
	 * getPairs.
	 */
	private String describeTailItem(ChoicePanel input, int idx, String page)
	{
		int step = abortFlag;
		
		if (page == null) page = decode("")+idx;
		
		StringBuffer buffer = new StringBuffer();
		
		String prefix = decode("")+idx+"";
		
		buffer.append(appendField(prefix+decode(""), decode("")));
		buffer.append(appendField(prefix+decode(""), page));
		buffer.append(appendField(prefix+decode(""), Integer.toString(input.getCount())));
		buffer.append(appendField(prefix+decode(""), ValueFormatter.formatDouble(input.getDuration()*25L/1000.0)));
		buffer.append(appendField(prefix+decode(""), Integer.toString(input.getStartIndex())));
		
		// A title field is written only when the title node exists, has a component, and that
		// component is a StyledTextBlock. In any other case the group has no title field.
		ComponentNode titleItem = input.getTitleNode();
		if (titleItem != null)
		{
			Figure titleComponent = titleItem.getComponent();
			if (titleComponent != null)
			{
				if (titleComponent instanceof StyledTextBlock)
				{
					String text = stripToWords(((StyledTextBlock)titleComponent).getPlainText());
					buffer.append(appendField(prefix+decode(""), text));
				}
			}
		}
		
		String text;
		
		Vector vector = input.getPairs();
		
		// A null pair list and an empty one both produce no pair fields.
		if (vector != null)
		for (int i = 0; i < vector.size(); ++i)
		{
			EndpointPair pair = (EndpointPair)vector.elementAt(i);
			
			// Each pair's end node must have a SizedItem component. Otherwise this cast throws
			// ClassCastException, and a null end node or component throws NullPointerException.
			text = stripToWords(((SizedItem)pair.getEndNode().getComponent()).getLabelText());
			
			// Pairs are numbered from 1 under the item's own prefix, so slot 2 pair 1 and slot 3
			// pair 1 get different keys.
			String pairPrefix = prefix + decode("") + "" + (i+1) + "";
			
			buffer.append(appendField(pairPrefix + decode(""), text));
			
			// The pair flag is written as "true" or "false".
			buffer.append(appendField(pairPrefix + decode(""),
				Boolean.toString(pair.isFlag())));
			
			if (step != 0) break;
		}
		
		return buffer.toString();
	}
	
	
	/**
	 * Frames the key and the value with three decoded pieces: one before the key, one between key
	 * and value, and one after the value. Neither part is escaped.
	 */
	private String appendField(String key, String value)
	{
		StringBuffer buffer = new StringBuffer();
		
		buffer.append(decode(""));
		buffer.append(key);
		buffer.append(decode(""));
		// A null value becomes "null" here, because StringBuffer.append(String) writes null that
		// way.
		buffer.append(value);
		buffer.append(decode(""));
		
		return buffer.toString();
	}
	
	
	/**
	 * Keeps letters and digits, turns each run of whitespace into one space and drops every other
	 * character. For "a , b" it keeps "a", adds a space, drops the comma, skips the second space
	 * and keeps "b", giving "a b". Null input gives an empty string.
	 */
	private String stripToWords(String text)
	{
		int step = abortFlag;
		
		StringBuffer buffer = new StringBuffer();
		
		if (text != null)
		{
			boolean space = false;
			
			for (int i = 0; i < text.length(); ++i)
			{
				if (step != 0) return text;
				
				char letter = text.charAt(i);
				
				// Only a kept letter or digit clears the flag. Punctuation between two spaces
				// therefore still leaves them as a single space.
				if (Character.isLetterOrDigit(letter))
				{
					buffer.append(letter);
					
					space = false;
				}
				
				// Leading and trailing whitespace is reduced to one space but not removed, so "  x
				// " becomes " x ".
				if (Character.isWhitespace(letter))
				{
					if (! space)
					{
						buffer.append(' ');
						
						space = true;
					}
				}
			}
		}
		
		return buffer.toString();
	}
	
	
	/**
	 * Replaces each character with itself XORed with a key picked by its position. The output
	 * always has the same length as the input.
	 */
	private static String decode(String text)
	{
		char[] array = text.toCharArray();
		
		for (int i = 0, length = array.length; i < length; ++i)
		{
			char letter = array[i];
			
			int key;
			
			// The five keys repeat every five positions, so position 7 uses the same key as
			// position 2.
			switch(i % 5)
			{
				case 0: key = 9; break;
				case 1: key = 45; break;
				case 2: key = 107; break;
				case 3: key = 11; break;
				default: key = 49; break;
			}
			
			// XOR with the same key undoes itself, so applying decode twice returns the original
			// text.
			array[i] = (char)(letter ^ (char)key);
		}
		
		return new String(array);
	}
}
