package com.obmenix.isxc.alarm.settings.model;

import com.obmenix.isxc.alarm.settings.model.internal.wrappers.NotificationPolicy;
import com.obmenix.isxc.sensors.model.sensors.SensorTypeFilter;
import com.obmenix.isxc.services.IStartupService;
import com.obmenix.isxc.threshold.model.Threshold;
import com.obmenix.varlib.model.devices.Device;
import com.obmenix.varlib.model.devices.DeviceGroup;
import com.obmenix.varlib.model.sensors.Sensor;
import com.obmenix.varlib.model.sensors.SensorFormat;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Callers must follow the documented order. Call canAlarmsBeLoaded before loadAlarms,
 * canAlarmsBeStopped before stopLoadingAlarms, and canAlarmsBeUnloaded before unloadAlarms. Call
 * generateTempIds before addConfigurableAlarmsToServer. Without a prior loadAlarms request,
 * areAllAlarmsLoaded returns false.
 */
public interface ISensorAlarmService extends IStartupService {

	/**
	 * The root category of the custom consolidated categories
	 */
	public static final String CUSTOM_CONSOLIDATED_ROOT = "Custom Root";
	
	/**
	 * The root category of the alarm types
	 */
	public static final String ALARM_TYPES_ROOT = "All Types";
	
	/**
	 * The property key used to set that it is currently loading alarms on an event.
	 */
	public static final String LOADING_KEY = ISensorAlarmService.class.getCanonicalName() + "LoadingKey";
	
	/**
	 * The documentation does not bind this constant to getMaxAlarmCount. An implementation may
	 * report a different limit through that method.
	 */
	public static final int MAX_ALARMS_LOADED = 150000;
	
	/**
	 * This is exactly half of MAX_ALARMS_LOADED: 75000 of 150000. Keep it below that limit if
	 * either value changes.
	 */
	public static final int WARNING_ALARMS_AMOUNT = 75000;
	
	/**
	 * This is a negative sentinel, so it cannot be confused with a real count, which is zero or
	 * more.
	 */
	public static final int MAX_EXCEEDED = -1;
	
	/**
	 * This is the literal key "tempId". Every place that reads or writes it must use this same
	 * string.
	 */
	public static final String TEMP_ID_KEY = "tempId";
	
	/**
	 * Returns all configurable alarms of the device group.
	 * @param group The device group to search
	 * @return All of the alarms of the device group
	 */
	public Collection<IConfigurableAlarm> getConfigurableAlarms(DeviceGroup group);
	
	/**
	 * Returns all configurable alarms inside of the alarm mapping service.
	 * @param devices A collection of devices to search
	 * @return All of the alarms loaded with the devices specified
	 */
	public Collection<IConfigurableAlarm> getConfigurableAlarms(Collection<Device> devices);
	

	/**
	 * This overload covers the same devices as the one above and adds a NotificationPolicy
	 * argument. How the policy narrows the result is up to the implementation.
	 */
	public Collection<IConfigurableAlarm> getConfigurableAlarms(Collection<Device> devices, NotificationPolicy policy);
	
	/**
	 * Returns the configurable alarm associated with an alarm id.
	 * @param deviceId The id of the device of the alarm
	 * @param thresholdId the id of the threshold 
	 * @return The IConfigurableAlarm represented by thresholdId
	 * */
	public IConfigurableAlarm getConfigurableAlarm(String deviceId, Long thresholdId);

	/**
	 * Returns all alarms in the system.
	 * @return all alarms in the system
	 */
	public Set<IConfigurableAlarm> getAlarms();

	/**
	 *	Posts the configurable alarm to the appliance.

	 * @param configurableAlarm A threshold to derive the states and conditions from when adding the alarm to the server.
	 */
	public void addConfigurableAlarmsToServer(Threshold configurableAlarm);
	
	/**
	 * Posts all of the new alarms to the server.
	 * @param thresholdsToAdd The thresholds to add to the server
	 */
	public void addConfigurableAlarmsToServer(Collection<Threshold> thresholdsToAdd);
	
	/**
	 * Posts all of the alarms to the server.
	 * 
	 * @param thresholdsToAdd The thresholds to add to the server
	 * @param notificationPolicies the ids of the notification policies to associate with the thresholds
	 */
	public void addConfigurableAlarmsToServer(Collection<Threshold> thresholdsToAdd, Collection<String> notificationPolicies);

	/**
	 * Updates the specified alarm on the server.
	 * @param alarm The alarm to update
	 */
	public void updateConfigurableAlarm(Threshold alarm);

	/**
	 * Updates all configurable alarms from the alarnService that have been changed.
	 * 
	 * @param alarms The configurable alarms to update
	 */
	public void updateConfigurableAlarmsToServer(Collection<Threshold> alarms);
	
	/**
	 * Adds a configurable alarm mapping listener to the system.
	 * @param listener A listener that listens for alarm mapping events.
	 */
	public void addConfigurableAlarmsListener(IConfigurableAlarmListener listener);
	
	/**
	 * Removes a configurable alarm mapping listener from the list of listeners
	 * @param listener The configurable alarm mapping to remove
	 */
	public void removeConfigurableAlarmsListener(IConfigurableAlarmListener listener);
	
	/**
	 * Filters all of the alarms by a sensor type.
	 * 
	 * @param alarms The alarms to filter
	 * @param filterType the alarm sensor type to filter by
	 * @return The alarms that satisfy the filter requirements
	 */
	public Collection<ISensorConfigurableAlarm> filterConfigurableAlarms(Collection<IConfigurableAlarm> alarms, SensorTypeFilter.IFilter filterType);

	/**
	 * Filters all configurable alarms of the devices by a sensor type.
	 * 
	 * @param devices The devices to get the alarms for
	 * @param filter the alarm sensor type to filter by
	 * @return The alarms that satisfy the filter requirements
	 */
	public Collection<ISensorConfigurableAlarm> getConfigurableAlarms(Collection<Device> devices, SensorTypeFilter.IFilter filter);

	/**
	 * Gets all of the alarms that are Device backed and are of the filterType.
	 * 
	 * @param alarms The alarms to filter
	 * @param filterType The level to filter the alarms from.
	 * @return All of the alarms that are on the system
	 */
	public Collection<IConfigurableAlarm> getConfigurableAlarms(Collection<IConfigurableAlarm> alarms, Class<?> filterType);
	
	/**
	 * Removes all alarms from the mapping service and from the appliance.
	 * @param alarmsToRemove The alarms to remove
	 */
	public void removeConfiguredAlarms(Collection<IConfigurableAlarm> alarmsToRemove);

	/**
	 * This method is used to turn thresholds into alarms.
	 * @param thr The thresholds to convert to configurable alarms
	 * @return The converted alarms
	 * @see #thresholdToAlarm(Threshold, boolean)
	 */
	public Collection<IConfigurableAlarm> thresholdsToAlarms(Collection<Threshold> thr);
	
	/**
	 * This method is used to attain the units for the sensor.
	 * @param sensor The sensor to attain the unit for
	 * @return The units acquired from the sensor
	 */
	public String getUnits(Sensor sensor);
	
	/**
	 * This method attains whether the alarm mapping service is loading alarms.
	 * @return Whether the alarm mapping service is loading alarms
	 */
	public boolean isLoading();
	
	/**
	 * This method returns Whether all of the alarms have been loaded.
	 * 
	 * @return Whether all of the alarms have been loaded.
	 */
	public boolean hasLoaded();
	
	/**
	 * This method attains the map for all of the configurable alarms in the service.
	 * 
	 * @return The map of configurable alarms in the service
	 */
	public Map<Long, IConfigurableAlarm> getThresholdIdToConfigurableAlarms();
	
	/**
	 * This method generates temp ids on the collection of thresholds. These
	 * temp ids will need to be updated after they are added to the collection. 
	 * Call {@link #addConfigurableAlarmsToServer(Collection)} to post these
	 * alarms to the system.
	 * @param thresholds the thresholds to generate temp ids for
	 */
	public void generateTempIds(Collection<Threshold> thresholds);
	
	/**
	 * @param alarm The alarm to find the parent for
	 * @return Attains the parent for the device 
	 */
	public Device getAlarmParent(IConfigurableAlarm alarm);

	/**
	 *  @param 	thresholdId the threshold id to use in getting the parent of the alarm.
	 *  @return the device id from the thresholdId
	 */
	public String getAlarmParent(Long thresholdId);

	/**
	 * Converts a threshold to a configurable alarm.
	 * @param threshold The threshold to convert to a configurable alarm 
	 * @return The converted alarm
	 */
	public IConfigurableAlarm thresholdToAlarm(Threshold threshold);
	
	
	/**
	 * Converts a threshold to a configurable alarm.
	 * @param threshold The threshold to convert to a configurable alarm 
	 * @param useTempId Whether a temp id should be used.
	 * @return The converted alarm
	 */
	public IConfigurableAlarm thresholdToAlarm(Threshold threshold, boolean useTempId);

	/**
	 * Returns an alarm from its threshold id.
	 * 
	 * @param thresholdId
	 *            - the id of the threshold
	 * @return the alarm associated with the threshold id
	 */
	public IConfigurableAlarm getAlarmFromThresholdId(Long thresholdId);

	/**
	 * This method is used to load the alarms of the devices. Before calling this method please specify
	 * {@link #canAlarmsBeLoaded(Collection)}.
	 * 
	 * @param devices The devices to load the alarms for
	 * @return the amount of alarms to load
	 */
	public int loadAlarms(Collection<Device> devices);

	/**
	 * This method is used load the alarms of a device. Before calling this method please specify
	 * {@link #canAlarmsBeLoaded(Collection)}.
	 * 
	 * @param thresholdsMap A map of the thresholds sorted by its namespace
	 * @return the amount of alarms to load
	 */
	public int loadAlarms(Map<String, Collection<Long>> thresholdsMap);
	
	/**
	 * This method is used to un-load the alarms of a device. Before calling this method please specify
	 * {@link #canAlarmsBeUnloaded(Collection)}.
	 * 
	 * @param devices The devices to unload the alarms for
	 */
	public void unloadAlarms(Collection<Device> devices);
	
	/**
	 * This method is used determine whether a device is loading its alarms.
	 * @param deviceId The device to check for
	 * @return whether the device is loading its alarms
	 */
	public boolean isLoading(String deviceId);
	
	/**
	 * This method is used to halt the alarm service from loading a certain set of alarms
	 * @param devices The devices whose alarms are halted from being loaded
	 */
	public void stopLoadingAlarms(Collection<Device> devices);
	
	/**
	 * This method returns true if the device has no alarms loaded
	 * @param devices The devices to check for
	 * @return whether the devices have no alarms loaded
	 */
	public boolean areNoAlarmsLoaded(Collection<Device> devices);

	/**
	 * This method returns true if the device has all of its alarms loaded. Before this method is called
	 * a request such as {@link #loadAlarms(Map)} needs to have been received the alarms of the device else
	 * false will be returned.
	 * 
	 * @param devices The devices to check for
	 * @return whether the device has all of its alarms loaded
	 */
	public boolean areAllAlarmsLoaded(Collection<Device> devices);
	
	/**
	 * This method returns true if the device is loading all of its alarms. 
	 * @param devices The devices to check for
	 * @return whether the devices alarms are being loaded
	 */
	public boolean areAllAlarmsLoading(Collection<Device> devices);
	
	/**
	 * The parameter is varargs, so a call with no devices compiles. Compare this method with
	 * getAlarmCount, which counts only what is currently loaded.
	 */
	public int getTotalAlarmsCount(Device... devices);
	
	/**
	 * This method returns the amount of alarms that the device currently has loaded
	 * @param device The device to find alarms for
	 * @return the amount of alarms loaded for the device
	 */
	public int getAlarmCount(Device ... device);
	/**
	 * This method returns the capacity for the amount of threshold you can add.
	 * @return The capacity for the amount of threshold you can add.
	 */
	public int getTotalThresholdCount();
	
	/**
	 * This method returns the current amount of threshold you can add to the system.
	 * @return the current amount of threshold you can add to the system.
	 */
	public  int getRemainingThresholdCapacity();
	
	/**
	 * This method returns the threshold ids of the device.
	 * @param deviceId the id of the device
	 * @return the threshold ids of the device.
	 */
	public  Collection<Long> getThresholdIds( String deviceId );
	
	/**
	 * This method can be used to specify before loading whether the alarms can be loaded
	 * @param devices the devices to check for
	 * @return whether the alarms can be loaded
	 */
	public boolean canAlarmsBeLoaded( Collection<Device> devices );
	
	/**
	 * This method can be used to specify before stopping to load  alarms whether the alarms can be halted
	 * @param devices the devices to check for
	 * @return whether the alarms can be halted
	 */
	public  boolean canAlarmsBeStopped(Collection<Device> devices);
	
	/**
	 * This method can be used to specify before unloading alarms whether the alarms can be unloaded
	 * @param device the devices to check for
	 * @return whether the alarms can be unloaded
	 */
	public  boolean canAlarmsBeUnloaded(Collection<Device> device);

	/**
	 * This method returns the amount of alarms currently loaded
	 * @return the amount of alarms currently loaded
	 */
	public int getCurrentAlarmCountLoaded();
	
	/**
	 * This is paired by name with MAX_ALARMS_LOADED. The interface does not force the two to
	 * agree.
	 */
	public int getMaxAlarmCount( );
	
	/**
	 * This is paired by name with WARNING_ALARMS_AMOUNT. The interface does not force the two to
	 * agree.
	 */
	public int getWarningLoadingCount( );
	
	/**
	 * The map has the same shape loadAlarms(Map) takes: a namespace key mapped to its threshold
	 * ids.
	 */
	public int getAlarmCountToLoad(Map<String, Collection<Long>> thresholds);
	
	/**
	 * This overload takes the same input as loadAlarms(Collection), so a count can be checked
	 * before a load is started.
	 */
	public int getAlarmCountToLoad(Collection<Device> devices);

	/**
	 * This method takes a collection of threshold ids and returns a collection of Devices that are alarms parents.
	 * @param thresholdIds the threshold ids to find the parents for
	 * @return the devices that are parents of the alarms
	 */
	public Collection<Device> getAlarmParents(Collection<Long> thresholdIds);
	
	/**
	 * The parameter is named device but takes a collection of devices. The result holds threshold
	 * ids.
	 */
	public Collection<Long> getConfigurableAlarmIds( Collection<Device> device );

	/**
	 * Returns a list of all the alarms of the same type and in the same collection
	 * 
	 * @param filterAlarm the alarm to find all alarms like this one
	 * @return a list of all the alarms of the same type
	 */
	public List<ISensorConfigurableAlarm> getAllAlarmsOfSameType(ISensorConfigurableAlarm filterAlarm);
	
	/**
	 * Gets the Sensor Format for the alarm in the system
	 * 
	 * @param alarm - the alarm to get the format for
	 * @return the format of the alarm.
	 */
	public SensorFormat getSensorFormatForAlarm(ISensorConfigurableAlarm alarm);
}
