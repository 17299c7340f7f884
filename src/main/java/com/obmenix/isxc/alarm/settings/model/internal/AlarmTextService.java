/*
 * Supplies the active name, active description and recommended action text for device alarms from
 * two caches. One cache maps a device id to the ids of the definition sets it references, and the
 * other maps a set id to the set, which resolves an alarm code to its info. Background loading
 * fills both caches by requesting references for all devices in one call and then a definition set
 * for each known alarm. After that, a device-alarm listener handles newly created alarms and
 * event-channel handlers drop and refetch changed entries. The text getters only read the caches
 * and return the not-loaded message on any miss.
 */
package com.obmenix.isxc.alarm.settings.model.internal;

import com.obmenix.isxc.alarm.settings.model.IAlarmTextService;
import com.obmenix.isxc.alarm.settings.model.IDeviceAlarmListener;
import com.obmenix.isxc.alarm.settings.model.IDeviceAlarmService;
import com.obmenix.isxc.alarm.settings.model.IDeviceConfigurableAlarm;
import com.obmenix.isxc.alarm.settings.model.Messages;
import com.obmenix.isxc.alarm.settings.model.internal.requesters.GetAlarmDefRefsRequester;
import com.obmenix.isxc.alarm.settings.model.internal.requesters.GetAlarmDefsRequester;
import com.obmenix.isxc.alarm.settings.model.internal.requesters.GetAllAlarmDefRefsRequester;
import com.obmenix.isxc.device.model.device.IDeviceService;
import com.obmenix.isxc.login.ServerConnectionData;
import com.obmenix.isxc.permissions.model.IPermissionsService;
import com.obmenix.isxc.services.AbstractBackgroundStartupService;
import com.obmenix.isxc.services.IStartupServiceLifeCycleListener;
import com.obmenix.isxc.threshold.Category;
import com.obmenix.isxc.threshold.model.ExposedDeviceAlarm;
import com.obmenix.isxc.services.DefaultNameableThreadFactory;
import com.obmenix.varlib.model.exposed.ExposedAlarmDefinitions;
import com.netbotz.event.EventChannel;
import com.netbotz.event.EventChannelListener;
import com.netbotz.model.threshold.DeviceAlarmsEvent;
import com.netbotz.model.threshold.ExposedAlarmDefEvent;
import com.netbotz.model.threshold.ExposedAlarmSetEvent;
import com.netbotz.xfer.events.ServerEvent;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

public class AlarmTextService extends AbstractBackgroundStartupService
implements IAlarmTextService, EventChannelListener {

    /** Cache of alarm definition sets keyed by definition set id. <br>
     *  FIXME: Cache can be overrun presently with no flushing mechanism. This could be a problem.
     */
    private final Map<String, ExposedAlarmDefinitions> alarmDefs = new ConcurrentHashMap<String, ExposedAlarmDefinitions>();

    /**
     * An absent key means the device's references were never fetched or the fetch failed, and
     * lookups for that device give null.
     */
    private final Map<String, Collection<String>> deviceIdsToDefSetRefs = Collections.synchronizedMap(new HashMap<String, Collection<String>>());

    private IDeviceAlarmService alarmService;

    /**
     * Counts alarms handled in loadModel, reset to zero at each load, for progress reporting.
     */
    private int workDone;

    /**
     * Kept so unloadModel removes the same instance that loadModel registered.
     */
    private AlarmsEntryListener alarmsEntryListener;

    /**
     * Hands the superclass a single-thread executor whose thread is named through the factory.
     */
    public AlarmTextService() {
        super(Executors.newSingleThreadExecutor(new DefaultNameableThreadFactory("Alarm Text Service")));
    }
    
    /* (non-Javadoc)
     * @see com.obmenix.isxc.services.AbstractStartupService#getTaskMessage()
     */
    @Override
    public String getTaskMessage() {
        return Messages.AlarmTextServiceLoadingMessage;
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
        // Nothing below sets this to false, so loading always reports success.
        boolean result = true;

        // Get alarm service.
        alarmService = (IDeviceAlarmService) getModelDependencies().get(IDeviceAlarmService.class);

        // Listen for newly created alarms.
        alarmsEntryListener = new AlarmsEntryListener();
        // The listener is registered before getAlarms, so alarms created after that snapshot still
        // reach requestEntry through the listener.
        alarmService.addDeviceAlarmListener(alarmsEntryListener);

        // Get alarms.
        EventChannel.getInstance().subscribe(this);
        Collection<IDeviceConfigurableAlarm> alarms = alarmService.getAlarms();

        // Now load up all alarm definition set refs.
        workDone = 0;

        IDeviceService deviceService = (IDeviceService) getModelDependencies().get(IDeviceService.class);
        Collection<String> deviceIds = deviceService.getDeviceMap().keySet();
        // Bulk-fetches references first, so requestEntry finds most devices cached and falls back
        // to a per-device request only for the rest. The call is skipped when there are no
        // devices.
        if(!deviceIds.isEmpty()) {
            requestDefSetRefs(deviceIds);
        }
                
        // Now load the Definition sets.
        for (IDeviceConfigurableAlarm configurableAlarm : alarms) {
            DeviceAlarmsEvent.AlarmsEntry ae = configurableAlarm.getEntry();
            // Fetches the alarm's definition set into the cache; the returned info is not needed
            // here.
            requestEntry(configurableAlarm.getDeviceId(), ae.getAlarmDefinition(), ae.getAlarmCode());

            // Report progress every 100 alarms.
            workDone++;
            // Progress goes out only at multiples of 100. With 250 alarms, listeners see 100/250
            // and 200/250, and the last 50 are never reported.
            if(workDone % 100 == 0) {
                for (IStartupServiceLifeCycleListener listener : listeners) {
                    listener.modelLoadIncrement(workDone, alarms.size());
                }
            }
        }

        return result;
    }
    
    /* (non-Javadoc)
     * @see com.obmenix.isxc.services.AbstractStartupService#unloadModel()
     */
    @Override
    public void unloadModel() {
        // Reverses both registrations made in loadModel; the caches are kept.
        alarmService.removeDeviceAlarmListener(alarmsEntryListener);
        EventChannel.getInstance().unsubscribe(this);
    }

    @Override
    public boolean isBackgroundLoading() {
        // Always true, so the startup framework treats this service as a background load.
        return true;
    }

    @Override
    public List<Class> loadAfter() {
        List<Class> list = new ArrayList<Class>(1);
        list.add(IDeviceAlarmService.class);
        list.add(IDeviceService.class);
        list.add(IPermissionsService.class);
        return list;
    }

    @Override
    public String getBackgroundLoadingKey() {
        return "SensorBackground.LoadingSet";
    }

    /**
     * All six text getters follow this pattern. They resolve the cached entry for the device, set
     * id and code, and return the not-loaded text when the lookup fails.
     */
    @Override
    public String getActiveDescription(ExposedDeviceAlarm threshold) {
        String code = getAlarmCode(threshold);
        String id = getAlarmDefSetID(threshold);
        // Cache-only, so no server call is made. The text stays the not-loaded message until
        // loading or an event fills the caches.
        ExposedAlarmDefinitions.ExposedAlarmDefInfo entry = getEntry(threshold.getDeviceIdentifier(), id, code);
        if (entry != null) {
            return entry.getActiveDescription();
        }
        return Messages.thresholdNotLoadedText;
    }

    /**
     * These overloads take the three ids directly. The parameter order here is code, set id,
     * device, while getEntry takes device, set id, code.
     */
    @Override
    public String getActiveDescription(String alarmCode, String alarmDefId,
            String deviceId) {
        ExposedAlarmDefinitions.ExposedAlarmDefInfo entry = getEntry(deviceId, alarmDefId, alarmCode);
        if (entry != null) {
            return entry.getActiveDescription();
        }
        return Messages.thresholdNotLoadedText;
    }

    @Override
    public String getActiveName(ExposedDeviceAlarm threshold) {
        String code = getAlarmCode(threshold);
        String id = getAlarmDefSetID(threshold);
        ExposedAlarmDefinitions.ExposedAlarmDefInfo entry = getEntry(threshold.getDeviceIdentifier(), id, code);
        if (entry != null) {
            return entry.getActiveName();
        }
        return Messages.thresholdNotLoadedText;
    }

    @Override
    public String getActiveName(String alarmCode, String alarmDefId,
            String deviceId) {
        ExposedAlarmDefinitions.ExposedAlarmDefInfo entry = getEntry(deviceId, alarmDefId, alarmCode);
        if (entry != null) {
            return entry.getActiveName();
        }
        return Messages.thresholdNotLoadedText;
    }

    @Override
    public String getRecommendedAction(ExposedDeviceAlarm threshold) {
        String code = getAlarmCode(threshold);
        String id = getAlarmDefSetID(threshold);
        ExposedAlarmDefinitions.ExposedAlarmDefInfo entry = getEntry(threshold.getDeviceIdentifier(), id, code);
        if (entry != null) {
            return entry.getRecommendedAction();
        }
        return Messages.thresholdNotLoadedText;
    }

    @Override
    public String getRecommendedAction(String alarmCode, String alarmDefId,
            String deviceId) {
        ExposedAlarmDefinitions.ExposedAlarmDefInfo entry = getEntry(deviceId, alarmDefId, alarmCode);
        if (entry != null) {
            return entry.getRecommendedAction();
        }
        return Messages.thresholdNotLoadedText;
    }

    private String getAlarmCode(ExposedDeviceAlarm threshold) {
        return threshold.getCode();
    }

    private String getAlarmDefSetID(ExposedDeviceAlarm threshold) {
        return threshold.getDefinitionSetIdentifier();
    }

    /**
     * Read-only lookup. It returns null when the device has no cached references, the set id is
     * not among them, the set is not cached, or the set has no info for the code.
     */
    private ExposedAlarmDefinitions.ExposedAlarmDefInfo getEntry(String deviceId, String defSetIdForThreshold, String code) {
        // Match reference to alarm definition set. Keyed by ID.
        Collection<String> defSetRefs = deviceIdsToDefSetRefs.get(deviceId);
        if (defSetRefs == null) {
            return null;
        }

        String defSetId = null;
        // The equality scan is a membership test: defSetId ends up equal to defSetIdForThreshold
        // or stays null, and it also stays null when that id is null.
        for (String string : defSetRefs) {
            if (string.equals(defSetIdForThreshold)) {
                defSetId = string;
                break;
            }
        }

        ExposedAlarmDefinitions def = null;
        if (defSetId != null) {
            def = alarmDefs.get(defSetId);
        }

        if (def == null) {
            return null;
        }

        ExposedAlarmDefinitions.ExposedAlarmDefInfo defInfo = def.getAlarmDefInfo(code);
        return defInfo;
    }

    /**
     * Asks for the references of every given device in one request.
     */
    private void requestDefSetRefs(Collection<String> deviceIds) {
        // Request the definition set refs of all given devices.
        GetAllAlarmDefRefsRequester gaadrr = new GetAllAlarmDefRefsRequester(ServerConnectionData.getInstance().getHost(),
                deviceIds.toArray(new String[0]));
        gaadrr.run();
        Map<String, List<String>> map = gaadrr.getMap();
        if(map != null) {
            // Overwrites the cached references of every device in the result. A null map leaves
            // the cache unchanged.
            deviceIdsToDefSetRefs.putAll(map);
        }
    }
    
    /**
     * Same lookup as getEntry, but it fills cache misses from the server: first the device's
     * references, then the definition set.
     */
    private ExposedAlarmDefinitions.ExposedAlarmDefInfo requestEntry(String deviceId, String defSetIdForThreshold, String code) {

        // Match reference to alarm definition set. Keyed by ID.
        Collection<String> defSetRefs = deviceIdsToDefSetRefs.get(deviceId);
        // References are cached only on success, so a failed request leaves the key absent and the
        // next call asks again.
        if (defSetRefs == null) {
            GetAlarmDefRefsRequester gadrefsr = new GetAlarmDefRefsRequester(ServerConnectionData.getInstance().getHost(),
                    new String[] { deviceId });
            gadrefsr.run();
            if(gadrefsr.isSuccess()) {
                defSetRefs = gadrefsr.getRequestedAlarmDefSetRefs();
                deviceIdsToDefSetRefs.put(deviceId, defSetRefs);
            }
        }

        String defSetId = null;
        if (defSetRefs != null) {
            for (String string : defSetRefs) {
                if (string.equals(defSetIdForThreshold)) {
                    defSetId = string;
                    break;
                }
            }            
        }
        
        ExposedAlarmDefinitions def = null;
        if (defSetId != null) {
            def = alarmDefs.get(defSetId);
        }

        // Go fishing for the correct alarm definition set.
        if (def == null) {

            GetAlarmDefsRequester gadr = new GetAlarmDefsRequester(ServerConnectionData.getInstance().getHost(),
                    new String[] { defSetId });
            gadr.run();

            // On success every set the request returned is cached, not only the one asked for.
            if(gadr.isSuccess()) {
                Map<String, ExposedAlarmDefinitions> map = gadr.getRequestedAlarmDefs();
                alarmDefs.putAll(map);
                def = map.get(defSetId);
            }
        }

        // Stays null when the set could not be found or fetched, or when it has no info for the
        // code.
        ExposedAlarmDefinitions.ExposedAlarmDefInfo defInfo = null;
        if (def != null) {
            defInfo = def.getAlarmDefInfo(code);
        }

        return defInfo;
    }

    /**
     * The event subject is the id of the definition set that changed.
     */
    private void handleEventChannel(ExposedAlarmDefEvent event){

        // Flush it out and fetch it again.
        String varId = event.getSubject();
        // Removed for every event type, but only UPDATE refetches it. After any other event the
        // set stays out of the cache until requestEntry asks for it again.
        alarmDefs.remove(varId);

        if(event.getEventType() == ServerEvent.EventType.UPDATE) {
            GetAlarmDefsRequester gadr = new GetAlarmDefsRequester(ServerConnectionData.getInstance().getHost(),
                    new String[] { varId });
            gadr.run();

            // If the refetch fails, the set stays removed and the getters return the not-loaded
            // text.
            if(gadr.isSuccess()) {
                Map<String, ExposedAlarmDefinitions> map = gadr.getRequestedAlarmDefs();
                alarmDefs.putAll(map);
            }
        }
    }

    /**
     * The device's reference list may have changed, so it is dropped and fetched again.
     */
    private void handleEventChannel(ExposedAlarmSetEvent event){
        String deviceid = event.getDeviceIdentifier();
        deviceIdsToDefSetRefs.remove(deviceid);
        // Until the request returns, getters for this device give the not-loaded text. If the
        // request yields a null map, the device stays absent until requestEntry fetches it on its
        // own.
        requestDefSetRefs(Collections.singletonList(deviceid));
    }
    
    /**
     * Only creation matters to the caches: new alarms get their definition sets fetched.
     */
    public class AlarmsEntryListener implements IDeviceAlarmListener {
        @Override
        public void categoriesUpdated(Collection<Category> categories) {
        }

        @Override
        public void deviceAlarmsCreated(Collection<IDeviceConfigurableAlarm> alarms) {
            // Bring these into view.
            for(IDeviceConfigurableAlarm alarm : alarms) {
                // Alarms without an entry have no code or set id to look up, so they are skipped.
                if(alarm.getEntry() != null) {
                    requestEntry(alarm.getDeviceId(), alarm.getEntry().getAlarmDefinition(), alarm.getEntry().getAlarmCode());
                }
            }
        }

        /**
         * Deletions and updates leave both caches as they are.
         */
        @Override
        public void deviceAlarmsDeleted(
                Collection<Long> alarmIds, Collection<String> removedDeviceIds) {
        }

        @Override
        public void deviceAlarmsUpdated(Collection<IDeviceConfigurableAlarm> alarms) {
        }
    }
}
