package com.obmenix.isxc.alarm.settings.model;

import com.obmenix.isxc.threshold.Category;
import com.obmenix.isxc.threshold.Severity;
import com.netbotz.model.threshold.DeviceAlarmsEvent;

/**
 * This interface represents a configured alarm
 * 
 *
 */
public interface IDeviceConfigurableAlarm extends IDeviceBackedConfigurableAlarm {
    
	/**
	 * Returns the active name of the alarm
	 * 
	 * @return the active name of the alarm.
	 */
	public String getActiveName();

	/**
	 * Returns the Active Description of the alarm.
	 * 
	 * @return the active description of the alarm.
	 */
	public String getActiveDescription();
	
	/**
	 * Returns the Default Active Description of the alarm.
	 * 
	 * @return the default active description of the alarm.
	 */
	public String getDefaultActiveDescription();
	
	/**
	 * Returns the custom description of the alarm
	 * @return the custom description of the alarm
	 */
	public String getCustomDescription();
	
	/**
	 * Returns the inactive name of the alarm.
	 * 
	 * @return the inactive name of the alarm
	 */
	public String getInactiveName();
	
	/**
	 * Returns the inactive description of the alarm.
	 * 
	 * @return the inactive description of the alarm
	 */
	public String getInactiveDescription();
	
	/**
	 * Returns the recommended actions of the alarm
	 * 
	 * @return the recommended actions of the alarm.
	 */
	public String getRecommendedActions();

	/**
	 * Returns the default recommended actions of the alarm
	 * 
	 * @return the default recommended actions of the alarm.
	 */
	public String getDefaultRecommendedActions();

	/**
	 * Returns the category of the alarm.
	 * 
	 * @return the category of the alarm.
	 */
	public Category getCategory();
	
	/**
	 * Gets the alarms entry for the alarm
	 * @return the alarms entry for the alarm
	 */
	public DeviceAlarmsEvent.AlarmsEntry getEntry();
	
	/**
	 * Returns the namespace fo the alarm
	 * 
	 * @return the namespace for the alarm
	 */
	public String getNamespace();
	
	/**
	 * Returns the default severity
	 * 
	 * @return the default severity
	 */
	public Severity getDefaultSeverity();
	
	/**
	 * Returns whether the alarm is enabled or not.
	 * 
	 * @return whether the alarm is enabled or not.
	 */
	@Override
	public boolean isEnabled();
	
	/**
	 * Returns the threshold id of the alarm 
	 * @return the threshold id of the alarm 
	 */
	public Long getThresholdId();
}
