/*
 * Checks how the sensor alarm service renders thresholds as alarm text: value, measurement,
 * threshold type and sensor format. Sensors and seven thresholds with fixed ids go into the server
 * state before the client starts. The setup waits until the service holds all seven, so tests look
 * alarms up by id directly. The shared fahrenheit flag switches units; the one test that sets it
 * restores it in a finally block, and stop resets it as well.
 */
package com.obmenix.isxc.alarm.settings.model;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotSame;

import com.netbotz.server.ServerState;
import com.obmenix.isxc.alarm.settings.model.IThresholdType.NumericThresholdTypes;
import com.obmenix.isxc.client.ClientHost;
import com.obmenix.isxc.sensors.model.sensors.SensorTypeFilter.Type;
import com.obmenix.isxc.threshold.model.*;
import com.obmenix.varlib.model.devices.Bot;
import com.obmenix.varlib.model.sensors.NumberSensor;
import com.obmenix.varlib.model.sensors.SensorFormat;
import com.obmenix.varlib.model.sensors.StateSensor;

import java.util.Map;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Sensor alarm text (value, measurement, threshold type, format) in the user's units. */
class SensorAlarmTextTest {

	static ServerState state;
	static ClientHost host;

	@BeforeAll
	static void start() throws Exception {
		state = Clients.newState();
		state.add(new Bot("rack", "Rack", false));
		state.sensors.put("temp", new NumberSensor("temp", "rack", "Temp", new SensorFormat("\u00b0C"), 0.1, "temp", Type.TEMPERATURE));
		state.sensors.put("hum", new NumberSensor("hum", "rack", "Humidity", new SensorFormat("%RH"), 1, "humid", Type.HUMIDITY));
		state.sensors.put("fine", new NumberSensor("fine", "rack", "Fine", new SensorFormat("\u00b0C"), 0.00001, "temp", Type.TEMPERATURE));
		state.sensors.put("spare", new NumberSensor("spare", "rack", "Spare", new SensorFormat("\u00b0C"), 0.1, "temp", Type.TEMPERATURE));
		state.sensors.put("door", new StateSensor("door", "rack", "Door", new SensorFormat(Map.of(0, "Closed", 1, "Open")), 1, "state", Type.DOOR));
		add(1, new Minimum("rack", "temp", 18.5));
		add(2, new Range("rack", "hum", 20, 80));
		add(3, new TemporalMaximum("rack", "temp", 30, 300));
		add(4, new RateOfChange("rack", "temp", -2, 60));
		add(5, new RateOfChange("rack", "temp", 1.5, 60));
		add(6, new StateMatch("rack", "door", 1));
		add(7, new TemporalStateMismatch("rack", "door", 0, 30));
		host = Clients.start(state);
		Clients.pump(() -> service().getAlarms().size() == 7);
	}

	static void add(long id, Threshold threshold) {
		threshold.setIdentifier(id);
		// Only sensor thresholds are stored; the cast fails for any other kind.
		state.sensorThresholds.put(id, (SensorThreshold) threshold);
	}

	@AfterAll
	static void stop() {
		// Reset before stopping in case a test left it set.
		state.fahrenheit = false;
		host.stop();
	}

	static ISensorAlarmService service() {
		return Clients.service(ISensorAlarmService.class);
	}

	static ISensorConfigurableAlarm alarm(long id) {
		return (ISensorConfigurableAlarm) service().getAlarmFromThresholdId(id);
	}

	@Test
	void valueOfEachThresholdTypeInTheSensorsDecimalPlaces() {
		// The sensor's fifth constructor argument matches the decimal places shown: 0.1 gives 30.0
		// and 35.0, 1 gives 20, and 0.00001 keeps 0.00002.
		assertEquals("18.5 \u00b0C", alarm(1).getValue());
		assertEquals("20 %RH to 80 %RH", alarm(2).getValue());
		// Temporal thresholds append their duration in seconds, and rate thresholds show the size
		// of the delta, so -2 renders as 2.0.
		assertEquals("30.0 \u00b0C for 300 sec", alarm(3).getValue());
		assertEquals("2.0 \u00b0C for 60 sec", alarm(4).getValue());
		assertEquals("Open", alarm(6).getValue());
		assertEquals("Closed for 30 sec", alarm(7).getValue());
		// thresholdToAlarm also renders thresholds that were never stored, here for the spare and
		// fine sensors.
		assertEquals("35.0 \u00b0C", ((ISensorConfigurableAlarm) service().thresholdToAlarm(new Maximum("rack", "spare", 35))).getValue());
		assertEquals("0.00002 \u00b0C", ((ISensorConfigurableAlarm) service().thresholdToAlarm(new Maximum("rack", "fine", 0.00002))).getValue());
	}

	@Test
	void fahrenheitConvertsAValueAndARateDifferently() {
		state.fahrenheit = true;
		try {
			// A value converts with the offset, 18.5 * 9 / 5 + 32 = 65.3; a rate is a difference,
			// so only the scale applies, 2 * 9 / 5 = 3.6.
			assertEquals("65.3 \u00b0F", alarm(1).getValue());
			assertEquals("3.6 \u00b0F for 60 sec", alarm(4).getValue());
			assertEquals("\u00b0F", alarm(1).getMeasurement());
			assertEquals("\u00b0F", service().getUnits(state.sensors.get("temp")));
		} finally {
			state.fahrenheit = false;
		}
	}

	@Test
	void measurementIsTheUnitOrTheStateLabels() {
		assertEquals("\u00b0C", alarm(1).getMeasurement());
		// A state sensor's measurement joins its labels in key order with commas.
		assertEquals("Closed,Open", alarm(6).getMeasurement());
	}

	@Test
	void rateTypeFollowsTheSignOfTheDelta() {
		// Delta -2 gives a decrease and 1.5 an increase.
		assertEquals(NumericThresholdTypes.Rate_of_Decrease, alarm(4).getThresholdType());
		assertEquals(NumericThresholdTypes.Rate_of_Increase, alarm(5).getThresholdType());
		assertEquals(Type.TEMPERATURE, alarm(5).getSensorType());
		assertEquals("temp", alarm(5).getCompareId());
	}

	@Test
	void sensorFormatComesFromTheServer() {
		SensorFormat format = service().getSensorFormatForAlarm(alarm(7));
		assertEquals(Map.of(0, "Closed", 1, "Open"), format.getStateLabels());
		// The format equals the server's but is a separate instance.
		assertNotSame(state.sensors.get("door").getFormat(), format);
	}
}
