/* Stand-in for com.obmenix.varlib.model.sensors.SensorValueCalculator of the varlib library: converts sensor
 * values to the units the user prefers. */
package com.obmenix.varlib.model.sensors;

import java.io.Serializable;

/**
 * Converts values to the user's units: degrees Celsius to Fahrenheit when the user prefers Fahrenheit. Other units
 * are left as they are.
 */
public class SensorValueCalculator implements Serializable {

	private static final long serialVersionUID = 1L;

	/** The unit of degrees Celsius. */
	public static final String CELSIUS = "\u00b0C";

	/** The unit of degrees Fahrenheit. */
	public static final String FAHRENHEIT = "\u00b0F";

	/** {@code convertUnits} value: convert a value. */
	public static final int CONVERT_VALUE = 1;

	/** {@code convertUnits} value: convert a difference of values. */
	public static final int CONVERT_DIFFERENCE = 2;

	private final boolean fahrenheit;

	/**
	 * @param fahrenheit true if the user prefers degrees Fahrenheit
	 */
	public SensorValueCalculator(final boolean fahrenheit) {
		this.fahrenheit = fahrenheit;
	}

	/** @return true if the user prefers degrees Fahrenheit */
	public boolean isFahrenheit() {
		return fahrenheit;
	}

	/**
	 * @param unit the sensor's unit
	 * @param value a value in that unit
	 * @param convertUnits {@link #CONVERT_VALUE} for a value, {@link #CONVERT_DIFFERENCE} for a difference; any other
	 *            value leaves the value unchanged
	 * @return the value in the user's units
	 */
	public double convert(final String unit, final double value, final int convertUnits) {
		if (fahrenheit && CELSIUS.equals(unit)) {
			if (convertUnits == CONVERT_VALUE) {
				return value * 9 / 5 + 32;
			}
			if (convertUnits == CONVERT_DIFFERENCE) {
				return value * 9 / 5;
			}
		}
		return value;
	}

	/**
	 * @param unit the sensor's unit
	 * @return that unit in the user's units
	 */
	public String convertUnit(final String unit) {
		if (fahrenheit && CELSIUS.equals(unit)) {
			return FAHRENHEIT;
		}
		return unit;
	}
}
