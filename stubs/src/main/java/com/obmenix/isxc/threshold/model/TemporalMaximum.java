/* Stand-in for com.obmenix.isxc.threshold.model.TemporalMaximum of the client's threshold library:
 * a sensor threshold that raises an alarm when the sensor's value stays above a maximum for a time. */
package com.obmenix.isxc.threshold.model;

/**
 * A threshold that raises an alarm when the sensor's value stays above a maximum for a time.
 */
public class TemporalMaximum extends SensorThreshold {

	private static final long serialVersionUID = 1L;

	private final double maximumValue;

	private final int timeInterval;

	/**
	 * @param deviceIdentifier the id of the device
	 * @param sensorIdentifier the id of the sensor
	 * @param maximumValue the maximum value
	 * @param timeInterval how long, in seconds
	 */
	public TemporalMaximum(final String deviceIdentifier, final String sensorIdentifier,
			final double maximumValue, final int timeInterval) {
		super(deviceIdentifier, sensorIdentifier);
		this.maximumValue = maximumValue;
		this.timeInterval = timeInterval;
	}

	/** @return the maximum value */
	public double getMaximumValue() {
		return maximumValue;
	}

	/** @return how long, in seconds */
	public int getTimeInterval() {
		return timeInterval;
	}
}
