package com.obmenix.isxc.alarm.settings.model;

import com.obmenix.isxc.alarm.settings.model.internal.wrappers.NotificationPolicy;
import com.obmenix.isxc.services.IStartupService;
import com.netbotz.parser.variable.NbAlertProfile;

import java.util.Collection;
import java.util.List;
import java.util.Set;

/**
 * The interface for notification policies
 *
 */
public interface INotificationPolicyService extends IStartupService {
	
	/**
	 * Returns a listing of all notification policies
	 * 
	 * @return a listing of all notification policies
	 */
	public List<NotificationPolicy> getNotificationPolicies();
	
	
	/**
	 * Returns notification policies with out the unassigned policy
	 * 
	 * @return a listing of the notification policies that have already been created 
	 */
	public List<NotificationPolicy> getNotificationPoliciesWithoutUnassigned();

	
	/**
	 * 
	 * @return the default unassigned policy
	 */
	public NotificationPolicy getUnassignedPolicy();
	
	
	/**
	 * Returns a listing of all notification policies that hold the alarm
	 * 
	 * @param alarmId
	 *            - the id of the alarm to attain notification policies for
	 * @return a list of all notification policies for the alarm
	 */
	public Collection<NotificationPolicy> getNotificationPolicies(Long alarmId);
	
	
	/**
	 * removes an alarm to the notification policy.
	 * 
	 * @param policy notification policy to remove and alarm from
	 * @param thresholdIds the threshold that are being removed from the policy
	 */
	public void removeAlarmsFromNotificationPolicy(NotificationPolicy policy, Collection<Long> thresholdIds);
	
	/**
	 * Adds an alarm to the notification policy.
	 * 
	 * @param policy notificaiton policy to add and alarm to
	 * @param thresholdIds the threshold that are being added to the policy
	 */
	public void addAlarmsToNotificationPolicy(NotificationPolicy policy, Collection<Long> thresholdIds);

	/**
	 * Adds a notification policy change listener.
	 * 
	 * @param listener
	 *            - the listener to add.
	 */
	public void addNotificationPolicyListener(INotificationPolicyListener listener);

	/**
	 * Removes a notification policy listener.
	 * 
	 * @param listener
	 *            - the listener to remove.
	 */
	public void removeNotificationPolicyListener(INotificationPolicyListener listener);

	/**
	 * Adds a notification policy.
	 * 
	 * @param notificationPolicy - the notification policy to add.
	 *
	 * @return the id of the notification policy
	 */
	public String addNotificationPolicy(NotificationPolicy notificationPolicy);

	/**
	 * Removes a notification policy
	 * 
	 * @param notificationPolicies - the notification policies to remove
	 */
	public void removeNotificationPolicies(Collection<NotificationPolicy> notificationPolicies);
	
	/**
	 * Updates a notification policy.
	 * 
	 * @param notificationPolicy - the policy to update.
	 */
	public void updateNotificationPolicy(NotificationPolicy notificationPolicy);

	/**
	 * Removes a notification policy
	 * 
	 * @param notificationPolicy - the notification policy to remove
	 */
	public void removeNotificationPolicy(NotificationPolicy notificationPolicy);

	/**
	 * Returns the alarms of a profile
	 * 
	 * @param profile the profile to get the alarms for 
	 * @return the threshold ids of the alarms of the profile
	 */
	public Set<Long> getProfileAlarms(NbAlertProfile profile);
	
	/**
	 * Returns true if the policy name already exists, false otherwise.
	 * 
	 * @param policyName - the policy name to check
	 * @return true if the policy name already exists, false otherwise.
	 */
	public boolean doesNotificationPolicyNameExist(String policyName);
	
	/**
	 * Returns true if the notification policy already exists, false otherwise
	 * 
	 * @param notificationPolicy - the notification policy to check.
	 * @return true if the notification policy already exists, false otherwise
	 */
	public boolean doesNotificationPolicyExist(NotificationPolicy notificationPolicy);
	
	/**
	 * Returns the notification policy for policyName
	 * 
	 * @param policyName the name of the policy to return
	 * @return the notification policy with the name policyName
	 */
	public NotificationPolicy getNotificationPolicy(String policyName);

	/**
	 * Returns the notification policy for the id specified by the notificationPolicyId
	 * 
	 * @param notificationPolicyId the id of the policy to return
	 * @return the notification policy that has id specified by the notificaiton policy id
	 */
	public NotificationPolicy getNotificationPolicyById(String notificationPolicyId);

	/**
	 * The deafult policy to send notifications to
	 * 
	 * @return The policy to send notifications to if not specified
	 */
	public NotificationPolicy getDefaultPolicy();


	
}
