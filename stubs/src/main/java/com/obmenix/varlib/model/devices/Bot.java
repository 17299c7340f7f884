/* Stand-in for com.obmenix.varlib.model.devices.Bot of the varlib library: an appliance that other devices belong
 * to; the server itself is one. */
package com.obmenix.varlib.model.devices;

/**
 * A device that other devices belong to; {@link #isServer()} for the server's own Bot.
 */
public class Bot extends Device {

	private static final long serialVersionUID = 1L;

	private final boolean server;

	/**
	 * @param id the id
	 * @param label the label
	 * @param server true for the server's own Bot
	 */
	public Bot(final String id, final String label, final boolean server) {
		super(id, label);
		this.server = server;
	}

	/** @return true for the server's own Bot */
	public boolean isServer() {
		return server;
	}
}
