/* Stand-in for com.obmenix.isxc.threshold.Severity of the client's threshold library: the severity of an alarm,
 * sent by the server as an int. */
package com.obmenix.isxc.threshold;

/**
 * Severity of an alarm, with the int value the server uses for it.
 */
public enum Severity {
	INFORMATIONAL(0), WARNING(1), ERROR(2), CRITICAL(3), FAILURE(4);

	private final int value;

	Severity(final int value) {
		this.value = value;
	}

	/** @return the int value the server uses */
	public int getValue() {
		return value;
	}

	/**
	 * @param value an int value the server uses
	 * @return the severity with that value
	 * @throws IllegalArgumentException if no severity has that value
	 */
	public static Severity fromValue(final int value) {
		for (final Severity s : values()) {
			if (s.value == value) {
				return s;
			}
		}
		throw new IllegalArgumentException("No severity has the value " + value);
	}
}
