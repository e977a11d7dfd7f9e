/*
 * Unchecked exception that keeps its message and cause, but whose three printStackTrace overloads
 * print nothing.
 */
package renvelia.ui;

import java.io.PrintStream;
import java.io.PrintWriter;

public class QuietException extends RuntimeException {

	public QuietException() {
		this(null, null);
	}

	public QuietException(String s) {
		this(s, null);
	}

	public QuietException(Throwable throwable) {
		this(null, throwable);
	}

	public QuietException(String s, Throwable throwable) {
		super(s, throwable);
	}

	public void printStackTrace() {
	}

	public void printStackTrace(PrintStream s) {
	}

	public void printStackTrace(PrintWriter s) {
	}
}
