/*
 * Tests that a client host started on a server state from Clients.newState loads its five startup
 * services, or none, or all but sensor alarms. With the default state, all five load, the alarm
 * action service comes before the notification policy service, and the device alarm service comes
 * before the alarm text service. With the permissions cleared, nothing loads. A sensor threshold
 * the server cannot write out leaves sensor alarms unloaded while device alarms still load. Every
 * test stops its host in a finally block.
 */
package com.obmenix.isxc.alarm.settings.model;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.netbotz.server.ServerState;
import com.obmenix.isxc.client.ClientHost;
import com.obmenix.isxc.services.IStartupService;
import com.obmenix.isxc.threshold.model.Maximum;
import com.obmenix.varlib.model.devices.Device;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

/** The start: plugin.xml → workbench → the five services, loaded in loadAfter() order when the user may. */
class StartTest {

	@Test
	void startsTheFiveServicesInLoadAfterOrder() throws Exception {
		ClientHost host = Clients.start(Clients.newState());
		try {
			// Copied into a new list so indexOf compares positions in one snapshot of the load
			// order.
			List<Object> order = new ArrayList<Object>(host.getLoaded());
			assertEquals(5, order.size());
			IStartupService actions = (IStartupService) Clients.service(IAlarmActionService.class);
			IStartupService policies = (IStartupService) Clients.service(INotificationPolicyService.class);
			IStartupService deviceAlarms = (IStartupService) Clients.service(IDeviceAlarmService.class);
			IStartupService text = (IStartupService) Clients.service(IAlarmTextService.class);
			IStartupService sensorAlarms = (IStartupService) Clients.service(ISensorAlarmService.class);
			// Each service must both appear in the load order and report itself loaded.
			for (IStartupService service : new IStartupService[] { actions, policies, deviceAlarms, text, sensorAlarms }) {
				assertTrue(order.contains(service));
				assertTrue(service.isLoaded());
			}
			// Only these two orderings are checked; the other services may load in any order.
			assertTrue(order.indexOf(actions) < order.indexOf(policies));
			assertTrue(order.indexOf(deviceAlarms) < order.indexOf(text));
		} finally {
			// Stopping in finally keeps a failed assertion from leaving this host running into the
			// next test.
			host.stop();
		}
	}

	@Test
	void loadsNoneForAUserWhoMayNotConfigureDevices() throws Exception {
		ServerState state = Clients.newState();
		// An empty permission set stands for the user without the right to configure devices.
		state.permissions.clear();
		ClientHost host = Clients.start(state);
		try {
			assertTrue(host.getLoaded().isEmpty());
			assertFalse(((IStartupService) Clients.service(ISensorAlarmService.class)).isLoaded());
		} finally {
			host.stop();
		}
	}

	@Test
	void sensorAlarmsAreNotLoadedWhenTheServerFailsTheirThresholdRequest() throws Exception {
		ServerState state = Clients.newState();
		state.add(new Device("rack", "Rack"));
		/* a threshold the server can't write out, so its answer to the rack's request fails */
		Maximum unwritable = new Maximum("rack", "temp", 30) {
			private static final long serialVersionUID = 1L;
			// A field of type Object, which does not implement Serializable, makes this subclass
			// unwritable.
			final Object lock = new Object();
		};
		unwritable.setIdentifier(state.newId());
		state.sensorThresholds.put(unwritable.getIdentifier(), unwritable);
		ClientHost host = Clients.start(state);
		try {
			ISensorAlarmService sensorAlarms = Clients.service(ISensorAlarmService.class);
			assertFalse(((IStartupService) sensorAlarms).isLoaded());
			assertFalse(sensorAlarms.hasLoaded());
			// The failure is confined to sensor alarms: device alarms still load.
			assertTrue(((IStartupService) Clients.service(IDeviceAlarmService.class)).isLoaded());
		} finally {
			host.stop();
		}
	}
}
