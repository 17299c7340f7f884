/* Stand-in for com.obmenix.isxc.threshold.model.RateOfChange of the client's threshold library:
 * a sensor threshold that raises an alarm when the sensor's value changes by a delta within a time. */
package com.obmenix.isxc.threshold.model;

/**
 * A threshold that raises an alarm when the sensor's value changes by a delta within a time.
 */
public class RateOfChange extends SensorThreshold {

	private static final long serialVersionUID = 1L;

	private final double delta;

	private final int timeInterval;

	/**
	 * @param deviceIdentifier the id of the device
	 * @param sensorIdentifier the id of the sensor
	 * @param delta the change; negative for a decrease
	 * @param timeInterval within how long, in seconds
	 */
	public RateOfChange(final String deviceIdentifier, final String sensorIdentifier,
			final double delta, final int timeInterval) {
		super(deviceIdentifier, sensorIdentifier);
		this.delta = delta;
		this.timeInterval = timeInterval;
	}

	/** @return the change; negative for a decrease */
	public double getDelta() {
		return delta;
	}

	/** @return within how long, in seconds */
	public int getTimeInterval() {
		return timeInterval;
	}
}
