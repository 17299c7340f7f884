/*
 * Maps Eclipse adaptable objects to IConfigurableAlarm. An Alert with both an alarm code and a
 * namespace is resolved through the workbench's device alarm service. Any other Alert is resolved
 * through the sensor alarm service using its numeric threshold id. An object that already
 * implements IConfigurableAlarm is returned unchanged. Any other input, or a request for another
 * adapter type, yields null.
 */
package com.obmenix.isxc.alarm.settings.model.internal;

import com.obmenix.isxc.alarm.settings.model.IConfigurableAlarm;
import com.obmenix.isxc.alarm.settings.model.IDeviceAlarmService;
import com.obmenix.isxc.alarm.settings.model.ISensorAlarmService;
import com.obmenix.varlib.model.alert.Alert;

import org.eclipse.core.runtime.IAdapterFactory;
import org.eclipse.ui.PlatformUI;

public class ConfigurableAlarmAdapterFacotry implements IAdapterFactory {

	/**
	 * The single adapter type this factory offers, reported by getAdapterList.
	 */
	private static final Class[] TYPES = { IConfigurableAlarm.class };
	
	@Override
	public Object getAdapter(Object adaptableObject, Class adapterType) {
		Object result = null;
		if (adaptableObject != null && adapterType.equals(IConfigurableAlarm.class)) {
			if (adaptableObject instanceof Alert) {
				Alert alert = (Alert) adaptableObject;
				String alarmCode = alert.getAlarmCode();
				String namespace = alert.getAlarmNamespace();
				if (alarmCode != null && namespace != null) {
					IDeviceAlarmService service = (IDeviceAlarmService)PlatformUI.getWorkbench().getService(IDeviceAlarmService.class);
					result = service.getDeviceAlarm(alert.getDeviceId(), alarmCode, namespace);
				}
				else {
					// A null or non-numeric threshold id makes parseLong throw
					// NumberFormatException, so thresholdId stays null and no lookup runs; "42"
					// becomes 42L.
					Long thresholdId = null;
					try {
						thresholdId = Long.parseLong(alert.getThresholdId());
					}
					catch(NumberFormatException ex) {
						// do nothing
					}
					if (thresholdId != null) {
						ISensorAlarmService service = (ISensorAlarmService)PlatformUI.getWorkbench().getService(ISensorAlarmService.class);
						result = service.getConfigurableAlarm(alert.getDeviceId(), thresholdId);
					}
				}
				
			}
			else if (adaptableObject instanceof IConfigurableAlarm) {
				result = adaptableObject;
			}
		}
		
		return result;
	}

	@Override
	public Class[] getAdapterList() {
		return TYPES;
	}

}
