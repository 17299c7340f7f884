/* Stand-in for com.netbotz.model.devices.DeviceEvent of the netbotz library: one device created, changed or
 * deleted on the server (part of a DeviceCompositeEvent). */
package com.netbotz.model.devices;

import com.obmenix.varlib.model.devices.Device;

import java.io.Serializable;

/**
 * A device that changed on the server, or was deleted.
 */
public class DeviceEvent implements Serializable {

	private static final long serialVersionUID = 1L;

	private final Device device;

	private final boolean delete;

	/**
	 * @param device the device
	 * @param delete true if the device was deleted
	 */
	public DeviceEvent(final Device device, final boolean delete) {
		this.device = device;
		this.delete = delete;
	}

	/** @return true if the device was deleted */
	public boolean isDelete() {
		return delete;
	}

	/** @return the device */
	public Device getDevice() {
		return device;
	}
}
