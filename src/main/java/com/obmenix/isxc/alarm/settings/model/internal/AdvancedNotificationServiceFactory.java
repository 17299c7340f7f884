/*
 * Creates the alarm-settings model services for the Eclipse workbench service locator by matching
 * the requested interface against five known interfaces and building the matching implementation.
 */
package com.obmenix.isxc.alarm.settings.model.internal;

import com.obmenix.isxc.alarm.settings.model.IAlarmActionService;
import com.obmenix.isxc.alarm.settings.model.IAlarmTextService;
import com.obmenix.isxc.alarm.settings.model.IDeviceAlarmService;
import com.obmenix.isxc.alarm.settings.model.INotificationPolicyService;
import com.obmenix.isxc.alarm.settings.model.ISensorAlarmService;

import org.eclipse.ui.services.AbstractServiceFactory;
import org.eclipse.ui.services.IServiceLocator;

public class AdvancedNotificationServiceFactory extends AbstractServiceFactory {

	/* (non-Javadoc)
	 * @see org.eclipse.ui.services.IServiceFactory#create(java.lang.Class, org.eclipse.ui.services.IServiceLocator, org.eclipse.ui.services.IServiceLocator)
	 */
	@Override
	public Object create(@SuppressWarnings("rawtypes") Class serviceInterface,
			IServiceLocator parentLocator, IServiceLocator locator) {

		// Matching uses equals on the Class object, so only the exact interface matches, not a
		// subtype. Each call builds a new instance, and neither locator argument is consulted.
		if(serviceInterface.equals(ISensorAlarmService.class)){
			return new SensorAlarmService();
		} else if(serviceInterface.equals(IAlarmActionService.class)){
			return new AlarmActionService();
		} else if(serviceInterface.equals(INotificationPolicyService.class)){
			return new NotificationPolicyService();
		} else if(serviceInterface.equals(IAlarmTextService.class)){
			return new AlarmTextService();
		} else if(serviceInterface.equals(IDeviceAlarmService.class)){
			return new DeviceAlarmService();
		}
		// Any interface other than the five above yields null.
		return null;
	}

}
