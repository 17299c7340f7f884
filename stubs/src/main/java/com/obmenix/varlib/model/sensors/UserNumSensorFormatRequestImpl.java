/* Stand-in for com.obmenix.varlib.model.sensors.UserNumSensorFormatRequestImpl of the varlib library: how the user
 * wants a number sensor's values formatted. */
package com.obmenix.varlib.model.sensors;

/**
 * Format request for a number sensor: the decimal places to show, at most the maximum.
 */
public class UserNumSensorFormatRequestImpl implements UserSensorFormatRequest {

	private final int decimalPlaces;

	/**
	 * @param sensor the sensor the request is for; may be null (not used by this stand-in)
	 * @param decimalPlaces the decimal places wanted
	 * @param maxDecimalPlaces the most decimal places the sensor supports
	 * @param groupDigits whether to group digits (not used by this stand-in)
	 * @param trimZeros whether to drop trailing zeros (not used by this stand-in)
	 */
	public UserNumSensorFormatRequestImpl(final Sensor sensor, final int decimalPlaces, final int maxDecimalPlaces,
			final boolean groupDigits, final boolean trimZeros) {
		this.decimalPlaces = Math.max(0, Math.min(decimalPlaces, maxDecimalPlaces));
	}

	@Override
	public int getDecimalPlaces() {
		return decimalPlaces;
	}
}
