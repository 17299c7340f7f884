/* Stand-in for com.obmenix.isxc.login.ServerConnectionData of the client: the server the user logged in to. */
package com.obmenix.isxc.login;

import com.obmenix.isxc.util.Host;

/** The connection of the client to its server. */
public final class ServerConnectionData {

	private static final ServerConnectionData INSTANCE = new ServerConnectionData();

	private volatile Host host;

	private ServerConnectionData() {
	}

	/** @return the client's connection */
	public static ServerConnectionData getInstance() {
		return INSTANCE;
	}

	/** @return the server's host */
	public Host getHost() {
		return host;
	}

	/** @param host the server's host, set at login */
	public void setHost(Host host) {
		this.host = host;
	}
}
