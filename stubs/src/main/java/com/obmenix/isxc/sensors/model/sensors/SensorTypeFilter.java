/* Stand-in for com.obmenix.isxc.sensors.model.sensors.SensorTypeFilter of the client's sensors plug-in: the types
 * of sensors by which the client filters sensors. */
package com.obmenix.isxc.sensors.model.sensors;

/**
 * Sensor type filters.
 */
public final class SensorTypeFilter {

	private SensorTypeFilter() {
	}

	/** A filter of sensors, with a label to display. */
	public interface IFilter {

		/** @return the label to display */
		String getLabel();
	}

	/** The types of sensors. */
	public enum Type implements IFilter {
		TEMPERATURE("Temperature"), HUMIDITY("Humidity"), AIRFLOW("Airflow"), DOOR("Door"),
		OTHER_NUMERIC("Other numeric"), OTHER_STATE("Other state");

		private final String label;

		Type(final String label) {
			this.label = label;
		}

		@Override
		public String getLabel() {
			return label;
		}
	}
}
