/* Stand-in for com.obmenix.isxc.threshold.model.StateMatch of the client's threshold library:
 * a sensor threshold that raises an alarm when a state sensor is in a given state. */
package com.obmenix.isxc.threshold.model;

/**
 * A threshold that raises an alarm when a state sensor is in a given state.
 */
public class StateMatch extends SensorThreshold {

	private static final long serialVersionUID = 1L;

	private final int alertingState;

	/**
	 * @param deviceIdentifier the id of the device
	 * @param sensorIdentifier the id of the sensor
	 * @param alertingState the state that raises the alarm
	 */
	public StateMatch(final String deviceIdentifier, final String sensorIdentifier,
			final int alertingState) {
		super(deviceIdentifier, sensorIdentifier);
		this.alertingState = alertingState;
	}

	/** @return the state that raises the alarm */
	public int getAlertingState() {
		return alertingState;
	}
}
