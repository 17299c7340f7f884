/*
 * Wraps a Threshold as a configurable alarm. The name, severity, description and id are read from
 * and written to that threshold, and equality is decided by its identifier. The device service and
 * sensor alarm service are fetched from the workbench when the object is built, and the device is
 * looked up by id only when asked for. The name and severity setters fire property-change events
 * through a shared support object. A threshold must be set before any getter, setter, equals or
 * hashCode call, because these use it without a null check.
 */
package com.obmenix.isxc.alarm.settings.model.internal.wrappers;

import com.obmenix.isxc.alarm.settings.model.IDeviceBackedConfigurableAlarm;
import com.obmenix.isxc.alarm.settings.model.ISensorAlarmService;
import com.obmenix.isxc.device.model.device.IDeviceService;
import com.obmenix.isxc.threshold.Severity;
import com.obmenix.isxc.threshold.model.Threshold;
import com.obmenix.varlib.model.devices.Device;

import java.beans.PropertyChangeSupport;

import org.eclipse.ui.PlatformUI;

/**
 * A super class for all {@link IConfigurableAlarm} classes.
 */
public abstract class ConfigurableAlarm implements IDeviceBackedConfigurableAlarm {

    /**
     * Set through setThreshold; subclasses may override that method and decide which thresholds
     * are accepted.
     */
    protected Threshold threshold;
    /**
     * Left null by this class; a null id makes getDevice return null.
     */
    protected String deviceId;

    protected ISensorAlarmService configAlarmService;
    protected IDeviceService deviceService;

    /**
     * Sends "severity" and "name" events with their old and new values; no event goes out when
     * both values are equal and non-null.
     */
    protected final PropertyChangeSupport support = new PropertyChangeSupport(this);

    /** Constructs a ConfigurableAlarm. */
    public ConfigurableAlarm() {
        // Both services are looked up once per instance, so a running workbench is needed at
        // construction.
        configAlarmService = (ISensorAlarmService)PlatformUI.getWorkbench().getService(ISensorAlarmService.class);
        deviceService = (IDeviceService)PlatformUI.getWorkbench().getService(IDeviceService.class);
    }

    /** {@inheritDoc} */
    @Override
    public Device getDevice() {
        // A null id returns null without asking the device service.
        if (deviceId != null) {
            return deviceService.getDevice(deviceId);
        }
        return null;
    }

    /** {@inheritDoc} */
    @Override
    public String getDeviceId() {
        return deviceId;
    }

    /** {@inheritDoc} */
    @Override
    public String getDescription() {
        return threshold.getCustomDescription();
    }

    /** {@inheritDoc} */
    @Override
    public void setSeverity(final Severity severity) {
        // The old value must be read before the set, or the event would carry the new value twice.
        final Severity oldSeverity = threshold.getSeverity();
        threshold.setSeverity(severity);
        support.firePropertyChange("severity", oldSeverity, severity);
    }

    @Override
    public boolean equals(final Object obj) {
        boolean returnValue = false;
        if (obj instanceof ConfigurableAlarm) {
            final ConfigurableAlarm alarm = (ConfigurableAlarm)obj;
            // Only the threshold identifiers are compared, so wrappers around different Threshold
            // objects with the same identifier are equal.
            if (this.threshold.getIdentifier() == alarm.getThreshold().getIdentifier()) {
                returnValue = true;
            }
        }
        return returnValue;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 31;
        final long identifier = threshold.getIdentifier();
        // Folds the 64-bit identifier into an int; identifier 5 gives 31 * 31 + 5 = 966.
        result = prime * result + (int)(identifier ^ (identifier >>> 32));
        return result;
    }
    
    /** {@inheritDoc} */
    @Override
    public Severity getSeverity() {
        return threshold.getSeverity();
    }

    /** {@inheritDoc} */
    @Override
    public String getName() {
        return threshold.getLabel();
    }

    /** {@inheritDoc} */
    @Override
    public void setName(final String text) {
        final String oldName = threshold.getLabel();
        threshold.setLabel(text);
        support.firePropertyChange("name", oldName, text);

    }

    /** {@inheritDoc} */
    @Override
    public long getId() {
        return threshold.getIdentifier();
    }
    
    /** {@inheritDoc} */
    @Override
    public void setThreshold(final Threshold threshold) {
        this.threshold = threshold;
    }
    
    /** {@inheritDoc} */
    @Override
    public Threshold getThreshold() {
        return threshold;
    }
}
