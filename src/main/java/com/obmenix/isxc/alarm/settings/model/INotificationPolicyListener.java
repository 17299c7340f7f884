package com.obmenix.isxc.alarm.settings.model;

import com.obmenix.isxc.alarm.settings.model.internal.wrappers.NotificationPolicy;

/**
 * 
 * An interface for listening to notification policy changes
 *
 */
public interface INotificationPolicyListener {

	/**
	 * Is called when a notificaiton policy gets added to the system
	 * 
	 * @param notificationPolicy the added notificaiton policy
	 */
	public void notificationPolicyAdded(NotificationPolicy notificationPolicy);

	/**
	 * Is called when a notificaiton policy gets removed to the system
	 * 
	 * @param notificationPolicy the removed notificaiton policy
	 */
	public void notificationPolicyRemoved(NotificationPolicy notificationPolicy);

	/**
	 * Is called when a notificaiton policy gets updated to the system
	 * 
	 * @param notificationPolicy the updated notificaiton policy
	 */
	public void notificationPolicyUpdated(NotificationPolicy notificationPolicy);

	/**
	 * This is called when all notification policies have been loaded
	 */
	public void notificationPoliciesLoaded();
}
