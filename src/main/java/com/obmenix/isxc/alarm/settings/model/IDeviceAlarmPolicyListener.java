/*
 * A no-argument callback, registered through IDeviceAlarmService's add and remove policy listener
 * methods.
 */
package com.obmenix.isxc.alarm.settings.model;

public interface IDeviceAlarmPolicyListener {

	public void deviceAlarmsUpdated();

}
