/* Stand-in for com.obmenix.isxc.util.Host of the client: the server's address. */
package com.obmenix.isxc.util;

/** The name and port of a server. */
public class Host {

	private final String name;
	private final int port;

	/**
	 * @param name the host name
	 * @param port the port
	 */
	public Host(String name, int port) {
		this.name = name;
		this.port = port;
	}

	/** @return the host name */
	public String getName() {
		return name;
	}

	/** @return the port */
	public int getPort() {
		return port;
	}
}
