/*
 * Builds two UPS devices, each with onBattery and lowBattery alarms from "ups-defs", and one
 * temperature sensor with two disabled Maximum thresholds. One client is shared by both tests. The
 * tests assemble alarm trees by hand from the services' alarms and check display names, child
 * order, counts, id lists, enabled state and lookup of children by key.
 */
package com.obmenix.isxc.alarm.settings.model;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.netbotz.model.threshold.DeviceAlarmsEvent.AlarmsEntry;
import com.netbotz.server.ServerState;
import com.obmenix.isxc.alarm.settings.model.internal.wrappers.ParentDeviceAlarm;
import com.obmenix.isxc.alarm.settings.model.internal.wrappers.ParentDeviceTypeAlarm;
import com.obmenix.isxc.alarm.settings.model.internal.wrappers.ParentSensorAlarm;
import com.obmenix.isxc.client.ClientHost;
import com.obmenix.isxc.sensors.model.sensors.SensorTypeFilter;
import com.obmenix.isxc.threshold.Category;
import com.obmenix.isxc.threshold.model.Maximum;
import com.obmenix.varlib.model.devices.Device;
import com.obmenix.varlib.model.exposed.ExposedAlarmDefinitions;
import com.obmenix.varlib.model.exposed.ExposedAlarmDefinitions.ExposedAlarmDefInfo;
import com.obmenix.varlib.model.sensors.NumberSensor;
import com.obmenix.varlib.model.sensors.SensorFormat;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The alarm tree (ParentDeviceAlarm, ParentDeviceTypeAlarm, ParentSensorAlarm) over the services' alarms. */
class AlarmTreeTest {

	private static ClientHost host;

	@BeforeAll
	static void start() throws Exception {
		ServerState state = Clients.newState();
		ExposedAlarmDefinitions defs = new ExposedAlarmDefinitions("ups-defs");
		defs.put("onBattery", new ExposedAlarmDefInfo("On battery", "", ""));
		defs.put("lowBattery", new ExposedAlarmDefInfo("Battery low", "", ""));
		state.alarmDefinitions.put("ups-defs", defs);
		for (String ups : new String[] { "ups-1", "ups-2" }) {
			state.add(new Device(ups, ups));
			state.deviceDefinitionSets.put(ups, new ArrayList<String>(Arrays.asList("ups-defs")));
			state.alarmEntries.put(ups, new ArrayList<AlarmsEntry>(Arrays.asList(entry("onBattery"), entry("lowBattery"))));
		}
		state.sensors.put("temp-1", new NumberSensor("temp-1", "ups-1", "Temperature", new SensorFormat("°C"), 0.1,
				"temp", SensorTypeFilter.Type.TEMPERATURE));
		// Both thresholds are disabled, so a parent holding only them must report itself disabled.
		for (double max : new double[] { 30, 40 }) {
			Maximum hot = new Maximum("ups-1", "temp-1", max);
			hot.setIdentifier(state.newId());
			hot.setEnabled(false);
			state.sensorThresholds.put(hot.getIdentifier(), hot);
		}
		host = Clients.start(state);
	}

	private static AlarmsEntry entry(String code) {
		return new AlarmsEntry("apc", code, Category.BATTERY, "ups-defs", 3);
	}

	@AfterAll
	static void stop() {
		host.stop();
	}

	@Test
	void deviceAlarmTreeSortsCountsAndNamesItsChildren() {
		IDeviceAlarmService alarms = Clients.service(IDeviceAlarmService.class);
		// The Battery category parent gets one leaf alarm directly and two type parents. "on"
		// holds the onBattery alarms of both devices, and "low" holds only ups-1's lowBattery.
		ParentDeviceAlarm<IConfigurableAlarm> battery = new ParentDeviceAlarm<IConfigurableAlarm>(Category.BATTERY);
		ParentDeviceTypeAlarm<IConfigurableAlarm> on = new ParentDeviceTypeAlarm<IConfigurableAlarm>("onBattery", "ups-defs", "apc");
		ParentDeviceTypeAlarm<IConfigurableAlarm> low = new ParentDeviceTypeAlarm<IConfigurableAlarm>("lowBattery", "ups-defs", "apc");
		IDeviceConfigurableAlarm leaf = alarms.getDeviceAlarm("ups-2", "lowBattery", "apc");
		on.addAlarm(alarms.getDeviceAlarm("ups-1", "onBattery", "apc"));
		on.addAlarm(alarms.getDeviceAlarm("ups-2", "onBattery", "apc"));
		low.addAlarm(alarms.getDeviceAlarm("ups-1", "lowBattery", "apc"));
		battery.addAlarm(leaf);
		battery.addAlarm(on);
		battery.addAlarm(low);

		assertEquals("Battery", battery.getDisplayName());
		assertEquals("On battery", on.getDisplayName());
		// The children come back as leaf, low, on, not in the order they were added (leaf, on,
		// low).
		assertEquals(Arrays.asList(leaf, low, on), battery.getAlarms());
		// 4 = leaf 1 + on's 2 + low's 1. The type parents themselves are not counted.
		assertEquals(4, battery.getCount());
		// Only the direct leaf's id is listed; alarms held inside the type parents are not.
		assertEquals(Arrays.asList(leaf.getId()), battery.getAlarmIds());
		assertTrue(battery.isEnabled());
		// Type parents are found by the alarm code they were built with.
		assertSame(on, battery.getChildWithKey("onBattery"));
		assertTrue(battery.containsChildWithKey("lowBattery"));
		assertNull(battery.getChildWithKey("noBattery"));
		assertEquals("Merged", new ParentDeviceTypeAlarm<IConfigurableAlarm>("Merged").getDisplayName());
		// The list taken before clear still holds its three entries afterwards, so getAlarms hands
		// out a copy.
		List<IConfigurableAlarm> listed = battery.getAlarms();
		battery.clear();
		assertEquals(Arrays.asList(leaf, low, on), listed);
	}

	@Test
	void sensorAlarmTreeIsDisabledWhenEveryChildIsAndNamesCommunicationStatus() {
		ParentSensorAlarm<IConfigurableAlarm> temperature = new ParentSensorAlarm<IConfigurableAlarm>("temp-1", null);
		for (IConfigurableAlarm alarm : Clients.service(ISensorAlarmService.class).getAlarms()) {
			temperature.addAlarm(alarm);
		}
		// Both thresholds on temp-1 count, giving 2, and each contributes one alarm id.
		assertEquals(2, temperature.getCount());
		assertEquals(2, temperature.getAlarmIds().size());
		assertFalse(temperature.isEnabled());
		// The display name is the key as given.
		assertEquals("temp-1", temperature.getDisplayName());
		String status = IThresholdType.CommunicationStatusType.Communication_Status.toString();
		// For a key ending in the communication status name, for example "ups-1 Communication
		// Status", only "Communication Status" is shown.
		assertEquals(status, new ParentSensorAlarm<IConfigurableAlarm>("ups-1 " + status, null).getDisplayName());
	}
}
