/* Stand-in for com.netbotz.model.threshold.DeviceAlarmsEvent of the netbotz library: the server's event that the
 * alarms a device can raise (its alarm entries) were created, updated or deleted. */
package com.netbotz.model.threshold;

import com.obmenix.isxc.threshold.Category;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

/**
 * Alarm entries created, updated and deleted, by device id.
 */
public class DeviceAlarmsEvent implements Serializable {

	private static final long serialVersionUID = 1L;

	private final Map<String, List<AlarmsEntry>> created;

	private final Map<String, List<AlarmsEntry>> updated;

	private final Map<String, List<AlarmsEntry>> deleted;

	/**
	 * @param created device id to the alarm entries created (copied; null means none)
	 * @param updated device id to the alarm entries updated (copied; null means none)
	 * @param deleted device id to the alarm entries deleted (copied; null means none)
	 */
	public DeviceAlarmsEvent(final Map<String, List<AlarmsEntry>> created,
			final Map<String, List<AlarmsEntry>> updated, final Map<String, List<AlarmsEntry>> deleted) {
		this.created = copy(created);
		this.updated = copy(updated);
		this.deleted = copy(deleted);
	}

	private static Map<String, List<AlarmsEntry>> copy(final Map<String, List<AlarmsEntry>> map) {
		final Map<String, List<AlarmsEntry>> result = new LinkedHashMap<String, List<AlarmsEntry>>();
		if (map != null) {
			for (final Map.Entry<String, List<AlarmsEntry>> e : map.entrySet()) {
				final List<AlarmsEntry> entries = e.getValue() == null ? new ArrayList<AlarmsEntry>()
						: new ArrayList<AlarmsEntry>(e.getValue());
				result.put(e.getKey(), Collections.unmodifiableList(entries));
			}
		}
		return result;
	}

	/** @return device id to the alarm entries created, unmodifiable */
	public Map<String, List<AlarmsEntry>> getCreatedDeviceAlarms() {
		return Collections.unmodifiableMap(created);
	}

	/** @return device id to the alarm entries updated, unmodifiable */
	public Map<String, List<AlarmsEntry>> getUpdatedDeviceAlarms() {
		return Collections.unmodifiableMap(updated);
	}

	/** @return device id to the alarm entries deleted, unmodifiable */
	public Map<String, List<AlarmsEntry>> getDeletedDeviceAlarms() {
		return Collections.unmodifiableMap(deleted);
	}

	/**
	 * An alarm that a device can raise: its namespace and code, category, the id of the alarm definition set that
	 * describes it, and its default severity. Equal when all fields are equal.
	 */
	public static class AlarmsEntry implements Serializable {

		private static final long serialVersionUID = 1L;

		private final String alarmNamespace;

		private final String alarmCode;

		private final Category alarmCategory;

		private final String alarmDefinition;

		private final int severity;

		/**
		 * @param alarmNamespace namespace of the alarm code
		 * @param alarmCode the alarm code
		 * @param alarmCategory the category
		 * @param alarmDefinition the id of the alarm definition set
		 * @param severity default severity, a {@link com.obmenix.isxc.threshold.Severity} value
		 */
		public AlarmsEntry(final String alarmNamespace, final String alarmCode, final Category alarmCategory,
				final String alarmDefinition, final int severity) {
			this.alarmNamespace = alarmNamespace;
			this.alarmCode = alarmCode;
			this.alarmCategory = alarmCategory;
			this.alarmDefinition = alarmDefinition;
			this.severity = severity;
		}

		/** @return namespace of the alarm code */
		public String getAlarmNamespace() {
			return alarmNamespace;
		}

		/** @return the alarm code */
		public String getAlarmCode() {
			return alarmCode;
		}

		/** @return the category */
		public Category getAlarmCategory() {
			return alarmCategory;
		}

		/** @return the id of the alarm definition set */
		public String getAlarmDefinition() {
			return alarmDefinition;
		}

		/** @return default severity, a {@link com.obmenix.isxc.threshold.Severity} value */
		public int getSeverity() {
			return severity;
		}

		@Override
		public boolean equals(final Object obj) {
			if (this == obj) {
				return true;
			}
			if (!(obj instanceof AlarmsEntry)) {
				return false;
			}
			final AlarmsEntry other = (AlarmsEntry)obj;
			return severity == other.severity && Objects.equals(alarmNamespace, other.alarmNamespace)
					&& Objects.equals(alarmCode, other.alarmCode) && alarmCategory == other.alarmCategory
					&& Objects.equals(alarmDefinition, other.alarmDefinition);
		}

		@Override
		public int hashCode() {
			return Objects.hash(alarmNamespace, alarmCode, alarmCategory, alarmDefinition, severity);
		}
	}
}
