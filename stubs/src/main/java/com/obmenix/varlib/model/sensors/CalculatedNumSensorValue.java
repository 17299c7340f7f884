/* Stand-in for com.obmenix.varlib.model.sensors.CalculatedNumSensorValue of the varlib library: a number sensor
 * value converted to the user's units, with its display text. */
package com.obmenix.varlib.model.sensors;

/**
 * A number value in the user's units and its display text.
 */
public class CalculatedNumSensorValue {

	private final double value;

	private final String displayValue;

	/**
	 * @param value the value in the user's units
	 * @param displayValue its display text
	 */
	public CalculatedNumSensorValue(final double value, final String displayValue) {
		this.value = value;
		this.displayValue = displayValue;
	}

	/** @return the value in the user's units */
	public double getValue() {
		return value;
	}

	/** @return the display text, e.g. "72.5 \u00b0F" */
	public String getDisplayValue() {
		return displayValue;
	}
}
