package com.obmenix.isxc.alarm.settings.model;

import com.netbotz.parser.variable.NbAlertAction;

/**
 * This interface allows for listening to alarm action Added, Removed, and
 * Updated. For implementations of this interface to receive events they must
 * first add themselves as listeners of the service that will generate events.
 * 
 * @see com.obmenix.isxc.alarm.settings.model.IAlarmActionService#addAlarmActionListener(IAlarmActionListener)
 * 
 * @see com.obmenix.isxc.alarm.settings.model.IAlarmActionService#removeAlarmActionListener(IAlarmActionListener)
 * 
 *
 */
public interface IAlarmActionListener {

	/**
	 * Gets called when a new alarm action is added to the system.
	 * 
	 * @param action
	 *            - the newly added action
	 */
	public void alarmActionAdded(NbAlertAction action);

	/**
	 * Gets called when an existing alarm action is updated in the system.
	 * 
	 * @param action
	 *            - the updated action.
	 */
	public void alarmActionUpdated(NbAlertAction action);

	/**
	 * Gets called when an alarm action is removed from the system.
	 * 
	 * @param actionId
	 *            - the id of the removed action.
	 */
	public void alarmActionRemoved(String actionId);

}
