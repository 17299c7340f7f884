/* Stand-in for com.netbotz.model.notificationpolicy.ValueChangeEvent of the netbotz library: the server's event
 * that an alert action or a notification policy was created, updated or deleted. */
package com.netbotz.model.notificationpolicy;

import com.netbotz.xfer.events.ServerEvent;

/**
 * An alert action or notification policy that was created, updated or deleted.
 */
public class ValueChangeEvent extends ServerEvent {

	private static final long serialVersionUID = 1L;

	/** The kind of value that changed. */
	public enum ValueType {
		AlertAction, NotificationPolicy
	}

	private final ValueType valueType;

	private final String id;

	/**
	 * @param valueType the kind of value
	 * @param id the id of the value
	 * @param eventType what happened to it
	 */
	public ValueChangeEvent(final ValueType valueType, final String id, final EventType eventType) {
		super(eventType);
		this.valueType = valueType;
		this.id = id;
	}

	/** @return the kind of value */
	public ValueType getValueType() {
		return valueType;
	}

	/** @return the id of the value */
	public String getId() {
		return id;
	}
}
