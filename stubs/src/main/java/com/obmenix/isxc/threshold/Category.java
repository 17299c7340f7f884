/* Stand-in for com.obmenix.isxc.threshold.Category of the client's threshold library: the category of a device
 * alarm. */
package com.obmenix.isxc.threshold;

/**
 * Category of a device alarm.
 */
public enum Category {
	BATTERY, BYPASS, COMMUNICATION, COOLING, DEVICE, FAULT, HUMIDITY, INPUT, LGP, OUTPUT, POWER, RACK_ACCESS,
	TEMPERATURE, UNKNOWN
}
