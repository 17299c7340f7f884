/* Stand-in for com.obmenix.isxc.threshold.model.Minimum of the client's threshold library:
 * a sensor threshold that raises an alarm when the sensor's value falls below a minimum. */
package com.obmenix.isxc.threshold.model;

/**
 * A threshold that raises an alarm when the sensor's value falls below a minimum.
 */
public class Minimum extends SensorThreshold {

	private static final long serialVersionUID = 1L;

	private final double minimumValue;

	/**
	 * @param deviceIdentifier the id of the device
	 * @param sensorIdentifier the id of the sensor
	 * @param minimumValue the minimum value
	 */
	public Minimum(final String deviceIdentifier, final String sensorIdentifier,
			final double minimumValue) {
		super(deviceIdentifier, sensorIdentifier);
		this.minimumValue = minimumValue;
	}

	/** @return the minimum value */
	public double getMinimumValue() {
		return minimumValue;
	}
}
