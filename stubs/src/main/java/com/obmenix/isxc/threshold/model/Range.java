/* Stand-in for com.obmenix.isxc.threshold.model.Range of the client's threshold library:
 * a sensor threshold that raises an alarm when the sensor's value leaves a range. */
package com.obmenix.isxc.threshold.model;

/**
 * A threshold that raises an alarm when the sensor's value leaves a range.
 */
public class Range extends SensorThreshold {

	private static final long serialVersionUID = 1L;

	private final double minimumValue;

	private final double maximumValue;

	/**
	 * @param deviceIdentifier the id of the device
	 * @param sensorIdentifier the id of the sensor
	 * @param minimumValue the lowest value of the range
	 * @param maximumValue the highest value of the range
	 */
	public Range(final String deviceIdentifier, final String sensorIdentifier,
			final double minimumValue, final double maximumValue) {
		super(deviceIdentifier, sensorIdentifier);
		this.minimumValue = minimumValue;
		this.maximumValue = maximumValue;
	}

	/** @return the lowest value of the range */
	public double getMinimumValue() {
		return minimumValue;
	}

	/** @return the highest value of the range */
	public double getMaximumValue() {
		return maximumValue;
	}
}
