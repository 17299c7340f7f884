/* Stand-in for com.netbotz.xfer.events.DeviceCompositeEvent of the netbotz library: the server's event that
 * carries several device events (devices created, changed or deleted) at once. */
package com.netbotz.xfer.events;

import com.netbotz.model.devices.DeviceEvent;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Several device events sent together.
 */
public class DeviceCompositeEvent implements Serializable {

	private static final long serialVersionUID = 1L;

	private final List<DeviceEvent> events;

	/**
	 * @param events the device events (copied; null means none)
	 */
	public DeviceCompositeEvent(final List<DeviceEvent> events) {
		this.events = events == null ? new ArrayList<DeviceEvent>() : new ArrayList<DeviceEvent>(events);
	}

	/** @return the device events, unmodifiable */
	public List<DeviceEvent> getEvents() {
		return Collections.unmodifiableList(events);
	}
}
