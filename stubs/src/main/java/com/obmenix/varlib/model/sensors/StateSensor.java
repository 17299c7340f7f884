/* Stand-in for com.obmenix.varlib.model.sensors.StateSensor of the varlib library: a sensor whose value is one of a
 * set of states (door open / closed, ...). */
package com.obmenix.varlib.model.sensors;

import com.obmenix.isxc.sensors.model.sensors.SensorTypeFilter;

/**
 * A sensor whose value is a state, labelled by its format.
 */
public class StateSensor extends Sensor {

	private static final long serialVersionUID = 1L;

	/**
	 * @param id the id
	 * @param deviceId the id of its device
	 * @param label the label
	 * @param format the format of its values (with state labels)
	 * @param increment the step of its values, usually 1
	 * @param compareId the id by which sensors of the same kind compare, usually "state"
	 * @param typeFilter its type
	 */
	public StateSensor(final String id, final String deviceId, final String label, final SensorFormat format,
			final double increment, final String compareId, final SensorTypeFilter.Type typeFilter) {
		super(id, deviceId, label, format, increment, compareId, typeFilter);
	}
}
