package com.obmenix.isxc.alarm.settings.model;

import com.obmenix.varlib.model.devices.Device;

import java.util.Collection;

/**
 * This interface allows the user to attain events that occur on Configurable Alarms.
 *
 */
public interface IConfigurableAlarmListener {

	/**
	 * Is triggered when configurable alarms are added to the server.
	 * 
	 * @param addedAlarms - the new alarms that were added.
	 */
	public void configurableAlarmsAdded(Collection<IConfigurableAlarm> addedAlarms);

	/**
	 * Is triggered when an alarm is removed from the system.
	 * 
	 * @param deviceIds the devices of the removed thresholds
	 * @param removedAlarmIds - the thresholds that were removed
	 */
	public void configurableAlarmsRemoved(Collection<String> deviceIds, Collection<Long> removedAlarmIds);

	/**
	 * Is triggered when an alarm is updated.
	 * 
	 * @param alarm - the alarm that was updated
	 * 
	 */
	public void configurableAlarmsUpdated(Collection<IConfigurableAlarm> alarm);

	/**
	 * Waits for all threshold changes to be persisted to the server.
	 */
	public void waitForConfigurableAlarms();
	
	/**
	 * Is triggered when an alarm is added to the system.
	 * 
	 * @param count The number of alarms added
	 * @param total The total number of alarms
	 */
	public void recieveConfigurableAlarmsIncrement(int count, int total);

	/**
	 * Is triggered when all of the alarms are loded.
	 * 
	 * @param amount Total alarms loaded
	 * @param sensorType The sensor type of the alarms created
	 * @param thresholdType The threshold type of the alarms created
	 * @param createdAlarms The alarms that were created
	 */
	public void allConfigurableAlarmsCreated(int amount, String sensorType, String thresholdType, Collection<IConfigurableAlarm> createdAlarms);

	/**
	 * Is called when an alarm status is changed e.g. when an alarm is done loading or un-loading   
	 * 
	 * @param devices the devices whose alarms have changed
	 */
	public void loadingAlarmsStatusChanged(Collection<Device> devices);
	
	
}
