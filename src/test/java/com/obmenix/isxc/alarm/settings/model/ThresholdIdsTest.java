/*
 * Checks GetThresholdIdsRequester against one server state built once for all tests and stopped
 * afterwards. The state has two devices and one temperature sensor on rack-1, with a maximum and a
 * minimum threshold on that sensor. The test runs the requester twice, once with an array of
 * device ids and once with a list of Device objects. Each time it compares the returned map of
 * device id to threshold id strings with the server's own threshold keys.
 */
package com.obmenix.isxc.alarm.settings.model;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.netbotz.server.ServerState;
import com.obmenix.isxc.alarm.settings.model.internal.requesters.GetThresholdIdsRequester;
import com.obmenix.isxc.client.ClientHost;
import com.obmenix.isxc.login.ServerConnectionData;
import com.obmenix.isxc.sensors.model.sensors.SensorTypeFilter;
import com.obmenix.isxc.threshold.model.Maximum;
import com.obmenix.isxc.threshold.model.Minimum;
import com.obmenix.varlib.model.devices.Device;
import com.obmenix.varlib.model.sensors.NumberSensor;
import com.obmenix.varlib.model.sensors.SensorFormat;

import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** GetThresholdIdsRequester gets the server's threshold ids per device. */
class ThresholdIdsTest {

	private static ServerState state;
	private static ClientHost host;

	@BeforeAll
	static void start() throws Exception {
		state = Clients.newState();
		state.add(new Device("rack-1", "Rack 1"));
		state.add(new Device("rack-2", "Rack 2"));
		state.sensors.put("temp-1", new NumberSensor("temp-1", "rack-1", "Temperature", new SensorFormat("°C"), 0.1,
				"temp", SensorTypeFilter.Type.TEMPERATURE));
		Maximum hot = new Maximum("rack-1", "temp-1", 30);
		// The id from newId is both the threshold's identifier and its key in sensorThresholds.
		hot.setIdentifier(state.newId());
		state.sensorThresholds.put(hot.getIdentifier(), hot);
		Minimum cold = new Minimum("rack-1", "temp-1", 10);
		cold.setIdentifier(state.newId());
		state.sensorThresholds.put(cold.getIdentifier(), cold);
		host = Clients.start(state);
	}

	@AfterAll
	static void stop() {
		host.stop();
	}

	@Test
	void getsThresholdIdsByDeviceIdsAndByDevices() {
		// Every threshold in the state belongs to rack-1, so all keys are rack-1's expected ids,
		// turned into strings as the requester returns them, e.g. a key 7L becomes "7".
		Set<String> rack1 = new HashSet<String>();
		for (Long id : state.sensorThresholds.keySet()) {
			rack1.add(String.valueOf(id));
		}
		GetThresholdIdsRequester byIds = new GetThresholdIdsRequester(ServerConnectionData.getInstance().getHost(),
				new String[] { "rack-1", "rack-2" });
		byIds.run();
		Map<String, Collection<String>> ids = byIds.getRequestedThresholdIds();
		// Compared as sets so the order of the ids does not matter.
		assertEquals(rack1, new HashSet<String>(ids.get("rack-1")));
		// rack-2 has no thresholds but must still be a key: List.copyOf would throw on a null
		// collection.
		assertEquals(List.of(), List.copyOf(ids.get("rack-2")));

		GetThresholdIdsRequester byDevices = new GetThresholdIdsRequester(ServerConnectionData.getInstance().getHost(),
				Arrays.asList(state.devices.get("rack-1")));
		byDevices.run();
		// Only the requested device appears as a key.
		assertEquals(Set.of("rack-1"), byDevices.getRequestedThresholdIds().keySet());
		assertEquals(rack1, new HashSet<String>(byDevices.getRequestedThresholdIds().get("rack-1")));
	}
}
