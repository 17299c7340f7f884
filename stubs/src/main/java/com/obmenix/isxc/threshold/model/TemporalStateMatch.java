/* Stand-in for com.obmenix.isxc.threshold.model.TemporalStateMatch of the client's threshold library:
 * a sensor threshold that raises an alarm when a state sensor stays in a given state for a time. */
package com.obmenix.isxc.threshold.model;

/**
 * A threshold that raises an alarm when a state sensor stays in a given state for a time.
 */
public class TemporalStateMatch extends SensorThreshold {

	private static final long serialVersionUID = 1L;

	private final int alertingState;

	private final int timeInterval;

	/**
	 * @param deviceIdentifier the id of the device
	 * @param sensorIdentifier the id of the sensor
	 * @param alertingState the state that raises the alarm
	 * @param timeInterval how long, in seconds
	 */
	public TemporalStateMatch(final String deviceIdentifier, final String sensorIdentifier,
			final int alertingState, final int timeInterval) {
		super(deviceIdentifier, sensorIdentifier);
		this.alertingState = alertingState;
		this.timeInterval = timeInterval;
	}

	/** @return the state that raises the alarm */
	public int getAlertingState() {
		return alertingState;
	}

	/** @return how long, in seconds */
	public int getTimeInterval() {
		return timeInterval;
	}
}
