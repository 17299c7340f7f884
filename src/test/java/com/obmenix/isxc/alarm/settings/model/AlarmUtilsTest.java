/*
 * Checks the ConfigAlarmUtils helpers on three sensor alarms: a Minimum on t1, a Maximum on t2 and
 * a Minimum on h1. t1 and t2 share °C, while h1 uses %RH. The client is started once and the
 * Display loop is pumped until all three alarms are listed, before any test reads them. It also
 * checks the display strings of the threshold type enums.
 */
package com.obmenix.isxc.alarm.settings.model;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.netbotz.server.ServerState;
import com.obmenix.isxc.alarm.settings.model.IThresholdType.CommunicationStatusType;
import com.obmenix.isxc.alarm.settings.model.IThresholdType.NumericThresholdTypes;
import com.obmenix.isxc.alarm.settings.model.IThresholdType.StateThresholdTypes;
import com.obmenix.isxc.client.ClientHost;
import com.obmenix.isxc.device.model.device.IUnitsService;
import com.obmenix.isxc.sensors.model.sensors.SensorTypeFilter.Type;
import com.obmenix.isxc.threshold.model.Maximum;
import com.obmenix.isxc.threshold.model.Minimum;
import com.obmenix.isxc.threshold.model.SensorThreshold;
import com.obmenix.varlib.model.devices.Bot;
import com.obmenix.varlib.model.sensors.NumberSensor;
import com.obmenix.varlib.model.sensors.SensorFormat;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** ConfigAlarmUtils (filterConfigurableAlarms, hasAllSameUnits, subList, indexOf) and IThresholdType names. */
class AlarmUtilsTest {

	static ClientHost host;

	@BeforeAll
	static void start() throws Exception {
		ServerState state = Clients.newState();
		state.add(new Bot("rack", "Rack", false));
		for (String id : new String[] { "t1", "t2" }) {
			state.sensors.put(id, new NumberSensor(id, "rack", id, new SensorFormat("\u00b0C"), 0.1, "temp", Type.TEMPERATURE));
		}
		state.sensors.put("h1", new NumberSensor("h1", "rack", "h1", new SensorFormat("%RH"), 1, "humid", Type.HUMIDITY));
		// Fixed ids 1 to 3 instead of state.newId, so alarm(id) can look each alarm up directly.
		add(state, new Minimum("rack", "t1", 10), 1);
		add(state, new Maximum("rack", "t2", 30), 2);
		add(state, new Minimum("rack", "h1", 20), 3);
		host = Clients.start(state);
		// The sensor alarms may not all be listed the moment start returns, so the Display loop
		// runs until there are three.
		Clients.pump(() -> service().getAlarms().size() == 3);
	}

	static void add(ServerState state, SensorThreshold threshold, long id) {
		threshold.setIdentifier(id);
		state.sensorThresholds.put(id, threshold);
	}

	@AfterAll
	static void stop() {
		host.stop();
	}

	static ISensorAlarmService service() {
		return Clients.service(ISensorAlarmService.class);
	}

	static ISensorConfigurableAlarm alarm(long id) {
		return (ISensorConfigurableAlarm) service().getAlarmFromThresholdId(id);
	}

	@Test
	void filtersByThresholdType() {
		// Minimum_Value keeps alarms 1 and 3 and drops the Maximum alarm 2. The result is compared
		// as a set, so its order is not checked.
		assertEquals(Set.of(alarm(1), alarm(3)), Set.copyOf(ConfigAlarmUtils.filterConfigurableAlarms(
				List.of(alarm(1), alarm(2), alarm(3)), NumericThresholdTypes.Minimum_Value)));
	}

	@Test
	void sameUnitsOfAlarmsAndOfSensors() {
		// t1 and t2 both use °C, but h1 uses %RH.
		assertTrue(ConfigAlarmUtils.hasAllSameUnits(List.of(alarm(1), alarm(2))));
		assertFalse(ConfigAlarmUtils.hasAllSameUnits(List.of(alarm(1), alarm(3))));
		IUnitsService units = Clients.service(IUnitsService.class);
		// The overload taking sensor ids reads units through IUnitsService rather than from
		// alarms.
		assertTrue(ConfigAlarmUtils.hasAllSameUnits(List.of("t1", "t2"), units));
		assertFalse(ConfigAlarmUtils.hasAllSameUnits(List.of("t1", "h1"), units));
	}

	@Test
	void subListAndIndexOf() {
		Set<IConfigurableAlarm> alarms = new LinkedHashSet<IConfigurableAlarm>(List.of(alarm(1), alarm(2), alarm(3)));
		// The set keeps insertion order 1, 2, 3. subList(1, 3) takes positions 1 and 2, excluding
		// the end, which gives alarms 2 and 3.
		assertEquals(List.of(alarm(2), alarm(3)), List.copyOf(ConfigAlarmUtils.subList(alarms, 1, 3)));
		assertEquals(1, ConfigAlarmUtils.indexOf(alarms, alarm(2)));
	}

	@Test
	void thresholdTypesDisplayTheirNames() {
		assertEquals("Rate of Increase", NumericThresholdTypes.Rate_of_Increase.toString());
		// The constant is spelled State_Mismatach_For_Time, but its display string is "State
		// Mismatch for Time".
		assertEquals("State Mismatch for Time", StateThresholdTypes.State_Mismatach_For_Time.toString());
		assertEquals("Communication Status", CommunicationStatusType.Communication_Status.toString());
	}
}
