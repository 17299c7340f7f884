/* Stand-in for com.obmenix.isxc.threshold.model.StateMismatch of the client's threshold library:
 * a sensor threshold that raises an alarm when a state sensor leaves its normal state. */
package com.obmenix.isxc.threshold.model;

/**
 * A threshold that raises an alarm when a state sensor leaves its normal state.
 */
public class StateMismatch extends SensorThreshold {

	private static final long serialVersionUID = 1L;

	private final int normalState;

	/**
	 * @param deviceIdentifier the id of the device
	 * @param sensorIdentifier the id of the sensor
	 * @param normalState the normal state
	 */
	public StateMismatch(final String deviceIdentifier, final String sensorIdentifier,
			final int normalState) {
		super(deviceIdentifier, sensorIdentifier);
		this.normalState = normalState;
	}

	/** @return the normal state */
	public int getNormalState() {
		return normalState;
	}
}
