package com.obmenix.isxc.alarm.settings.model;

import com.obmenix.isxc.services.IStartupService;
import com.obmenix.isxc.threshold.Category;
import com.obmenix.isxc.threshold.model.ExposedDeviceAlarm;
import com.obmenix.varlib.model.devices.Device;

import java.util.Collection;
import java.util.List;

/**
 * This interface represents operations that occur on device alarms
 * 
 *
 */
public interface IDeviceAlarmService extends IStartupService{

	/**
	 * Returns the id of the device alarm policy for the specific device
	 * @param device the device to get the device alarm policy for
	 * @return the id of the device alarm policy for the specific device
	 */
	public String getDeviceAlarmPolicy(Device device);

	/**
	 * Returns the id of the device alarm policy for the specific device id
	 * 
	 * @param deviceId the deviceId to get the device alarm policy for
	 * @return the id of the device alarm policy for the specific device id
	 */
	public String getDeviceAlarmPolicy(String deviceId);

	/**
	 * Returns all of the devices that are tied to an alarm policy.
	 * 
	 * @param policyId the policy id to get devices for
	 * @return all of the devices that are tied to an alarm policy
	 */
	public Collection<String> getDevicesForPolicy(String policyId);

	/**
	 * Sets the policyId to be associated to the deviceIds.
	 * 
	 * @param deviceIds the device ids that should be associated to the policy
	 * @param policyId the policy to set on the devices
	 */
	public void setDeviceAlarmPolicy(Collection<String> deviceIds, String policyId);

	/**
	 * Adds an alarm policy listener
	 * @param listener the listener for adding an alarm policy
	 */
	public void addDeviceAlarmPolicyListener(IDeviceAlarmPolicyListener listener);

	/**
	 * Removes the device alarm policy listener.
	 * @param listener the listener for removing an alarm policy
	 */
	public void removeDeviceAlarmPolicyListener(IDeviceAlarmPolicyListener listener);

	/**
	 * Adds an alarm listener
	 * @param listener the alarm listener to add to the service
	 */
	public void addDeviceAlarmListener(IDeviceAlarmListener listener);

	/**
	 * Removes the device alarm listener.
	 * @param listener the alarm listener to remove from the service
	 */
	public void removeDeviceAlarmListener(IDeviceAlarmListener listener);

	/**
	 * Returns the alarms of the device
	 * @param deviceId - the id of the device to get alarms for
	 * @return the alarms of the device
	 */
	public Collection<IDeviceConfigurableAlarm> getDeviceAlarms(String deviceId);

	/**
	 * Returns the alarms of the device
	 * @param devices - the devices to get alarms for
	 * @return the alarms of the device
	 */
	public Collection<IDeviceConfigurableAlarm> getDeviceAlarms(Collection<Device> devices);
	
	/**
	 * Gets a device alarm from the alarm service.
	 * @param deviceId The device that the alarm belongs to
	 * @param alarmCode The alarm code
	 * @param namespace The namespace for the alarm
	 * @return A IDeviceConfigurableAlarm
	 */
	public IDeviceConfigurableAlarm getDeviceAlarm(String deviceId, String alarmCode, String namespace);
	
	/**
	 * Gets the device id that the alarm belongs to
	 * @param alarm The alarm to get the deviceId from
	 * @return The device id the alarm belongs to
	 */
	public String getDeviceId(IDeviceConfigurableAlarm alarm);

	/**
	 * Returns the amount of alarm that belongs to the device 
	 * @param devices - the devices to get the alarm count for
	 * @return the amount of alarms that belong a device 
	 */
	public int getAlarmCount(Device... devices);

	/**
	 * Return all of the device alarms
	 * @return all of the device alarms
	 */
	public Collection<IDeviceConfigurableAlarm> getAlarms();

	/**
	 * Returns the device alarm categories
	 * @return the categories of the device alarms
	 */
	public List<Category> getDeviceAlarmCategories();

	/**
	 * Returns a displayable name for the category
	 * @param category the category to get a diaplyable name for
	 * @return a displayable name for the category
	 */
	public String getCategoryDisplayName(Category category);

	/**
	 * Returns all alarms that are of the same type as the alarm passed in
	 * @param alarm the alarm to check of the same type on
	 * @return allalarms of the same type
	 */
	public List<IDeviceConfigurableAlarm> getAllAlarmsOfSameType(IDeviceConfigurableAlarm alarm);

	/**
	 * Sets all exposed device alarms on the system
	 * @param exposedDeviceAlarm a list of alarms to create
	 */
	public void setExposedDeviceAlarms(Collection<ExposedDeviceAlarm> exposedDeviceAlarm);
	
	/**
	 * Deletes exposed device alarms that match the following ids
	 * @param thresholdIds the ids of the alarms to delete
	 */
	public void deleteExposedDeviceAlarms(Collection<String> thresholdIds);

}
