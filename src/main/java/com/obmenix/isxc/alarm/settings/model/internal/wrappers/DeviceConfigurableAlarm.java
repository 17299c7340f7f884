/*
 * A device alarm in one of two states. In the first it is backed by an ExposedDeviceAlarm
 * threshold, and the device id is taken from that threshold. In the second it is backed only by an
 * alarm entry from the event cache plus a device id, before any threshold exists. Most getters
 * branch on whether the threshold is null: without one, text comes from the alarm text service
 * using the entry's code, definition and device id. With one, values are read from the threshold
 * cast to ExposedDeviceAlarm. Ids come lazily from DeviceAlarmIdFactory, and the threshold's own
 * identifier is exposed separately.
 */
package com.obmenix.isxc.alarm.settings.model.internal.wrappers;

import com.obmenix.isxc.alarm.settings.model.IAlarmTextService;
import com.obmenix.isxc.alarm.settings.model.IDeviceConfigurableAlarm;
import com.obmenix.isxc.threshold.Category;
import com.obmenix.isxc.threshold.Severity;
import com.obmenix.isxc.threshold.model.ExposedDeviceAlarm;
import com.obmenix.isxc.threshold.model.Threshold;
import com.netbotz.model.threshold.DeviceAlarmsEvent;

import java.util.Objects;

import org.eclipse.ui.PlatformUI;

public class DeviceConfigurableAlarm extends ConfigurableAlarm implements IDeviceConfigurableAlarm {
    private final IAlarmTextService alarmTextService;
    /**
     * Set only by the entry constructor. The branches for a missing threshold read it, so each
     * instance needs either a threshold or an entry.
     */
    private DeviceAlarmsEvent.AlarmsEntry entry;
    /**
     * Assigned on the first getId call and kept afterwards, so one instance always reports the
     * same id.
     */
    private Long alarmsEntryId;

    /** 
     * This constructor is used when a new threshold needs to be created but no device alarm is selected.
     * 
     * @param threshold
     */
    public DeviceConfigurableAlarm(final Threshold threshold) {
        alarmTextService = (IAlarmTextService)PlatformUI.getWorkbench().getService(IAlarmTextService.class);
        // Goes through the overridden setThreshold, so the device id is copied from the threshold
        // too.
        setThreshold(threshold);
    }
    
    /** 
     * This constructor is used when no threshold exists for this device alarm.
     * 
     * @param entry from event cache
     * @param deviceId
     */
    public DeviceConfigurableAlarm(final DeviceAlarmsEvent.AlarmsEntry entry, final String deviceId) {
        alarmTextService = (IAlarmTextService)PlatformUI.getWorkbench().getService(IAlarmTextService.class);
        this.entry = entry;
        this.deviceId = deviceId;
    }
    
    @Override
    public final void setThreshold(final Threshold threshold) {
        // Only ExposedDeviceAlarm thresholds are stored, and each one also replaces deviceId. Null
        // clears the threshold but keeps the device id. A threshold of any other type is ignored,
        // leaving the current one in place.
        if (threshold instanceof ExposedDeviceAlarm) {
            super.setThreshold(threshold);
            final ExposedDeviceAlarm eda = (ExposedDeviceAlarm)threshold;
            deviceId = eda.getDeviceIdentifier();
        } else if (threshold == null) {
            super.setThreshold(null);
        }
    }
    
    @Override
    public String getDefaultActiveDescription() {
        if (threshold == null) {
            return alarmTextService.getActiveDescription(entry.getAlarmCode(), entry.getAlarmDefinition(), deviceId);
        } else {
            return alarmTextService.getActiveDescription((ExposedDeviceAlarm)threshold);
        }
    }
    
    @Override
    public String getActiveDescription() {
        if (threshold == null) {
            return getDefaultActiveDescription();
        } else {
            // Once a threshold exists, its custom description is returned as is, with no fallback
            // to the default text.
            return ((ExposedDeviceAlarm)threshold).getCustomDescription();
        }
    }

    @Override
    public String getCustomDescription() {
        if (threshold != null) {
            return ((ExposedDeviceAlarm)threshold).getCustomDescription();
        } else {
            return null;
        }
    }

    @Override
    public String getActiveName() {
        if (threshold == null) {
            return alarmTextService.getActiveName(entry.getAlarmCode(), entry.getAlarmDefinition(), deviceId);
        } else {
            return alarmTextService.getActiveName((ExposedDeviceAlarm)threshold);
        }
    }
    
    @Override
    public String getDefaultRecommendedActions() {
        // This branch tests the entry, not the threshold, so an entry-built alarm that later got a
        // threshold still takes its default actions from the entry.
        if (entry == null) {
            return alarmTextService.getRecommendedAction((ExposedDeviceAlarm)threshold);
        }
        return alarmTextService.getRecommendedAction(entry.getAlarmCode(), entry.getAlarmDefinition(), deviceId);
    }    
    
    @Override
    public String getRecommendedActions() {
        // A custom action is used only when it is non-null; otherwise the default actions are
        // returned.
        if (threshold != null && ((ExposedDeviceAlarm)threshold).getCustomRecommendedAction() != null) {
            return ((ExposedDeviceAlarm)threshold).getCustomRecommendedAction();
        } else {
            return getDefaultRecommendedActions();
        }
    }
    
    @Override
    public String getInactiveDescription() {
        return null;
    }

    @Override
    public String getInactiveName() {
        return null;
    }
    
    @Override
    public String getName() {
        // The name comes from the active name rather than from the threshold label used by the
        // base class.
        return getActiveName();
    }

    @Override
    public long getId() {
        // The generated id does not depend on the threshold or the entry, so two instances that
        // compare equal still get different ids.
        if (alarmsEntryId == null) {
            alarmsEntryId = DeviceAlarmIdFactory.getNextId();
        }
        return alarmsEntryId.longValue();
    }
    
    @Override
    public Long getThresholdId() {
        if (threshold != null) {
            return threshold.getIdentifier();
        } else {
            return null;
        }
    }
    
    @Override
    public Category getCategory() {
        if (threshold == null) {
            return entry.getAlarmCategory();
        } else {
            return ((ExposedDeviceAlarm)threshold).getCategory();
        }
    }
    
    @Override
    public DeviceAlarmsEvent.AlarmsEntry getEntry() {
        return entry;
    }
    
    @Override
    public Severity getDefaultSeverity() {
        // Reads only the entry, so the entry must be present whenever this is called.
        return Severity.fromValue(entry.getSeverity());
    }
    
    @Override
    public Severity getSeverity() {
        if (threshold == null) {
            return getDefaultSeverity();
        } else {
            return super.getSeverity();
        }
    }
    
    @Override
    public boolean isEnabled() {
        if (threshold == null) {
            // An alarm with no threshold yet counts as enabled.
            return true;
        } else {
            return threshold.isEnabled();
        }
    }
    
    @Override
    public String getNamespace() {
        if (threshold == null) {
            return entry.getAlarmNamespace();
        } else {
            return ((ExposedDeviceAlarm)threshold).getNamespace();
        }
    }

    @Override
    public boolean equals(final Object obj) {
        boolean returnValue = false;
        if (obj instanceof DeviceConfigurableAlarm) {
            final DeviceConfigurableAlarm alarm = (DeviceConfigurableAlarm)obj;
            // When either side lacks a threshold, both are compared by entry and device id, even
            // if the other side has a threshold.
            if (threshold != null && alarm.getThreshold() != null) {
                if (this.threshold.getIdentifier() == alarm.getThreshold().getIdentifier()) {
                    returnValue = true;
                }                
            } else {
                // Needs a non-null entry here; Objects.equals also treats two null device ids as
                // equal.
                if (this.entry != null && this.entry.equals(alarm.getEntry()) && Objects.equals(deviceId, alarm.getDeviceId())) {
                    returnValue = true;
                }                
            }
        }
        return returnValue;
    }
    
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 31;
        // The hash uses the device id, the namespace and the alarm code, taken from the threshold
        // or the entry in the same way as getNamespace; Objects.hash accepts null values.
        final String code = threshold == null ? entry.getAlarmCode() : ((ExposedDeviceAlarm)threshold).getCode();
        result = prime * result + Objects.hash(deviceId, getNamespace(), code);
        return result;
    }

}
