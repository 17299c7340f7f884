/*
 * Checks the alarm text service for one UPS whose entry points at the definition set "ups-defs".
 * The name, description and recommended action must come out the same whether asked by exposed
 * alarm or by code, set and device. An unknown device or code gives
 * Messages.thresholdNotLoadedText. Changes made on the server to the definitions, or to the sets
 * listed for the device, show on the next call without pumping the Display.
 */
package com.obmenix.isxc.alarm.settings.model;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.netbotz.model.threshold.DeviceAlarmsEvent.AlarmsEntry;
import com.netbotz.server.ServerState;
import com.obmenix.isxc.client.ClientHost;
import com.obmenix.isxc.threshold.Category;
import com.obmenix.isxc.threshold.model.ExposedDeviceAlarm;
import com.obmenix.varlib.model.devices.Device;
import com.obmenix.varlib.model.exposed.ExposedAlarmDefinitions;
import com.obmenix.varlib.model.exposed.ExposedAlarmDefinitions.ExposedAlarmDefInfo;

import java.util.List;

import org.junit.jupiter.api.Test;

/** Alarm text: names, descriptions and recommended actions from the server's alarm definitions. */
class AlarmTextTest {

	/**
	 * Only the name varies, so the test can change it on the server and see exactly that change.
	 */
	static ExposedAlarmDefinitions defs(String name) {
		ExposedAlarmDefinitions defs = new ExposedAlarmDefinitions("ups-defs");
		defs.put("onBattery", new ExposedAlarmDefInfo(name, "Runs on battery.", "Check the input."));
		return defs;
	}

	@Test
	void textsFromTheDefinitionsReadAgainWhenChanged() throws Exception {
		ServerState state = Clients.newState();
		state.add(new Device("ups", "UPS"));
		state.alarmEntries.put("ups", List.of(new AlarmsEntry("apc", "onBattery", Category.BATTERY, "ups-defs", 3)));
		state.deviceDefinitionSets.put("ups", List.of("ups-defs"));
		state.alarmDefinitions.put("ups-defs", defs("On battery"));
		ClientHost host = Clients.start(state);
		// This test starts its own client, so it must stop it even when an assertion fails.
		try {
			IAlarmTextService text = Clients.service(IAlarmTextService.class);
			ExposedDeviceAlarm exposed = new ExposedDeviceAlarm("ups", "apc", "onBattery", "ups-defs", Category.BATTERY);
			assertEquals(List.of("On battery", "Runs on battery.", "Check the input."),
					List.of(text.getActiveName(exposed), text.getActiveDescription(exposed), text.getRecommendedAction(exposed)));
			assertEquals(List.of("On battery", "Runs on battery.", "Check the input."), List.of(text.getActiveName("onBattery", "ups-defs", "ups"),
					text.getActiveDescription("onBattery", "ups-defs", "ups"), text.getRecommendedAction("onBattery", "ups-defs", "ups")));
			// The device "nobody" does not exist, so the not-loaded text comes back.
			assertEquals(Messages.thresholdNotLoadedText, text.getActiveName("onBattery", "ups-defs", "nobody"));
			assertEquals(Messages.thresholdNotLoadedText, text.getActiveName("noSuchCode", "ups-defs", "ups"));
			host.getServer().changeAlarmDefinitions("ups-defs", defs("On UPS battery"));
			assertEquals("On UPS battery", text.getActiveName(exposed));
			// The "ups-defs" definitions still exist, but the device no longer lists them, so the
			// lookup falls back to the not-loaded text; listing the set again brings back the
			// renamed text.
			host.getServer().changeAlarmSets("ups", List.of("other-defs"));
			assertEquals(Messages.thresholdNotLoadedText, text.getActiveName(exposed));
			host.getServer().changeAlarmSets("ups", List.of("ups-defs"));
			assertEquals("On UPS battery", text.getActiveName(exposed));
		} finally {
			host.stop();
		}
	}
}
