/* Stand-in for com.obmenix.varlib.model.sensors.StateSensorCalculationContext of the varlib library: the states of
 * a state sensor, as the client displays them. */
package com.obmenix.varlib.model.sensors;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The states of a state sensor and their labels.
 */
public class StateSensorCalculationContext {

	private final SensorFormat format;

	/**
	 * @param format the sensor's format (with state labels)
	 */
	public StateSensorCalculationContext(final SensorFormat format) {
		this.format = format;
	}

	/**
	 * @param request the user's format request (not used: states have no decimal places)
	 * @return one entry per state label, in state value order
	 */
	public List<StateEnumIndex> getDisplayStateEnumMappings(final UserStateSensorFormatRequest request) {
		final List<StateEnumIndex> result = new ArrayList<StateEnumIndex>();
		if (format != null) {
			for (final Map.Entry<Integer, String> e : format.getStateLabels().entrySet()) {
				result.add(new StateEnumIndex(e.getKey(), e.getValue()));
			}
		}
		return result;
	}

	/**
	 * A state value and its label.
	 */
	public static class StateEnumIndex {

		private final int stateValue;

		private final String stateLabel;

		/**
		 * @param stateValue the state value
		 * @param stateLabel its label
		 */
		public StateEnumIndex(final int stateValue, final String stateLabel) {
			this.stateValue = stateValue;
			this.stateLabel = stateLabel;
		}

		/** @return the state value */
		public int getStateValue() {
			return stateValue;
		}

		/** @return its label */
		public String getStateLabelString() {
			return stateLabel;
		}
	}
}
