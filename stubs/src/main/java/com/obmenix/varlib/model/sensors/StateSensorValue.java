/* Stand-in for com.obmenix.varlib.model.sensors.StateSensorValue of the varlib library: gives the label of a state
 * sensor value. */
package com.obmenix.varlib.model.sensors;

/**
 * Formatting of state sensor values.
 */
public final class StateSensorValue {

	private StateSensorValue() {
	}

	/**
	 * @param format the sensor's format (gives the state labels); null for none
	 * @param state the state value
	 * @param calc the user's unit conversion (states are not converted)
	 * @param calculationContext the sensor's calculation context (not used by this stand-in)
	 * @param raw whether to skip the conversion in the real library (not used by this stand-in)
	 * @param withUnits whether to show units in the real library (not used by this stand-in)
	 * @param request the user's format request (not used: states have no decimal places)
	 * @return the label of the state, or the state value as text if the format does not label it
	 */
	public static CalculatedStateSensorValue getCalculatedValue(final SensorFormat format, final int state,
			final SensorValueCalculator calc, final Object calculationContext, final boolean raw,
			final boolean withUnits, final UserSensorFormatRequest request) {
		final String label = format == null ? null : format.getStateLabels().get(state);
		return new CalculatedStateSensorValue(label == null ? String.valueOf(state) : label);
	}
}
