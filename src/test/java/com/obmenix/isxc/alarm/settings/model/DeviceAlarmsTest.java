/*
 * Checks the device alarm service on four devices that all use the definition set "defs". ups has
 * two entries, ups2 and crac have one each, and pdu has none. An exposed alarm with id 500
 * overrides ups2's onBattery texts, severity and enabled flag, and ups and pdu start on policy p1.
 * The tests share one client and run in @Order sequence. Tests 3 to 5 change the server state that
 * later tests see, such as crac's policy, the exposed alarms and crac's entries, so reordering
 * them changes the expected results.
 */
package com.obmenix.isxc.alarm.settings.model;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.netbotz.model.threshold.DeviceAlarmsEvent.AlarmsEntry;
import com.netbotz.parser.variable.NbAlertProfile;
import com.netbotz.server.ServerState;
import com.obmenix.isxc.client.ClientHost;
import com.obmenix.isxc.services.IStartupService;
import com.obmenix.isxc.threshold.Category;
import com.obmenix.isxc.threshold.Severity;
import com.obmenix.isxc.threshold.model.ExposedDeviceAlarm;
import com.obmenix.varlib.model.devices.Device;
import com.obmenix.varlib.model.exposed.ExposedAlarmDefinitions;
import com.obmenix.varlib.model.exposed.ExposedAlarmDefinitions.ExposedAlarmDefInfo;
import com.obmenix.varlib.model.threshold.ThresholdPolicyAssociation;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/** Device alarms listed, device alarm policy, exposed device alarms, device alarm entries changed. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class DeviceAlarmsTest {

	static ClientHost host;
	static ServerState state;
	static IDeviceAlarmService service;

	@BeforeAll
	static void start() throws Exception {
		state = Clients.newState();
		for (String id : new String[] { "ups", "ups2", "crac", "pdu" }) {
			state.add(new Device(id, id.toUpperCase()));
			state.deviceDefinitionSets.put(id, List.of("defs"));
		}
		// The severity ints map to Severity values: 3 gives CRITICAL in test 1 and 4 gives FAILURE
		// in test 5.
		state.alarmEntries.put("ups", new ArrayList<AlarmsEntry>(List.of(entry("onBattery", Category.BATTERY, 3), entry("overload", Category.POWER, 2))));
		state.alarmEntries.put("ups2", new ArrayList<AlarmsEntry>(List.of(entry("onBattery", Category.BATTERY, 3))));
		state.alarmEntries.put("crac", new ArrayList<AlarmsEntry>(List.of(entry("hot", Category.TEMPERATURE, 1))));
		ExposedAlarmDefinitions defs = new ExposedAlarmDefinitions("defs");
		defs.put("onBattery", new ExposedAlarmDefInfo("On battery", "Runs on battery.", "Check the input."));
		state.alarmDefinitions.put("defs", defs);
		// The key 500L must match the identifier set here. This alarm replaces ups2's onBattery
		// description, recommended action, severity and enabled flag, while the name still comes
		// from "defs".
		ExposedDeviceAlarm exposed = new ExposedDeviceAlarm("ups2", "apc", "onBattery", "defs", Category.BATTERY);
		exposed.setIdentifier(500);
		exposed.setCustomDescription("Ours");
		exposed.setCustomRecommendedAction("Call Bob");
		exposed.setSeverity(Severity.WARNING);
		exposed.setEnabled(false);
		state.exposedAlarms.put(500L, exposed);
		state.devicePolicies.putAll(Map.of("ups", "p1", "pdu", "p1"));
		NbAlertProfile profile = new NbAlertProfile();
		profile.setId("p2");
		profile.setLabel("Night");
		state.profiles.put("p2", profile);
		state.associations.put("p2", new ThresholdPolicyAssociation("p2", new ArrayList<String>()));
		host = Clients.start(state);
		service = Clients.service(IDeviceAlarmService.class);
	}

	@AfterAll
	static void stop() {
		host.stop();
	}

	static AlarmsEntry entry(String code, Category category, int severity) {
		return new AlarmsEntry("apc", code, category, "defs", severity);
	}

	@Test
	@Order(1)
	void alarmsLoadedByDeviceWithTheirTexts() {
		Device ups = state.devices.get("ups");
		// The starter reports this service's progress as "5/5" once loading is complete.
		assertEquals("5/5", host.getStarter().getProgress((IStartupService) service));
		// 4 = ups 2 + ups2 1 + crac 1; pdu has no entries.
		assertEquals(4, service.getAlarms().size());
		assertEquals(2, service.getDeviceAlarms("ups").size());
		// ups 2 + crac 1 = 3, and in the next line ups 2 + ups2 1 = 3 as well.
		assertEquals(3, service.getDeviceAlarms(List.of(ups, state.devices.get("crac"))).size());
		assertEquals(3, service.getAlarmCount(ups, state.devices.get("ups2")));
		assertEquals(List.of(Category.BATTERY, Category.POWER, Category.TEMPERATURE), service.getDeviceAlarmCategories());
		assertEquals("Battery", service.getCategoryDisplayName(Category.BATTERY));
		IDeviceConfigurableAlarm plain = service.getDeviceAlarm("ups", "onBattery", "apc");
		assertEquals(List.of("On battery", "Runs on battery.", "Check the input.", "apc"),
				List.of(plain.getName(), plain.getActiveDescription(), plain.getRecommendedActions(), plain.getNamespace()));
		assertEquals(Severity.CRITICAL, plain.getSeverity());
		assertEquals(Category.BATTERY, plain.getCategory());
		assertTrue(plain.isEnabled());
		IDeviceConfigurableAlarm set = service.getDeviceAlarm("ups2", "onBattery", "apc");
		// The name still comes from "defs", while the description and action come from exposed
		// alarm 500.
		assertEquals(List.of("On battery", "Ours", "Call Bob"), List.of(set.getName(), set.getActiveDescription(), set.getRecommendedActions()));
		assertEquals(Severity.WARNING, set.getSeverity());
		assertFalse(set.isEnabled());
		// onBattery appears on ups and ups2, giving 2.
		assertEquals(2, service.getAllAlarmsOfSameType(plain).size());
	}

	@Test
	@Order(2)
	void alarmMadeFromAThresholdAlone() {
		// Id 900 is not in state.exposedAlarms, so the alarm is built from this threshold alone.
		ExposedDeviceAlarm unsaved = new ExposedDeviceAlarm("ups", "apc", "onBattery", "defs", Category.BATTERY);
		unsaved.setIdentifier(900);
		ISensorAlarmService sensorAlarms = Clients.service(ISensorAlarmService.class);
		// The sensor alarm service turns this ExposedDeviceAlarm into a device alarm, and its
		// recommended action still comes from "defs".
		IDeviceConfigurableAlarm alone = (IDeviceConfigurableAlarm) sensorAlarms.thresholdToAlarm(unsaved);
		assertEquals("Check the input.", alone.getRecommendedActions());
		assertFalse(alone.equals(service.getDeviceAlarm("ups", "onBattery", "apc")));
		assertFalse(service.getDeviceAlarm("ups", "onBattery", "apc").equals(service.getDeviceAlarm("ups2", "onBattery", "apc")));
		// Two conversions of the same threshold are equal, so the set holds 1; the loaded ups
		// alarm and the ups2 alarm both differ from it and from each other.
		assertEquals(1, new HashSet<IConfigurableAlarm>(List.of(alone, sensorAlarms.thresholdToAlarm(unsaved))).size());
	}

	@Test
	@Order(3)
	void policyOfDevicesSetOnTheServer() {
		assertEquals("p1", service.getDeviceAlarmPolicy("ups"));
		List<String> told = new CopyOnWriteArrayList<String>();
		service.addDeviceAlarmPolicyListener(() -> told.add("told"));
		// One call covering two devices: the server map changes at once, and the policy listener
		// is told once in total.
		service.setDeviceAlarmPolicy(List.of("ups2", "crac"), "p2");
		assertEquals("p2", state.devicePolicies.get("crac"));
		assertEquals("p2", service.getDeviceAlarmPolicy(state.devices.get("ups2")));
		assertEquals(List.of("crac", "ups2"), sorted(service.getDevicesForPolicy("p2")));
		assertEquals(List.of("crac", "ups2"),
				sorted(Clients.service(INotificationPolicyService.class).getNotificationPolicyById("p2").getDeviceAlarmDevices()));
		assertEquals(1, told.size());
		// Deleting pdu on the server also drops its policy, so null comes back.
		host.getServer().deleteDevice("pdu");
		assertNull(service.getDeviceAlarmPolicy("pdu"));
	}

	@Test
	@Order(4)
	void exposedAlarmsSetAndDeleted() {
		Recorder recorder = listen();
		ExposedDeviceAlarm exposed = new ExposedDeviceAlarm("crac", "apc", "hot", "defs", Category.TEMPERATURE);
		exposed.setSeverity(Severity.ERROR);
		// The exposed alarm is created without an identifier. The id the server assigns is read
		// back through the alarm's getThresholdId, and the severity is ERROR both on the server
		// and in the client alarm right away.
		service.setExposedDeviceAlarms(List.of(exposed));
		IDeviceConfigurableAlarm hot = service.getDeviceAlarm("crac", "hot", "apc");
		Long id = hot.getThresholdId();
		assertEquals(Severity.ERROR, state.exposedAlarms.get(id).getSeverity());
		assertEquals(Severity.ERROR, hot.getSeverity());
		// The update notification only arrives once the Display loop has run.
		Clients.pump(() -> recorder.updated.contains(hot));
		service.deleteExposedDeviceAlarms(List.of(String.valueOf(id)));
		// After deletion the alarm keeps existing but no longer holds a threshold.
		assertNull(hot.getThreshold());
		assertFalse(state.exposedAlarms.containsKey(id));
		// Removed so that only the next test's recorder is told about later changes.
		service.removeDeviceAlarmListener(recorder);
	}

	@Test
	@Order(5)
	void entriesChangedOnTheServer() {
		Recorder recorder = listen();
		IDeviceConfigurableAlarm hot = service.getDeviceAlarm("crac", "hot", "apc");
		// The three maps are added, changed and removed entries: crac gains fanFail, ups's
		// overload goes to severity 4, and crac loses hot.
		host.getServer().changeAlarmEntries(Map.of("crac", List.of(entry("fanFail", Category.COOLING, 2))),
				Map.of("ups", List.of(entry("overload", Category.POWER, 4))), Map.of("crac", List.of(entry("hot", Category.TEMPERATURE, 1))));
		IDeviceConfigurableAlarm fan = service.getDeviceAlarm("crac", "fanFail", "apc");
		IDeviceConfigurableAlarm overload = service.getDeviceAlarm("ups", "overload", "apc");
		assertEquals(List.of(fan), recorder.created);
		// COOLING is new, so the category listener is told.
		assertTrue(recorder.categories.contains(Category.COOLING));
		assertEquals(Severity.FAILURE, overload.getSeverity());
		assertNull(service.getDeviceAlarm("crac", "hot", "apc"));
		assertFalse(service.getAlarms().contains(hot));
		// Still 4: the earlier 4, minus crac's hot, plus crac's fanFail.
		assertEquals(4, service.getAlarms().size());
		// crac is reported for the removed entry.
		assertEquals(List.of("crac"), recorder.deletedDevices);
		Clients.pump(() -> recorder.updated.contains(overload));
		service.removeDeviceAlarmListener(recorder);
	}

	static List<String> sorted(Collection<String> ids) {
		// Sorted because the order of the devices returned for a policy is not checked.
		return ids.stream().sorted().toList();
	}

	static Recorder listen() {
		Recorder recorder = new Recorder();
		service.addDeviceAlarmListener(recorder);
		return recorder;
	}

	/** Records what the listener is told. */
	static class Recorder implements IDeviceAlarmListener {
		/**
		 * The lists keep every notification in arrival order, so tests can check both contents and
		 * absence, reading them while the Display loop is being pumped.
		 */
		final List<IDeviceConfigurableAlarm> created = new CopyOnWriteArrayList<IDeviceConfigurableAlarm>();
		final List<IDeviceConfigurableAlarm> updated = new CopyOnWriteArrayList<IDeviceConfigurableAlarm>();
		final List<Category> categories = new CopyOnWriteArrayList<Category>();
		final List<String> deletedDevices = new CopyOnWriteArrayList<String>();

		public void deviceAlarmsCreated(Collection<IDeviceConfigurableAlarm> alarms) {
			created.addAll(alarms);
		}

		public void deviceAlarmsUpdated(Collection<IDeviceConfigurableAlarm> alarms) {
			updated.addAll(alarms);
		}

		/**
		 * Only the device ids are kept; the deleted alarm ids are not recorded.
		 */
		public void deviceAlarmsDeleted(Collection<Long> ids, Collection<String> deviceIds) {
			deletedDevices.addAll(deviceIds);
		}

		public void categoriesUpdated(Collection<Category> all) {
			categories.addAll(all);
		}
	}
}
