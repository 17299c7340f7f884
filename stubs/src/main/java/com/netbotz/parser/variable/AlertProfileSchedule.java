/* Stand-in for com.netbotz.parser.variable.AlertProfileSchedule of the netbotz library: one step of an alert
 * profile (notification policy): the alert actions to run, with a label. */
package com.netbotz.parser.variable;

import java.io.Serializable;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

/**
 * A schedule of an alert profile: its label and the ids of its alert actions. Equal when the action ids and the
 * label are equal.
 */
public class AlertProfileSchedule implements Serializable {

	private static final long serialVersionUID = 1L;

	private String label;

	private final String[] actionIds;

	/**
	 * @param label the label (usually that of the first action)
	 * @param actionIds the ids of the alert actions (copied; null means none)
	 */
	public AlertProfileSchedule(final String label, final String... actionIds) {
		this.label = label;
		this.actionIds = actionIds == null ? new String[0] : actionIds.clone();
	}

	/** @return the ids of the alert actions (a copy) */
	public String[] getActionIds() {
		return actionIds.clone();
	}

	/** @return the ids of the alert actions, unmodifiable */
	public List<String> getActionIdList() {
		return Collections.unmodifiableList(Arrays.asList(actionIds));
	}

	/** @return the label */
	public String getLabel() {
		return label;
	}

	/** @param label the label */
	public void setLabel(final String label) {
		this.label = label;
	}

	@Override
	public boolean equals(final Object obj) {
		if (this == obj) {
			return true;
		}
		if (!(obj instanceof AlertProfileSchedule)) {
			return false;
		}
		final AlertProfileSchedule other = (AlertProfileSchedule)obj;
		return Arrays.equals(actionIds, other.actionIds) && Objects.equals(label, other.label);
	}

	@Override
	public int hashCode() {
		return 31 * Arrays.hashCode(actionIds) + Objects.hashCode(label);
	}
}
