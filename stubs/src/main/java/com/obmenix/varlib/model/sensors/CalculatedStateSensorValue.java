/* Stand-in for com.obmenix.varlib.model.sensors.CalculatedStateSensorValue of the varlib library: a state sensor
 * value with its display text. */
package com.obmenix.varlib.model.sensors;

/**
 * A state and its display text.
 */
public class CalculatedStateSensorValue {

	private final String displayValue;

	/**
	 * @param displayValue the display text of the state
	 */
	public CalculatedStateSensorValue(final String displayValue) {
		this.displayValue = displayValue;
	}

	/** @return the display text of the state, e.g. "Open" */
	public String getDisplayValue() {
		return displayValue;
	}
}
