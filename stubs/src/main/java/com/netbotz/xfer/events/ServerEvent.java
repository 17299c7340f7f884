/* Stand-in for com.netbotz.xfer.events.ServerEvent of the netbotz library: the base of the events that the
 * monitoring server pushes to its clients (sent by Java serialization). */
package com.netbotz.xfer.events;

import java.io.Serializable;

/**
 * Base of the server's events: says whether something was created, updated or deleted.
 */
public abstract class ServerEvent implements Serializable {

	private static final long serialVersionUID = 1L;

	/** What happened to the subject of the event. */
	public enum EventType {
		CREATE, UPDATE, DELETE
	}

	private final EventType eventType;

	/**
	 * @param eventType what happened
	 */
	protected ServerEvent(final EventType eventType) {
		this.eventType = eventType;
	}

	/** @return what happened */
	public EventType getEventType() {
		return eventType;
	}
}
