/*
 * Lazily builds one shared text-area panel and routes System.out into it, with System.err as an
 * optional extra. The redirect happens once, when getInstance first creates the instance.
 * ensureCreated can therefore start capturing output before any window exists, and showWindow
 * later puts that same panel into a frame created on its first call.
 */
package renvelia.component;

import java.awt.Dimension;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.text.DateFormat;
import java.util.Date;

import javax.swing.BoxLayout;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

public class ConsolePanel
	extends JPanel
{

private static ConsolePanel instance;
private static JFrame frame;

private static ConsolePanel getInstance ()
{
	if (instance == null)
	{
		instance = new ConsolePanel ();
		// Redirecting here rather than in the constructor means panels built through the public
		// constructor leave System.out untouched.
		instance.redirectOut ();
	}

	return instance;
}

public static void ensureCreated ()
{
	getInstance ();
}

public static void showWindow ()
{
	if (frame == null)
	{
		frame = new JFrame (decode (""));
		frame.getContentPane ().add (getInstance ());
		frame.pack ();
	}

	// Later calls reuse the packed frame and only show it again.
	frame.show ();
}

public ConsolePanel ()
{
	buildUi ();
	// Uses the 200 by 200 preference set in buildUi, so the panel has a size before any layout
	// manager runs.
	setSize (getPreferredSize ());
}

public void redirectOut ()
{
	stream =
		new TextAreaPrintStream (this, textArea, new ByteArrayOutputStream ());
	System.setOut (stream);
}

public void redirectErr ()
{
	PrintStream redirected;

	redirected =
		new TextAreaPrintStream (this, textArea, new ByteArrayOutputStream ());
	System.setErr (redirected);
}

private void buildUi ()
{
	this.setLayout (new BoxLayout (this, BoxLayout.Y_AXIS));

	textArea = new JTextArea ();
	textArea.setEditable (false);
	textArea.setOpaque (false);
	this.add (new JScrollPane (textArea));

	this.setPreferredSize (new Dimension (200, 200));
	textArea.append (decode (""));
	// The header is a decoded line, today's date in the default locale format, a newline, then
	// another decoded line.
	textArea.append (DateFormat
		.getDateInstance ()
		.format (new Date ()));
	textArea.append ("\n");
	textArea.append (decode (""));
}

// Reverses the XOR masking of embedded strings.
private static String decode (String code)
{
	final char [] chars = code.toCharArray ();

	for (int i = 0, l = chars.length; i < l; i++)
	{
		// The key character is chosen by position modulo 5. Since XOR undoes itself, the same
		// routine both masks and unmasks. The default branch is never reached for a non-negative
		// index.
		chars [i] ^= switch (i % 5)
		{
			case 0 -> '/';
			case 1 -> 'g';
			case 2 -> '"';
			case 3 -> 'E';
			case 4 -> 'z';

			default -> 0;
		};
	}

	return new String (chars);
}

private TextAreaPrintStream stream;
private JTextArea textArea;

}
