/* Stand-in for com.netbotz.model.notificationpolicy.DevicePolicyEvent of the netbotz library: the server's event
 * after the notification policy of devices was set. */
package com.netbotz.model.notificationpolicy;

import java.io.Serializable;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Devices whose notification policy was set: device id to policy id.
 */
public class DevicePolicyEvent implements Serializable {

	private static final long serialVersionUID = 1L;

	private final Map<String, String> deviceToPolicy;

	/**
	 * @param deviceToPolicy device id to policy id (copied; null means none)
	 */
	public DevicePolicyEvent(final Map<String, String> deviceToPolicy) {
		this.deviceToPolicy = deviceToPolicy == null ? new LinkedHashMap<String, String>()
				: new LinkedHashMap<String, String>(deviceToPolicy);
	}

	/** @return device id to policy id, unmodifiable */
	public Map<String, String> getDeviceToPolicyMap() {
		return Collections.unmodifiableMap(deviceToPolicy);
	}
}
