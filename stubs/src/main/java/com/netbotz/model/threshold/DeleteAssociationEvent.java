/* Stand-in for com.netbotz.model.threshold.DeleteAssociationEvent of the netbotz library: the server's event that
 * the association of a notification policy was deleted. */
package com.netbotz.model.threshold;

/**
 * The association of a notification policy was deleted.
 */
public class DeleteAssociationEvent extends ThresholdPolicyAssociationEvent {

	private static final long serialVersionUID = 1L;

	private final String policyId;

	/**
	 * @param policyId the id of the notification policy
	 */
	public DeleteAssociationEvent(final String policyId) {
		this.policyId = policyId;
	}

	/** @return the id of the notification policy */
	public String getPolicyId() {
		return policyId;
	}
}
