/* Stand-in for com.obmenix.varlib.model.sensors.UserSensorFormatRequest of the varlib library: how the user wants a
 * sensor's values formatted. */
package com.obmenix.varlib.model.sensors;

/**
 * How the user wants a sensor's values formatted.
 */
public interface UserSensorFormatRequest {

	/** @return the number of decimal places to show */
	int getDecimalPlaces();
}
