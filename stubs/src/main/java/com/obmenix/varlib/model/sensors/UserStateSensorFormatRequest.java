/* Stand-in for com.obmenix.varlib.model.sensors.UserStateSensorFormatRequest of the varlib library: how the user
 * wants a state sensor's values formatted. */
package com.obmenix.varlib.model.sensors;

/**
 * Format request for a state sensor: states have no decimal places.
 */
public class UserStateSensorFormatRequest implements UserSensorFormatRequest {

	@Override
	public int getDecimalPlaces() {
		return 0;
	}
}
