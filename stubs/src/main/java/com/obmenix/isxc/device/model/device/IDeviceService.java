/* Stand-in for com.obmenix.isxc.device.model.device.IDeviceService of the client's device plug-in. */
package com.obmenix.isxc.device.model.device;

import com.obmenix.varlib.model.devices.Bot;
import com.obmenix.varlib.model.devices.Device;
import com.obmenix.varlib.model.devices.DeviceGroup;

import java.util.Collection;
import java.util.List;
import java.util.Map;

/** The devices of the server. */
public interface IDeviceService {

	/** @return the server's own Bot */
	Device getServer();

	/** @return every device by id */
	Map<String, Device> getDeviceMap();

	/** @param id a device id @return the device, or null */
	Device getDevice(String id);

	/** @param ids device ids @return the devices known among them */
	Collection<Device> getDevices(Collection<String> ids);

	/** @param bot a Bot @return its child devices */
	List<Device> getChildren(Bot bot);

	/** @param device a device, or null @return the Bot it belongs to, or null */
	Bot getParentBot(Device device);

	/** @param group a group @return the devices of the group and its subgroups */
	Collection<Device> getDeviceListFromGroup(DeviceGroup group);

	/** @param groups groups @return the devices of the groups and their subgroups */
	Collection<Device> getDeviceListFromGroup(List<DeviceGroup> groups);
}
