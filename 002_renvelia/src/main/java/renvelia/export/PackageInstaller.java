/*
 * Produces an installer package for a scene's template. It supplies an extension text, a content
 * type and a suffix. On export it writes a generated configuration to the target file, then a data
 * file and four resource copies into the archive folder. Every literal passes through
 * decodeString, so names, suffixes and configuration lines are restored at run time. The model's
 * template name is the one value mixed into both the file names and the configuration.
 */
package renvelia.export;

import java.io.File;
import java.io.InputStream;

import renvelia.command.ConfirmableAction;
import renvelia.export2.Scene;

import lorrodor.common.util.FileUtils;
import lorrodor.common.i18n.Localizer;

public class PackageInstaller extends ReportExporter {
   
	public static final String HEADER_TAG = "";
	public static final String FOOTER_TAG = "";
	public static final String SCRIPT_TAG = "";
	public static final String PATH_TAG = "";
	public static final String NAME_TAG = "";
	public static final String VERSION_TAG = "";
	private static final String SOURCE_TAG = "";
	private static final String TARGET_TAG = "";
	private static final String LABEL_TAG = "";
	private static final String PREFIX_TAG = "";
	
	/**
	 * Passes the scene straight to the ReportExporter constructor; nothing else is set up here.
	 */
	public PackageInstaller(Scene Scene) {
		super(Scene);
	}
	
	/**
	 *	Builds a multi-line text from encoded fragments.
	 */
	public String getExtension() {
		// Takes a local copy of the shared static abortFlag before the text is built; only this
		// copy is incremented later.
		int counter = ReportExporter.abortFlag;
		// Assembles five lines of 21, 5, 7, 25 and 1 decoded fragments, with a newline between
		// lines but none after the last.
		String text = new StringBuffer()
				.append(decodeString("")).append(decodeString("")).append(decodeString("")).append(decodeString(""))
				.append(decodeString("")).append(decodeString("")).append(decodeString("")).append(decodeString(""))
				.append(decodeString("")).append(decodeString("")).append(decodeString("")).append(decodeString(""))
				.append(decodeString("")).append(decodeString("")).append(decodeString("")).append(decodeString(""))
				.append(decodeString("")).append(decodeString("")).append(decodeString("")).append(decodeString(""))
				.append(decodeString(""))
				.append("\n")
				.append(decodeString("")).append(decodeString("")).append(decodeString("")).append(decodeString(""))
				.append(decodeString(""))
				.append("\n")
				.append(decodeString("")).append(decodeString("")).append(decodeString("")).append(decodeString(""))
				.append(decodeString("")).append(decodeString("")).append(decodeString(""))
				.append("\n")
				.append(decodeString("")).append(decodeString("")).append(decodeString("")).append(decodeString(""))
				.append(decodeString("")).append(decodeString("")).append(decodeString("")).append(decodeString(""))
				.append(decodeString("")).append(decodeString("")).append(decodeString("")).append(decodeString(""))
				.append(decodeString("")).append(decodeString("")).append(decodeString("")).append(decodeString(""))
				.append(decodeString("")).append(decodeString("")).append(decodeString("")).append(decodeString(""))
				.append(decodeString("")).append(decodeString("")).append(decodeString("")).append(decodeString(""))
				.append(decodeString(""))
				.append("\n")
				.append(decodeString(""))
				.toString();
		// When ConfirmableAction.flag is non-zero, abortFlag becomes the value read at entry plus
		// one, e.g. 3 becomes 4; otherwise it is left as it was, and the text is returned either
		// way.
		if (ConfirmableAction.flag != 0) {
			counter++;
			ReportExporter.abortFlag = counter;
		}
		return text;
	}
		
	/**
	 *	Builds the content type from encoded fragments.
	 */
	public String getContentType() {
		// Joins three decoded fragments into one string.
		return new StringBuffer().append(decodeString("")).append(decodeString("")).append(decodeString("")).toString();
	}
	
	public String getSuffix() {
		return decodeString("");
	}
	
	/**
	 *	Write config, data, header, footer, script and path files to the archive folder
	 */
	public void export(File fArc, File fTarget, String s) throws Exception {
		// The configuration goes to fTarget before anything is written into fArc, and nothing here
		// removes it if a later step throws.
		writeText( buildConfig(), fTarget );
		// Data, make and path files are named from the template name plus a decoded suffix, while
		// header and footer names are fixed and so the same for every template.
		File fData = new File(fArc,new StringBuffer().append(model.getTemplateName()).append(decodeString("")).toString());
		File fHead = new File(fArc,decodeString(""));
		File fFoot = new File(fArc,decodeString(""));
		File fMake = new File(fArc,new StringBuffer().append(model.getTemplateName()).append(decodeString("")).toString());
		File fPath = new File(fArc,new StringBuffer().append(model.getTemplateName()).append(decodeString("")).toString());
		// The caller's text s becomes the data file's content.
		writeText( s, fData ); 
		// All four resources are opened through the Localizer before any is copied, then each is
		// copied to its archive file in header, footer, make, path order.
		InputStream uHead = Localizer.getInstance().openStream(decodeString(""));
		InputStream uFoot = Localizer.getInstance().openStream(decodeString(""));
		InputStream uMake = Localizer.getInstance().openStream(decodeString(""));
		InputStream uPath = Localizer.getInstance().openStream(decodeString(""));
		FileUtils.copyStreamToFile(uHead, fHead); // save the file
		FileUtils.copyStreamToFile(uFoot, fFoot); // save the file
		FileUtils.copyStreamToFile(uMake, fMake); // save the file
		FileUtils.copyStreamToFile(uPath, fPath); // save the file
	}
	
	private String buildConfig() {
	    // Seven newline-terminated lines; the template name appears twice in the fourth line and
	    // once in the fifth, each time between decoded fragments.
	    StringBuffer b = new StringBuffer();
	    b.append(decodeString("")).append(decodeString("")).append(decodeString(""))
	    .append(decodeString("")).append("\n");
	    b.append(decodeString("")).append("\n");
	    b.append(decodeString("")).append("\n");
	    b.append(decodeString(""))
	    .append(new StringBuffer().append(decodeString("")).append(model.getTemplateName()).append(decodeString("")).append(decodeString("")).toString())
	    .append(new StringBuffer().append(decodeString("")).append(model.getTemplateName()).append(decodeString("")).append(decodeString("")).toString())
	    .append(decodeString("")).append("\n");
	    b.append(new StringBuffer().append(decodeString("")).append(model.getTemplateName()).append(decodeString("")).append(decodeString("")).toString()).append("\n");
	    b.append(decodeString("")).append("\n");
	    b.append(decodeString("")).append("\n");
	    return b.toString();
	}
	
	
	/**
	 * Position i uses key character i % 5, so index 7 takes 'l'; the length is kept, and because
	 * XOR undoes itself, one call both encodes and decodes.
	 */
	private static String decodeString( String code ) {
		// XOR each character with a repeating five-character key
		char[] chars = code.toCharArray();
		int _end = chars.length;
		for (int i=0; i<_end; i++) {
			int b = 0;
			switch (i%5) {
				case 0:
					b = 'T';
					break;
				case 1:
					b = 'w';
					break;
				case 2:
					b = 'l';
					break;
				case 3:
					b = 'z';
					break;
				default:
					b = '6';
					break;
			}
			chars[i] = (char)(b^chars[i]);
		}
		return new String(chars);
	}
	
}
