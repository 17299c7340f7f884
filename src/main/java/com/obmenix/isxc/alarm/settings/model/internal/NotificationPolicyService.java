package com.obmenix.isxc.alarm.settings.model.internal;

import com.obmenix.isxc.alarm.settings.model.IAlarmActionListener;
import com.obmenix.isxc.alarm.settings.model.IAlarmActionService;
import com.obmenix.isxc.alarm.settings.model.INotificationPolicyListener;
import com.obmenix.isxc.alarm.settings.model.INotificationPolicyService;
import com.obmenix.isxc.alarm.settings.model.Messages;
import com.obmenix.isxc.alarm.settings.model.internal.requesters.DeleteThresholdPolicyAssociationRequester;
import com.obmenix.isxc.alarm.settings.model.internal.requesters.GetThresholdPolicyAssociationRequester;
import com.obmenix.isxc.alarm.settings.model.internal.requesters.SetThresholdPolicyAssociationRequester;
import com.obmenix.isxc.alarm.settings.model.internal.requesters.ValueUpdatedRequester;
import com.obmenix.isxc.alarm.settings.model.internal.wrappers.NotificationPolicy;
import com.obmenix.isxc.alert.model.IAlertProfilesService;
import com.obmenix.isxc.alert.model.ISavedProfileCallback;
import com.obmenix.isxc.device.model.device.IDeviceService;
import com.obmenix.isxc.login.ServerConnectionData;
import com.obmenix.isxc.permissions.model.IPermissionsService;
import com.obmenix.isxc.services.AbstractStartupService;
import com.obmenix.isxc.services.DefaultNameableThreadFactory;
import com.obmenix.varlib.model.devices.Bot;
import com.obmenix.varlib.model.threshold.ThresholdPolicyAssociation;
import com.netbotz.event.EventChannel;
import com.netbotz.event.EventChannelListener;
import com.netbotz.model.notificationpolicy.ValueChangeEvent;
import com.netbotz.model.threshold.CreateAssociationEvent;
import com.netbotz.model.threshold.DeleteAssociationEvent;
import com.netbotz.model.threshold.ThresholdPolicyAssociationEvent;
import com.netbotz.model.threshold.UpdateAssociationEvent;
import com.netbotz.parser.variable.AlertProfileSchedule;
import com.netbotz.parser.variable.NbAlertAction;
import com.netbotz.parser.variable.NbAlertProfile;
import com.netbotz.xfer.events.ServerEvent;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * NotificationPolicyService. Provides management of notification policies.
 */
public class NotificationPolicyService extends AbstractStartupService implements INotificationPolicyService,
    ISavedProfileCallback, IAlarmActionListener, EventChannelListener
{
    /**
     * Internal Executor, used to process threshold policy association and value change events.
     */
    private ExecutorService executor;

    /**
     * AlertProfileService for creating/modifying/deleting notification policies.
     */
    private IAlertProfilesService alertProfileService;
    private IDeviceService deviceService;
    private IAlarmActionService alarmActionService;

    /**
     * Map of the currently stored notification policies. Holds the NotificationPolicyId, and the
     * associated NotificationPolicy instance.
     */
    private final Map<String, NotificationPolicy> notificationPolicies = new ConcurrentHashMap<String, NotificationPolicy>();

    /**
     * List of the currently added INotificationPolicyListeners.
     */
    private final List<INotificationPolicyListener> npListeners = new CopyOnWriteArrayList<INotificationPolicyListener>();

    /**
     * Reference to our server device.
     */
    private Bot server;

    /**
     * Threshold and notification policy associations.
     */
    private Map<String, ThresholdPolicyAssociation> tpAssociations = new ConcurrentHashMap<String, ThresholdPolicyAssociation>();

    /**
     * Id of the most recently saved profile and whether it has been received.
     */
    private volatile String lastReceivedProfileId;

    /**
     * This is set in profileSaved and read by addNotificationPolicy, both while holding
     * profileSavedLock.
     */
    private volatile boolean profileReceived;

    /**
     * Notification policies removed through this service, by id, until their association is deleted.
     */
    private final Map<String, NotificationPolicy> removedPolicies = new ConcurrentHashMap<String, NotificationPolicy>();

    /**
     * Task Message, used with the AbstractStartupService.
     */
    public String getTaskMessage()
    {
        return Messages.loadingNotificationPolicies;
    }

    public List<Class> loadAfter()
    {
        List<Class> list = new ArrayList<Class>();
        list.add(IAlertProfilesService.class);
        list.add(IDeviceService.class);
        list.add(IAlarmActionService.class);
        list.add(IAlertProfilesService.class);
        list.add(IPermissionsService.class);
        return list;
    }

    /**
     * Does the current user have the appropriate permission to use this service?
     */
    public boolean hasPermission()
    {
        IPermissionsService permissionsService = (IPermissionsService) getModelDependencies().get(
            IPermissionsService.class);

        boolean hasDeviceAdmin = permissionsService.hasPermission(
            "com.obmenix.isxc.device.model.deviceControllerVerifier", new HashMap<>(1));

        return hasDeviceAdmin;
    }

    /**
     * Load the model
     */
    public boolean loadModel()
    {
        alertProfileService =
            (IAlertProfilesService) getModelDependencies().get(IAlertProfilesService.class);

        deviceService = (IDeviceService) getModelDependencies().get(IDeviceService.class);

        alarmActionService =
            (IAlarmActionService) getModelDependencies().get(IAlarmActionService.class);
        alarmActionService.addAlarmActionListener(this);

        server = (Bot) deviceService.getServer();

        GetThresholdPolicyAssociationRequester getTpaRequester =
            new GetThresholdPolicyAssociationRequester(ServerConnectionData.getInstance()
                .getHost(), null);

        // run() executes the request on the calling thread, so loading blocks until it finishes.
        getTpaRequester.run();
        boolean result = getTpaRequester.isSuccess();

        if (result)
        {
            tpAssociations = getTpaRequester.getAssociationMap();
        }

        // pollServer keeps only profiles that have an association, so it has to run after the
        // fetch above. If the fetch failed, the map is still the empty one from construction and
        // no profile is kept.
        pollServer();

        for (NotificationPolicy np : notificationPolicies.values())
        {
            // set the alarms ids
            np.setAlarmIds(getProfileAlarms(np.getProfile()));
        }

        for (INotificationPolicyListener listener : npListeners)
        {
            listener.notificationPoliciesLoaded();
        }

        // Reset our removal list.
        notificationPolicyRemovalList.clear();

        // One core and one maximum thread with an unbounded queue, so events are handled one at a
        // time in arrival order and none are rejected while running. The 20 second keep-alive only
        // affects threads beyond the core size, so the single thread stays. It must exist before
        // the subscribe below, because the handlers hand work to it.
        executor =
            new ThreadPoolExecutor(1,
                                   1,
                                   20L,
                                   TimeUnit.SECONDS,
                                   new LinkedBlockingQueue<Runnable>(),
                                   new DefaultNameableThreadFactory("Notification Policy Service"));
        EventChannel.getInstance().subscribe(this);

        // Only the association fetch decides the result. Policies, listeners and the executor are
        // set up even when it fails.
        return result;
    }

    public boolean isBackgroundLoading()
    {
        return false;
    }

    private void pollServer()
    {
        Set<NbAlertProfile> serverProfiles = alertProfileService.getServerProfiles();

        List<String> toRemove = new ArrayList<String>();

        for (NbAlertProfile profile : serverProfiles)
        {
            // Every poll builds a new NotificationPolicy wrapper for each kept profile, so
            // wrappers obtained earlier are no longer the ones in the map.
            if (tpAssociations.get(profile.getId()) != null)
            {
                notificationPolicies.put(profile.getId(), new NotificationPolicy(profile));
            }
            else
            {
                toRemove.add(profile.getId());
            }
        }

        for (NotificationPolicy np : notificationPolicies.values())
        {
            // This relies on NbAlertProfile equality to decide whether a locally held profile is
            // still on the server.
            if (!serverProfiles.contains(np.getProfile()))
            {
                toRemove.add(np.getProfile().getId());
            }
        }

        for (String id : toRemove)
        {
            notificationPolicies.remove(id);
        }
    }

    public void unloadModel()
    {
        // This unsubscribes before the executor stops taking work. Tasks already queued still run
        // after shutdown.
        EventChannel.getInstance().unsubscribe(this);
        alarmActionService.removeAlarmActionListener(this);
        if (executor != null)
        {
            executor.shutdown();
        }
    }

    /**
     * Get a list of the device's notification policies.
     * 
     * @return List<NotificationPolicy> a list of the currently stored notification policies.
     */
    public List<NotificationPolicy> getNotificationPolicies()
    {
        Collection<NotificationPolicy> nps = notificationPolicies.values();
        List<NotificationPolicy> npList = new ArrayList<NotificationPolicy>(nps);

        // sort the list at this point
        Collections.sort(npList, new Comparator<NotificationPolicy>()
        {
            public int compare(NotificationPolicy policy1, NotificationPolicy policy2)
            {
                // The comparison uses the default-locale Collator on lower-cased names, so names
                // must be non-null.
                return Collator.getInstance().compare(policy1.getName().toLowerCase(),
                                                      policy2.getName().toLowerCase());
            }
        });
        return npList;
    }

    public List<NotificationPolicy> getNotificationPoliciesWithoutUnassigned()
    {
        Collection<NotificationPolicy> nps = notificationPolicies.values();

        // we need a list that isn't shared
        List<NotificationPolicy> npList = new ArrayList<NotificationPolicy>(nps);

        // If there is no unassigned policy, this removes null, which changes nothing.
        npList.remove(getUnassignedPolicy());

        Collections.sort(npList, new Comparator<NotificationPolicy>()
        {
            public int compare(NotificationPolicy policy1, NotificationPolicy policy2)
            {
                return Collator.getInstance().compare(policy1.getName().toLowerCase(),
                                                      policy2.getName().toLowerCase());
            }
        });
        return npList;
    }

    public NotificationPolicy getUnassignedPolicy()
    {
        NotificationPolicy returnPolicy = null;
        for (NotificationPolicy np : notificationPolicies.values())
        {
            if (np.isUnassigned())
            {
                returnPolicy = np;
                break;
            }
        }
        return returnPolicy;
    }

    /**
     * Get a list of NotificationPolicies that contain the element specified by the configurable
     * element or alarm's id
     * 
     * @param element The configurable element or alarm id
     * @return Collection<NotificationPolicy> a list of notification policies
     */
    public Collection<NotificationPolicy> getNotificationPolicies(Long element)
    {
        List<NotificationPolicy> nps = new ArrayList<NotificationPolicy>();
        // This goes through the sorted list, so the result is in name order. A null element gives
        // an empty collection.
        List<NotificationPolicy> policies = getNotificationPolicies();
        for (NotificationPolicy notificationPolicy : policies)
        {
            if (element != null && notificationPolicy.hasConfigurableAlarm(element))
            {
                nps.add(notificationPolicy);
            }
        }
        return nps;
    }

    /**
     * Mutex objects, used for handling threaded operations.
     */
    private final Object profileSavedLock = new Object();
    /**
     * addNotificationPolicy waits on this lock for the CreateAssociationEvent handler to signal
     * the new association.
     */
    private final Object associationCreatedLock = new Object();

    /**
     * Add the given notification policy to the device.
     * 
     * @param np The given notification policy
     * @return String The notification policy id associated with the profile, or null if interrupted before the
     *         profile was saved.
     */
    public String addNotificationPolicy(NotificationPolicy np)
    {
        // First, wait until we've received the new profile.

        synchronized (profileSavedLock)
        {
            try
            {
                alertProfileService.saveProfile(server, np.getProfile(), this);

                // saveProfile runs while this lock is held, so a callback on another thread blocks
                // in profileSaved until wait() releases the lock and cannot be missed. A callback
                // made on this same thread re-enters the lock and sets the flag first, so this
                // check skips the wait.
                if (!profileReceived)
                {
                    profileSavedLock.wait();
                    profileReceived = false;
                }
            }
            catch (InterruptedException e)
            {
                e.printStackTrace();
                Thread.currentThread().interrupt();
                return null;
            }
        }
        synchronized (associationCreatedLock)
        {
            // Next, set the alarm associations.
            List<String> alarmIDs = new ArrayList<String>(np.getAlarmIds().size());
            for (long tid : np.getAlarmIds())
            {
                alarmIDs.add(String.valueOf(tid));
            }
            ThresholdPolicyAssociation tpa =
                new ThresholdPolicyAssociation(lastReceivedProfileId, alarmIDs);

            SetThresholdPolicyAssociationRequester tpaRequester =
                new SetThresholdPolicyAssociationRequester(ServerConnectionData.getInstance()
                    .getHost(), tpa);

            // The association is written before the CREATE value event is sent.
            tpaRequester.run();

            ValueUpdatedRequester vur =
                new ValueUpdatedRequester(ServerConnectionData.getInstance().getHost(),
                                          ValueChangeEvent.ValueType.NotificationPolicy,
                                          lastReceivedProfileId,
                                          ServerEvent.EventType.CREATE);

            vur.run();

            try
            {
                if (tpaRequester.isSuccess() && !tpAssociations.containsKey(lastReceivedProfileId))
                {
                    // Waits at most 1000 * 60 * 2 = 120000 ms (two minutes) for the
                    // CreateAssociationEvent handler to notify this lock for
                    // lastReceivedProfileId. There is no wait if the request failed or the
                    // association is already stored. A timeout returns the id anyway.
                    associationCreatedLock.wait(1000 * 60 * 2);
                }
            }
            catch (InterruptedException e)
            {
                e.printStackTrace();
            }
        }
        return lastReceivedProfileId;
    }

    /**
     * Edit (alter) the given notification policy on the device.
     * 
     * @param np The given notification policy to be used.
     */
    public void updateNotificationPolicy(NotificationPolicy np)
    {
        alertProfileService.saveProfile(server, np.getProfile());

        // Now, update our association. First, get the ThresholdPolicyAssociation that matches our
        // notification policy's id:
        ThresholdPolicyAssociation tpa = tpAssociations.get(np.getProfile().getId());
        // Adding missing ids and then dropping extras leaves the stored association equal to the
        // policy's alarm set, edited in place. Example: association {"1","2"} and policy {2,3}
        // gives {"1","2","3"}, then {"2","3"}.
        for (Long tid : np.getAlarmIds())
        {
            String alarmId = String.valueOf(tid);
            if (!tpa.containsThresholdId(alarmId))
            {
                tpa.addThresholdId(alarmId);
            }
        }

        // Next, remove any association that was in our old tpa, but not in our np.
        List<String> toRemove = new ArrayList<String>();
        for (String id : tpa.getThresholdIds())
        {
            try
            {
                // An id that does not parse is never added to toRemove, so it stays in the
                // association.
                Long tid = Long.parseLong(id);
                if (!np.getAlarmIds().contains(tid))
                {
                    toRemove.add(id);
                }
            }
            catch (NumberFormatException e)
            {
                // This shouldn't occur, but if it does, discard the alarm Id (it is a programming
                // error).
            }
        }
        tpa.removeThresholdIds(toRemove);

        SetThresholdPolicyAssociationRequester tpaRequester =
            new SetThresholdPolicyAssociationRequester(ServerConnectionData.getInstance()
                .getHost(), tpa);

        tpaRequester.run();

        ValueUpdatedRequester vur =
            new ValueUpdatedRequester(ServerConnectionData.getInstance().getHost(),
                                      ValueChangeEvent.ValueType.NotificationPolicy,
                                      np.getProfile().getId(),
                                      ServerEvent.EventType.UPDATE);

        vur.run();
    }

    /**
     * This method removes the given NotificationPolicy from the Notification Policy Service,
     * then requests deletion of its threshold policy association.
     * 
     * @param np The notification policy which should be removed from the controller.
     */
    public void removeNotificationPolicy(NotificationPolicy np)
    {
        // The policy is parked in removedPolicies before any server request runs, so the DELETE
        // and association-delete handlers can still hand it to listeners after it has left the
        // main map.
        notificationPolicies.remove(np.getProfile().getId());
        removedPolicies.put(np.getProfile().getId(), np);

        alertProfileService.removeProfile(server, np.getProfile());

        ValueUpdatedRequester vur =
            new ValueUpdatedRequester(ServerConnectionData.getInstance().getHost(),
                                      ValueChangeEvent.ValueType.NotificationPolicy,
                                      np.getProfile().getId(),
                                      ServerEvent.EventType.DELETE);

        vur.run();

        // Get the associated threshold policy:
        ThresholdPolicyAssociation tpa = tpAssociations.get(np.getProfile().getId());

        DeleteThresholdPolicyAssociationRequester tpaRequester =
            new DeleteThresholdPolicyAssociationRequester(ServerConnectionData.getInstance()
                .getHost(), tpa);

        // The association's DELETE event is what takes the id off notificationPolicyRemovalList.
        tpaRequester.run();
    }

    /**
     * All access goes through this object's monitor, from removal callers and from the delete
     * handler.
     */
    final private List<String> notificationPolicyRemovalList = new LinkedList<String>();

    /**
     * This method removes the given NotificationPolicies from the Notification Policy Service and
     * waits until all of their threshold policy associations have been deleted.
     * 
     * @param nps The notification policies which should be removed from the controller.
     */
    public void removeNotificationPolicies(Collection<NotificationPolicy> nps)
    {
        synchronized (notificationPolicyRemovalList)
        {
            for (NotificationPolicy np : nps)
            {
                // The default profile is skipped entirely, so its id never enters the list being
                // waited on.
                if (!np.isDefault()) // Do not delete the default profile
                {
                    // Keep track of them, so we know when they're ALL removed.
                    notificationPolicyRemovalList.add(np.getProfile().getId());
                    removeNotificationPolicy(np);
                }
            }

            // Wait until they are ALL removed before proceeding.
            try
            {
                while (!notificationPolicyRemovalList.isEmpty())
                {
                    // wait() releases this monitor, which the DeleteAssociationEvent handler needs
                    // before it can shrink the list, and other callers can add their ids
                    // meanwhile. The loop re-checks emptiness after every wake-up. This must not
                    // run on the executor thread, because the event that empties the list is
                    // processed there.
                    notificationPolicyRemovalList.wait();
                }
            }
            catch (InterruptedException e)
            {
                e.printStackTrace();
            }
        }
    }

    /**
     * Add a notification policy listener to our internal list.
     * 
     * @param listener INotificationPolicyListener to add
     */
    public void addNotificationPolicyListener(INotificationPolicyListener listener)
    {
        // The check keeps a listener from being added twice.
        if (!npListeners.contains(listener))
        {
            npListeners.add(listener);
        }
    }

    /**
     * Remove the given notification policy listener from our internal list.
     * 
     * @param listener The notification policy listener to be removed
     */
    public void removeNotificationPolicyListener(INotificationPolicyListener listener)
    {
        npListeners.remove(listener);
    }

    /**
     * Get the alarm ids associated with a given alert profile.
     * 
     * @param profile NbAlertProfile for which to return the matching Alarm Ids
     * @return Set<Long> a set of the alarm ids associated with the given profile.
     */
    public Set<Long> getProfileAlarms(NbAlertProfile profile)
    {
        // The set is empty when the profile has no association. Ids that do not parse are left
        // out.
        Set<Long> someAlarmIds = Collections.newSetFromMap(new ConcurrentHashMap<Long, Boolean>());
        if (tpAssociations.get(profile.getId()) != null)
        {
            for (String alarmId : tpAssociations.get(profile.getId()).getThresholdIds())
            {
                try
                {
                    Long tid = Long.parseLong(alarmId);
                    someAlarmIds.add(tid);
                }
                catch (NumberFormatException e)
                {
                    // This shouldn't occur, but if it does, discard the alarm Id (it is a
                    // programming error).
                }
            }
        }
        return someAlarmIds;
    }

    /**
     * Returns true if the given name is the name of a notification policy currently stored on our
     * device.
     * 
     * @param name Name, a String containing the desired name to be verified
     * @return boolean true if the given notification policy name exists on our device.
     */
    public boolean doesNotificationPolicyNameExist(String name)
    {
        for (NotificationPolicy np : notificationPolicies.values())
        {
            // The match is exact and case-sensitive, while the listings sort ignoring case.
            if (np.getName().equals(name))
            {
                return true;
            }
        }
        return false;
    }

    /**
     * Does the given notification policy exist?
     * 
     * @param np NotificationPolicy to be validated
     * @return boolean true if a notification policy with the same id exists on our device.
     */
    public boolean doesNotificationPolicyExist(NotificationPolicy np)
    {

        boolean exists = false;
        for (NotificationPolicy policy : notificationPolicies.values())
        {
            if (policy.getProfile().getId().equals(np.getProfile().getId()))
            {
                exists = true;
                break;
            }
        }
        return exists;

    }

    /**
     * Get the notification policy, based upon the given name.
     * 
     * @param name The name to which the desired notification policy is associated.
     * @return NotificationPolicy The requested notification policy.
     */
    public NotificationPolicy getNotificationPolicy(String name)
    {
        NotificationPolicy returnPolicy = null;
        for (NotificationPolicy np : notificationPolicies.values())
        {
            if (np.getName().equals(name))
            {
                returnPolicy = np;
                break;
            }
        }
        return returnPolicy;
    }

    /**
     * Get the notification policy, based upon the given id.
     * 
     * @param id The id to which the desired notification policy is associated.
     * @return NotificationPolicy The requested notification policy.
     */
    public NotificationPolicy getNotificationPolicyById(String id)
    {
        NotificationPolicy returnPolicy = null;
        for (NotificationPolicy np : notificationPolicies.values())
        {
            if (np.getProfile().getId().equals(id))
            {
                returnPolicy = np;
                break;
            }
        }
        return returnPolicy;
    }

    /**
     * Get the default notification policy from our device.
     * 
     * @return NotificationPolicy the default notification policy on our device.
     */
    public NotificationPolicy getDefaultPolicy()
    {
        NotificationPolicy defaultPol = null;
        for (NotificationPolicy np : notificationPolicies.values())
        {
            if (np.getProfile().isDefault())
            {
                defaultPol = np;
                break;
            }
        }
        return defaultPol;
    }

    /**
     * Remove some alarms from the policy.
     * 
     * @param np The given NotificationPolicy
     * @param toRemove The alarms to be removed
     */
    public void removeAlarmsFromNotificationPolicy(NotificationPolicy np, Collection<Long> toRemove)
    {
        List<String> ids = new ArrayList<String>(toRemove.size());

        for (Long tid : toRemove)
        {
            ids.add(String.valueOf(tid));
        }

        ThresholdPolicyAssociation tpa = tpAssociations.get(np.getProfile().getId());

        tpa.removeThresholdIds(ids);

        SetThresholdPolicyAssociationRequester tpaRequester =
            new SetThresholdPolicyAssociationRequester(ServerConnectionData.getInstance()
                .getHost(), tpa);

        tpaRequester.run();
    }

    /**
     * Add some alarms to the policy.
     * 
     * @param np The given NotificationPolicy
     * @param toAdd The alarms to be added
     */
    public void addAlarmsToNotificationPolicy(NotificationPolicy np, Collection<Long> toAdd)
    {
        // The policy's own alarm set changes before the request runs, so it is updated even if the
        // request fails.
        np.getAlarmIds().addAll(toAdd);

        ThresholdPolicyAssociation tpa = tpAssociations.get(np.getProfile().getId());

        List<String> ids = new ArrayList<String>(toAdd.size());

        for (Long tid : toAdd)
        {
            ids.add(String.valueOf(tid));
        }

        tpa.addThresholdIds(ids);

        SetThresholdPolicyAssociationRequester tpaRequester =
            new SetThresholdPolicyAssociationRequester(ServerConnectionData.getInstance()
                .getHost(), tpa);

        tpaRequester.run();
    }

    /**
     * profileSaved
     * 
     * @param profileId String
     */
    public void profileSaved(String profileId)
    {
        synchronized (profileSavedLock)
        {
            // The id and flag are written under the lock before notifyAll, so the woken waiter
            // reads both.
            lastReceivedProfileId = profileId;
            profileReceived = true;
            profileSavedLock.notifyAll();
        }
    }

    /**
     * alarmActionAdded
     * 
     * @param alarmAction NbAlertAction
     */
    public void alarmActionAdded(NbAlertAction alarmAction)
    {

    }

    /**
     * alarmActionRemoved
     * 
     * @param alarmActionId String
     */
    public void alarmActionRemoved(String alarmActionId)
    {
        for (NotificationPolicy np : notificationPolicies.values())
        {
            List<AlertProfileSchedule> toRemove = new ArrayList<AlertProfileSchedule>();
            for (AlertProfileSchedule sequence : np.getActions())
            {
                // Only the first action id of a schedule is compared. The schedules are collected
                // first and removed afterwards, so the list being iterated is not modified.
                if (alarmActionId != null && !sequence.getActionIdList().isEmpty()
                    && sequence.getActionIds()[0].equals(alarmActionId))
                {
                    toRemove.add(sequence);
                }
            }
            for (AlertProfileSchedule sequence : toRemove)
            {
                List<AlertProfileSchedule> editThisList = np.getActions();
                editThisList.remove(sequence);
                np.setActions(editThisList);
                // Each removed schedule triggers its own save and association write. Listeners are
                // told about every policy, changed or not.
                updateNotificationPolicy(np);
            }
            for (INotificationPolicyListener listener : npListeners)
            {
                listener.notificationPolicyUpdated(np);
            }
        }
    }

    /**
     * alarmActionUpdated
     * 
     * @param alarmAction NbAlertAction
     */
    public void alarmActionUpdated(NbAlertAction alarmAction)
    {
        for (NotificationPolicy np : notificationPolicies.values())
        {
            boolean updateThis = false;
            for (AlertProfileSchedule sequence : np.getActions())
            {
                // Only a label change on a schedule whose first action id matches counts. The
                // policy is saved once, however many schedules changed.
                if (alarmAction != null && !sequence.getActionIdList().isEmpty()
                    && sequence.getActionIds()[0].equals(alarmAction.getId())
                    && !sequence.getLabel().equals(alarmAction.getLabel()))
                {
                    sequence.setLabel(alarmAction.getLabel());
                    updateThis = true;
                }
            }
            if (updateThis)
            {
                updateNotificationPolicy(np);
                for (INotificationPolicyListener listener : npListeners)
                {
                    listener.notificationPolicyUpdated(np);
                }
            }
        }
    }

    /**
     * handle threshold policy association events submitted to our event channel.
     * 
     * @param event ThresholdPolicyAssociationEvent
     */
    private void handleEventChannel(final ThresholdPolicyAssociationEvent event)
    {
        executor.execute(new Runnable()
        {

            public void run()
            {
                if (event instanceof DeleteAssociationEvent)
                {
                    tpAssociations.remove(((DeleteAssociationEvent) event).getPolicyId());
                    NotificationPolicy removed = removedPolicies.remove(((DeleteAssociationEvent) event).getPolicyId());

                    for (INotificationPolicyListener listener : npListeners)
                    {
                        // Listeners get the parked copy when this service removed the policy,
                        // otherwise whatever the map holds for that id, which may be null.
                        listener.notificationPolicyRemoved(removed != null ? removed : notificationPolicies
                            .get((((DeleteAssociationEvent) event).getPolicyId())));
                    }

                    synchronized (notificationPolicyRemovalList)
                    {
                        // This runs after the listeners, so callers of removeNotificationPolicies
                        // wake only once listeners have seen the removal.
                        notificationPolicyRemovalList.remove(((DeleteAssociationEvent) event)
                            .getPolicyId());
                        if (notificationPolicyRemovalList.isEmpty())
                        {
                            // We're done deleting.
                            notificationPolicyRemovalList.notifyAll();
                        }
                    }
                }
                else if (event instanceof UpdateAssociationEvent)
                {
                    UpdateAssociationEvent update = (UpdateAssociationEvent) event;

                    ThresholdPolicyAssociation association =
                        tpAssociations.get(update.getPolicyId());
                    // Additions are applied before removals, so an id listed in both ends up
                    // removed. The alarm id set is then rebuilt from the whole association.
                    association.addThresholdIds(update.getThresholdsAdded());
                    association.removeThresholdIds(update.getThresholdRemoved());
                    // This is called after both edits are applied to the stored association.
                    association.resetModifications();

                    NotificationPolicy np =
                        notificationPolicies.get(association.getNotificationPolicyId());

                    Set<Long> alarmIds =
                        Collections.newSetFromMap(new ConcurrentHashMap<Long, Boolean>());
                    Collection<String> tids = association.getThresholdIds();
                    List<Long> ids = new ArrayList<Long>(tids.size());
                    for (String tid : tids)
                    {
                        try
                        {
                            ids.add(Long.parseLong(tid));
                        }
                        catch (NumberFormatException e)
                        {
                            // This shouldn't occur, but if it does, discard the alarm Id (it is a
                            // programming error).
                        }

                    }
                    alarmIds.addAll(ids);
                    np.setAlarmIds(alarmIds);

                    for (INotificationPolicyListener listener : npListeners)
                    {
                        listener.notificationPolicyUpdated(notificationPolicies.get(association
                            .getNotificationPolicyId()));
                    }
                }
                else if (event instanceof CreateAssociationEvent)
                {
                    ThresholdPolicyAssociation association =
                        ((CreateAssociationEvent) event).getAssociation();
                    // The association is stored before listeners are told, so getProfileAlarms
                    // already sees it.
                    tpAssociations.put(association.getNotificationPolicyId(), association);

                    for (INotificationPolicyListener listener : npListeners)
                    {
                        listener.notificationPolicyUpdated(notificationPolicies.get(association
                            .getNotificationPolicyId()));
                    }

                    // Only the association for the profile most recently saved by
                    // addNotificationPolicy wakes its waiter. Others are just stored.
                    if (association.getNotificationPolicyId().equals(lastReceivedProfileId))
                    {
                        synchronized (associationCreatedLock)
                        {
                            associationCreatedLock.notifyAll();
                        }
                    }
                }

            }
        });
    }

    /**
     * Handle a notification policy version change event in our event channel.
     * 
     * @param event ValueChangeEvent The given event
     */
    private void handleEventChannel(final ValueChangeEvent event)
    {
        // submit() returns a Future that is discarded here. An exception thrown by run is
        // therefore captured in it and never reaches the thread's handler.
        executor.submit(new Runnable()
        {
            public void run()
            {
                // filter all non-notification policy events.
                if (event.getValueType() == ValueChangeEvent.ValueType.NotificationPolicy)
                {
                    // A notification policy has changed.
                    NotificationPolicy np = notificationPolicies.containsKey(event.getId())
                        ? notificationPolicies.get(event.getId()) : removedPolicies.get(event.getId());

                    // We need to re-poll the server for the updated values.
                    pollServer();

                    // UPDATE and CREATE look the policy up after the poll so listeners get the new
                    // wrapper, or null if the poll dropped it.
                    if (event.getEventType() == ServerEvent.EventType.UPDATE)
                    {
                        for (INotificationPolicyListener listener : npListeners)
                        {
                            listener.notificationPolicyUpdated(notificationPolicies.get(event.getId()));
                        }
                    }
                    else if (event.getEventType() == ServerEvent.EventType.CREATE)
                    {
                        for (INotificationPolicyListener listener : npListeners)
                        {
                            listener.notificationPolicyAdded(notificationPolicies.get(event.getId()));
                        }
                    }
                    else if (event.getEventType() == ServerEvent.EventType.DELETE)
                    {
                        for (INotificationPolicyListener listener : npListeners)
                        {
                            listener.notificationPolicyRemoved(np);
                        }
                    }
                }
            }
        });
    }
}
