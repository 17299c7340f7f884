package com.obmenix.isxc.alarm.settings.model.internal.wrappers;

import com.obmenix.isxc.alarm.settings.model.IConfigurableAlarm;
import com.obmenix.isxc.alarm.settings.model.IThresholdType;

/**
 * This is a ParentConfigurableAlarm for sensor alarms.
 */
public class ParentSensorAlarm<T extends IConfigurableAlarm> extends ParentConfigurableAlarm<T> {

    private IThresholdType thresholdType;

    /**
     * @param key
     * @param thresholdType
     */
    public ParentSensorAlarm(final String key, final IThresholdType thresholdType) {
        super(key);
        this.thresholdType = thresholdType;
    }

    @Override
    public String toString() {
        // getAlarms sorts and writes back the child list, so printing can reorder it.
        return (this.key + " - " + getAlarms());
    }

    /**
     * Set the threshold type.
     *
     * @param thresholdType The type of threshold.
     */
    public void setThresholdType(final IThresholdType thresholdType) {
        this.thresholdType = thresholdType;
    }

    /**
     * @return The type of sensor or thing, such as 
     * Temperature, CommStatus, etc.
     */
    public IThresholdType getThresholdType() {
        return this.thresholdType;
    }
    
    @Override
    public String getDisplayName() {
        // Any key containing the communication status name shows just that name, so all such
        // groups share one display name.
        if (getKey().contains(IThresholdType.CommunicationStatusType.Communication_Status.toString())) {
            return IThresholdType.CommunicationStatusType.Communication_Status.toString();
        } else {
            return super.getDisplayName();
        }
    }
}
