/* Stand-in for com.netbotz.model.threshold.ExposedDeviceAlarmEvent of the netbotz library: the server's event that
 * device alarm settings (exposed device alarms) were created, updated or deleted. */
package com.netbotz.model.threshold;

import com.obmenix.isxc.threshold.model.ExposedDeviceAlarm;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Exposed device alarms created, updated and deleted.
 */
public class ExposedDeviceAlarmEvent implements Serializable {

	private static final long serialVersionUID = 1L;

	private final List<ExposedDeviceAlarm> created;

	private final List<ExposedDeviceAlarm> updated;

	private final List<ExposedDeviceAlarm> deleted;

	/**
	 * @param created the alarms created (copied; null means none)
	 * @param updated the alarms updated (copied; null means none)
	 * @param deleted the alarms deleted (copied; null means none)
	 */
	public ExposedDeviceAlarmEvent(final List<ExposedDeviceAlarm> created, final List<ExposedDeviceAlarm> updated,
			final List<ExposedDeviceAlarm> deleted) {
		this.created = created == null ? new ArrayList<ExposedDeviceAlarm>() : new ArrayList<ExposedDeviceAlarm>(created);
		this.updated = updated == null ? new ArrayList<ExposedDeviceAlarm>() : new ArrayList<ExposedDeviceAlarm>(updated);
		this.deleted = deleted == null ? new ArrayList<ExposedDeviceAlarm>() : new ArrayList<ExposedDeviceAlarm>(deleted);
	}

	/** @return the alarms created, unmodifiable */
	public List<ExposedDeviceAlarm> getCreatedExposedDeviceAlarms() {
		return Collections.unmodifiableList(created);
	}

	/** @return the alarms updated, unmodifiable */
	public List<ExposedDeviceAlarm> getUpdatedExposedDeviceAlarms() {
		return Collections.unmodifiableList(updated);
	}

	/** @return the alarms deleted, unmodifiable */
	public List<ExposedDeviceAlarm> getDeletedExposedDeviceAlarms() {
		return Collections.unmodifiableList(deleted);
	}
}
