/* Stand-in for com.netbotz.parser.variable.NbAlertProfile of the netbotz library: an alert profile on the server,
 * which the plug-in shows as a notification policy: a label and the schedules of alert actions to run. */
package com.netbotz.parser.variable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * An alert profile: id, labels, disable-until time, default and unassigned flags, and its schedules. Equal by id.
 */
public class NbAlertProfile implements Serializable {

	private static final long serialVersionUID = 1L;

	private String id;

	private String label;

	private String displayLabel;

	private long disableUntil;

	private boolean defaultProfile;

	private boolean unassigned;

	private final List<AlertProfileSchedule> schedules = new ArrayList<AlertProfileSchedule>();

	/** A new profile with nothing set and no schedules. */
	public NbAlertProfile() {
	}

	/**
	 * A copy of another profile's label, display label, disable-until time and flags; the copy has neither the id
	 * nor the schedules of the other.
	 *
	 * @param other the profile to copy
	 */
	public NbAlertProfile(final NbAlertProfile other) {
		this.label = other.label;
		this.displayLabel = other.displayLabel;
		this.disableUntil = other.disableUntil;
		this.defaultProfile = other.defaultProfile;
		this.unassigned = other.unassigned;
	}

	/** @return the id, or null for a profile the server has not stored yet */
	public String getId() {
		return id;
	}

	/** @param id the id */
	public void setId(final String id) {
		this.id = id;
	}

	/** @return the label */
	public String getLabel() {
		return label;
	}

	/** @param label the label */
	public void setLabel(final String label) {
		this.label = label;
	}

	/** @return the label to display */
	public String getDisplayLabel() {
		return displayLabel;
	}

	/** @param displayLabel the label to display */
	public void setDisplayLabel(final String displayLabel) {
		this.displayLabel = displayLabel;
	}

	/** @return time (ms since the epoch) until which the profile is disabled; 0 if it is not */
	public long getDisableUntil() {
		return disableUntil;
	}

	/** @param disableUntil time (ms since the epoch) until which the profile is disabled; 0 if it is not */
	public void setDisableUntil(final long disableUntil) {
		this.disableUntil = disableUntil;
	}

	/** @return true for the server's default profile */
	public boolean isDefault() {
		return defaultProfile;
	}

	/** @param defaultProfile true for the server's default profile */
	public void setDefault(final boolean defaultProfile) {
		this.defaultProfile = defaultProfile;
	}

	/** @return true for the profile of alarms that have no policy */
	public boolean isUnassigned() {
		return unassigned;
	}

	/** @param unassigned true for the profile of alarms that have no policy */
	public void setUnassigned(final boolean unassigned) {
		this.unassigned = unassigned;
	}

	/** @param schedule a schedule to add at the end */
	public void add(final AlertProfileSchedule schedule) {
		schedules.add(schedule);
	}

	/**
	 * @param index index of the schedule
	 * @return the schedule at that index
	 */
	public AlertProfileSchedule getSchedule(final int index) {
		return schedules.get(index);
	}

	/** @return the number of schedules */
	public int getScheduleSize() {
		return schedules.size();
	}

	/** Equal to a profile with the same (non-null) id. */
	@Override
	public boolean equals(final Object obj) {
		if (this == obj) {
			return true;
		}
		return obj instanceof NbAlertProfile && id != null && id.equals(((NbAlertProfile)obj).id);
	}

	@Override
	public int hashCode() {
		return id == null ? 0 : id.hashCode();
	}
}
