/* Stand-in for com.obmenix.isxc.threshold.model.TemporalStateMismatch of the client's threshold library:
 * a sensor threshold that raises an alarm when a state sensor stays out of its normal state for a time. */
package com.obmenix.isxc.threshold.model;

/**
 * A threshold that raises an alarm when a state sensor stays out of its normal state for a time.
 */
public class TemporalStateMismatch extends SensorThreshold {

	private static final long serialVersionUID = 1L;

	private final int normalState;

	private final int timeInterval;

	/**
	 * @param deviceIdentifier the id of the device
	 * @param sensorIdentifier the id of the sensor
	 * @param normalState the normal state
	 * @param timeInterval how long, in seconds
	 */
	public TemporalStateMismatch(final String deviceIdentifier, final String sensorIdentifier,
			final int normalState, final int timeInterval) {
		super(deviceIdentifier, sensorIdentifier);
		this.normalState = normalState;
		this.timeInterval = timeInterval;
	}

	/** @return the normal state */
	public int getNormalState() {
		return normalState;
	}

	/** @return how long, in seconds */
	public int getTimeInterval() {
		return timeInterval;
	}
}
