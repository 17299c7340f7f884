/*
 * Builds the configurable-alarm wrapper that matches a threshold's runtime type: SensorThreshold
 * becomes SensorConfigurableAlarm and ExposedDeviceAlarm becomes DeviceConfigurableAlarm.
 */
package com.obmenix.isxc.alarm.settings.model.internal;

import com.obmenix.isxc.alarm.settings.model.IConfigurableAlarm;
import com.obmenix.isxc.alarm.settings.model.internal.wrappers.DeviceConfigurableAlarm;
import com.obmenix.isxc.alarm.settings.model.internal.wrappers.SensorConfigurableAlarm;
import com.obmenix.isxc.threshold.model.ExposedDeviceAlarm;
import com.obmenix.isxc.threshold.model.SensorThreshold;
import com.obmenix.isxc.threshold.model.Threshold;

public final class ConfigurableAlarmFactory {
	/**
	 * The private constructor keeps the class static-only.
	 */
	private ConfigurableAlarmFactory() {
		// don't allow
	}
	
	/**
	 * Returns null for a null threshold or any other Threshold subtype, because instanceof is
	 * false for null.
	 */
	public static IConfigurableAlarm createConfigureableAlarm(Threshold threshold) {
		IConfigurableAlarm result = null;
		if (threshold instanceof SensorThreshold) {
			result = new SensorConfigurableAlarm(threshold);
		}
		else if (threshold instanceof ExposedDeviceAlarm) {
			result = new DeviceConfigurableAlarm(threshold);
		}
		return result;
	}
}
