package com.obmenix.isxc.alarm.settings.model.internal.wrappers;

import com.obmenix.isxc.alarm.settings.model.IAlarmActionService;
import com.obmenix.isxc.alarm.settings.model.IDeviceAlarmService;
import com.obmenix.isxc.alarm.settings.model.INotificationPolicyService;
import com.obmenix.isxc.alarm.settings.model.Messages;
import com.netbotz.parser.variable.AlertProfileSchedule;
import com.netbotz.parser.variable.NbAlertAction;
import com.netbotz.parser.variable.NbAlertProfile;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Set;

import org.eclipse.ui.PlatformUI;

/**
 * A model class for Notification Policies.  Notification policies can be used in
 * two ways.  Firstly, via the constructor which takes a name, a Set of alarmIds,
 * and a list of actions, the caller can construct a notification policy for use 
 * in creating a new notification policy.  Alternatively, via the constructor
 * which takes an existing profile, a notification policy can tie its attributes to an
 * existing profile.
 */
public class NotificationPolicy {

    private String name;
    private Set<Long> alarmIds;
    private List<AlertProfileSchedule> actions;
    private NbAlertProfile profile;
    private INotificationPolicyService npService;

    /**
     * Constructor for use in creating a new notification policy.
     *
     * @param name String
     * @param alarmIds List of alarm identifiers
     * @param actions List of AlertProfileSchedule (action sequence)
     */
    public NotificationPolicy(final String name, final Set<Long> alarmIds, final List<AlertProfileSchedule> actions) {
        this.name = name;
        this.alarmIds = alarmIds;
        this.actions = actions;

        // The new profile copies name and actions; npService stays unset on this path.
        this.profile = getNewProfile();
    }

    /**
     * Constructor for building a notification policy class based on an existing Profile.
     *
     * @param profile NbAlertProfile
     */
    public NotificationPolicy(final NbAlertProfile profile) {
        npService = (INotificationPolicyService)PlatformUI.getWorkbench().getService(
                INotificationPolicyService.class);

        this.profile = profile;
        // Unassigned profiles are shown with the no-policy message instead of their label.
        this.name = profile.isUnassigned() ? Messages.nopolicy : profile.getLabel();

        // Schedules are copied into a new list, so adding to it does not add to the profile.
        actions = new ArrayList<AlertProfileSchedule>();
        for (int i = 0; i < profile.getScheduleSize(); i++) {
            actions.add(profile.getSchedule(i));
        }

        alarmIds = npService.getProfileAlarms(profile);
    }

    /**
     * Build a new Profile object from the name and actions that have been set on this
     * model.
     *
     * @return {@link NbAlertProfile}
     */
    private NbAlertProfile getNewProfile() {
        final NbAlertProfile newProfile = new NbAlertProfile();
        // A new profile starts with disableUntil 0 and the name as both label and display label.
        newProfile.setDisableUntil(0L);
        newProfile.setLabel(name);
        newProfile.setDisplayLabel(name);

        for (final AlertProfileSchedule schedule : actions) {
            newProfile.add(schedule);
        }

        return newProfile;
    }

    /**
     * Returns a set of device IDs that have device alarms that are mapped to this policy.
     *
     * @return a collection of device IDs.
     */
    @SuppressWarnings("restriction")
    public Collection<String> getDeviceAlarmDevices() {
        final IDeviceAlarmService deviceAlarmService = (IDeviceAlarmService)PlatformUI.getWorkbench().getService(
                IDeviceAlarmService.class);
        return deviceAlarmService.getDevicesForPolicy(getProfile().getId());
    }

    /** @return the name. */
    public String getName() {
        return name;
    }

    /**
     * Sets the name.
     *
     * @param name the name to set
     */
    public void setName(final String name) {
        this.name = name;
        // Both labels are kept equal to the name.
        profile.setDisplayLabel(name);
        profile.setLabel(name);
    }

    /** @return the alarmIds. */
    public Set<Long> getAlarmIds() {
        return alarmIds;
    }

    /** @return the profile. */
    public NbAlertProfile getProfile() {
        return profile;
    }

    /**
     * Sets the profile.
     *
     * @param profile the profile to set
     */
    public void setProfile(final NbAlertProfile profile) {
        this.profile = profile;
    }

    /**
     * Sets the alarmIds.
     *
     * @param alarms the alarmIds to set
     */
    public void setAlarmIds(final Set<Long> alarms) {
        this.alarmIds = alarms;
    }

    /** @return the actions. */
    public List<AlertProfileSchedule> getActions() {
        // Filters the stored list itself, so removed schedules are gone from later calls. The
        // profile's schedules are not changed here.
        final List<AlertProfileSchedule> sequences = this.actions;
        final Collection<AlertProfileSchedule> toRemove = new ArrayList<AlertProfileSchedule>();

        // only add in actions from this list that are found in the alarmactions table.
        for (final AlertProfileSchedule sequence : sequences) {
            final IAlarmActionService alarmActionService = (IAlarmActionService)PlatformUI.getWorkbench().getService(
                    IAlarmActionService.class);
            boolean found = false;

            // A schedule stays if any of its action ids matches a known alarm action id; a
            // schedule with no action ids is dropped.
            for (final NbAlertAction a : alarmActionService.getAlarmActions()) {
                for (final String sequenceActionId : sequence.getActionIds()) {
                    if (a.getId().equals(sequenceActionId)) {
                        found = true;
                        break;
                    }
                }
            }
            if (!found) {
                toRemove.add(sequence);
            }
        }
        sequences.removeAll(toRemove);

        return sequences;
    }

    /**
     * Sets the actions while removing any schedules whose action IDs are no longer
     * known as alarm actions.
     *
     * @param actions the actions to set
     */
    public void setActions(final List<AlertProfileSchedule> actions) {
        // Save the ID for update operations, we do not want to create duplicate
        // profiles.
        final String savedId = profile.getId();

        final Collection<AlertProfileSchedule> toRemove = new ArrayList<AlertProfileSchedule>();
        // only add in actions from this list that are found in the alarmactions table.
        for (final AlertProfileSchedule sequence : actions) {
            final IAlarmActionService alarmActionService = (IAlarmActionService)PlatformUI.getWorkbench().getService(
                    IAlarmActionService.class);
            boolean found = false;

            for (final NbAlertAction a : alarmActionService.getAlarmActions()) {
                for (final String sequenceActionId : sequence.getActionIds()) {
                    if (a.getId().equals(sequenceActionId)) {
                        found = true;
                        break;
                    }
                }
            }
            if (!found) {
                toRemove.add(sequence);
            }
        }
        // Filters the caller's list in place. That same list then becomes this.actions, so later
        // changes to it show here.
        actions.removeAll(toRemove);
        
        // now set action on policy
        this.actions = actions;
        // The filtered schedules are added to a profile built from the current one.
        this.profile = new NbAlertProfile(this.profile);
        
        for (final AlertProfileSchedule schedule : actions) {
            this.profile.add(schedule);
        }

        // Replace the ID that was removed.
        this.profile.setId(savedId);

        // Restore the name if it was changed prior to the actions being set.
        this.profile.setLabel(name);
        this.profile.setDisplayLabel(name);
    }

    /**
     * Adds actions to a notification policy.
     *
     * @param actions
     */
    public void addActions(final List<AlertProfileSchedule> actions) {
        // Unlike setActions, schedules are added unfiltered and without a duplicate check, to both
        // the profile and the actions list.
        for (final AlertProfileSchedule schedule : actions) {
            this.profile.add(schedule);
            this.actions.add(schedule);
        }
    }

    /**
     * @return True if the notification policy is the default notification policy.
     */
    public boolean isDefault() {
        return profile.isDefault();
    }
    
    /**
     * @param id the id of the alarm.
     * @return True if the alarm is part of the policy.
     */
    public boolean hasConfigurableAlarm(final Long id) {
        // Uses the set's own contains, so a Long id matches by value.
        return getAlarmIds().contains(id);
    }

    @Override
    public String toString() {
        // Format: id, label and display label separated by single spaces.
        return (this.profile.getId() + " " + this.profile.getLabel() + " " + this.profile.getDisplayLabel());
    }

    public boolean isUnassigned() {
        return this.profile.isUnassigned();
    }
}
