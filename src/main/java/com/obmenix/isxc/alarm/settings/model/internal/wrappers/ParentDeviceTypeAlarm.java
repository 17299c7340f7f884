/*
 * A grouping node for device alarms. It is keyed either by an alarm code, with a definition id and
 * namespace, or by an active name that merges groups with different codes. Its display name is the
 * active name from the alarm text service, using the stored code and definition id plus the device
 * id of the first child. Otherwise, the key is used as the display name.
 */
package com.obmenix.isxc.alarm.settings.model.internal.wrappers;

import com.obmenix.isxc.alarm.settings.model.IAlarmTextService;
import com.obmenix.isxc.alarm.settings.model.IConfigurableAlarm;
import com.obmenix.isxc.alarm.settings.model.IDeviceConfigurableAlarm;

import org.eclipse.ui.PlatformUI;

/** Parent class for device alarm wrappers. */
public class ParentDeviceTypeAlarm<T extends IConfigurableAlarm> extends ParentConfigurableAlarm<T> {
    /**
     * These three are set only by the three-argument constructor, so they stay null on merged
     * nodes.
     */
    private String alarmCode;
    private String ddfId;
    private String namespace;
    /**
     * Set only by the one-argument constructor, which also uses the same text as the key.
     */
    private String activeName;
    private final IAlarmTextService alarmTextService;
    
    /**
     * Constructor for ParentDeviceTypeAlarm.
     * 
     * @param alarmCode
     * @param ddfId
     * @param namespace
     */
    public ParentDeviceTypeAlarm(final String alarmCode, final String ddfId, final String namespace) {
        super(alarmCode);
        this.alarmCode = alarmCode;
        this.ddfId = ddfId;
        this.namespace = namespace;
        // Looked up once at construction, so a running workbench is needed.
        alarmTextService = (IAlarmTextService)PlatformUI.getWorkbench().getService(
                IAlarmTextService.class);
    }
    
    /**
     * Constructor for ParentDeviceTypeAlarm.  
     * This constructor is used to logically merge grouped device alarms with different alarmCodes/ddfIds.
     * 
     * @param activeName
     */
    public ParentDeviceTypeAlarm(final String activeName) {
        super(activeName);
        this.activeName = activeName;
        alarmTextService = (IAlarmTextService)PlatformUI.getWorkbench().getService(
                IAlarmTextService.class);
    }

    @Override
    public String getDisplayName() {
        // The first child is taken from the unsorted list, which is in insertion order unless
        // getAlarms has already reordered it.
        if (!getUnsortedAlarms().isEmpty() && getUnsortedAlarms().get(0) instanceof IDeviceConfigurableAlarm) {
            final IDeviceConfigurableAlarm alarm = (IDeviceConfigurableAlarm)getUnsortedAlarms().get(0);
            // On merged nodes the code is null, so this test fails and the key is shown instead.
            if (alarmCode != null && ddfId != null) {
                return alarmTextService.getActiveName(alarmCode, ddfId, alarm.getDeviceId());
            }
        }
        
        // Falls back to the key, which is either the alarm code or the merged active name.
        return super.getDisplayName();
    }
}
