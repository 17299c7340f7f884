/* Stand-in for com.obmenix.varlib.model.alert.Alert of the varlib library: an alert raised on the server, either by
 * a device alarm (alarm code and namespace) or by a sensor threshold (threshold id). */
package com.obmenix.varlib.model.alert;

import java.io.Serializable;

/**
 * An alert of a device: the device alarm (code and namespace) or the threshold (id) that raised it.
 */
public class Alert implements Serializable {

	private static final long serialVersionUID = 1L;

	private final String deviceId;

	private final String alarmCode;

	private final String alarmNamespace;

	private final String thresholdId;

	/**
	 * @param deviceId the id of the device
	 * @param alarmCode the alarm code, or null if a threshold raised it
	 * @param alarmNamespace namespace of the alarm code, or null if a threshold raised it
	 * @param thresholdId the id of the threshold that raised it, or null
	 */
	public Alert(final String deviceId, final String alarmCode, final String alarmNamespace,
			final String thresholdId) {
		this.deviceId = deviceId;
		this.alarmCode = alarmCode;
		this.alarmNamespace = alarmNamespace;
		this.thresholdId = thresholdId;
	}

	/** @return the id of the device */
	public String getDeviceId() {
		return deviceId;
	}

	/** @return the alarm code, or null */
	public String getAlarmCode() {
		return alarmCode;
	}

	/** @return namespace of the alarm code, or null */
	public String getAlarmNamespace() {
		return alarmNamespace;
	}

	/** @return the id of the threshold that raised it, or null */
	public String getThresholdId() {
		return thresholdId;
	}
}
