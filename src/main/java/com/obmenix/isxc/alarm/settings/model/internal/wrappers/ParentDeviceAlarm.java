package com.obmenix.isxc.alarm.settings.model.internal.wrappers;

import com.obmenix.isxc.alarm.settings.model.IConfigurableAlarm;
import com.obmenix.isxc.alarm.settings.model.IDeviceAlarmService;
import com.obmenix.isxc.threshold.Category;

import org.eclipse.ui.PlatformUI;

/** Parent class for device alarm wrappers. */
public class ParentDeviceAlarm<T extends IConfigurableAlarm> extends ParentConfigurableAlarm<T> {
    private final Category category;
    private final IDeviceAlarmService deviceAlarmService;

    /**
     * Constructor for ParentDeviceAlarm.
     * 
     * @param category
     */
    public ParentDeviceAlarm(final Category category) {
        // The category's toString becomes the key, so child lookups by key use that form, not the
        // display name.
        super(category.toString());
        this.category = category;
        deviceAlarmService = (IDeviceAlarmService)PlatformUI.getWorkbench().getService(
                IDeviceAlarmService.class);
    }

    /** @return the Alarm Category for this ParentDeviceAlarm (not the user editable category) */
    public Category getCategory() {
        return this.category;
    }
    
    @Override
    public String getDisplayName() {
        // Display names come from the device alarm service, so sorting follows them rather than
        // the key.
        return deviceAlarmService.getCategoryDisplayName(category);
    }
}
