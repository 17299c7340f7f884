/* Stand-in for com.obmenix.varlib.model.sensors.NumberSensorValue of the varlib library: formats a number sensor
 * value in the user's units. */
package com.obmenix.varlib.model.sensors;

import java.util.Locale;

/**
 * Formatting of number sensor values.
 */
public final class NumberSensorValue {

	private NumberSensorValue() {
	}

	/**
	 * Converts a value to the user's units and formats it, e.g. "72.5 \u00b0F".
	 *
	 * @param format the sensor's format (gives the unit); null for none
	 * @param value the value in the sensor's unit
	 * @param calc the user's unit conversion; null for none
	 * @param calculationContext the sensor's calculation context (not used by this stand-in)
	 * @param raw whether to skip the conversion in the real library (not used by this stand-in)
	 * @param withUnits whether to show the unit in the real library (not used by this stand-in: the unit is shown)
	 * @param request the decimal places to show; null for none
	 * @param multiplier scale of the value in the real library (not used by this stand-in)
	 * @param convertUnits 1 to convert a value, 2 a difference of values
	 * @return the converted value and its display text
	 */
	public static CalculatedNumSensorValue getCalculatedValue(final SensorFormat format, final double value,
			final SensorValueCalculator calc, final Object calculationContext, final boolean raw,
			final boolean withUnits, final UserSensorFormatRequest request, final int multiplier,
			final int convertUnits) {
		final String unit = format == null ? null : format.getUnit();
		final double converted = calc == null ? value : calc.convert(unit, value, convertUnits);
		final int decimals = request == null ? 0 : Math.max(0, request.getDecimalPlaces());
		String text = String.format(Locale.ROOT, "%." + decimals + "f", converted);
		if (text.startsWith("-") && text.matches("-[0.]*")) {
			text = text.substring(1); // no "-0.0"
		}
		final String shownUnit = calc == null ? unit : calc.convertUnit(unit);
		if (shownUnit != null && !shownUnit.isEmpty()) {
			text = text + " " + shownUnit;
		}
		return new CalculatedNumSensorValue(converted, text);
	}
}
