/* Stand-in for com.netbotz.model.threshold.ThresholdPolicyAssociationEvent of the netbotz library: the base of the
 * server's events about the thresholds associated with a notification policy. */
package com.netbotz.model.threshold;

import java.io.Serializable;

/**
 * Base of the events about threshold / notification policy associations.
 */
public abstract class ThresholdPolicyAssociationEvent implements Serializable {

	private static final long serialVersionUID = 1L;
}
