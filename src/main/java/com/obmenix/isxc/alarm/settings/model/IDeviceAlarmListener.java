package com.obmenix.isxc.alarm.settings.model;

import com.obmenix.isxc.threshold.Category;

import java.util.Collection;

/**
 * This interface allows the user to listen for changes that occur to alarm
 * management
 * 
 *
 */
public interface IDeviceAlarmListener {
	
	/**
	 * Gets called when new alarms are discovered/created.
	 * 
	 * @param alarms the newly created alarms
	 */
	public void deviceAlarmsCreated(Collection<IDeviceConfigurableAlarm> alarms);
	
	/**
	 * Gets called when existing alarms are updated.
	 * 
	 * @param alarms the updated alarms
	 */
	public void deviceAlarmsUpdated(Collection<IDeviceConfigurableAlarm> alarms);
	
	/**
	 * Gets called when alarms are deleted
	 * 
	 * @param deletedAlarmIds the ids of the deleted alarms
	 * @param deviceIds the ids of the devices of the deleted alarms
	 */
	public void deviceAlarmsDeleted(Collection<Long> deletedAlarmIds, Collection<String> deviceIds);

	/**
	 * Gets called when the alarm categories are updated. 
	 * 
	 * @param categories - the categories
	 */
	public void categoriesUpdated(Collection<Category> categories);
	
}
