/* Stand-in for com.netbotz.parser.variable.NbAlertAction of the netbotz library: an alert action configured on the
 * server (send an e-mail, an SNMP trap, ...), an instance of an alert action class. */
package com.netbotz.parser.variable;

import java.io.Serializable;

/**
 * An alert action: id, label and the id of its action class. Equal by id.
 */
public class NbAlertAction implements Serializable {

	private static final long serialVersionUID = 1L;

	private String id;

	private String label;

	private final String actionClassId;

	/**
	 * @param id the id, or null for an action the server has not stored yet
	 * @param label the label
	 * @param actionClassId the id of the action class
	 */
	public NbAlertAction(final String id, final String label, final String actionClassId) {
		this.id = id;
		this.label = label;
		this.actionClassId = actionClassId;
	}

	/** @return the id, or null for an action the server has not stored yet */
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

	/** @return the id of the action class */
	public String getActionClassId() {
		return actionClassId;
	}

	/** Equal to an action with the same (non-null) id. */
	@Override
	public boolean equals(final Object obj) {
		if (this == obj) {
			return true;
		}
		return obj instanceof NbAlertAction && id != null && id.equals(((NbAlertAction)obj).id);
	}

	@Override
	public int hashCode() {
		return id == null ? 0 : id.hashCode();
	}
}
