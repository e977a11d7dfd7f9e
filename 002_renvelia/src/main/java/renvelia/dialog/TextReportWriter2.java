package renvelia.dialog;

import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.text.MessageFormat;

/**
 * This writer implements a simple API for constructing a text-based 
 * report: a header, any number of entries and a footer.
 */
public class TextReportWriter2
{
	/** Writer for output file */
	private Writer writer;
	/** Header pattern */
	private static final String EMPTY_HEADER = ""; //$NON-NLS-1$
	/** Entry pattern */ 
	private static final String EMPTY_ROW = ""; //$NON-NLS-1$
	/** Footer pattern */
	private static final String EMPTY_FOOTER = ""; //$NON-NLS-1$
	/** Directive separator */
	private static final String EMPTY_SEPARATOR = ""; //$NON-NLS-1$

	/**
	 * Creates a new text report writer and writes the report header
	 * @param fileName name of the file to write on
	 * @param title value inserted into the header
	 * @throws IOException
	 */
	public TextReportWriter2(final String fileName, final String title) throws IOException {
		this.writer = new FileWriter(fileName);
		this.writer.write(MessageFormat.format("<html>\n<head><title>{0}</title></head>\n<body>\n<h1>{0}</h1>\n", 
				new Object[] {title}));
	}
	
	/**
	 * Writes the footer and closes the report writer
	 * @throws IOException
	 */
	public void close() throws IOException {
		this.writer.write("</body>\n</html>\n");
		this.writer.close();
	}
	
	/**
	 * Write a new report entry
	 * @param name second value of the entry
	 * @param value first value of the entry
	 * @param index third value of the entry
	 * @param count fourth value of the entry
	 * @throws IOException
	 */
	public void writeEntry(final String name, final String value, final int index, final int count) throws IOException {
		this.writer.write(MessageFormat.format(
				"<p><a href=\"{1}\"><img src=\"{1}\" width=\"{2,number,#}\" height=\"{3,number,#}\" alt=\"{0}\"></a></p>\n", 
				new Object[] {value, name, new Integer(index), new Integer(count)}));
	}
	
	/**
	 * Write a new report entry with two values
	 * @param name second value of the entry
	 * @param value first value of the entry
	 * @throws IOException
	 */
	public void writeHeader(final String name, final String value) throws IOException {
		this.writer.write(MessageFormat.format(
				"<p><a href=\"{1}\">{0}</a></p>\n", 
				new Object[] { value, name}));
	}	



    private static String decodeString(String key) {

        char[] keyChars = key.toCharArray();
        for (int i = 0, n = keyChars.length; i < n; i++) {
            switch (i % 5) {
            case 0:
                keyChars[i] ^= 'D';
                break;
            case 1:
                keyChars[i] ^= '=';
                break;
            case 2:
                keyChars[i] ^= '@';
                break;
            case 3:
                keyChars[i] ^= '4';
                break;
            default:
                keyChars[i] ^= 'c';
            }
        }
        return new String(keyChars);
    }
}
