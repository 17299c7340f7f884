/* Stand-in for com.netbotz.model.threshold.CreateAssociationEvent of the netbotz library: the server's event that
 * the association of a new notification policy was created. */
package com.netbotz.model.threshold;

import com.obmenix.varlib.model.threshold.ThresholdPolicyAssociation;

/**
 * The association of a notification policy was created.
 */
public class CreateAssociationEvent extends ThresholdPolicyAssociationEvent {

	private static final long serialVersionUID = 1L;

	private final ThresholdPolicyAssociation association;

	/**
	 * @param association the new association
	 */
	public CreateAssociationEvent(final ThresholdPolicyAssociation association) {
		this.association = association;
	}

	/** @return the new association */
	public ThresholdPolicyAssociation getAssociation() {
		return association;
	}
}
