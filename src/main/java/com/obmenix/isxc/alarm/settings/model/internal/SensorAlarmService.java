/*
 * Keeps an in-memory cache of sensor threshold alarms fetched from the server, indexed by device,
 * and tells registered listeners when alarms are added, updated, removed or loaded. At startup
 * loadModel fetches the thresholds of every device in batches of 100 on a thread pool. Later loads
 * for chosen devices run as per-device futures tracked in retrievalTasks. Bulk fetches and
 * created-threshold events go through configurableAlarmsAdded, which fills the id maps, the
 * per-device total and loaded counts, and the totals of a parent bot. Creating alarms needs two
 * calls in order: generateTempIds tags the thresholds with client keys and starts a countdown,
 * then addConfigurableAlarmsToServer sends them, and returning alarms with those keys count down
 * to a single completion callback.
 */
package com.obmenix.isxc.alarm.settings.model.internal;

import com.obmenix.isxc.alarm.settings.model.IConfigurableAlarm;
import com.obmenix.isxc.alarm.settings.model.IConfigurableAlarmListener;
import com.obmenix.isxc.alarm.settings.model.IDeviceBackedConfigurableAlarm;
import com.obmenix.isxc.alarm.settings.model.ISensorAlarmService;
import com.obmenix.isxc.alarm.settings.model.ISensorConfigurableAlarm;
import com.obmenix.isxc.alarm.settings.model.Messages;
import com.obmenix.isxc.alarm.settings.model.internal.requesters.DeleteThresholdsRequester;
import com.obmenix.isxc.alarm.settings.model.internal.requesters.GetRemainingCapacityRequester;
import com.obmenix.isxc.alarm.settings.model.internal.requesters.GetSensorFormatRequester;
import com.obmenix.isxc.alarm.settings.model.internal.requesters.GetThresholdsByMapRequester;
import com.obmenix.isxc.alarm.settings.model.internal.requesters.GetThresholdsRequester;
import com.obmenix.isxc.alarm.settings.model.internal.requesters.SetThresholdsRequester;
import com.obmenix.isxc.alarm.settings.model.internal.wrappers.NotificationPolicy;
import com.obmenix.isxc.device.model.device.IDeviceService;
import com.obmenix.isxc.device.model.device.IUnitsService;
import com.obmenix.isxc.device.model.group.IDeviceGroupService;
import com.obmenix.isxc.logging.Logger;
import com.obmenix.isxc.login.ServerConnectionData;
import com.obmenix.isxc.permissions.model.IPermissionsService;
import com.obmenix.isxc.sensors.model.sensors.ISensorService;
import com.obmenix.isxc.sensors.model.sensors.SensorTypeFilter;
import com.obmenix.isxc.services.AbstractBackgroundStartupService;
import com.obmenix.isxc.services.DefaultNameableThreadFactory;
import com.obmenix.isxc.services.IStartupServiceLifeCycleListener;
import com.obmenix.isxc.services.RequesterFailureException;
import com.obmenix.isxc.threshold.model.Threshold;
import com.obmenix.varlib.model.devices.Bot;
import com.obmenix.varlib.model.devices.Device;
import com.obmenix.varlib.model.devices.DeviceGroup;
import com.obmenix.varlib.model.sensors.Sensor;
import com.obmenix.varlib.model.sensors.SensorFormat;
import com.netbotz.event.EventChannel;
import com.netbotz.event.EventChannelListener;
import com.netbotz.model.threshold.SensorThresholdEvent;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.concurrent.FutureTask;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Serves both as the background startup service and as an event channel listener; it subscribes in
 * loadModel and unsubscribes in unloadModel.
 */
public class SensorAlarmService extends AbstractBackgroundStartupService implements ISensorAlarmService, EventChannelListener {

	/**
     * Set when 'sizeCountdown' is not counting down
     */
    private static final int NOT_COUNTING = -1;
	private IUnitsService unitsService;
	private IDeviceService deviceService;
	private final List<IConfigurableAlarmListener> configAlarmListeners;
	private ISensorService sensorService;
	/**
	 * Ids of every known threshold per device, whether loaded or not. For a child of a bot that is
	 * not a server, the ids are also added under the bot, so a bot's set holds its children's ids
	 * as well as its own.
	 */
	private final Map<String, Collection<Long>> deviceIdToThresholdIds;
	/**
	 * Maps each threshold id only to its direct device, never to the parent bot, so its size
	 * counts each threshold once.
	 */
	private final Map<Long, String> alarmIdToDeviceId;
	/**
	 * Alarms actually loaded. An id can be known in deviceIdToThresholdIds without being here,
	 * which is the gap between a device's total and loaded counts.
	 */
	private final Map<Long, IConfigurableAlarm> thresholdIdToConfigurableAlarm;

    /**
     * Per device, the size of its id set in deviceIdToThresholdIds, recomputed on each add or
     * remove, so a bot's total includes its children's thresholds.
     */
    private final Map<String, Integer> deviceIdToTotalAlarmCount;
    /**
     * Per device, how many of its known ids have a loaded alarm; for a parent bot it is the sum of
     * the children's stored counts.
     */
    private final Map<String, Integer> deviceIdToLoadedAlarmCount;

	protected boolean runonce;
	/**
	 * Written only at the end of loadModel, with that call's result; hasLoaded reads it.
	 */
	private final AtomicBoolean hasModelLoaded;
	/**
	 * Set by a batch task on the pool when its request fails, because the failure cannot be thrown
	 * back to loadModel; loadModel reads and clears it once the pool has finished.
	 */
	private final AtomicBoolean thresholdsRequestFailed = new AtomicBoolean(false);
	
	/**
	 * Client keys handed out by the latest generateTempIds call; configurableAlarmsAdded compares
	 * each incoming threshold's client key against them.
	 */
	private final Set<Long> lastSetThresholdTempIds = new HashSet<Long>();
	/**
	 * Number of thresholds in the latest set request, used as the total in progress and completion
	 * callbacks.
	 */
	private int lastSetThresholdsSize;
    /**
     * Alarms of the latest set request still expected. Example: generateTempIds with 3 thresholds
     * sets 3, each matching alarm that arrives takes 1 off, and at 0 listeners get
     * allConfigurableAlarmsCreated and the value goes back to NOT_COUNTING.
     */
    private final AtomicInteger sizeCountdown = new AtomicInteger(NOT_COUNTING);
	
	/**
	 * Alarms of the current set request, gathered until the countdown ends, then handed over in
	 * the completion callback and cleared.
	 */
	private final Map<Long, IConfigurableAlarm> cachedAlarmList;
	
	/**
	 * The load future per device id, put by loadAlarms and removed by unloadAlarms; every loading
	 * status query reads it.
	 */
	private final Map<String, Future<?>> retrievalTasks;
	/**
	 * Devices whose batch has been handed to the pool during loadModel, used for progress reports.
	 */
	private int workDone;
	/**
	 * Devices gathered into the current loadModel batch; reset to 0 each time a batch of 100 is
	 * sent.
	 */
	private int deviceCount;

	private IDeviceGroupService groupService;

	/**
     * Cache of sensor formats keyed by sensor id.
     */
	private final Map<String, SensorFormat> sensorIdToSensorFormat;
	/**
	 * This is the number of devices fetched at a time for their sensor threshold
	 * configuration data
	 */
	private static final int LOADING_DEVICE_BATCH_SIZE = 100;
	
	/**
	 * Starts with a single-thread pool; loadModel widens it for the startup fetch and shuts it
	 * down, and later tasks get a new single-thread pool.
	 */
	public SensorAlarmService() {
		super(new ThreadPoolExecutor(1, 1, 60, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>(), new DefaultNameableThreadFactory("Sensor Alarm Service")));
		deviceIdToThresholdIds = new ConcurrentHashMap<String, Collection<Long>>();
		alarmIdToDeviceId = new ConcurrentHashMap<Long, String>();
		thresholdIdToConfigurableAlarm = new ConcurrentHashMap<Long, IConfigurableAlarm>();
		cachedAlarmList = new ConcurrentHashMap<Long, IConfigurableAlarm>();
		deviceIdToTotalAlarmCount = new ConcurrentHashMap<String, Integer>();
		deviceIdToLoadedAlarmCount = new ConcurrentHashMap<String, Integer>();
		sensorIdToSensorFormat = new TreeMap<String, SensorFormat>();
		retrievalTasks = new ConcurrentHashMap<String, Future<?>>();
		configAlarmListeners = new CopyOnWriteArrayList<IConfigurableAlarmListener>();
		hasModelLoaded = new AtomicBoolean(false);
	}
	
	public String getTaskMessage() {
		return Messages.loadingAlarmConfiguration;
	}

	/**
	 * Looks up the permissions service from the model dependencies on each call and asks it about
	 * one fixed permission key with an empty argument map.
	 */
	public boolean hasPermission() {
		IPermissionsService permissionsService = (IPermissionsService)getModelDependencies().get(IPermissionsService.class);
		boolean hasDeviceAdmin = permissionsService.hasPermission("com.obmenix.isxc.device.model.deviceControllerVerifier", new HashMap<>(1));
		return hasDeviceAdmin;
	}

	/**
	 * Widens the pool, queues the threshold fetch for every device in batches, waits for all
	 * queued tasks to end, and returns false if any batch failed or the wait was interrupted.
	 */
	public boolean loadModel() {
		
        // Four threads per processor let batches run in parallel. The maximum is raised before the
        // core size because ThreadPoolExecutor rejects a core size above the maximum.
        if(executor instanceof ThreadPoolExecutor) {
            int threadPoolSize = Runtime.getRuntime().availableProcessors() * 4;
            ((ThreadPoolExecutor)executor).setMaximumPoolSize(threadPoolSize);
            ((ThreadPoolExecutor)executor).setCorePoolSize(threadPoolSize);
        }
	    
		boolean result = true;
		deviceService = (IDeviceService)getModelDependencies().get(IDeviceService.class);
		groupService = (IDeviceGroupService)getModelDependencies().get(IDeviceGroupService.class);
		unitsService = (IUnitsService) getModelDependencies().get(IUnitsService.class);
		sensorService = (ISensorService) getModelDependencies().get(ISensorService.class);
		// Subscribing before the fetch starts means threshold events raised during the load are
		// also handled.
		EventChannel.getInstance().subscribe(this);
				
		Collection<Device> allDevices = deviceService.getDeviceMap().values();
		/*
		 * Need size of total collection so @IStartupServiceListener can be
		 * properly notified of progress.
		 */
		int size = allDevices.size();
		workDone = 0;
		deviceCount = 0;
		// Collects the ids of the current batch; cleared after each batch is handed over.
		Collection<String> deviceIds = new ArrayList<String>(LOADING_DEVICE_BATCH_SIZE);
		for (Device device : allDevices) {
			deviceIds.add(device.getId());
			deviceCount++;
			/*
			 * Only retrieve thresholds for devices in batches of
			 * LOADING_DEVICE_BATCH_SIZE.
			 */
			if (deviceCount == LOADING_DEVICE_BATCH_SIZE) {
				// A separate list is passed because deviceIds is cleared for the next batch right
				// after this call.
				List<String> devIds = new ArrayList<String>(deviceIds);
				try {
					// This only queues a task; a failed request is recorded in
					// thresholdsRequestFailed on the pool rather than thrown here.
					getThresholdsFromServer(devIds);
				} catch (RequesterFailureException e) {
					result = false;
				}
				// Progress counts batches handed to the pool, not finished ones. Example with 250
				// devices: listeners get (100, 250), (200, 250), then (250, 250) from the
				// remainder below.
				workDone += LOADING_DEVICE_BATCH_SIZE;
				for (IStartupServiceLifeCycleListener listener : listeners) {
					listener.modelLoadIncrement(workDone, size);
				}
				deviceCount = 0;
				deviceIds.clear();
			}
		}
		/* request thresholds for the remaining devices */
		if (!deviceIds.isEmpty()) {
			try {
				getThresholdsFromServer(deviceIds);
			} catch (RequesterFailureException e) {
				result = false;
			}
			workDone += deviceIds.size();
			for (IStartupServiceLifeCycleListener listener : listeners) {
				listener.modelLoadIncrement(workDone, size);
			}
		}
		// Shutting down and then waiting lets every queued batch task finish before the failure
		// flag is read. Afterwards the pool takes no new tasks, which is why handleEventChannel
		// and loadAlarms build a new one when they find it shut down.
		if(executor instanceof ThreadPoolExecutor) {
		    ((ThreadPoolExecutor)executor).shutdown();
		    try {
		        ((ThreadPoolExecutor)executor).awaitTermination(Long.MAX_VALUE, TimeUnit.NANOSECONDS);
		    }
		    catch(InterruptedException e) {
		        // An interrupt returns false without setting hasModelLoaded and without clearing
		        // the failure flag.
		        return false;
		    } 
		}
		// getAndSet reads and clears the flag in one step, so the next load starts without an old
		// failure.
		if (thresholdsRequestFailed.getAndSet(false)) {
			result = false;
		}
		hasModelLoaded.set(result);
		return result;
	}

	public boolean isBackgroundLoading() {
		return true;
	}

	/**
	 * These services must be loaded first, because loadModel and hasPermission fetch each of them
	 * from the model dependencies.
	 */
	public List<Class> loadAfter() {
	    List<Class> list = new ArrayList<Class>();
	    list.add(IDeviceService.class);
	    list.add(IDeviceGroupService.class);
	    list.add(IUnitsService.class);
	    list.add(ISensorService.class);
	    list.add(IPermissionsService.class);
	    return list;
	}

	public String getBackgroundLoadingKey() {
		return "SensorBackground.LoadingSet";
	}

	@Override
	public boolean hasLoaded() {
		return hasModelLoaded.get();
	}

	/**
	 * Copies the ids and queues one task, returning at once. On the worker the request runs,
	 * success passes the thresholds to thresholdsAcquired, and failure is logged and recorded in
	 * thresholdsRequestFailed.
	 */
	private void getThresholdsFromServer(final Collection<String> deviceIdList) throws RequesterFailureException {
		final Collection<String> deviceIds = new CopyOnWriteArrayList<String>(deviceIdList);
		executor.execute(new Runnable() {
			@Override
			public void run() {
				GetThresholdsRequester gtr = new GetThresholdsRequester(ServerConnectionData.getInstance().getHost(), new CopyOnWriteArrayList<String>(deviceIds));
				gtr.run();
				if (gtr.isSuccess()) {
					Map<String, Collection<Threshold>> thresholdsByDevice = gtr.getRequestedThresholds();
					thresholdsAcquired(thresholdsByDevice);
				} else {
					// The exception is built only so the log entry carries the requester name and
					// return code; it is caught straight away.
					try {
						throw new RequesterFailureException("GetThresholdsRequester", gtr.getURLReturnCode());
					} catch (RequesterFailureException e) {
						Logger.getInstance().logError(e.getMessage(), e);
						thresholdsRequestFailed.set(true);
					}
				}
			}
		});
	}
	
	/**
	 * Runs on the calling thread, which is a per-device load future, and asks only for the given
	 * ids of one device. The result goes to thresholdsAcquired, which ignores null, and
	 * NOT_COUNTING is returned in every case.
	 */
	private int getThresholdsFromServer(String deviceId, Collection<Long> thresholdIds) {

		if (underLoadLimit(thresholdIds.size())) {
	
			/*
			 * The by-map requester takes each device id mapped to the
			 * threshold ids to load.
			 */
			Map<String, Collection<Long>> map = new HashMap<String, Collection<Long>>();
			map.put(deviceId, thresholdIds);
			GetThresholdsByMapRequester gtr = new GetThresholdsByMapRequester(ServerConnectionData.getInstance().getHost(), map);
			gtr.run();
	
			/*
			 * Will only ever have one device entry.
			 */
			Map<String, Collection<Threshold>> thresholdsByDevice = gtr.getRequestedThresholds();
			thresholdsAcquired(thresholdsByDevice);
		}
        return NOT_COUNTING;
	}
	
	/**
	 * Wraps each threshold of each device in an alarm and passes them all to
	 * configurableAlarmsAdded. Per batch, listeners hear once: from configurableAlarmsAdded when
	 * no countdown runs or when it reaches 0, or from the check below while a countdown is still
	 * running.
	 */
	private void thresholdsAcquired(Map<String, Collection<Threshold>> thresholdsByDevice) {
		if (thresholdsByDevice != null) {
			/*
			 * Device ids are mapped to the thresholds that belong to them.
			 * Each threshold is wrapped in an @IConfigurableAlarm.
			 */
			Collection<IConfigurableAlarm> newlyLoadedAlarms = new HashSet<IConfigurableAlarm>();
			for (Map.Entry<String, Collection<Threshold>> entry : thresholdsByDevice.entrySet()) {
				Collection<Threshold> thresholds = entry.getValue();
				for (Threshold threshold : thresholds) {
					IConfigurableAlarm alarm = ConfigurableAlarmFactory.createConfigureableAlarm(threshold);
					newlyLoadedAlarms.add(alarm);
				}
			}
			configurableAlarmsAdded(newlyLoadedAlarms);
			
			/*
			 * Notify all *IConfigurableAlarmListeners* associated with this
			 * model *AbstractStartupService* that new *IConfigurableAlarm*
			 * objects have been added, unless configurableAlarmsAdded did.
			 */
			if (sizeCountdown.get() != NOT_COUNTING) {
				for(IConfigurableAlarmListener listener : configAlarmListeners) {
					listener.configurableAlarmsAdded(newlyLoadedAlarms);
				}
			}
		
		}
	}

	/**
	 * Every size passes, so the callers always take their loading branch.
	 */
	private boolean underLoadLimit(int size) {
		/*
		 * No load limit is currently enforced.
		 */
		return true;
	}

	@Override
	public void unloadModel() {
		// The superclass unload runs first; unsubscribing afterwards stops further threshold
		// events from reaching this service.
		super.unloadModel();
		EventChannel.getInstance().unsubscribe(this);
	}

	/**
	 * On a cache miss, formats are requested for the sensors of every loaded alarm, not just this
	 * one, so one miss fills the cache for all of them. Example: with 12000 loaded alarms,
	 * requests go out at 5000 and 10000, and a last one covers the remaining 2000 plus the asked
	 * alarm. The result is still null if the server sends no format for it.
	 */
	@Override
	public SensorFormat getSensorFormatForAlarm(ISensorConfigurableAlarm alarm) {
		SensorFormat sf = sensorIdToSensorFormat.get(alarm.getSensorId());
		if (sf == null) {
			Collection<String> deviceIds = new HashSet<String>();
			Collection<String> sensorIds = new HashSet<String>();
			/*
			 * Formats are requested in batches of 5000 alarms.
			 */
			int count = 0;
			for (IConfigurableAlarm ca : thresholdIdToConfigurableAlarm.values()) {
				if (ca instanceof ISensorConfigurableAlarm) {
					 sensorIds.add(((ISensorConfigurableAlarm)ca).getSensorId());
					 deviceIds.add(((ISensorConfigurableAlarm)ca).getDeviceId());
				}
				count++;
				// count also includes alarms that are not sensor alarms, so a batch can hold fewer
				// than 5000 sensor ids.
				if(count == 5000) {
					GetSensorFormatRequester gsfr = new GetSensorFormatRequester(ServerConnectionData.getInstance().getHost(), sensorIds, deviceIds);
					gsfr.run();
					sensorIdToSensorFormat.putAll(gsfr.getMap());
					deviceIds.clear();
					sensorIds.clear();
					count = 0;
				}
			}
			// The asked alarm's ids are always in the last request, even when it is not loaded.
			sensorIds.add(alarm.getSensorId());
			deviceIds.add(alarm.getDeviceId());
			GetSensorFormatRequester gsfr = new GetSensorFormatRequester(ServerConnectionData.getInstance().getHost(), sensorIds, deviceIds);
			gsfr.run();
			sensorIdToSensorFormat.putAll(gsfr.getMap());
			sf = sensorIdToSensorFormat.get(alarm.getSensorId());
		}
		return sf;
	}
	
	/**
	 * Returns an empty set unless isLoaded() is true. Only loaded alarms are returned; the
	 * LinkedHashSet also removes duplicates, which occur because a bot's id set already holds its
	 * children's ids.
	 */
	@Override
	public Collection<IConfigurableAlarm> getConfigurableAlarms(Collection<Device> devs) {
		Collection<IConfigurableAlarm> someAlarms = new LinkedHashSet<IConfigurableAlarm>();
		if(isLoaded()) {
			Collection<String> deviceIds = new ArrayList<String>();
			for (Device dev : devs) {
				/*
				 * For a bot, also gather the alarms of each of its child
				 * devices.
				 */
				if(dev instanceof Bot) {
					List<Device> moreDevs = deviceService.getChildren((Bot)dev);
					for (Device device : moreDevs) {
						deviceIds.add(device.getId());
					}
				}
				deviceIds.add(dev.getId());
			}
			for (String devId : deviceIds) {
				// A device with no known ids is skipped, as is any id whose alarm is not loaded.
				Collection<Long> configAlarmIds = deviceIdToThresholdIds.get(devId);
				if(configAlarmIds == null) {
					continue;
				}
				for (Long configAlarmId : configAlarmIds) {
					IConfigurableAlarm al = thresholdIdToConfigurableAlarm.get(configAlarmId);
					if(al == null) {
						continue;
					}
					someAlarms.add(al);
				}
			}
		}
		return someAlarms;
	}

	/**
	 * Returns the cached alarm, or requests its threshold from the server when
	 * it is not cached.
	 */
	@Override
    public IConfigurableAlarm getConfigurableAlarm(String deviceId, Long configurableAlarmId) {
		// An alarm fetched here is returned but not put into the cache or id maps, so later calls
		// fetch it again. A failed request returns null.
		IConfigurableAlarm alarm = thresholdIdToConfigurableAlarm.get(configurableAlarmId);
		if( alarm == null) {
			Map<String, Collection<Long>> thresholdIdsByDevice = new HashMap<String, Collection<Long>>();
			thresholdIdsByDevice.put(deviceId, Arrays.asList(configurableAlarmId));
			GetThresholdsByMapRequester gtr = new GetThresholdsByMapRequester(ServerConnectionData.getInstance().getHost(), thresholdIdsByDevice);
			gtr.run();
			if(gtr.isSuccess()) {
				Map<String, Collection<Threshold>> requestedThresholds = gtr.getRequestedThresholds();
				Collection<Threshold> thresholds = requestedThresholds.get(deviceId);
				// Only the first threshold returned for the device is used.
				Threshold t = thresholds.iterator().next();
				alarm = ConfigurableAlarmFactory.createConfigureableAlarm(t);
			}
		}
        return alarm;
    }
	
	@Override
	public Set<IConfigurableAlarm> getAlarms() {
		LinkedHashSet<IConfigurableAlarm> alarms = new LinkedHashSet<IConfigurableAlarm>();
		for (Map.Entry<Long, IConfigurableAlarm> entry : thresholdIdToConfigurableAlarm.entrySet()) {
			alarms.add(entry.getValue());
		}
		return alarms;
	}

	@Override
	public Collection<IConfigurableAlarm> getConfigurableAlarms(Collection<Device> devs, NotificationPolicy np) {
		Collection<IConfigurableAlarm> someAlarms = new LinkedHashSet<IConfigurableAlarm>();
		Set<Long> npAlarmIds = np.getAlarmIds();
		LinkedHashSet<IConfigurableAlarm> npAlarms = new LinkedHashSet<IConfigurableAlarm>();
		for (Long alarmId : npAlarmIds) {
			npAlarms.add(thresholdIdToConfigurableAlarm.get(alarmId));
		}
		Collection<String> deviceIds = new ArrayList<String>();
		for (Device dev : devs) {
			deviceIds.add(dev.getId());
		}
		for (IConfigurableAlarm configurableAlarm : npAlarms) {
			if(configurableAlarm instanceof com.obmenix.isxc.alarm.settings.model.internal.wrappers.ConfigurableAlarm)  {
				com.obmenix.isxc.alarm.settings.model.internal.wrappers.ConfigurableAlarm ca = (com.obmenix.isxc.alarm.settings.model.internal.wrappers.ConfigurableAlarm)configurableAlarm;
				if((ca.getDevice() != null) && (deviceIds.contains(ca.getDevice().getId()))) {
					someAlarms.add(ca);
				}
			}
		}
		return Collections.unmodifiableCollection(someAlarms);
	}

	@Override
	public Collection<IConfigurableAlarm> getConfigurableAlarms(DeviceGroup deviceGroup) {
		List<DeviceGroup> dgs = new ArrayList<DeviceGroup>(1);
		dgs.add(deviceGroup);
		Collection<Device> devs = deviceService.getDeviceListFromGroup(dgs);
		return new LinkedHashSet<IConfigurableAlarm>(getConfigurableAlarms(devs));
	}

	@Override
	public Collection<ISensorConfigurableAlarm> getConfigurableAlarms(Collection<Device> devices, SensorTypeFilter.IFilter filter) {
	    return filterConfigurableAlarms(getConfigurableAlarms(devices), filter);
	}
	
	@Override
	public Collection<ISensorConfigurableAlarm> filterConfigurableAlarms(Collection<IConfigurableAlarm> incomingAlarms, SensorTypeFilter.IFilter sensorType) {
		Collection<ISensorConfigurableAlarm> filteredAlarms = new ArrayList<ISensorConfigurableAlarm>();
		for(IConfigurableAlarm configurableAlarm : incomingAlarms) {
			if((configurableAlarm instanceof ISensorConfigurableAlarm)) {
				ISensorConfigurableAlarm sa = (ISensorConfigurableAlarm)configurableAlarm;
				if(sensorType.equals(sa.getSensorType())) {
					filteredAlarms.add(sa);
				}
			}
		}
		return filteredAlarms;
	}

	@Override
	public void addConfigurableAlarmsToServer(Threshold threshold) {
		Collection<Threshold> col = new LinkedHashSet<Threshold>(1);
		col.add(threshold);
		addConfigurableAlarmsToServer(col);
	}

	/*
	 * Added for passing *Threshold* objects to the server from the create
	 * thresholds workflow.
	 * 
	 * @param thresholds Added *Threshold* objects that have recently been
	 * created.
	 */
	@Override
	public void addConfigurableAlarmsToServer(Collection<Threshold> thresholds) {
		addConfigurableAlarmsToServer(thresholds, null);
	}

	/**
	 * Sends the thresholds on the calling thread and returns the requester so callers can check
	 * isSuccess. With retries set to 0 there is a single attempt; the timeout is 1000 * 60 * 2 =
	 * 120000 ms.
	 */
	private SetThresholdsRequester setConfigurableAlarmsToServer(Collection<Threshold> thresholds, Collection<String> notificationPolicies) {
		SetThresholdsRequester str;
		if(notificationPolicies != null) {
			str = new SetThresholdsRequester(ServerConnectionData.getInstance().getHost(), thresholds, notificationPolicies);
		}
		else {
			str = new SetThresholdsRequester(ServerConnectionData.getInstance().getHost(), thresholds);
		}
		str.setRetries(0);
		/*
		 * Allow the @WebService up to two minutes to respond.
		 */
		str.setTimeout(1000 * 60 * 2);
		str.run();
		return str;
	}
	/*
	 * Added for passing *Threshold* objects associated with notification policy
	 * assignment to the server from the notification policy workflows.
	 * 
	 * @param thresholds Added *Threshold* objects that need notification
	 * policies added to them.
	 * @param notificationPolicies The *Notification Policies* to be associated
	 * with the added *Thresholds*.
	 */
	@Override
	public void addConfigurableAlarmsToServer(Collection<Threshold> thresholds, Collection<String> notificationPolicies) {

	    /*
         * Tell every listener that alarms are about to be created.
         */
		for(IConfigurableAlarmListener listener : configAlarmListeners) {
			// Listeners are told to wait before the request. On success nothing more happens here;
			// completion is reported when the created thresholds come back through
			// configurableAlarmsAdded, matched by the client keys from generateTempIds.
			listener.waitForConfigurableAlarms();
		}
		
		SetThresholdsRequester str = setConfigurableAlarmsToServer(thresholds, notificationPolicies);

        /*
         * On failure, report completion with whatever alarms are cached so
         * listeners stop waiting.
         */
		if(!str.isSuccess()) {
			for (IConfigurableAlarmListener listener : configAlarmListeners) {
				// On failure listeners get lastSetThresholdsSize as the total, empty sensor and
				// threshold type labels, and any alarms cached so far; the countdown and cache are
				// then reset.
				listener.allConfigurableAlarmsCreated(lastSetThresholdsSize, "", "", new HashSet<IConfigurableAlarm>(cachedAlarmList.values()));
			}	
			sizeCountdown.set(NOT_COUNTING);
			cachedAlarmList.clear();
		}
	}

    @Override
    public 
    void updateConfigurableAlarmsToServer(Collection<Threshold> thresholds) {
        // Sends the same request as creation but ignores the result and tells no listener;
        // listeners hear of updates through the updated branch of handleEventChannel.
        setConfigurableAlarmsToServer(thresholds, null);
    }

    @Override
    public void updateConfigurableAlarm(Threshold threshold) {
        updateConfigurableAlarmsToServer(Arrays.asList(threshold));
    }

    /**
	 * Adds a listener that is informed when threshold configurations have
	 * been created or updated on the server. A listener that is already
	 * registered is not added again.
	 */
	@Override
	public void addConfigurableAlarmsListener(IConfigurableAlarmListener configAlarmListener) {
		if(!configAlarmListeners.contains(configAlarmListener)) {
			configAlarmListeners.add(configAlarmListener);
		}
	}
	
	@Override
	public void removeConfigurableAlarmsListener(IConfigurableAlarmListener configAlarmListener) {
		configAlarmListeners.remove(configAlarmListener);
	}

	/**
	 * If given a bot, check its children for the input type
	 * @param device The device to verify the sensor type.
	 * @param classpath The sensor classpath to verify if the device support it.
	 * @return If the device or one of the bot children support the sensor type.
	 */
	public boolean isSensorTypeSupported(Device device, String classpath) {
		Collection<Device> devices;
		if(device instanceof Bot) {
			devices = deviceService.getChildren((Bot)device);
		} else {
			devices = new ArrayList<Device>(1);
			devices.add(device);
		}
		return isSensorTypeSupported(devices, classpath);
	}

	/**
	 * Stops at the first device that supports the type; an empty collection gives false.
	 */
	public boolean isSensorTypeSupported(Collection<Device> devices, String classpath) {
		boolean supported = false;
		for (Device dev : devices) {
			supported = sensorService.isSensorTypeSupported(dev.getId(), classpath);
			if(supported) {
				break;
			}
		}
		return supported;
	}

    @Override
    public Collection<IConfigurableAlarm> getConfigurableAlarms(final Collection<IConfigurableAlarm> allThresholds, final Class<?> clazz) {
    	
    	Collection<IConfigurableAlarm> filteredAlarms = new LinkedHashSet<IConfigurableAlarm>();
    	 
		for(IConfigurableAlarm configurableAlarm : allThresholds) {
			if(configurableAlarm != null) {
				/* only the interfaces the alarm's class implements directly are compared */
				Class<?>[] interfaces = configurableAlarm.getClass().getInterfaces();
				for(Class<?> iface : interfaces) {
					if(clazz.equals(iface)) {
						filteredAlarms.add(configurableAlarm);
					}
				}
			}
		}
		return filteredAlarms;
	}

	@Override
	public Collection<Long> getConfigurableAlarmIds(Collection<Device> devices) {
		Collection<Long> alarmIds = new HashSet<Long>();
		for(Device device : devices) {
			if(deviceIdToThresholdIds.get(device.getId()) != null) {
				alarmIds.addAll(deviceIdToThresholdIds.get(device.getId()));
			}
		}
		return alarmIds;
	}
	
	@Override
	public void removeConfiguredAlarms(Collection<IConfigurableAlarm> toRemove) {
		Collection<Threshold> thresholds = new ArrayList<Threshold>();
		Collection<Long> thresholdIds= new ArrayList<Long>();
		Collection<String> deviceIds = new HashSet<String>();
		for(IConfigurableAlarm configurableAlarm : toRemove) {
			thresholds.add(configurableAlarm.getThreshold());
			thresholdIds.add(configurableAlarm.getThreshold().getIdentifier());
		}
		
		DeleteThresholdsRequester dtr = new DeleteThresholdsRequester(ServerConnectionData.getInstance().getHost(), thresholds);
		dtr.run();
		if(!dtr.isSuccess()) {
			return;
		}
		for(IConfigurableAlarm configurableAlarm : toRemove) {
			deviceIds.addAll(removeAlarmFromMap(configurableAlarm.getId()));
		}
		for (IConfigurableAlarmListener listener : configAlarmListeners) {
			listener.configurableAlarmsRemoved(deviceIds, thresholdIds);
		}
	}

	@Override
	public Collection<IConfigurableAlarm> thresholdsToAlarms(Collection<Threshold> thresholds) {
		Collection<IConfigurableAlarm> alarms = new LinkedHashSet<IConfigurableAlarm>();
		for(Threshold threshold : thresholds) {
			IConfigurableAlarm alarm = thresholdToAlarm(threshold);
			alarms.add(alarm);
		}
		return alarms;
	}
	
    @Override
	public IConfigurableAlarm thresholdToAlarm(Threshold threshold) {
	    return thresholdToAlarm(threshold, true);
	}
	
	@Override
    public IConfigurableAlarm thresholdToAlarm(Threshold threshold, boolean createIfNeeded) {
	    IConfigurableAlarm alarm = null;
        if(thresholdIdToConfigurableAlarm.containsKey(threshold.getIdentifier())) {
            alarm = thresholdIdToConfigurableAlarm.get(threshold.getIdentifier());
        }
        else if(createIfNeeded) {
            alarm = ConfigurableAlarmFactory.createConfigureableAlarm(threshold);
        }
        if(alarm != null) {
            alarm.setThreshold(threshold);
        }
        return alarm;
	}

	@Override
	public IConfigurableAlarm getAlarmFromThresholdId(Long thresholdId) {
		return thresholdIdToConfigurableAlarm.get(thresholdId);
	}

	@Override
	public String getUnits(Sensor sensor) {
		return sensor.getUnitsShortLabel(unitsService.getSensorValueCalculator(), null);
	}
	
	/**
	 * Runs in two passes. The first records the ids and counts of every alarm and handles the
	 * countdown for alarms of the latest set request. The second caches only the alarms whose
	 * device is known. Example with 3 expected alarms: the progress callbacks report 0, then 1,
	 * then 2 out of 3, because the count is read before decrementing; then the countdown is 0 and
	 * allConfigurableAlarmsCreated reports 3.
	 */
	private void configurableAlarmsAdded(Collection<IConfigurableAlarm> newAlarms) {
		String sensorType = null;
		String thresholdType = null;
		for (IConfigurableAlarm configurableAlarm : newAlarms) {
			Threshold t = configurableAlarm.getThreshold();
			String deviceid = t.getDeviceIdentifier();
			
			Collection<Long> configurableAlarmId = new ArrayList<Long>(1);
			configurableAlarmId.add(configurableAlarm.getId());
			updateTotalIdsMaps(configurableAlarmId, deviceid);
			
			/*
			 * Alarms created by the last set request report progress to the
			 * listeners and are cached until all of them have arrived.
			 */
			if (lastSetThresholdTempIds.contains(t.getClientKey())) {
				for (IConfigurableAlarmListener listener : configAlarmListeners) {
					listener.recieveConfigurableAlarmsIncrement(lastSetThresholdsSize - sizeCountdown.get(), lastSetThresholdsSize);
				}
				cachedAlarmList.put(configurableAlarm.getId(), configurableAlarm);
				sizeCountdown.decrementAndGet();
                // The type labels passed on completion come from the first matching alarm, which
                // is cast to ISensorConfigurableAlarm.
                if (sensorType == null) {
                    sensorType = ((ISensorConfigurableAlarm)configurableAlarm).getSensorType().getLabel();
                }
                if (thresholdType == null) {
                    thresholdType = ((ISensorConfigurableAlarm)configurableAlarm).getThresholdType().toString();
                }
			}
		}
		// An alarm whose device deviceService does not know still counts toward the totals but is
		// never loaded.
		for (IConfigurableAlarm configurableAlarm : newAlarms) {
			Threshold t = configurableAlarm.getThreshold();
			String deviceid = t.getDeviceIdentifier();
			Device device = deviceService.getDevice(deviceid);
			if(device != null) {
				addAlarmToMap(configurableAlarm);
			}
		}
		// On reaching 0, the countdown is reset before listeners are called, so the check in
		// thresholdsAcquired does not notify them a second time.
		if (sizeCountdown.get() == 0) {
		    sizeCountdown.set(NOT_COUNTING);
			for (IConfigurableAlarmListener listener : configAlarmListeners) {
				cachedAlarmList.values().iterator().next().getName();
				listener.allConfigurableAlarmsCreated(lastSetThresholdsSize, sensorType, thresholdType, new HashSet<IConfigurableAlarm>(cachedAlarmList.values()));
			}
			cachedAlarmList.clear();
		}
		 // NOT_COUNTING (ie -1) means that nothing is counting down and events
		 // are just passed on to the listeners as they come in.
		else if (sizeCountdown.get() == NOT_COUNTING) {
			for (IConfigurableAlarmListener listener : configAlarmListeners) {
				listener.configurableAlarmsAdded(newAlarms);
			}	
		}
	}
	
	/**
	 * A null device id changes nothing. The total count is the size of a set, so adding an id
	 * twice does not raise it. Example: a bot with 1 threshold of its own and a child with 2 ends
	 * with 3 ids and a total of 3.
	 */
	private void updateTotalIdsMaps(Collection<Long> alarmIds, String deviceid) {
		if (deviceid != null) {
			Collection<Long> thresholds = deviceIdToThresholdIds.get(deviceid);
			if (thresholds == null) {
				thresholds = Collections.newSetFromMap(new ConcurrentHashMap<Long, Boolean>());
				deviceIdToThresholdIds.put(deviceid, thresholds);
				thresholds = deviceIdToThresholdIds.get(deviceid);
			}
			thresholds.addAll(alarmIds);
			for(Long alarmId : alarmIds) {
				alarmIdToDeviceId.put(alarmId, deviceid);
			}
            deviceIdToTotalAlarmCount.put(deviceid, thresholds.size());
			
			Bot parent = deviceService.getParentBot(deviceService.getDevice(deviceid));
			// Server bots do not collect their children's ids; other parent bots do.
			if (parent!= null && !parent.isServer()) {
				String parentId = parent.getId();
				Collection<Long> parentThresholds = deviceIdToThresholdIds.get(parent.getId());
                if (parentThresholds == null) {
                    parentThresholds = Collections.newSetFromMap(new ConcurrentHashMap<Long, Boolean>());
                    deviceIdToThresholdIds.put(parentId, parentThresholds);
                    parentThresholds = deviceIdToThresholdIds.get(parentId);
                }
                parentThresholds.addAll(alarmIds);
				deviceIdToTotalAlarmCount.put(parentId, parentThresholds.size());
			}
		}
	}
	
	private void addAlarmToMap(IConfigurableAlarm alarm) {
		// Loaded counts are recomputed after each put, so getAlarmCount reflects the alarm at
		// once.
		thresholdIdToConfigurableAlarm.put(alarm.getId(), alarm);
		String deviceId = alarm.getThreshold().getDeviceIdentifier();
		updateLoadedAlarmCount(deviceId);
	}

	private Collection<String> removeAlarmFromMap(Long alarmId) {
		// The device id comes from the alarm when it is device-backed. Otherwise, including when
		// the alarm was not loaded and remove gave null, it comes from alarmIdToDeviceId. The
		// returned set holds that one device, or is empty when no device is known.
		IConfigurableAlarm alarm = thresholdIdToConfigurableAlarm.remove(alarmId);
		Collection<String> deviceIds = new HashSet<String>();
		String deviceId = alarm instanceof IDeviceBackedConfigurableAlarm ? ((IDeviceBackedConfigurableAlarm) alarm).getDeviceId() : alarmIdToDeviceId.get(alarmId);
		if(deviceId != null) {
			Collection<Long> deviceThresholdIds = deviceIdToThresholdIds.get(deviceId);
			deviceThresholdIds.remove(alarmId);
			deviceIds.add(deviceId);
			deviceIdToTotalAlarmCount.put(deviceId, deviceThresholdIds.size());
			alarmIdToDeviceId.remove(alarmId);
			for (String devId : deviceIds) {
				Bot parent = deviceService.getParentBot(deviceService.getDevice(devId));
				if (parent!= null && !parent.isServer()) {
					String parentId = parent.getId();
					Collection<Long> parentThresholds = deviceIdToThresholdIds.get(parent.getId());
					if(parentThresholds != null) {
						parentThresholds.remove(alarmId);
						deviceIdToTotalAlarmCount.put(parentId, parentThresholds.size());
					}
				}
				updateLoadedAlarmCount(deviceId);
			}
		}
		return deviceIds;
	}
	
	/**
	 * Recounts a device's loaded alarms from its known ids. Its parent bot, if that bot is not a
	 * server, gets the sum of its children's stored counts. Example: children with 4 and 2 loaded
	 * give the bot 6.
	 */
	private void updateLoadedAlarmCount(String deviceId) {
		int count = 0;
		
		/*
		 * The device may have no threshold ids mapped yet.
		 */
		Collection<Long> thresholdIds = deviceIdToThresholdIds.get(deviceId);
		if(thresholdIds != null) {
			for(Long thresholdId : thresholdIds) {
				if(thresholdIdToConfigurableAlarm.get(thresholdId) != null) {
					count++;
				}
			}
		}
		deviceIdToLoadedAlarmCount.put(deviceId, count);
		Device device = deviceService.getDevice(deviceId);
		Bot parent = deviceService.getParentBot(device);
		if (parent!= null && !parent.isServer()) {
			int botzCount = 0;
			List<Device> children = deviceService.getChildren(parent);
			for(Device child : children) {
				Integer childCount = deviceIdToLoadedAlarmCount.get(child.getId());
				if(childCount != null) {
					botzCount += childCount.intValue();
				}
			}
		    deviceIdToLoadedAlarmCount.put(parent.getId(), botzCount);
		}

	}

    @Override
	public void generateTempIds(Collection<Threshold> thresholds) {
		/*
		 * Tag each threshold with a random client key so the alarms created
		 * from it can be recognized when they come back from the server, and
		 * start counting down the number of alarms still expected.
		 */
		lastSetThresholdsSize = 0;
		lastSetThresholdTempIds.clear();
		// Keys are random longs from a clock-seeded generator and are set on the threshold objects
		// themselves, so the same objects must then be sent to the server.
		Random timeRand = new Random(System.currentTimeMillis());
		for (Threshold threshold : thresholds) {
			long clientKey = timeRand.nextLong();
			threshold.setClientKey(clientKey);
			lastSetThresholdTempIds.add(clientKey);
			lastSetThresholdsSize++;
		}
		// The countdown is set last, after all keys are recorded. Example: 3 thresholds set it to
		// 3.
		sizeCountdown.set(lastSetThresholdsSize);
	}

	private void handleEventChannel(SensorThresholdEvent event) {
		/* Copy the event's threshold lists */
		final List<Threshold> added = new ArrayList<Threshold>(event.getCreatedSensorThresholds().size());
		added.addAll(event.getCreatedSensorThresholds());
		final List<Threshold> removed = new ArrayList<Threshold>(event.getDeletedSensorThresholds().size());
		removed.addAll(event.getDeletedSensorThresholds());
		final List<Threshold> updated = new ArrayList<Threshold>(event.getUpdatedSensorThresholds().size());
		updated.addAll(event.getUpdatedSensorThresholds());
		
      // After loadModel has shut the pool down, the first event builds a new single-thread pool.
      // On it the added, updated and removed tasks run in the order they were queued.
      if (((ThreadPoolExecutor)getExecutor()).isShutdown())
      {
           executor = new ThreadPoolExecutor(1, 1, 60, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>(),
                     new DefaultNameableThreadFactory("Sensor Alarm Service"));
      }
		if (!added.isEmpty()) {
		
			Runnable r = new Runnable() {
				@Override
				public void run() {
					configurableAlarmsAdded(thresholdsToAlarms(added));
				}
			};
			getExecutor().execute(r);
		}
		
		if (!updated.isEmpty()) {
			
			Runnable r = new Runnable() {
				@Override
				public void run() {
					// thresholdToAlarm sets the new threshold on cached alarms, so listeners get
					// the cached objects, now updated; ids and counts do not change.
					Collection<IConfigurableAlarm> alarms = thresholdsToAlarms(updated);
					for (IConfigurableAlarmListener listener : configAlarmListeners) {
						listener.configurableAlarmsUpdated(alarms);
					}
				}
			};
			getExecutor().execute(r);
		}

		
		if (!removed.isEmpty()) {
			
			Runnable r = new Runnable() {
				@Override
				public void run() {
					// Each removed threshold is handled on its own, so listeners get one removal
					// callback per id.
					for (Threshold t : removed) {
						configurableAlarmRemoved(t.getIdentifier());
					}
				}
			};
			getExecutor().execute(r);
		}
		
	}
	
    private void configurableAlarmRemoved(long thresholdId) {
	    // Drops the alarm from the maps and counts, then tells listeners which device lost which
	    // id.
	    Collection<String> deviceIds = new HashSet<String>(removeAlarmFromMap(thresholdId));
	    List<Long> ids = Arrays.asList(thresholdId);
	    for (IConfigurableAlarmListener listener : configAlarmListeners) {
	        listener.configurableAlarmsRemoved(deviceIds, ids);
        }
    }

	@Override
	public Map<Long, IConfigurableAlarm> getThresholdIdToConfigurableAlarms() {
		// A live read-only view: later loads and removals show through it.
		return Collections.unmodifiableMap(thresholdIdToConfigurableAlarm);
	}

	@Override
	public Device getAlarmParent(IConfigurableAlarm alarm) {
		// Returns the direct device of the alarm, never its parent bot, or null when the id is
		// unknown.
		String deviceId = alarmIdToDeviceId.get(alarm.getId());
		if(deviceId != null) {
			return deviceService.getDevice(deviceId);
		}
		return null;
	}

	@Override
	public String getAlarmParent(Long alarmId) {
		return alarmIdToDeviceId.get(alarmId);
	}

	@Override
	public Collection<Device> getAlarmParents(Collection<Long> alarmIds) {
		Set<Device> devices = new HashSet<Device>();
		for(Long alarmId : alarmIds) {
			String d = getAlarmParent(alarmId);
			if(d != null && deviceService.getDevice(d) != null) {
				devices.add(deviceService.getDevice(d));
			}
		}
		return devices;
	}

	@Override
	public int loadAlarms(Collection<Device> devices) {
		Map<String, Collection<Long>> deviceIdsToThresholdIds = new HashMap<String, Collection<Long>>();
		for (Device device : devices) {
			deviceIdsToThresholdIds.put(device.getId(), getThresholdIds(device.getId()));
		}
		return loadAlarms(deviceIdsToThresholdIds);
	}

	@Override
	public int loadAlarms(Map<String, Collection<Long>> deviceIdsToThresholdIds) {
		int countOfLoadRequest = 0;
		for (Map.Entry<String, Collection<Long>> entry : deviceIdsToThresholdIds.entrySet()) {
			if (entry.getKey() != null && entry.getValue() != null) {
				countOfLoadRequest += entry.getValue().size();
			}
		}
		/*
		 * A load task is started for every device whose alarms can be loaded
		 * and that is known to the sensor service.
		 */
		if (underLoadLimit(countOfLoadRequest)) {
			Set<Device> devices = new HashSet<Device>();
			for (Map.Entry<String, Collection<Long>> entry : deviceIdsToThresholdIds.entrySet()) {
				String deviceId = entry.getKey();
				Device device = deviceService.getDevice(deviceId);
				devices.add(device);
				
                boolean load = canAlarmsBeLoaded(Arrays.asList(device));
                Collection<String> devicesInSensorMap = sensorService.getDeviceIdToSensorIdMap().keySet();
                boolean inSensorMap = devicesInSensorMap.contains(device.getId());
				if (load && inSensorMap) {
			        // The pool may have been shut down by loadModel; a new single-thread pool
			        // takes the task.
			        if(((ThreadPoolExecutor)getExecutor()).isShutdown())
				      {
				           executor = new ThreadPoolExecutor(1, 1, 60, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>(),
				                     new DefaultNameableThreadFactory("Sensor Alarm Service"));
				      }
					FutureRunnable fRunnable = new FutureRunnable(deviceId, entry.getValue());
					LoadThresholdsFutureTask ft = new LoadThresholdsFutureTask(fRunnable);
					((ExecutorService) getExecutor()).submit(ft);
					// Replaces any earlier future for the device, so the status queries see only
					// the latest load.
					retrievalTasks.put(deviceId, ft);
				}
			}
			for (IConfigurableAlarmListener listener : configAlarmListeners) {
				listener.loadingAlarmsStatusChanged(devices);
			}
		} else {
			/*
			 * A count of 0 indicates that the request was not accepted.
			 */
			countOfLoadRequest = 0;
		}
		return countOfLoadRequest;
	}

	@Override
	public void unloadAlarms(Collection<Device> devices) {
		Collection<String> deviceIds = new ArrayList<String>();
		Collection<Long> thresholdIds = new ArrayList<Long>();
		for (Device device : devices) {
			if(device != null) {
				Collection<Long> deviceThresholdIds = deviceIdToThresholdIds.get(device.getId());
				if(deviceThresholdIds != null) {
					for(Long thresholdId : deviceThresholdIds) {
						thresholdIdToConfigurableAlarm.remove(thresholdId);
					}
					thresholdIds.addAll(deviceThresholdIds);
				}
				updateLoadedAlarmCount(device.getId());
				deviceIds.add(device.getId());
				retrievalTasks.remove(device.getId());
			}
		}
		for(IConfigurableAlarmListener listener : configAlarmListeners) {
			listener.configurableAlarmsRemoved(deviceIds, thresholdIds);
			listener.loadingAlarmsStatusChanged(devices);
		}
	}

	@Override
	public void stopLoadingAlarms(Collection<Device> devices) {
		for(Device device : devices) {
			if(device != null) {
				Future<?> future = retrievalTasks.get(device.getId());
				if(future != null) {
					future.cancel(false);
				}
			}
		}
		for(IConfigurableAlarmListener listener : configAlarmListeners) {
			listener.loadingAlarmsStatusChanged(devices);
		}
	}

    /**
     * Returns true if the alarms are loading
     * 
     * @param deviceId
     * @return true if the alarms are loading
     */
    @Override
    public boolean isLoading(String deviceId) {
        // Only LoadThresholdsFutureTask objects are put into retrievalTasks, so the cast holds.
        LoadThresholdsFutureTask task = (LoadThresholdsFutureTask)retrievalTasks.get(deviceId); 
        if(task != null) {
            return !task.isDone();
        }
        return false;
    }
	
	@Override
	public boolean areNoAlarmsLoaded(Collection<Device> devices) {
	    if(devices == null) {
	        return true;
	    }
		return getAlarmCount(devices.toArray(new Device[0])) == 0;
	}
	
	@Override
	public boolean areAllAlarmsLoaded(Collection<Device> devices) {
		for(Device device : devices) {
			if(device != null) {
				Future<?> future = retrievalTasks.get(device.getId());
				// A cancelled future is also done, so the first test rejects cancelled loads.
				if((future == null) || ((future.isDone() && future.isCancelled()) || (!future.isDone()))) {
					return false;
				}
			}
		}
		return true;
	}
	
	/*
	 * True once the load task of the device has finished.
	 */
	private boolean doneLoading(Device device) {
		if(device != null) {
			String deviceId = device.getId();
			Future<?> future = retrievalTasks.get(deviceId);
			return (future != null) && (future.isDone());
		}
		return false;
	}
	
	@Override
	public boolean areAllAlarmsLoading(Collection<Device> devices) {
		for(Device device : devices) {
			Future<?> future = retrievalTasks.get(device.getId());
			if((future == null) || (future.isDone())) {
				return false;
			}
		}
		return true;
	}
	
	public boolean areSomeAlarmsLoading(Collection<Device> devices) {
		// True as soon as one non-null device has a future that has not finished.
		for (Device device : devices) {
			if (device != null) {
				Future<?> future = retrievalTasks.get(device.getId());
				if (future != null && (!future.isDone())) {
					return true;
				}
			}
		}
		return false;
	}

	@Override
	public Collection<Long> getThresholdIds(String deviceId) {
		return deviceIdToThresholdIds.get(deviceId);
	}
	
	@Override
	public List<ISensorConfigurableAlarm> getAllAlarmsOfSameType(ISensorConfigurableAlarm alarm) {
		List<ISensorConfigurableAlarm> alarms = new ArrayList<ISensorConfigurableAlarm>();
		for (IConfigurableAlarm a : thresholdIdToConfigurableAlarm.values()) {
			if(a instanceof ISensorConfigurableAlarm) {
				ISensorConfigurableAlarm sensorAlarm = (ISensorConfigurableAlarm)a;
				if(sensorAlarm.getThresholdType() == alarm.getThresholdType() && sensorAlarm.getSensorType() == alarm.getSensorType()) {
					alarms.add(sensorAlarm);
				}
			}
		}
		return alarms;
	}

    public int getTotalAlarmsCount(Collection<Device> devices) {
		return getTotalAlarmsCount(devices.toArray(new Device[0]));
	}

	@Override
	public int getTotalAlarmsCount(Device ... devices) {
		int totalFromMap = 0;
		for(Device device : devices) {
			if(device != null) {
				totalFromMap += getTotalAlarmsCount(device.getId());
			}
		}
		return totalFromMap;
	}
	
	public int getTotalAlarmsCount(String deviceId) {
		int total = 0;
		if(deviceIdToTotalAlarmCount.containsKey(deviceId)) {
		    total = deviceIdToTotalAlarmCount.get(deviceId);
		}
		return total;
	}

	public int getAlarmCount(Collection<Device> devices) {
		return getAlarmCount(devices.toArray(new Device[0]));
	}
	
	@Override
	public int getAlarmCount(Device ... devices) {
		ArrayList<String> deviceIds = new ArrayList<String>();
		for(Device device : devices) {
			if(device != null) {
				deviceIds.add(device.getId());
			}
		}
		return getAlarmCount(deviceIds.toArray(new String[0]));
	}

	/**
	 * Sums stored loaded counts; ids with no entry add 0. A bot passed with its children counts
	 * their alarms twice.
	 */
	public int getAlarmCount(String ... deviceIds) {
		int total = 0;
		for(String deviceId : deviceIds) {
	        if(deviceIdToLoadedAlarmCount.containsKey(deviceId)) {
			    total += deviceIdToLoadedAlarmCount.get(deviceId);
			}
		}
		return total;
	}

	@Override
	public int getTotalThresholdCount() {
		/* each threshold once: a Bot's total also holds its children's thresholds */
		return alarmIdToDeviceId.size();
	}

	@Override
	public int getRemainingThresholdCapacity() {
		GetRemainingCapacityRequester grcr = new GetRemainingCapacityRequester(ServerConnectionData.getInstance().getHost());
		grcr.run();
		return grcr.getRemainingCapacity();
	}

    @Override
    public int getCurrentAlarmCountLoaded() {
        
        /* Counts the loaded alarms of all devices in the root group */
        Collection<Device> devices = deviceService.getDeviceListFromGroup(groupService.getRoot());
        return getAlarmCount(devices.toArray(new Device[0]));
    }
    
    @Override
    public int getMaxAlarmCount() {
        return MAX_ALARMS_LOADED;
    }
    
    @Override
    public int getWarningLoadingCount() {
        return WARNING_ALARMS_AMOUNT;
    }
    
    @Override
    public int getAlarmCountToLoad(Map<String, Collection<Long>> deviceIdsToThresholdIds) {
        int count = 0;
        for (Map.Entry<String, Collection<Long>> entry : deviceIdsToThresholdIds.entrySet()) {
            Collection<Long> thresholdIds = entry.getValue();
            for (Long thresholdId : thresholdIds) {
                if(thresholdIdToConfigurableAlarm.get(thresholdId) == null) {
                    count++;
                }
            }
        }
        if(count > getMaxAlarmCount()) {
            count = MAX_EXCEEDED;
        }
        return count;  
    }

    @Override
	public boolean canAlarmsBeLoaded(Collection<Device> devices) {
		int alCount = getAlarmCount(devices.toArray(new Device[0]));
		int totalAlCount = getTotalAlarmsCount(devices.toArray(new Device[0]));
		return (totalAlCount > 0) && (alCount < totalAlCount) && (!areAllAlarmsLoading(devices));
	}

	@Override
	public int getAlarmCountToLoad(Collection<Device> devices) {
		int count = getTotalAlarmsCount(devices) - getAlarmCount(devices);
		if(count > getMaxAlarmCount()) {
			count = MAX_EXCEEDED;
		}
		return count;
	}
	
	@Override
	public boolean canAlarmsBeStopped(Collection<Device> devices) {
		return areSomeAlarmsLoading(devices);
	}
	
	@Override
	public boolean canAlarmsBeUnloaded(Collection<Device> devices) {
		for(Device device : devices) {
			if(doneLoading(device)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * FutureTask calls done once the task ends normally, fails or is cancelled, on the thread that
	 * ends it, so listeners learn each device's status change.
	 */
	private class LoadThresholdsFutureTask extends FutureTask<Object> {

		private final FutureRunnable futureRunnable;
		
		LoadThresholdsFutureTask(FutureRunnable runnable) {
			super(runnable, null);
			futureRunnable = runnable;
		}

		@Override
		protected void done() {
			super.done();
			for(IConfigurableAlarmListener listener : configAlarmListeners) {
				listener.loadingAlarmsStatusChanged(deviceService.getDevices(Arrays.asList(futureRunnable.getDeviceId())));
			}
		}
	}
	
	/**
	 * The body of a per-device load task: it fetches the chosen threshold ids of one device on a
	 * pool thread.
	 */
	private class FutureRunnable implements Runnable {

		private final String deviceId;
		private final CopyOnWriteArrayList<Long> thresholdIds;
		private int amountLoaded;
		
		FutureRunnable(String deviceId, Collection<Long> thresholdIds) {
			this.deviceId = deviceId;
			/* private copy, so later changes to the caller's collection do not affect the load */
			this.thresholdIds = new CopyOnWriteArrayList<Long>(thresholdIds);
		}

		@Override
		public void run() {
			/*
			 * No ids given means load every known threshold of the device.
			 */
			if(thresholdIds.isEmpty()) {
				// The fallback ids are read when the task runs, not when it is created, so ids
				// known by then are included.
				thresholdIds.addAll(deviceIdToThresholdIds.get(deviceId));
			}
			// getThresholdsFromServer returns NOT_COUNTING in every case, so amountLoaded ends as
			// -1 rather than a count.
			amountLoaded = getThresholdsFromServer(deviceId, thresholdIds);
		}

		/**
		 * Adds threshold ids to the ones to load.
		 * @param thresholdIds Threshold ids to add; ids that are not numbers are skipped.
		 */
		public void addThresholdsToLoad(Collection<String> thresholdIds) {
			// Ids that Long.parseLong rejects are skipped; the copy-on-write list allows adding
			// while run reads it.
			for (String thresholdId : thresholdIds) {
				try {
					Long tid = Long.parseLong(thresholdId);
					this.thresholdIds.add(tid);
				} catch (NumberFormatException e) {
					/* not a number, skipped */
				}
			}
		}
		
		public String getDeviceId() {
			return deviceId;
		}

		public int getAmountLoaded() {
			return amountLoaded;
		}
		
		public int getAmountAskedToBeLoaded() {
			// The size when called, including any ids added by the fallback in run.
			return thresholdIds.size();
		}

	}
}
