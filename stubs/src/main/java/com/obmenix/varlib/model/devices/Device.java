/* Stand-in for com.obmenix.varlib.model.devices.Device of the varlib library: a device monitored by the server. */
package com.obmenix.varlib.model.devices;

import java.io.Serializable;

/**
 * A device: id, label and the id of the Bot it belongs to. Equal by id.
 */
public class Device implements Serializable {

	private static final long serialVersionUID = 1L;

	private final String id;

	private final String label;

	private String parentId;

	/**
	 * @param id the id
	 * @param label the label
	 */
	public Device(final String id, final String label) {
		this.id = id;
		this.label = label;
	}

	/** @return the id */
	public String getId() {
		return id;
	}

	/** @return the label */
	public String getLabel() {
		return label;
	}

	/** @return the id of the Bot it belongs to, or null */
	public String getParentId() {
		return parentId;
	}

	/** @param parentId the id of the Bot it belongs to, or null */
	public void setParentId(final String parentId) {
		this.parentId = parentId;
	}

	/** Equal to a device with the same (non-null) id. */
	@Override
	public boolean equals(final Object obj) {
		if (this == obj) {
			return true;
		}
		return obj instanceof Device && id != null && id.equals(((Device)obj).id);
	}

	@Override
	public int hashCode() {
		return id == null ? 0 : id.hashCode();
	}
}
