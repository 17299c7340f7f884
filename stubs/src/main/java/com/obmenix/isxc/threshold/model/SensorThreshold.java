/* Stand-in for com.obmenix.isxc.threshold.model.SensorThreshold of the client's threshold library: the base of the
 * thresholds on a sensor's value. */
package com.obmenix.isxc.threshold.model;

/**
 * A threshold on the value of a sensor.
 */
public abstract class SensorThreshold extends Threshold {

	private static final long serialVersionUID = 1L;

	private String sensorIdentifier;

	/**
	 * @param deviceIdentifier the id of the device
	 * @param sensorIdentifier the id of the sensor
	 */
	protected SensorThreshold(final String deviceIdentifier, final String sensorIdentifier) {
		super(deviceIdentifier);
		this.sensorIdentifier = sensorIdentifier;
	}

	/** @return the id of the sensor */
	public String getSensorIdentifier() {
		return sensorIdentifier;
	}

	/** @param sensorIdentifier the id of the sensor */
	public void setSensorIdentifier(final String sensorIdentifier) {
		this.sensorIdentifier = sensorIdentifier;
	}
}
