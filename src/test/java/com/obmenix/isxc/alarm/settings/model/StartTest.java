package com.obmenix.isxc.alarm.settings.model;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.netbotz.server.ServerState;
import com.obmenix.isxc.client.ClientHost;
import com.obmenix.isxc.services.IStartupService;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

/** The start: plugin.xml → workbench → the five services, loaded in loadAfter() order when the user may. */
class StartTest {

	@Test
	void startsTheFiveServicesInLoadAfterOrder() throws Exception {
		ClientHost host = Clients.start(Clients.newState());
		try {
			List<Object> order = new ArrayList<Object>(host.getLoaded());
			assertEquals(5, order.size());
			IStartupService actions = (IStartupService) Clients.service(IAlarmActionService.class);
			IStartupService policies = (IStartupService) Clients.service(INotificationPolicyService.class);
			IStartupService deviceAlarms = (IStartupService) Clients.service(IDeviceAlarmService.class);
			IStartupService text = (IStartupService) Clients.service(IAlarmTextService.class);
			IStartupService sensorAlarms = (IStartupService) Clients.service(ISensorAlarmService.class);
			for (IStartupService service : new IStartupService[] { actions, policies, deviceAlarms, text, sensorAlarms }) {
				assertTrue(order.contains(service));
				assertTrue(service.isLoaded());
			}
			assertTrue(order.indexOf(actions) < order.indexOf(policies));
			assertTrue(order.indexOf(deviceAlarms) < order.indexOf(text));
		} finally {
			host.stop();
		}
	}

	@Test
	void loadsNoneForAUserWhoMayNotConfigureDevices() throws Exception {
		ServerState state = Clients.newState();
		state.permissions.clear();
		ClientHost host = Clients.start(state);
		try {
			assertTrue(host.getLoaded().isEmpty());
			assertFalse(((IStartupService) Clients.service(ISensorAlarmService.class)).isLoaded());
		} finally {
			host.stop();
		}
	}
}
