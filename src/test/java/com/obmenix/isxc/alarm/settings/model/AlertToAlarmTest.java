/*
 * Checks that an Alert adapts to a configurable alarm through Adapters.adapt. An Alert carrying an
 * alarm code yields the very object the device alarm service holds. An Alert carrying a numeric
 * threshold id yields the sensor alarm for a threshold added to the server after the client
 * started. A threshold id that is not a number yields null.
 */
package com.obmenix.isxc.alarm.settings.model;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;

import com.netbotz.model.threshold.DeviceAlarmsEvent.AlarmsEntry;
import com.netbotz.server.ServerState;
import com.obmenix.isxc.client.ClientHost;
import com.obmenix.isxc.sensors.model.sensors.SensorTypeFilter;
import com.obmenix.isxc.threshold.Category;
import com.obmenix.isxc.threshold.model.Maximum;
import com.obmenix.varlib.model.alert.Alert;
import com.obmenix.varlib.model.devices.Device;
import com.obmenix.varlib.model.sensors.NumberSensor;
import com.obmenix.varlib.model.sensors.SensorFormat;

import java.util.ArrayList;
import java.util.Arrays;

import org.eclipse.core.runtime.Adapters;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** An Alert adapts to its device alarm or sensor alarm through the adapter factory of plugin.xml. */
class AlertToAlarmTest {

	private static ServerState state;
	private static ClientHost host;

	@BeforeAll
	static void start() throws Exception {
		state = Clients.newState();
		Device ups = state.add(new Device("ups-1", "UPS 1"));
		// No definition set is registered here; the test checks only identity and the entry's
		// code, not texts.
		state.alarmEntries.put(ups.getId(), new ArrayList<AlarmsEntry>(Arrays.asList(
				new AlarmsEntry("apc", "onBattery", Category.BATTERY, "ups-defs", 3))));
		state.sensors.put("temp-1", new NumberSensor("temp-1", ups.getId(), "Temperature", new SensorFormat("°C"), 0.1,
				"temp", SensorTypeFilter.Type.TEMPERATURE));
		host = Clients.start(state);
	}

	@AfterAll
	static void stop() {
		host.stop();
	}

	@Test
	void alertWithCodeAdaptsToItsDeviceAlarm() {
		IDeviceConfigurableAlarm alarm = Clients.service(IDeviceAlarmService.class).getDeviceAlarm("ups-1", "onBattery", "apc");
		assertEquals("onBattery", alarm.getEntry().getAlarmCode());
		// assertSame: the adapter returns the service's own instance, not a new alarm.
		assertSame(alarm, Adapters.adapt(new Alert("ups-1", "onBattery", "apc", null), IConfigurableAlarm.class));
	}

	@Test
	void alertWithThresholdIdAdaptsToItsSensorAlarmFetchedFromTheServer() {
		// The threshold is added after the client started, so the alarm can only come from the
		// server at adapt time.
		Maximum hot = new Maximum("ups-1", "temp-1", 30.5);
		hot.setIdentifier(state.newId());
		hot.setLabel("Too hot");
		state.sensorThresholds.put(hot.getIdentifier(), hot);
		// The threshold id travels in the Alert as its decimal string.
		IConfigurableAlarm alarm = Adapters.adapt(new Alert("ups-1", null, null, String.valueOf(hot.getIdentifier())), IConfigurableAlarm.class);
		assertEquals(hot.getIdentifier(), alarm.getId());
		assertEquals("Too hot", alarm.getName());
	}

	@Test
	void alertWithNoNumberForThresholdIdAdaptsToNull() {
		// "hot" is not a number, so no threshold can be found and the result is null.
		assertNull(Adapters.adapt(new Alert("ups-1", null, null, "hot"), IConfigurableAlarm.class));
	}
}
