/* Stand-in for com.obmenix.varlib.model.threshold.ThresholdPolicyAssociation of the varlib library: the thresholds
 * (by id) whose alarms a notification policy handles. */
package com.obmenix.varlib.model.threshold;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.Objects;
import java.util.Set;

/**
 * The threshold ids associated with a notification policy, in insertion order, and the ids added and removed since
 * the last {@link #resetModifications()}. Equal when the policy id and the threshold ids are equal.
 */
public class ThresholdPolicyAssociation implements Serializable {

	private static final long serialVersionUID = 1L;

	private final String notificationPolicyId;

	private final LinkedHashSet<String> thresholdIds = new LinkedHashSet<String>();

	private final LinkedHashSet<String> added = new LinkedHashSet<String>();

	private final LinkedHashSet<String> removed = new LinkedHashSet<String>();

	/**
	 * @param notificationPolicyId the id of the notification policy
	 * @param thresholdIds the threshold ids (copied; null means none); not counted as added
	 */
	public ThresholdPolicyAssociation(final String notificationPolicyId, final Collection<String> thresholdIds) {
		this.notificationPolicyId = notificationPolicyId;
		if (thresholdIds != null) {
			this.thresholdIds.addAll(thresholdIds);
		}
	}

	/** @return the id of the notification policy (the id of the association) */
	public String getId() {
		return notificationPolicyId;
	}

	/** @return the id of the notification policy */
	public String getNotificationPolicyId() {
		return notificationPolicyId;
	}

	/** @return a copy of the threshold ids, in insertion order */
	public synchronized Collection<String> getThresholdIds() {
		return new ArrayList<String>(thresholdIds);
	}

	/**
	 * @param thresholdId a threshold id
	 * @return true if it is associated
	 */
	public synchronized boolean containsThresholdId(final String thresholdId) {
		return thresholdIds.contains(thresholdId);
	}

	/** @param thresholdId a threshold id to associate */
	public synchronized void addThresholdId(final String thresholdId) {
		if (thresholdIds.add(thresholdId) && !removed.remove(thresholdId)) {
			added.add(thresholdId);
		}
	}

	/** @param ids threshold ids to associate */
	public synchronized void addThresholdIds(final Collection<String> ids) {
		for (final String id : ids) {
			addThresholdId(id);
		}
	}

	/** @param ids threshold ids no longer to associate */
	public synchronized void removeThresholdIds(final Collection<String> ids) {
		for (final String id : ids) {
			if (thresholdIds.remove(id) && !added.remove(id)) {
				removed.add(id);
			}
		}
	}

	/** @return a copy of the ids added since the last {@link #resetModifications()} (and not removed again) */
	public synchronized Set<String> getAddedThresholdIds() {
		return new LinkedHashSet<String>(added);
	}

	/** @return a copy of the ids removed since the last {@link #resetModifications()} (and not added again) */
	public synchronized Set<String> getRemovedThresholdIds() {
		return new LinkedHashSet<String>(removed);
	}

	/** Forgets the ids added and removed so far. */
	public synchronized void resetModifications() {
		added.clear();
		removed.clear();
	}

	@Override
	public boolean equals(final Object obj) {
		if (this == obj) {
			return true;
		}
		if (!(obj instanceof ThresholdPolicyAssociation)) {
			return false;
		}
		final ThresholdPolicyAssociation other = (ThresholdPolicyAssociation)obj;
		// compare snapshots, so that no two locks are held at once
		return Objects.equals(notificationPolicyId, other.notificationPolicyId)
				&& getThresholdIdSet().equals(other.getThresholdIdSet());
	}

	private synchronized Set<String> getThresholdIdSet() {
		return new LinkedHashSet<String>(thresholdIds);
	}

	@Override
	public synchronized int hashCode() {
		return Objects.hash(notificationPolicyId, thresholdIds);
	}

	@Override
	public synchronized String toString() {
		return notificationPolicyId + " " + thresholdIds;
	}
}
