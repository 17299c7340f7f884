/* Stand-in for com.netbotz.model.threshold.ExposedAlarmSetEvent of the netbotz library: the server's event that the
 * alarm definition sets a device refers to changed. */
package com.netbotz.model.threshold;

import java.io.Serializable;

/**
 * The alarm definition sets of a device changed.
 */
public class ExposedAlarmSetEvent implements Serializable {

	private static final long serialVersionUID = 1L;

	private final String deviceId;

	/**
	 * @param deviceId the id of the device
	 */
	public ExposedAlarmSetEvent(final String deviceId) {
		this.deviceId = deviceId;
	}

	/** @return the id of the device */
	public String getDeviceIdentifier() {
		return deviceId;
	}
}
