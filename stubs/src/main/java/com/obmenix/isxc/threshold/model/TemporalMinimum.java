/* Stand-in for com.obmenix.isxc.threshold.model.TemporalMinimum of the client's threshold library:
 * a sensor threshold that raises an alarm when the sensor's value stays below a minimum for a time. */
package com.obmenix.isxc.threshold.model;

/**
 * A threshold that raises an alarm when the sensor's value stays below a minimum for a time.
 */
public class TemporalMinimum extends SensorThreshold {

	private static final long serialVersionUID = 1L;

	private final double minimumValue;

	private final int timeInterval;

	/**
	 * @param deviceIdentifier the id of the device
	 * @param sensorIdentifier the id of the sensor
	 * @param minimumValue the minimum value
	 * @param timeInterval how long, in seconds
	 */
	public TemporalMinimum(final String deviceIdentifier, final String sensorIdentifier,
			final double minimumValue, final int timeInterval) {
		super(deviceIdentifier, sensorIdentifier);
		this.minimumValue = minimumValue;
		this.timeInterval = timeInterval;
	}

	/** @return the minimum value */
	public double getMinimumValue() {
		return minimumValue;
	}

	/** @return how long, in seconds */
	public int getTimeInterval() {
		return timeInterval;
	}
}
