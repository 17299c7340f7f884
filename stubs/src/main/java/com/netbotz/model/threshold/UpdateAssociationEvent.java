/* Stand-in for com.netbotz.model.threshold.UpdateAssociationEvent of the netbotz library: the server's event that
 * thresholds were added to or removed from the association of a notification policy. */
package com.netbotz.model.threshold;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;

/**
 * Threshold ids added to and removed from the association of a notification policy.
 */
public class UpdateAssociationEvent extends ThresholdPolicyAssociationEvent {

	private static final long serialVersionUID = 1L;

	private final String policyId;

	private final ArrayList<String> added;

	private final ArrayList<String> removed;

	/**
	 * @param policyId the id of the notification policy
	 * @param added the threshold ids added (copied; null means none)
	 * @param removed the threshold ids removed (copied; null means none)
	 */
	public UpdateAssociationEvent(final String policyId, final Collection<String> added,
			final Collection<String> removed) {
		this.policyId = policyId;
		this.added = added == null ? new ArrayList<String>() : new ArrayList<String>(added);
		this.removed = removed == null ? new ArrayList<String>() : new ArrayList<String>(removed);
	}

	/** @return the id of the notification policy */
	public String getPolicyId() {
		return policyId;
	}

	/** @return the threshold ids added, unmodifiable */
	public Collection<String> getThresholdsAdded() {
		return Collections.unmodifiableList(added);
	}

	/** @return the threshold ids removed, unmodifiable */
	public Collection<String> getThresholdRemoved() {
		return Collections.unmodifiableList(removed);
	}
}
