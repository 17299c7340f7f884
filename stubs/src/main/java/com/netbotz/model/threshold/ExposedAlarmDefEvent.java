/* Stand-in for com.netbotz.model.threshold.ExposedAlarmDefEvent of the netbotz library: the server's event that an
 * alarm definition set changed or was deleted. */
package com.netbotz.model.threshold;

import com.netbotz.xfer.events.ServerEvent;

/**
 * An alarm definition set changed (UPDATE) or was deleted (DELETE).
 */
public class ExposedAlarmDefEvent extends ServerEvent {

	private static final long serialVersionUID = 1L;

	private final String subject;

	/**
	 * @param subject the id of the alarm definition set
	 * @param eventType what happened to it
	 */
	public ExposedAlarmDefEvent(final String subject, final EventType eventType) {
		super(eventType);
		this.subject = subject;
	}

	/** @return the id of the alarm definition set */
	public String getSubject() {
		return subject;
	}
}
