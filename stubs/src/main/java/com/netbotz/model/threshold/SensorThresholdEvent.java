/* Stand-in for com.netbotz.model.threshold.SensorThresholdEvent of the netbotz library: the server's event that
 * sensor thresholds were created, updated or deleted. */
package com.netbotz.model.threshold;

import com.obmenix.isxc.threshold.model.Threshold;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Sensor thresholds created, updated and deleted.
 */
public class SensorThresholdEvent implements Serializable {

	private static final long serialVersionUID = 1L;

	private final List<Threshold> created;

	private final List<Threshold> updated;

	private final List<Threshold> deleted;

	/**
	 * @param created the thresholds created (copied; null means none)
	 * @param updated the thresholds updated (copied; null means none)
	 * @param deleted the thresholds deleted (copied; null means none)
	 */
	public SensorThresholdEvent(final List<Threshold> created, final List<Threshold> updated,
			final List<Threshold> deleted) {
		this.created = created == null ? new ArrayList<Threshold>() : new ArrayList<Threshold>(created);
		this.updated = updated == null ? new ArrayList<Threshold>() : new ArrayList<Threshold>(updated);
		this.deleted = deleted == null ? new ArrayList<Threshold>() : new ArrayList<Threshold>(deleted);
	}

	/** @return the thresholds created, unmodifiable */
	public List<Threshold> getCreatedSensorThresholds() {
		return Collections.unmodifiableList(created);
	}

	/** @return the thresholds updated, unmodifiable */
	public List<Threshold> getUpdatedSensorThresholds() {
		return Collections.unmodifiableList(updated);
	}

	/** @return the thresholds deleted, unmodifiable */
	public List<Threshold> getDeletedSensorThresholds() {
		return Collections.unmodifiableList(deleted);
	}
}
