/*
 * Exercises the sensor alarm service against an in-memory server. Devices, sensors, seven
 * thresholds and one policy association are set up before the client starts, and the service loads
 * all seven at startup. Tests read the service's cache and drive creation, update, removal and
 * per-device loading through it, comparing the results with the server's maps. A Recorder listener
 * turns each callback into a string, so tests can assert on events and their order. Each test
 * registers its own Recorder and removes it at the end; thresholds added by one test stay in the
 * shared state, so capacity is set relative to the state's size.
 */
package com.obmenix.isxc.alarm.settings.model;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.netbotz.parser.variable.NbAlertProfile;
import com.netbotz.server.ServerState;
import com.obmenix.isxc.alarm.settings.model.internal.requesters.DeleteThresholdsRequester;
import com.obmenix.isxc.alarm.settings.model.internal.requesters.SetThresholdsRequester;
import com.obmenix.isxc.client.ClientHost;
import com.obmenix.isxc.login.ServerConnectionData;
import com.obmenix.isxc.services.IStartupService;
import com.obmenix.isxc.sensors.model.sensors.SensorTypeFilter.Type;
import com.obmenix.isxc.threshold.model.Maximum;
import com.obmenix.isxc.threshold.model.Minimum;
import com.obmenix.isxc.threshold.model.SensorThreshold;
import com.obmenix.isxc.threshold.model.StateMatch;
import com.obmenix.isxc.threshold.model.Threshold;
import com.obmenix.isxc.util.Host;
import com.obmenix.varlib.model.devices.Bot;
import com.obmenix.varlib.model.devices.Device;
import com.obmenix.varlib.model.devices.DeviceGroup;
import com.obmenix.varlib.model.sensors.NumberSensor;
import com.obmenix.varlib.model.sensors.SensorFormat;
import com.obmenix.varlib.model.sensors.StateSensor;
import com.obmenix.varlib.model.threshold.ThresholdPolicyAssociation;

import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Sensor alarms listed, created, updated and removed, loaded per device, and the server's capacity. */
class SensorAlarmsTest {

	static ServerState state;
	static ClientHost host;
	static ISensorAlarmService alarms;
	static Bot rack;
	/**
	 * cam is a child of rack, and cam and ups sit in the row group; a and b serve only the load
	 * and unload test.
	 */
	static Device cam, ups, pdu, a, b;
	static SensorThreshold rackHot, camDry, doorOpen, pduHot, bHot;

	@BeforeAll
	static void start() throws Exception {
		state = Clients.newState();
		rack = state.add(new Bot("rack", "Rack", false));
		cam = state.add(new Device("cam", "Camera"));
		cam.setParentId("rack");
		ups = state.add(new Device("ups", "UPS"));
		DeviceGroup row = new DeviceGroup("row", "Row");
		row.getDeviceIds().addAll(Arrays.asList("cam", "ups"));
		state.rootGroup.getChildren().add(row);
		pdu = state.add(new Device("pdu", "PDU"));
		a = state.add(new Device("a", "A"));
		b = state.add(new Device("b", "B"));
		// Every device but ups gets a temperature sensor named after it; ups gets the door sensor.
		for (String d : new String[] { "rack", "cam", "pdu", "a", "b" }) {
			state.sensors.put(d + "-t", new NumberSensor(d + "-t", d, "Temp", new SensorFormat("°C"), 0.1, "temp", Type.TEMPERATURE));
		}
		state.sensors.put("door", new StateSensor("door", "ups", "Door", new SensorFormat(Map.of(0, "Closed", 1, "Open")), 1, "state", Type.DOOR));
		rackHot = put(new Maximum("rack", "rack-t", 30), "Rack hot");
		camDry = put(new Minimum("cam", "cam-t", 10), "Camera cold");
		doorOpen = put(new StateMatch("ups", "door", 1), "Door open");
		pduHot = put(new Maximum("pdu", "pdu-t", 35), "PDU hot");
		// a holds two thresholds and b one, which gives the counts 2 and 1 in the loading test.
		put(new Maximum("a", "a-t", 1), "A1");
		put(new Minimum("a", "a-t", 0), "A2");
		bHot = put(new Maximum("b", "b-t", 1), "B1");
		NbAlertProfile night = new NbAlertProfile();
		night.setId("night");
		night.setLabel("Night");
		state.profiles.put("night", night);
		// The night policy starts with rackHot alone, stored as its id in string form.
		state.associations.put("night", new ThresholdPolicyAssociation("night", List.of(String.valueOf(rackHot.getIdentifier()))));
		host = Clients.start(state);
		alarms = Clients.service(ISensorAlarmService.class);
	}

	static SensorThreshold put(SensorThreshold t, String label) {
		t.setIdentifier(state.newId());
		t.setLabel(label);
		state.sensorThresholds.put(t.getIdentifier(), t);
		return t;
	}

	@AfterAll
	static void stop() {
		host.stop();
	}

	/**
	 * TreeSet keeps ids sorted, so sets built from alarms and from thresholds compare equal
	 * whatever their source order.
	 */
	static Set<Long> ids(Collection<? extends IConfigurableAlarm> list) {
		Set<Long> ids = new TreeSet<Long>();
		list.forEach(alarm -> ids.add(alarm.getId()));
		return ids;
	}

	static Set<Long> ids(Threshold... thresholds) {
		Set<Long> ids = new TreeSet<Long>();
		Arrays.stream(thresholds).forEach(t -> ids.add(t.getIdentifier()));
		return ids;
	}

	@Test
	void listsTheThresholdsLoadedAtStart() {
		assertTrue(alarms.hasLoaded());
		// Startup progress counts the seven thresholds put in start.
		assertEquals("7/7", host.getStarter().getProgress((IStartupService) alarms));
		assertEquals(state.sensorThresholds.size(), alarms.getTotalThresholdCount());
		assertTrue(ids(alarms.getAlarms()).containsAll(ids(rackHot, camDry, doorOpen)));
		// A device's alarms include those of its children: rack yields rackHot plus cam's camDry.
		assertEquals(ids(rackHot, camDry), ids(alarms.getConfigurableAlarms(List.of(rack))));
		// A group yields the alarms of its member devices, cam and ups.
		assertEquals(ids(camDry, doorOpen), ids(alarms.getConfigurableAlarms(state.rootGroup.getChildren().get(0))));
		INotificationPolicyService policies = Clients.service(INotificationPolicyService.class);
		// Filtering by the night policy keeps only rackHot, the sole threshold in its association.
		assertEquals(ids(rackHot), ids(alarms.getConfigurableAlarms(List.of(rack, ups), policies.getNotificationPolicyById("night"))));
		assertEquals(ids(doorOpen), ids(alarms.getConfigurableAlarms(List.of(rack, ups, cam), Type.DOOR)));
		assertEquals(ids(rackHot, camDry, doorOpen), ids(alarms.getConfigurableAlarms(alarms.getConfigurableAlarms(List.of(rack, ups)), ISensorConfigurableAlarm.class)));
		// None of these alarms is a device alarm, so filtering by that interface gives an empty
		// result.
		assertTrue(alarms.getConfigurableAlarms(alarms.getAlarms(), IDeviceConfigurableAlarm.class).isEmpty());
		IConfigurableAlarm dry = alarms.getAlarmFromThresholdId(camDry.getIdentifier());
		assertEquals("Camera cold", dry.getName());
		// For a loaded threshold, thresholdToAlarm returns the cached alarm instance.
		assertSame(dry, alarms.thresholdToAlarm(camDry));
		assertEquals(cam, alarms.getAlarmParent(dry));
		assertEquals(Set.of(rack, cam), alarms.getAlarmParents(ids(rackHot, camDry)));
		assertEquals(ids(rackHot, camDry), new TreeSet<Long>(alarms.getConfigurableAlarmIds(List.of(rack))));
		// rack's total counts its child cam's alarm too, while cam counts only its own.
		assertEquals(2, alarms.getTotalAlarmsCount(rack));
		assertEquals(1, alarms.getAlarmCount(cam));
		// A threshold put on the server after startup is not cached and gets null from
		// thresholdToAlarm with false, yet getConfigurableAlarm fetches it by device and id.
		SensorThreshold late = put(new StateMatch("ups", "door", 0), "Not loaded");
		assertNull(alarms.getAlarmFromThresholdId(late.getIdentifier()));
		assertNull(alarms.thresholdToAlarm(late, false));
		assertEquals("Not loaded", alarms.getConfigurableAlarm("ups", late.getIdentifier()).getName());
		// Removed again so later tests that count the server's thresholds are not affected.
		state.sensorThresholds.remove(late.getIdentifier());
	}

	@Test
	void createsAlarmsOnTheServerAndInPolicies() {
		Recorder recorder = listen();
		List<Threshold> made = List.of(new Maximum("pdu", "pdu-t", 40), new Maximum("pdu", "pdu-t", 45));
		made.get(0).setLabel("PDU 40");
		made.get(1).setLabel("PDU 45");
		// Temporary ids are assigned before sending; the created alarms are read back from the
		// recorder.
		alarms.generateTempIds(made);
		alarms.addConfigurableAlarmsToServer(made, List.of("night"));
		Clients.pump(() -> recorder.created.size() == 2);
		// The service announces the wait, reports each of the two as an increment out of 2, then
		// sends one completion naming both.
		assertEquals(List.of("wait", "inc 0/2", "inc 1/2", "created 2 [PDU 40, PDU 45]"), recorder.events.subList(0, 4));
		for (long id : ids(recorder.created)) {
			assertTrue(state.sensorThresholds.containsKey(id));
			// Each new id was added to the night association as a string.
			assertTrue(state.associations.get("night").containsThresholdId(String.valueOf(id)));
			assertTrue(alarms.getAlarmFromThresholdId(id) != null);
		}
		alarms.removeConfigurableAlarmsListener(recorder);
	}

	@Test
	void aRefusedSetStillReportsCompletion() {
		Recorder recorder = listen();
		int held = state.sensorThresholds.size();
		// Capacity equal to the current count makes the server refuse one more.
		state.thresholdCapacity = held;
		Threshold tooMany = new Minimum("pdu", "pdu-t", 1);
		alarms.generateTempIds(List.of(tooMany));
		alarms.addConfigurableAlarmsToServer(tooMany);
		// Restored before asserting, so a failing assertion cannot leave later tests capped.
		state.thresholdCapacity = 150000;
		// Asserted without waiting: even a refused set reports completion, with amount 1, no
		// alarms and no increments.
		assertEquals(List.of("wait", "created 1 []"), recorder.events);
		assertEquals(held, state.sensorThresholds.size());
		Threshold byAnotherClient = new Minimum("pdu", "pdu-t", 3);
		byAnotherClient.setLabel("PDU cold");
		// A requester run directly, as another client would, changes the server outside the
		// service; the service must still report the new alarm as added.
		new SetThresholdsRequester(ServerConnectionData.getInstance().getHost(), List.of(byAnotherClient)).run();
		Clients.pump(() -> recorder.has("added [PDU cold]"));
		alarms.removeConfigurableAlarmsListener(recorder);
	}

	@Test
	void updatesAndRemovesAnAlarm() throws Exception {
		Recorder recorder = listen();
		Maximum hotter = new Maximum("pdu", "pdu-t", 50);
		// Reusing pduHot's id makes this an update of that threshold.
		hotter.setIdentifier(pduHot.getIdentifier());
		hotter.setLabel("PDU very hot");
		alarms.updateConfigurableAlarm(hotter);
		Clients.pump(() -> recorder.has("updated [PDU very hot]"));
		// Updates send no wait event.
		assertFalse(recorder.has("wait"));
		assertEquals(50, ((Maximum) state.sensorThresholds.get(hotter.getIdentifier())).getMaximumValue());
		IConfigurableAlarm alarm = alarms.getAlarmFromThresholdId(hotter.getIdentifier());
		assertEquals("PDU very hot", alarm.getName());
		String removed = "removed [" + hotter.getIdentifier() + "]";
		Host server = ServerConnectionData.getInstance().getHost();
		// With the host pointed at nothing listening, the removal fails: the cached alarm stays
		// the same instance and no removal event is recorded yet.
		ServerConnectionData.getInstance().setHost(Clients.nothingListening());
		alarms.removeConfiguredAlarms(List.of(alarm));
		// The real host is restored before asserting so later calls reach the server.
		ServerConnectionData.getInstance().setHost(server);
		assertSame(alarm, alarms.getAlarmFromThresholdId(hotter.getIdentifier()));
		assertFalse(recorder.has(removed));
		alarms.removeConfiguredAlarms(List.of(alarm));
		// After the second attempt the test waits for two removal events for this id before
		// checking the server and the cache.
		Clients.pump(() -> recorder.events.stream().filter(removed::equals).count() == 2);
		assertFalse(state.sensorThresholds.containsKey(hotter.getIdentifier()));
		assertNull(alarms.getAlarmFromThresholdId(hotter.getIdentifier()));
		alarms.removeConfigurableAlarmsListener(recorder);
	}

	@Test
	void unloadsLoadsAndStopsLoadingDevices() throws Exception {
		Recorder recorder = listen();
		List<Device> both = List.of(a, b);
		// Unloading reports a status change for both devices before it returns, so it is asserted
		// without waiting.
		alarms.unloadAlarms(both);
		assertTrue(recorder.has("status [a, b]"));
		assertTrue(alarms.areNoAlarmsLoaded(both));
		// Totals still come from the server after unloading: a has 2.
		assertEquals(2, alarms.getTotalAlarmsCount(a));
		assertTrue(alarms.canAlarmsBeLoaded(both));
		assertFalse(alarms.canAlarmsBeUnloaded(both));
		// Alarms to load for a and b together: 2 + 1 = 3.
		assertEquals(3, alarms.getAlarmCountToLoad(both));
		assertEquals(2, alarms.getAlarmCountToLoad(Map.of("a", alarms.getThresholdIds("a"))));
		// From here on, the listener parks the service thread at its next status change.
		recorder.gate = new CountDownLatch(1);
		// loadAlarms returns how many alarms it will load: 2 for a, 1 for b.
		assertEquals(2, alarms.loadAlarms(List.of(a)));
		assertEquals(1, alarms.loadAlarms(List.of(b)));
		// Once blocked, a's status change has been reported while b's load is still in progress,
		// so b can be stopped but not loaded.
		Clients.pump(() -> recorder.has("blocked"));
		assertTrue(recorder.has("status [a]"));
		assertEquals(2, alarms.getAlarmCount(a));
		assertTrue(alarms.areAllAlarmsLoaded(List.of(a)));
		assertTrue(alarms.canAlarmsBeUnloaded(List.of(a)));
		assertTrue(alarms.isLoading("b"));
		assertTrue(alarms.canAlarmsBeStopped(List.of(b)));
		assertFalse(alarms.canAlarmsBeLoaded(List.of(b)));
		// Stopping b before releasing the gate keeps b's alarms out: b ends with 0 loaded, while
		// A1 and A2 are added exactly once.
		alarms.stopLoadingAlarms(List.of(b));
		recorder.gate.countDown();
		assertFalse(alarms.canAlarmsBeStopped(List.of(b)));
		assertFalse(alarms.areAllAlarmsLoaded(List.of(b)));
		Clients.pump(() -> !alarms.isLoading());
		assertEquals(1, recorder.events.stream().filter("added [A1, A2]"::equals).count());
		assertEquals(0, alarms.getAlarmCount(b));
		// Reloading rack restores both its own alarm and cam's.
		alarms.unloadAlarms(List.of(rack));
		alarms.loadAlarms(List.of(rack));
		Clients.pump(() -> !alarms.isLoading());
		assertEquals(ids(rackHot, camDry), ids(alarms.getConfigurableAlarms(List.of(rack))));
		// bHot is deleted on the server directly; the service must drop it from b's total and
		// report its id removed.
		new DeleteThresholdsRequester(ServerConnectionData.getInstance().getHost(), List.of(bHot)).run();
		Clients.pump(() -> alarms.getTotalAlarmsCount(b) == 0 && recorder.has("removed [" + bHot.getIdentifier() + "]"));
		alarms.removeConfigurableAlarmsListener(recorder);
	}

	@Test
	void capacityFollowsTheThresholdsAdded() {
		// Five slots above the current count: remaining is 5, then 4 right after one add, before
		// the pump sees the new total.
		state.thresholdCapacity = state.sensorThresholds.size() + 5;
		assertEquals(5, alarms.getRemainingThresholdCapacity());
		int total = alarms.getTotalThresholdCount();
		alarms.addConfigurableAlarmsToServer(new Minimum("pdu", "pdu-t", 2));
		assertEquals(4, alarms.getRemainingThresholdCapacity());
		Clients.pump(() -> alarms.getTotalThresholdCount() == total + 1);
		state.thresholdCapacity = 150000;
		assertEquals(150000, alarms.getMaxAlarmCount());
		// Here the warning count is half the maximum: 150000 / 2 = 75000.
		assertEquals(75000, alarms.getWarningLoadingCount());
	}

	static Recorder listen() {
		Recorder recorder = new Recorder();
		alarms.addConfigurableAlarmsListener(recorder);
		return recorder;
	}

	/** Records what the service tells its listeners; holds the service's thread on a status change while gated. */
	static class Recorder implements IConfigurableAlarmListener {
		/**
		 * Appended from callbacks on the service's thread while the test reads, hence
		 * copy-on-write lists.
		 */
		final List<String> events = new CopyOnWriteArrayList<String>();
		final List<IConfigurableAlarm> created = new CopyOnWriteArrayList<IConfigurableAlarm>();
		/**
		 * Set by the test thread and read on the callback thread, so volatile.
		 */
		volatile CountDownLatch gate;

		boolean has(String event) {
			return events.contains(event);
		}

		/**
		 * Sorted names give a stable string for each event, such as [PDU 40, PDU 45].
		 */
		static Set<String> names(Collection<IConfigurableAlarm> list) {
			Set<String> names = new TreeSet<String>();
			list.forEach(alarm -> names.add(alarm.getName()));
			return names;
		}

		public void configurableAlarmsAdded(Collection<IConfigurableAlarm> added) {
			events.add("added " + names(added));
		}

		public void configurableAlarmsRemoved(Collection<String> deviceIds, Collection<Long> ids) {
			// Only the threshold ids go into the event; the device ids are ignored.
			events.add("removed " + new TreeSet<Long>(ids));
		}

		public void configurableAlarmsUpdated(Collection<IConfigurableAlarm> updated) {
			events.add("updated " + names(updated));
		}

		public void waitForConfigurableAlarms() {
			events.add("wait");
		}

		public void recieveConfigurableAlarmsIncrement(int count, int total) {
			events.add("inc " + count + "/" + total);
		}

		public void allConfigurableAlarmsCreated(int amount, String type, String modifier, Collection<IConfigurableAlarm> alarms) {
			created.addAll(alarms);
			events.add("created " + amount + " " + names(alarms));
		}

		public void loadingAlarmsStatusChanged(Collection<Device> devices) {
			Set<String> ids = new TreeSet<String>();
			devices.forEach(d -> ids.add(d.getId()));
			events.add("status " + ids);
			// Blocks only on the thread named Sensor Alarm Service, so status callbacks on the
			// test thread, like the one from unloadAlarms, cannot stall the test; the wait gives
			// up after ten seconds.
			if (gate != null && Thread.currentThread().getName().startsWith("Sensor Alarm Service")) {
				events.add("blocked");
				try {
					gate.await(10, TimeUnit.SECONDS);
				} catch (InterruptedException e) {
					// Restores the interrupt flag that the catch cleared.
					Thread.currentThread().interrupt();
				}
			}
		}
	}
}
