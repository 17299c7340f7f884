package com.obmenix.isxc.alarm.settings.model;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.netbotz.server.ServerState;
import com.obmenix.isxc.client.ClientHost;
import com.obmenix.isxc.util.Host;
import com.obmenix.varlib.model.devices.Bot;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.function.BooleanSupplier;

import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.PlatformUI;

/** Starts the client as the host does: the Display on the test thread, the server stand-in, the workbench. */
final class Clients {

	/**
	 * The same permission string that ClientMain grants.
	 */
	static final String DEVICE_ADMIN = "com.obmenix.isxc.device.model.deviceControllerVerifier";

	private Clients() {
	}

	/** @return a server state with the server's own Bot and a user who may configure devices */
	static ServerState newState() {
		ServerState state = new ServerState(new Bot("server", "ISX Central", true));
		state.permissions.add(DEVICE_ADMIN);
		return state;
	}

	/** Starts the client against a server holding this state. */
	static ClientHost start(ServerState state) throws Exception {
		// Made first on the calling thread. That makes the test thread the Display thread, which
		// pump() relies on.
		Display.getDefault();
		return ClientHost.start(state);
	}

	/** @return a loopback host on whose port nothing listens */
	static Host nothingListening() throws IOException {
		// Port 0 picks a free port. The socket is closed on return, so nothing listens on it any
		// more.
		try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			return new Host(socket.getInetAddress().getHostAddress(), socket.getLocalPort());
		}
	}

	@SuppressWarnings("unchecked")
	static <T> T service(Class<T> api) {
		// The workbench returns Object, so the cast is unchecked.
		return (T) PlatformUI.getWorkbench().getService(api);
	}

	/** Runs the Display's loop until the condition holds, for at most ten seconds. */
	static void pump(BooleanSupplier condition) {
		Display display = Display.getDefault();
		// 10000 ms is the ten-second limit.
		long end = System.currentTimeMillis() + 10000;
		while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
			// readAndDispatch() returns false when no event was handled. The short sleep keeps the
			// loop from spinning while idle.
			if (!display.readAndDispatch()) {
				try {
					Thread.sleep(5);
				} catch (InterruptedException e) {
					Thread.currentThread().interrupt();
				}
			}
		}
		// Checked once more after the loop, so a timeout fails the test with this message.
		assertTrue(condition.getAsBoolean(), "condition not reached in time");
	}
}
