/* Stand-in for com.obmenix.varlib.model.sensors.NumberSensor of the varlib library: a sensor that measures a number
 * (temperature, humidity, voltage, ...). */
package com.obmenix.varlib.model.sensors;

import com.obmenix.isxc.sensors.model.sensors.SensorTypeFilter;

/**
 * A sensor whose value is a number in a unit.
 */
public class NumberSensor extends Sensor {

	private static final long serialVersionUID = 1L;

	/**
	 * @param id the id
	 * @param deviceId the id of its device
	 * @param label the label
	 * @param format the format of its values (with a unit)
	 * @param increment the step of its values, e.g. 0.1
	 * @param compareId the id by which sensors of the same kind compare, e.g. "temp"
	 * @param typeFilter its type
	 */
	public NumberSensor(final String id, final String deviceId, final String label, final SensorFormat format,
			final double increment, final String compareId, final SensorTypeFilter.Type typeFilter) {
		super(id, deviceId, label, format, increment, compareId, typeFilter);
	}
}
