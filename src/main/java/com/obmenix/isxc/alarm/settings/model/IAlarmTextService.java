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
	 * @param alarmName the name of the alarm
	 * @param fmeaThresholdType threshold type of alarm
	 * @param fmeaComparatorType comparator type of the alarm
	 * @return the active description for the alarm.
	 */
	public String getActiveDescription(String alarmName, String fmeaThresholdType, String fmeaComparatorType);

	/**
	 * Returns the active name of the alarm
	 * 
	 * @param componentAlarmId the id of the alarm used for function page reference
	 * @param fmeaThresholdType threshold of the alarm
	 * @param fmeaComparatorType comparator of the alarm
	 * @return the active name of the alarm.
	 */
	public String getActiveName(String componentAlarmId, String fmeaThresholdType, String fmeaComparatorType);

	/**
	 * Returns the recommended action for the alarm.
	 * 
	 * @param componentAlarmId the id of the alarm used for function page reference
	 * @param fmeaThresholdType threshold of the alarm
	 * @param fmeaComparatorType comparator of the alarm
	 * @return the recommended action for the alarm.
	 */
	public String getRecommendedAction(String componentAlarmId, String fmeaThresholdType, String fmeaComparatorType);
}
