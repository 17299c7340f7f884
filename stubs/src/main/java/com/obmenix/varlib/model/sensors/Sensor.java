/* Stand-in for com.obmenix.varlib.model.sensors.Sensor of the varlib library: a sensor of a device. */
package com.obmenix.varlib.model.sensors;

import com.obmenix.isxc.sensors.model.sensors.SensorTypeFilter;

import java.io.Serializable;

/**
 * A sensor of a device: its format, the step of its values, the id by which sensors of the same kind compare, and
 * its type.
 */
public abstract class Sensor implements Serializable {

	private static final long serialVersionUID = 1L;

	private final String id;

	private final String deviceId;

	private final String label;

	private final SensorFormat format;

	private final double increment;

	private final String compareId;

	private final SensorTypeFilter.Type typeFilter;

	/**
	 * @param id the id
	 * @param deviceId the id of its device
	 * @param label the label
	 * @param format the format of its values
	 * @param increment the step of its values, e.g. 0.1
	 * @param compareId the id by which sensors of the same kind compare, e.g. "temp", "humid", "state"
	 * @param typeFilter its type
	 */
	protected Sensor(final String id, final String deviceId, final String label, final SensorFormat format,
			final double increment, final String compareId, final SensorTypeFilter.Type typeFilter) {
		this.id = id;
		this.deviceId = deviceId;
		this.label = label;
		this.format = format;
		this.increment = increment;
		this.compareId = compareId;
		this.typeFilter = typeFilter;
	}

	/** @return the id */
	public String getId() {
		return id;
	}

	/** @return the id of its device */
	public String getDeviceId() {
		return deviceId;
	}

	/** @return the label */
	public String getLabel() {
		return label;
	}

	/** @return the format of its values */
	public SensorFormat getFormat() {
		return format;
	}

	/** @return the step of its values */
	public double getIncrement() {
		return increment;
	}

	/** @return the id by which sensors of the same kind compare */
	public String getCompareId() {
		return compareId;
	}

	/** @return its type */
	public SensorTypeFilter.Type getTypeFilter() {
		return typeFilter;
	}

	/**
	 * @param calc the user's unit conversion; null for none
	 * @param request the user's format request (not needed for the unit; may be null)
	 * @return the unit of its values in the user's units; "" for a state sensor or a sensor without unit
	 */
	public String getUnitsShortLabel(final SensorValueCalculator calc, final UserSensorFormatRequest request) {
		if (format == null || format.isState()) {
			return "";
		}
		final String unit = calc == null ? format.getUnit() : calc.convertUnit(format.getUnit());
		return unit == null ? "" : unit;
	}
}
