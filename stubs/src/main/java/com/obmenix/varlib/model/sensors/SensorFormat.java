/* Stand-in for com.obmenix.varlib.model.sensors.SensorFormat of the varlib library: how a sensor's value reads,
 * the unit of a number sensor or the state labels of a state sensor. */
package com.obmenix.varlib.model.sensors;

import java.io.Serializable;
import java.util.Collections;
import java.util.Map;
import java.util.TreeMap;

/**
 * The format of a sensor's value: a unit (number sensor) or state value to label (state sensor).
 */
public class SensorFormat implements Serializable {

	private static final long serialVersionUID = 1L;

	private final String unit;

	private final TreeMap<Integer, String> stateLabels;

	/**
	 * Format of a number sensor.
	 *
	 * @param unit the unit, such as "\u00b0C", "%RH" or "V"; null or empty for none
	 */
	public SensorFormat(final String unit) {
		this.unit = unit;
		this.stateLabels = null;
	}

	/**
	 * Format of a state sensor.
	 *
	 * @param stateLabels state value to label (copied)
	 */
	public SensorFormat(final Map<Integer, String> stateLabels) {
		this.unit = null;
		this.stateLabels = stateLabels == null ? new TreeMap<Integer, String>()
				: new TreeMap<Integer, String>(stateLabels);
	}

	/** @return the unit of a number sensor; null for a state sensor */
	public String getUnit() {
		return unit;
	}

	/** @return state value to label, in state value order, unmodifiable; empty for a number sensor */
	public Map<Integer, String> getStateLabels() {
		if (stateLabels == null) {
			return Collections.emptyMap();
		}
		return Collections.unmodifiableMap(stateLabels);
	}

	/** @return true for the format of a state sensor */
	public boolean isState() {
		return stateLabels != null;
	}
}
