/*
 * Keeps a local copy of the current server's alarm actions, read from the alert-actions service,
 * and passes create, update, remove and test calls through to that service. loadModel wires the
 * dependencies, fills the action map and image-format table, starts a single worker thread and
 * subscribes to the event channel, and unloadModel undoes the subscription and the worker. Each
 * write runs a ValueUpdatedRequester tagged with the action id and the change type. When an
 * AlertAction change event arrives, handleEventChannel reloads the map on the worker thread and
 * then tells registered listeners on the SWT UI thread.
 */
package com.obmenix.isxc.alarm.settings.model.internal;

import com.obmenix.isxc.alarm.settings.model.IAlarmActionListener;
import com.obmenix.isxc.alarm.settings.model.IAlarmActionService;
import com.obmenix.isxc.alarm.settings.model.Messages;
import com.obmenix.isxc.alarm.settings.model.internal.requesters.ValueUpdatedRequester;
import com.obmenix.isxc.alert.model.IAlertActionsService;
import com.obmenix.isxc.alert.model.IAlertProfilesService;
import com.obmenix.isxc.device.model.device.IDeviceService;
import com.obmenix.isxc.device.model.group.IDeviceGroupService;
import com.obmenix.isxc.login.ServerConnectionData;
import com.obmenix.isxc.permissions.model.IPermissionsService;
import com.obmenix.isxc.services.AbstractStartupService;
import com.obmenix.varlib.model.devices.Bot;
import com.netbotz.event.EventChannel;
import com.netbotz.event.EventChannelListener;
import com.netbotz.model.notificationpolicy.ValueChangeEvent;
import com.netbotz.parser.variable.NbAlertAction;
import com.netbotz.parser.variable.NbAlertActionClass;
import com.netbotz.util.Pair;
import com.netbotz.xfer.events.ServerEvent;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.eclipse.swt.widgets.Display;

/**
 * This is the implementation of the IAlarmActionService.  This
 * class makes calls to the IAlertActionsService to communcate
 * with the server for alarm action CRUD operations.
 * 
 */
public class AlarmActionService extends AbstractStartupService implements IAlarmActionService,EventChannelListener{

    /**
     * Created in loadModel and shut down in unloadModel. Every event-driven reload runs on its
     * single thread, so reloads never overlap and run in the order they arrive.
     */
    private ExecutorService executor;
    
	private IDeviceService deviceService;
    
    private IAlertActionsService alertActionService;
    
    /**
     * Actions of the current server, keyed by action id. The reference is always replaced whole
     * and never edited, and volatile makes each new map visible to the worker, the UI thread and
     * callers.
     */
    private volatile Map<String, NbAlertAction> alarmActions = new HashMap<String, NbAlertAction>();
    
    /**
     * Replaced in loadModel by the server's action classes. Until then it is empty, so
     * getAlertActionClass returns null.
     */
    private Set<NbAlertActionClass> actionClassSet = new HashSet<NbAlertActionClass>();
    
    /**
     * Server device cached in loadModel. Every create, update, remove and test call targets it.
     */
    private Bot server;
    
    /**
     * Copy-on-write, so the UI-thread loops in handleEventChannel iterate a snapshot even while
     * listeners are added or removed.
     */
    private final List<IAlarmActionListener> alarmActionListeners = new CopyOnWriteArrayList<IAlarmActionListener>();

    /**
     * Maps display name to server image name. loadModel fills it with two pairs, and after that it
     * is only read.
     */
    private final Map<String, String> imageFormats = new HashMap<String, String>();

    String EMAIL_ALERT_ACTION_ID = "nbAlertActCls_nbSendEmail";
    String SMS_ALERT_ACTION_ID = "nbAlertActCls_nbSendSMSEmail";
    String FTP_ALERT_ACTION_ID = "nbAlertActCls_nbSendFTPAlert";
    String HTTP_ALERT_ACTION_ID = "nbAlertActCls_nbSendHTTP";
    String SET_SWITCH_ALERT_ACTION_ID = "nbAlertActCls_nbSetSwitchOut";
    String SNMP_V1_ALERT_ACTION_ID = "nbAlertActCls_nbSendSNMPV1Trap";
    String SNMP_V3_ALERT_ACTION_ID = "nbAlertActCls_nbSendSNMPV3Inform";
    String ACTIVATE_OUTPUT_BUTTON_ID = "nbAlertActCls_nbActButtonOut";
    String WIRELESS_SMS_ACTION_ID = "nbAlertActCls_nbSendWirelessSMS";

    /* (non-Javadoc)
     * @see com.obmenix.isxc.services.AbstractStartupService#getTaskMessage()
     */
    @Override
    public String getTaskMessage() {

        return Messages.loadingAlarmActions;
    }

    /* (non-Javadoc)
     * @see com.obmenix.isxc.services.AbstractStartupService#loadAfter()
     */
    @Override
    public List<Class> loadAfter() {

        // Covers every service that hasPermission and loadModel read from getModelDependencies:
        // permissions, device and alert-actions.
        List<Class> list = new ArrayList<Class>();
        list.add(IDeviceService.class);
        list.add(IDeviceGroupService.class);
        list.add(IPermissionsService.class);
        list.add(IAlertActionsService.class);
        list.add(IAlertProfilesService.class);
        return list;
    }

    /* (non-Javadoc)
     * @see com.obmenix.isxc.services.AbstractStartupService#hasPermission()
     */
    @Override
    public boolean hasPermission() {
        IPermissionsService permissionsService = (IPermissionsService) getModelDependencies().get(IPermissionsService.class);
        boolean hasDeviceAdmin = permissionsService.hasPermission("com.obmenix.isxc.device.model.deviceControllerVerifier", new HashMap<String, String>(1));
        return hasDeviceAdmin;
    }

    /* (non-Javadoc)
    * @see com.obmenix.isxc.services.AbstractStartupService#loadModel()
    */
    @Override
    public boolean loadModel() {
        // Both services must be set before getAlarmActionsFromServer runs, since it reads
        // deviceService and alertActionService.
        deviceService = (IDeviceService) getModelDependencies().get(IDeviceService.class);
        alertActionService = (IAlertActionsService) getModelDependencies().get(IAlertActionsService.class);
        actionClassSet = alertActionService.getServerActionClasses();
        server = (Bot) deviceService.getServer();
        getAlarmActionsFromServer();
        imageFormats.put(JPEG_DISPLAY, JPEG_IMAGE);
        imageFormats.put(MJPEG_DISPLAY, AVI_IMAGE);
        // The executor exists before subscribe, so an event that arrives right after subscribing
        // has a worker to submit to.
        executor = Executors.newSingleThreadExecutor();
        EventChannel.getInstance().subscribe(this);
        return true;
    }

    /* (non-Javadoc)
    * @see com.obmenix.isxc.services.AbstractStartupService#unloadModel()
    */
    @Override
    public void unloadModel() {
        // Unsubscribing before shutdown stops new submissions, since a submit after shutdown
        // throws RejectedExecutionException. Reloads already queued still finish.
        EventChannel.getInstance().unsubscribe(this);
        executor.shutdown();
    }

    /* (non-Javadoc)
     * @see com.obmenix.isxc.alarm.settings.model.IAlarmActionService#getAlarmActionsFromServer()
     */
	@Override
    public Collection<NbAlertAction> getAlarmActionsFromServer()
    {
		// Builds a fresh map and publishes it with one assignment, so readers never see a
		// half-filled map.
		Map<String, NbAlertAction> actions = new HashMap<String, NbAlertAction>();
		
		Map<String, Set<NbAlertAction>> serverActionMap = alertActionService.getServerActionMap();
				
		for (Map.Entry<String, Set<NbAlertAction>> entry : serverActionMap.entrySet())
		{
			// Only the entry keyed by the current server id is kept. For example,
			// {serverId:[a1,a2], other:[b1]} yields a1 and a2. If an action id repeats, the last
			// one seen wins.
			if (entry.getKey().equals(deviceService.getServer().getId()))
			{
				for (NbAlertAction action : entry.getValue())
				{
					actions.put(action.getId(), action);

				}
			}
		}
		
		alarmActions = actions;
		// A view of the new map's values.
		return actions.values();
    }

    /* (non-Javadoc)
     * @see com.obmenix.isxc.alarm.settings.model.IAlarmActionService#getAlarmActions()
     */
    @Override
    public Collection<NbAlertAction> getAlarmActions() {
        // The collection is a view of the map current at call time. Refreshes install a new map
        // rather than edit this one, so the returned collection does not change after a refresh.
        return this.alarmActions.values();
    }
    
    /* (non-Javadoc)
     * @see com.obmenix.isxc.alarm.settings.model.IAlarmActionService#getAlertActionClass(java.lang.String)
     */
    @Override
    public NbAlertActionClass getAlertActionClass(String classId) {
    	NbAlertActionClass actionClass = null;
		// Scans the whole set and keeps the last class whose id equals classId, or null if none
		// match. classId must not be null, since equals is called on it.
		for(NbAlertActionClass curActionClass : actionClassSet)
		{
			if(classId.equals(curActionClass.getId()))
			{
				actionClass = curActionClass;
			}
		}
		return actionClass;
    }

    /* (non-Javadoc)
     * @see com.obmenix.isxc.alarm.settings.model.IAlarmActionService#createAlarmAction(com.netbotz.parser.variable.NbAlertAction)
     */
    @Override
    public void createAlarmAction(NbAlertAction action) {
    	// Wraps the action with the cached server in a one-element list for saveAlertActions. It
    	// then builds a requester carrying the connection host, the AlertAction value type, the
    	// action id and CREATE, and runs it on the calling thread.
    	Pair<Bot,NbAlertAction> actionPair = new Pair<Bot, NbAlertAction>(server, action);
    	List <Pair<Bot, NbAlertAction>> theAction = new ArrayList<Pair<Bot, NbAlertAction>>();
    	theAction.add(actionPair);
    	alertActionService.saveAlertActions(theAction, true);
    	ValueUpdatedRequester vur = new ValueUpdatedRequester(ServerConnectionData.getInstance().getHost(),
    			ValueChangeEvent.ValueType.AlertAction,action.getId(),ServerEvent.EventType.CREATE);
    	vur.run();
    }

    /* (non-Javadoc)
     * @see com.obmenix.isxc.alarm.settings.model.IAlarmActionService#updateAlarmAction(com.netbotz.parser.variable.NbAlertAction)
     */
    @Override
    public void updateAlarmAction(NbAlertAction action) {
    	// Same steps as createAlarmAction, but the requester is tagged UPDATE.
    	Pair<Bot,NbAlertAction> actionPair = new Pair<Bot, NbAlertAction>(server, action);
    	List <Pair<Bot, NbAlertAction>> theAction = new ArrayList<Pair<Bot, NbAlertAction>>();
    	theAction.add(actionPair);
    	alertActionService.saveAlertActions(theAction, true);
    	ValueUpdatedRequester vur = new ValueUpdatedRequester(ServerConnectionData.getInstance().getHost(),
    			ValueChangeEvent.ValueType.AlertAction,action.getId(),ServerEvent.EventType.UPDATE);
    	vur.run();
    }
    
    /* (non-Javadoc)
     * @see com.obmenix.isxc.alarm.settings.model.IAlarmActionService#removeAlarmAction(com.netbotz.parser.variable.NbAlertAction)
     */
    @Override
    public void removeAlarmAction(NbAlertAction action) {
        // Removes through removeAction instead of saveAlertActions, then runs the requester tagged
        // DELETE with the action's id.
        alertActionService.removeAction(server, action);
    	ValueUpdatedRequester vur = new ValueUpdatedRequester(ServerConnectionData.getInstance().getHost(),
    			ValueChangeEvent.ValueType.AlertAction,action.getId(),ServerEvent.EventType.DELETE);
    	vur.run();
    }

    /* (non-Javadoc)
     * @see com.obmenix.isxc.alarm.settings.model.IAlarmActionService#testAlarmAction(com.netbotz.parser.variable.NbAlertAction)
     */
    @Override
    public void testAlarmAction(NbAlertAction action) {
        // Delegates to the server test call without changing the local map or notifying listeners.
        alertActionService.testAlertAction(server, action);
    }

    /* (non-Javadoc)
     * @see com.obmenix.isxc.alarm.settings.model.IAlarmActionService#addAlarmActionListener(com.obmenix.isxc.alarm.settings.model.IAlarmActionListener)
     */
    @Override
    public void addAlarmActionListener(IAlarmActionListener listener) {
        // The contains check keeps a listener from being registered twice, so it receives each
        // event once.
        if (!alarmActionListeners.contains(listener)) {
            alarmActionListeners.add(listener);
        }
    }

    /* (non-Javadoc)
     * @see com.obmenix.isxc.alarm.settings.model.IAlarmActionService#removeAlarmActionListener(com.obmenix.isxc.alarm.settings.model.IAlarmActionListener)
     */
    @Override
    public void removeAlarmActionListener(IAlarmActionListener listener) {
        alarmActionListeners.remove(listener);
    }

    @Override
    public List<String> getSupportedImageFormats(NbAlertActionClass actionClass)
    {
        // A new list on every call, so callers may change it. It holds the same two names whatever
        // class is passed.
        List<String> supportedImageFormats = new ArrayList<String>();
        // TODO Need to deal with support issues here by looking at actionClass
        // passed in.
        supportedImageFormats.add(JPEG_IMAGE);
        supportedImageFormats.add(AVI_IMAGE);
        return supportedImageFormats;
    }

    /* (non-Javadoc)
     * @see com.obmenix.isxc.alarm.settings.model.IAlarmActionService#convertDisplayNameToNbName(java.lang.String)
     */
    @Override
    public String convertDisplayNameToNbName(String imageDisplayName) {
        // Returns null for a name not in imageFormats, which covers every name before loadModel
        // fills the table.
        return imageFormats.get(imageDisplayName);
    }

    /* (non-Javadoc)
     * @see com.obmenix.isxc.alarm.settings.model.IAlarmActionService#convertNbNameToDisplayName(java.lang.String)
     */
    @Override
    public String convertNbNameToDisplayName(String imageNbName) {
        // Reverse lookup by linear scan over the pairs, giving the empty string for an unknown
        // name. For example, AVI_IMAGE yields MJPEG_DISPLAY.
        String imageName = "";
        for (String imageKey : imageFormats.keySet()) {
            if (imageFormats.get(imageKey).equals(imageNbName)) {
                imageName = imageKey;
                break;
            }
        }
        return imageName;
    }

    /**
     * Called every time an Alarm Action is added, edited 
     * or changed on the on event channel.
     * <br>
     * Call this method through 
     * EventChannel.getInstance().subscribe(this);
     * and can be invoked through
     * EventChannel.getInstance().fireEvent(ValueChangeEvent).
     * 
     *  @param event event containing information
     *  regarding the alarm action change/update
     */
    private void handleEventChannel(final ValueChangeEvent event){
        // The reload goes to the single worker, so it runs off the caller's thread, one event at a
        // time.
        executor.submit(new Runnable(){
            public void run(){
                // Events of any other value type are ignored: nothing is reloaded or fired.
                if (event.getValueType() == ValueChangeEvent.ValueType.AlertAction){
                    // Update model.
                    getAlarmActionsFromServer();

                    // Listeners are called on the SWT UI thread only after the reload above, so
                    // they read the refreshed map.
                    Display.getDefault().asyncExec(new Runnable(){
                        public void run() {
                            // Fire change to listeners.
                            if(event.getEventType() == ServerEvent.EventType.CREATE){
                                for (IAlarmActionListener listener : alarmActionListeners)
                                    listener.alarmActionAdded(null);
                            }
                            if(event.getEventType() == ServerEvent.EventType.UPDATE){
                                // Looked up in the just-reloaded map, so it is null if the id is
                                // no longer there.
                                NbAlertAction action = alarmActions.get(event.getId());
                                for (IAlarmActionListener listener : alarmActionListeners)
                                    listener.alarmActionUpdated(action);
                            }
                            else if(event.getEventType() == ServerEvent.EventType.DELETE){
                                // The action is already gone from the map, so listeners receive
                                // only its id.
                                for (IAlarmActionListener listener : alarmActionListeners)
                                    listener.alarmActionRemoved(event.getId());
                            }
						}});
                }
            }});
    }
}
