/* Stand-in for com.obmenix.isxc.device.model.group.IDeviceGroupService of the client's device plug-in. */
package com.obmenix.isxc.device.model.group;

import com.obmenix.varlib.model.devices.DeviceGroup;

/** The device groups of the server. */
public interface IDeviceGroupService {

	/** @return the root group */
	DeviceGroup getRoot();
}
