/*
 * Checked exception with a fixed message that keeps the underlying parsing failure as its cause.
 */
package se.calronor.tvapp.core.xml;

public class ParseException extends Exception {
	public ParseException(Throwable aThrowable) {
		super("Error while parsing", aThrowable);
	}
}
