package com.obmenix.isxc.alarm.settings.model;

import com.obmenix.varlib.model.devices.Device;

/**
 * 
 * The interface for device alarms
 *
 *
 */
public interface IDeviceBackedConfigurableAlarm extends IConfigurableAlarm {

	/**
	 * Returns the id of the device that generated the alarm
	 * 
	 * @return the id of the device that generated the alarm
	 */
	public String getDeviceId();
	
	/**
	 * Returns the device that generated the alarm
	 * @return the device that generated the alarm.
	 */
	public Device getDevice();

}
