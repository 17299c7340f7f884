/* Stand-in for com.netbotz.parser.variable.NbAlertActionClass of the netbotz library: a kind of alert action that
 * the server supports (e-mail, SMS, SNMP trap, ...). */
package com.netbotz.parser.variable;

import java.io.Serializable;

/**
 * A kind of alert action, known by its id. Equal by id.
 */
public class NbAlertActionClass implements Serializable {

	private static final long serialVersionUID = 1L;

	private final String id;

	/**
	 * @param id the id, e.g. "nbAlertActCls_nbSendEmail"
	 */
	public NbAlertActionClass(final String id) {
		this.id = id;
	}

	/** @return the id */
	public String getId() {
		return id;
	}

	/** Equal to an action class with the same (non-null) id. */
	@Override
	public boolean equals(final Object obj) {
		if (this == obj) {
			return true;
		}
		return obj instanceof NbAlertActionClass && id != null && id.equals(((NbAlertActionClass)obj).id);
	}

	@Override
	public int hashCode() {
		return id == null ? 0 : id.hashCode();
	}
}
