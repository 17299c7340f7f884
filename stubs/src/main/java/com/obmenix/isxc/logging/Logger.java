/* Stand-in for com.obmenix.isxc.logging.Logger of the client: writes errors to standard error. */
package com.obmenix.isxc.logging;

/** The client's log. */
public final class Logger {

	private static final Logger INSTANCE = new Logger();

	private Logger() {
	}

	/** @return the client's log */
	public static Logger getInstance() {
		return INSTANCE;
	}

	/**
	 * @param message what went wrong
	 * @param cause the exception, or null
	 */
	public void logError(String message, Throwable cause) {
		System.err.println("ERROR " + message);
		if (cause != null) {
			cause.printStackTrace();
		}
	}
}
