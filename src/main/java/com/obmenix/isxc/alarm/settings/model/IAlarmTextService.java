package com.obmenix.isxc.alarm.settings.model;

import com.obmenix.isxc.services.IStartupService;
import com.obmenix.isxc.threshold.model.ExposedDeviceAlarm;

/**
 * This service provides operations to perform on alarm text.
 *
 *
 */
public interface IAlarmTextService extends IStartupService {
	
	/**
	 * Returns the active description for the alarm.
	 * @param alarm the alarm to get the description for.
	 * 
	 * @return the active description for the alarm.
	 */
	public String getActiveDescription(ExposedDeviceAlarm alarm);
	
	/**
	 * Returns the active name of the alarm
	 * 
	 * @param alarm the alarm to get the name for
	 * @return the active name of the alarm.
	 */
	public String getActiveName(ExposedDeviceAlarm alarm);
	
	/**
	 * Returns the recommended action for the alarm.
	 * 
	 * @param alarm the alarm to get the recommended action for.
	 * @return the recommended action for the alarm.
	 */
	public String getRecommendedAction(ExposedDeviceAlarm alarm);
	
	/**
	 * Returns the active description for the alarm.
	 * @param alarmCode the code of the alarm
	 * @param alarmDefId the id of the alarm definition set of the alarm
	 * @param deviceId the id of the device of the alarm
	 * @return the active description for the alarm.
	 */
	public String getActiveDescription(String alarmCode, String alarmDefId, String deviceId);

	/**
	 * Returns the active name of the alarm
	 * 
	 * @param alarmCode the code of the alarm
	 * @param alarmDefId the id of the alarm definition set of the alarm
	 * @param deviceId the id of the device of the alarm
	 * @return the active name of the alarm.
	 */
	public String getActiveName(String alarmCode, String alarmDefId, String deviceId);

	/**
	 * Returns the recommended action for the alarm.
	 * 
	 * @param alarmCode the code of the alarm
	 * @param alarmDefId the id of the alarm definition set of the alarm
	 * @param deviceId the id of the device of the alarm
	 * @return the recommended action for the alarm.
	 */
	public String getRecommendedAction(String alarmCode, String alarmDefId, String deviceId);
}
