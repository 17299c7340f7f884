package com.obmenix.isxc.alarm.settings.model;

import com.obmenix.isxc.threshold.Severity;
import com.obmenix.isxc.threshold.model.Threshold;

/**
 * 
 * The interface for configurable alarms.
 *
 *
 */
public interface IConfigurableAlarm {
	
	/**
	 * Returns the custom description for the alarm.
	 * The custom description is exactly what the user
	 * has entered.
	 * 
	 * @return the custom description for the alarm
	 */
	public String getDescription();
	
	/**
	 * Returns the severity of the alarm.
	 * 
	 * @return the severity of the alarm.
	 */
	public Severity getSeverity();
	
	/**
	 * Sets the severity of the alarm.
	 * 
	 * @param severity - the severity to set on the alarm.
	 */
	public void setSeverity(Severity severity);
	
	/**
	 * Returns whether the alarm is enabled or not.
	 * @return whether the alarm is enabled or not
	 */
	public boolean isEnabled();

	/**
	 * Returns the name of the alarm.
	 * 
	 * @return the name of the alarm
	 */
	public String getName();
	
	/**
	 * Sets the name of the alarm
	 * 
	 * @param name - the name to set on the alarm
	 */
	public void setName(String name);
	
	/**
	 * Returns the id of the threshold 
	 * 
	 * @return the id of the threshold 
	 */
	public long getId();

	/**
	 * Sets the threshold
	 * 
	 * @param threshold the threshold to set
	 */
	void setThreshold(Threshold threshold);
	
	/**
	 * Returns the threshold
	 * @return the threshold
	 */
	Threshold getThreshold();
}
