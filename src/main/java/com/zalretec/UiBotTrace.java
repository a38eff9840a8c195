/*
 * Prints a log line to standard error, tagged with its level in brackets; the exception form
 * appends the throwable after a colon.
 */
package com.zalretec;

public class UiBotTrace {

	public static void trace(String message) {
		write("TRACE", message);
	}

	public static void info(String message) {
		write("INFO", message);
	}

	public static void warning(String message) {
		write("WARNING", message);
	}

	public static void error(String message) {
		write("ERROR", message);
	}

	public static void exception(String message, Throwable ex) {
		// Only the throwable's toString is appended, so no stack trace is printed; a null ex
		// prints as "null".
		write("EXCEPTION", message + ": " + ex);
	}

	private static void write(String level, String message) {
		System.err.println("[UiBot " + level + "] " + message);
	}
}
