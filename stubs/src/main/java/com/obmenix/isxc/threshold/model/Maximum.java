/* Stand-in for com.obmenix.isxc.threshold.model.Maximum of the client's threshold library:
 * a sensor threshold that raises an alarm when the sensor's value rises above a maximum. */
package com.obmenix.isxc.threshold.model;

/**
 * A threshold that raises an alarm when the sensor's value rises above a maximum.
 */
public class Maximum extends SensorThreshold {

	private static final long serialVersionUID = 1L;

	private final double maximumValue;

	/**
	 * @param deviceIdentifier the id of the device
	 * @param sensorIdentifier the id of the sensor
	 * @param maximumValue the maximum value
	 */
	public Maximum(final String deviceIdentifier, final String sensorIdentifier,
			final double maximumValue) {
		super(deviceIdentifier, sensorIdentifier);
		this.maximumValue = maximumValue;
	}

	/** @return the maximum value */
	public double getMaximumValue() {
		return maximumValue;
	}
}
