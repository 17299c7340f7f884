/* Stand-in for com.netbotz.model.nms.SnmpTrapReceiverConfig of the netbotz library: the configuration of an SNMP
 * trap receiver (network management system) that the server sends its alarms to. */
package com.netbotz.model.nms;

import java.io.Serializable;

/**
 * An SNMP trap receiver: address, port, community and whether it is enabled. The server gives it its id.
 */
public class SnmpTrapReceiverConfig implements Serializable {

	private static final long serialVersionUID = 1L;

	private String id;

	private String address;

	private int port;

	private String community;

	private boolean enabled;

	/** A configuration with nothing set. */
	public SnmpTrapReceiverConfig() {
	}

	/**
	 * @param address host name or IP address of the receiver
	 * @param port UDP port of the receiver
	 * @param community SNMP community
	 * @param enabled whether traps are sent to it
	 */
	public SnmpTrapReceiverConfig(final String address, final int port, final String community,
			final boolean enabled) {
		this.address = address;
		this.port = port;
		this.community = community;
		this.enabled = enabled;
	}

	/** @return the id the server gave it, or null if not stored yet */
	public String getId() {
		return id;
	}

	/** @param id the id */
	public void setId(final String id) {
		this.id = id;
	}

	/** @return host name or IP address of the receiver */
	public String getAddress() {
		return address;
	}

	/** @param address host name or IP address of the receiver */
	public void setAddress(final String address) {
		this.address = address;
	}

	/** @return UDP port of the receiver */
	public int getPort() {
		return port;
	}

	/** @param port UDP port of the receiver */
	public void setPort(final int port) {
		this.port = port;
	}

	/** @return SNMP community */
	public String getCommunity() {
		return community;
	}

	/** @param community SNMP community */
	public void setCommunity(final String community) {
		this.community = community;
	}

	/** @return whether traps are sent to it */
	public boolean isEnabled() {
		return enabled;
	}

	/** @param enabled whether traps are sent to it */
	public void setEnabled(final boolean enabled) {
		this.enabled = enabled;
	}
}
