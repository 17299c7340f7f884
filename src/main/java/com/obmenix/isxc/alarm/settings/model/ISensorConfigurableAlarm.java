package com.obmenix.isxc.alarm.settings.model;

import com.obmenix.isxc.sensors.model.sensors.SensorTypeFilter;

/**
 * This interace is used to describe alarms and represents the common functionality of state and numeric alarms.
 *
 *
 */
public interface ISensorConfigurableAlarm extends IDeviceBackedConfigurableAlarm {
	
	/**
	 *  Gets whether the threshold generates a fault or message.
	 *  
	 *  @return the part of the threshold that indicates whether the threshold generates a message or fault.
	 */
	public String getMeasurement();
	
	/**
	 * Returns the sensorId of the sensor that this alarm monitors.
	 * 
	 * @return the sensorId of the sensor that this alarm monitors.
	 */
	public String getSensorId();
	
	/**
	 * Returns the type of compare id this alarm is. What gets attained from this
	 * is the identifier that a sensor will use to identify an alarm and vice versa.
	 * e.g. <ul>
	 * <li>temp</li>
	 * <li>state</li>
	 * </ul>
	 * 
	 * @return The identifier to compare this sensor with
	 */
	public String getCompareId();
	
	/**
	 * Returns the trigger value of the alarm
	 * 
	 * @return the trigger value of the alarm.
	 */
	public String getValue();
	
	/**
	 * Returns the threshold type of the alarm. String triggered, triggered and stayed triggered etc.
	 * 
	 * @return the threshold type of the alarm.
	 */
	public IThresholdType getThresholdType();
	
	/**
	 * Returns the type of sensor that this sensor is.
	
	 * @return the type of sensor that this sensor is.
	 */
	public  SensorTypeFilter.IFilter getSensorType();
	
}
