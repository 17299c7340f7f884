/*
 * Stand-in for the client that loads the plug-in: it starts the monitoring server stand-in on loopback, points
 * ServerConnectionData at it, starts a workbench from the plugin.xml files of the class path and has the starter
 * load the startup services. The example main and the tests start the client this way.
 */
package com.obmenix.isxc.client;

import com.netbotz.server.MonitoringServer;
import com.netbotz.server.ServerState;
import com.obmenix.isxc.login.ServerConnectionData;
import com.obmenix.isxc.services.IStartupService;
import com.obmenix.isxc.services.Starter;

import java.io.IOException;
import java.util.List;

import org.eclipse.ui.internal.Workbench;

/** A started client with its server. */
public final class ClientHost {

	private final MonitoringServer server;
	private final Workbench workbench;
	private final Starter starter;
	private final List<IStartupService> loaded;

	private ClientHost(ServerState state) throws IOException {
		server = new MonitoringServer(state);
		ServerConnectionData.getInstance().setHost(server.start());
		workbench = Workbench.start();
		starter = new Starter(workbench);
		loaded = starter.start();
	}

	/**
	 * Starts the server with this state and the client against it. The Display must already run on the caller's
	 * thread or another.
	 *
	 * @param state the server's data
	 * @return the started client
	 * @throws IOException when the server can't listen
	 */
	public static ClientHost start(ServerState state) throws IOException {
		return new ClientHost(state);
	}

	/** @return the server */
	public MonitoringServer getServer() {
		return server;
	}

	/** @return the client's workbench */
	public Workbench getWorkbench() {
		return workbench;
	}

	/** @return the starter that loaded the startup services */
	public Starter getStarter() {
		return starter;
	}

	/** @return the startup services loaded, in their loading order */
	public List<IStartupService> getLoaded() {
		return loaded;
	}

	/** Unloads the services and stops the server. */
	public void stop() {
		starter.stop();
		server.stop();
	}
}
