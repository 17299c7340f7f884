/* Stand-in for com.obmenix.isxc.threshold.model.Threshold of the client's threshold library: the base of an alarm
 * setting stored on the server (a sensor threshold or the settings of a device alarm). */
package com.obmenix.isxc.threshold.model;

import com.obmenix.isxc.threshold.Severity;

import java.io.Serializable;

/**
 * An alarm setting of a device: id (given by the server), label, severity, enabled flag, custom description and
 * the client key that a client uses to recognize what it sent.
 */
public abstract class Threshold implements Serializable {

	private static final long serialVersionUID = 1L;

	private long identifier;

	private String deviceIdentifier;

	private String label;

	private Severity severity;

	private boolean enabled = true;

	private String customDescription;

	private long clientKey;

	/**
	 * @param deviceIdentifier the id of the device
	 */
	protected Threshold(final String deviceIdentifier) {
		this.deviceIdentifier = deviceIdentifier;
	}

	/** @return the id the server gave it; 0 if not stored yet */
	public long getIdentifier() {
		return identifier;
	}

	/** @param identifier the id */
	public void setIdentifier(final long identifier) {
		this.identifier = identifier;
	}

	/** @return the id of the device */
	public String getDeviceIdentifier() {
		return deviceIdentifier;
	}

	/** @param deviceIdentifier the id of the device */
	public void setDeviceIdentifier(final String deviceIdentifier) {
		this.deviceIdentifier = deviceIdentifier;
	}

	/** @return the label */
	public String getLabel() {
		return label;
	}

	/** @param label the label */
	public void setLabel(final String label) {
		this.label = label;
	}

	/** @return the severity */
	public Severity getSeverity() {
		return severity;
	}

	/** @param severity the severity */
	public void setSeverity(final Severity severity) {
		this.severity = severity;
	}

	/** @return whether it raises alarms */
	public boolean isEnabled() {
		return enabled;
	}

	/** @param enabled whether it raises alarms */
	public void setEnabled(final boolean enabled) {
		this.enabled = enabled;
	}

	/** @return the user's description, or null */
	public String getCustomDescription() {
		return customDescription;
	}

	/** @param customDescription the user's description, or null */
	public void setCustomDescription(final String customDescription) {
		this.customDescription = customDescription;
	}

	/** @return the key the client tagged it with before sending it */
	public long getClientKey() {
		return clientKey;
	}

	/** @param clientKey the key the client tags it with before sending it */
	public void setClientKey(final long clientKey) {
		this.clientKey = clientKey;
	}
}
