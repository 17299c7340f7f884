/* Stand-in for com.obmenix.varlib.model.devices.DeviceGroup of the varlib library: a group of devices in the tree
 * of device groups. */
package com.obmenix.varlib.model.devices;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * A device group: its devices (by id) and its child groups.
 */
public class DeviceGroup implements Serializable {

	private static final long serialVersionUID = 1L;

	private final String id;

	private final String name;

	private final Set<String> deviceIds = new LinkedHashSet<String>();

	private final List<DeviceGroup> children = new ArrayList<DeviceGroup>();

	/**
	 * @param id the id
	 * @param name the name
	 */
	public DeviceGroup(final String id, final String name) {
		this.id = id;
		this.name = name;
	}

	/** @return the id */
	public String getId() {
		return id;
	}

	/** @return the name */
	public String getName() {
		return name;
	}

	/** @return the ids of the devices in this group (not in its children); modifiable */
	public Set<String> getDeviceIds() {
		return deviceIds;
	}

	/** @return the child groups; modifiable */
	public List<DeviceGroup> getChildren() {
		return children;
	}
}
