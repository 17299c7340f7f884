/*
 * Keeps an in-memory model of each device's configurable alarms, their exposed thresholds, their
 * categories and each device's notification-policy id, loads it from the server at startup and
 * then keeps it current from event-channel events. loadModel fetches the policy map on the calling
 * thread, then queues one alarm-loading task per batch of 100 device ids on the executor and waits
 * for the executor to terminate before subscribing to events. Each task fills two maps keyed by
 * device id and then by namespace plus code: one of raw AlarmsEntry objects and one of
 * DeviceConfigurableAlarm wrappers, and it adds every wrapper to a flat set and every category to
 * a category set. The private handleEventChannel overloads change those same maps and notify
 * listeners, directly or, for threshold changes, through an AdaptiveWorker that hands batches of
 * alarms to them. Policy and threshold writes go straight to the server through requesters and do
 * not change the local maps themselves.
 */
package com.obmenix.isxc.alarm.settings.model.internal;

import com.obmenix.isxc.alarm.settings.model.IDeviceAlarmListener;
import com.obmenix.isxc.alarm.settings.model.IDeviceAlarmPolicyListener;
import com.obmenix.isxc.alarm.settings.model.IDeviceAlarmService;
import com.obmenix.isxc.alarm.settings.model.IDeviceConfigurableAlarm;
import com.obmenix.isxc.alarm.settings.model.Messages;
import com.obmenix.isxc.alarm.settings.model.internal.requesters.DeleteThresholdsRequester;
import com.obmenix.isxc.alarm.settings.model.internal.requesters.GetDeviceAlarmsRequester;
import com.obmenix.isxc.alarm.settings.model.internal.requesters.GetExposedDeviceAlarmsRequester;
import com.obmenix.isxc.alarm.settings.model.internal.requesters.NotificationPolicyRequester;
import com.obmenix.isxc.alarm.settings.model.internal.requesters.SetExposedDeviceAlarmsRequester;
import com.obmenix.isxc.alarm.settings.model.internal.wrappers.DeviceConfigurableAlarm;
import com.obmenix.isxc.device.model.device.IDeviceService;
import com.obmenix.isxc.login.ServerConnectionData;
import com.obmenix.isxc.permissions.model.IPermissionsService;
import com.obmenix.isxc.sensors.model.sensors.ISensorService;
import com.obmenix.isxc.services.AbstractBackgroundStartupService;
import com.obmenix.isxc.services.DefaultNameableThreadFactory;
import com.obmenix.isxc.services.IStartupServiceLifeCycleListener;
import com.obmenix.isxc.threshold.Category;
import com.obmenix.isxc.threshold.model.ExposedDeviceAlarm;
import com.obmenix.isxc.util.worker.AdaptiveWorker;
import com.obmenix.isxc.util.worker.ListProcessor;
import com.obmenix.varlib.model.devices.Device;
import com.netbotz.event.EventChannel;
import com.netbotz.event.EventChannelListener;
import com.netbotz.model.devices.DeviceEvent;
import com.netbotz.model.notificationpolicy.DevicePolicyEvent;
import com.netbotz.model.threshold.DeviceAlarmsEvent;
import com.netbotz.model.threshold.DeviceAlarmsEvent.AlarmsEntry;
import com.netbotz.model.threshold.ExposedDeviceAlarmEvent;
import com.netbotz.xfer.events.DeviceCompositeEvent;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Core logic of device alarms. Used to query for current alarm settings, make
 * changes to alarm settings (activate/deactivate/thresholds/etc), and persist
 * all changes to the server.
 *
 */
public class DeviceAlarmService extends AbstractBackgroundStartupService
                               implements IDeviceAlarmService, EventChannelListener {

	/**
	 * Copy-on-write lists let listeners be added or removed while another thread is iterating them
	 * to send notifications.
	 */
	private final List<IDeviceAlarmPolicyListener> policyListeners;
	private final List<IDeviceAlarmListener> deviceAlarmListeners;
	private IDeviceService deviceService;
	/**
	 * Not final: getPolicyMap replaces it with the map returned by the requester, so after loading
	 * it is not necessarily the ConcurrentHashMap created here.
	 */
	private Map<String, String> deviceIdToPolicyIdMap = new ConcurrentHashMap<String, String>();
	/** Map of device id's to AlarmsEntry objects */
	private final Map<String, Map<String, AlarmsEntry>> deviceIdToAlarmsEntryMap = new ConcurrentHashMap<String, Map<String, AlarmsEntry>>();
	/** Map of device id's to configurable alarms, keyed by namespace + code */
	private final Map<String, Map<String, IDeviceConfigurableAlarm>> deviceIdToConfigurableAlarmsMap = new ConcurrentHashMap<String, Map<String, IDeviceConfigurableAlarm>>();
	/**
	 * Categories of every alarm added to the model; the code here only adds to this set and never
	 * removes from it, even when alarms are deleted.
	 */
	private final Set<Category> categories = Collections.newSetFromMap(new ConcurrentHashMap<Category, Boolean>());
	/**
	 * Holds the same wrapper instances as the per-device maps; getAlarms returns this set itself,
	 * so callers see later additions and removals.
	 */
	private final Set<IDeviceConfigurableAlarm> deviceConfigurableAlarms = Collections.newSetFromMap(new ConcurrentHashMap<IDeviceConfigurableAlarm, Boolean>());
	/**
	 * Collects alarms whose thresholds changed and delivers them to listeners in batches through
	 * the list processor built in the constructor.
	 */
	private final AdaptiveWorker<IDeviceConfigurableAlarm> updateQueue;

	/**
	 * Counts device ids whose batch has been queued, not finished, and is reported to lifecycle
	 * listeners as load progress.
	 */
	private int workdone;

	/**
	 * Filled only in the constructor and only read afterwards; getDeviceAlarmCategories sorts by
	 * these strings.
	 */
	private final Map<Category, String> categoryToDisplayName = new HashMap<Category, String>();

	private static final int LOADING_DEVICE_BATCH_SIZE = 100;

	/**
	 * The executor starts with a single thread; loadModel widens it for the initial load and then
	 * shuts it down.
	 */
	public DeviceAlarmService() {
		super(new ThreadPoolExecutor(1, 1, 60L, TimeUnit.SECONDS,
			new LinkedBlockingQueue<Runnable>(), new DefaultNameableThreadFactory("Device Alarm Service")));
		this.policyListeners = new CopyOnWriteArrayList<IDeviceAlarmPolicyListener>();
		this.deviceAlarmListeners = new CopyOnWriteArrayList<IDeviceAlarmListener>();

		// Only the list form does any work; the single-object form throws
		// UnsupportedOperationException, so this processor works only when given lists.
		final ListProcessor<IDeviceConfigurableAlarm> lp = new ListProcessor<IDeviceConfigurableAlarm>() {
			@Override
			public void process(final IDeviceConfigurableAlarm obj) {
				throw new UnsupportedOperationException();
			}

			// Passes each batch of threshold-changed alarms to every registered alarm listener as
			// one deviceAlarmsUpdated call.
			public void process(final List<IDeviceConfigurableAlarm> objs) {
				for(final IDeviceAlarmListener l : deviceAlarmListeners) {
					l.deviceAlarmsUpdated(objs);
				}
			}
		};
		final String tname = "DeviceAlarmService: adaptive worker";
		final String jname = "DeviceAlarmServiceEventWorker";
		this.updateQueue = new AdaptiveWorker<IDeviceConfigurableAlarm>(lp, tname, jname,
			1000,
			15000,
			50000,
			5);

		// Every category that can appear in the model needs a name here, because sorting compares
		// these display names.
		categoryToDisplayName.put(Category.BATTERY, Messages.categoryBattery);
		categoryToDisplayName.put(Category.BYPASS, Messages.categoryBypass);
		categoryToDisplayName.put(Category.COMMUNICATION, Messages.categoryComm);
		categoryToDisplayName.put(Category.COOLING, Messages.categoryCooling);
		categoryToDisplayName.put(Category.DEVICE, Messages.categoryDevice);
		categoryToDisplayName.put(Category.FAULT, Messages.categoryFault);
		categoryToDisplayName.put(Category.HUMIDITY, Messages.categoryHumid);
		categoryToDisplayName.put(Category.INPUT, Messages.categoryInput);
		categoryToDisplayName.put(Category.LGP, Messages.categoryLiebert);
		categoryToDisplayName.put(Category.OUTPUT, Messages.categoryOutput);
		categoryToDisplayName.put(Category.POWER, Messages.categoryPower);
		categoryToDisplayName.put(Category.RACK_ACCESS, Messages.categoryRack);
		categoryToDisplayName.put(Category.TEMPERATURE, Messages.categoryTemp);
		categoryToDisplayName.put(Category.UNKNOWN, Messages.categoryUnknown);
	}

	/**
	 * Checks the device controller verifier permission with an empty parameter map;
	 * IPermissionsService must be in the model dependencies, which loadAfter arranges.
	 */
	@SuppressWarnings("boxing")
	public boolean hasPermission() {
		final IPermissionsService permissionsService = (IPermissionsService)getModelDependencies().get(IPermissionsService.class);
		final boolean hasDeviceAdmin = permissionsService.hasPermission("com.obmenix.isxc.device.model.deviceControllerVerifier", new HashMap<String, Object>(1));
		return hasDeviceAdmin;
	}

	@SuppressWarnings({ "boolean", "boxing" })
	public boolean loadModel() {
		// query devices in batches on a pool of threads; this call still
		// blocks until every batch has finished
		if(executor instanceof ThreadPoolExecutor) {
			// For example, 8 available processors give a pool of 32 threads; the maximum is raised
			// before the core size because the core size may not exceed the maximum.
			final int threadPoolSize = Runtime.getRuntime().availableProcessors()*4;
			((ThreadPoolExecutor)executor).setMaximumPoolSize(threadPoolSize);
			((ThreadPoolExecutor)executor).setCorePoolSize(threadPoolSize);
		}

		boolean result = true;
		deviceService = (IDeviceService) getModelDependencies().get(IDeviceService.class);
		// Runs synchronously before any alarm batch is queued, so policy ids are in place while
		// alarms load.
		this.getPolicyMap();
		//Get the device set
		if((deviceService.getDeviceMap().keySet()!=null) && (!deviceService.getDeviceMap().keySet().isEmpty())) {
			final Collection<String> deviceIds = deviceService.getDeviceMap().keySet();
			final int size = deviceIds.size();
			// With 250 devices, batches of 100, 100 and a remainder of 50 are queued, reporting
			// progress of 100/250, 200/250 and 250/250.
			workdone = 0;
			int deviceCount = 0;
			Collection<String> idsToGet = new ArrayList<String>(LOADING_DEVICE_BATCH_SIZE);
			for(final String id : deviceIds) {
				idsToGet.add(id);
				if(++deviceCount == LOADING_DEVICE_BATCH_SIZE){
					// getAlarmsEntries copies the ids before returning, which is what allows
					// idsToGet to be cleared and reused right after this call.
					this.getAlarmsEntries(idsToGet);
					workdone += LOADING_DEVICE_BATCH_SIZE;
					for(IStartupServiceLifeCycleListener listener: listeners) {
						listener.modelLoadIncrement(workdone, size);
					}
					deviceCount = 0;
					idsToGet.clear();
				}
			}
			if (!idsToGet.isEmpty()) {
				this.getAlarmsEntries(idsToGet);
				workdone += idsToGet.size();
				for(IStartupServiceLifeCycleListener listener: listeners) {
					listener.modelLoadIncrement(workdone, size);
				}
			}
		}

		// Shutting down and then awaiting termination blocks until every queued batch task has
		// run; the executor accepts no further tasks after this.
		if(executor instanceof ThreadPoolExecutor) {
			((ThreadPoolExecutor)executor).shutdown();
			try {
				((ThreadPoolExecutor)executor).awaitTermination(Long.MAX_VALUE, TimeUnit.NANOSECONDS);
			} catch (InterruptedException e) {
				// An interrupt while waiting ends the load with false, before the event
				// subscription below.
				return false;	// unable to load model
			}
		}

		// Subscribing only after all batches have finished means the event handlers work on maps
		// that are fully loaded.
		EventChannel.getInstance().subscribe(this);
		return result;
	}

	@Override
	public void unloadModel() {
		EventChannel.getInstance().unsubscribe(this);
		super.unloadModel();
	}

	public boolean isBackgroundLoading() {
		return true;
	}

	public String getBackgroundLoadingKey() {
		return "SensorBackground.LoadingSet";
	}

	@SuppressWarnings("boxing")
	public List<Class>  loadAfter(){
		List<Class> list = new ArrayList<Class>();
		list.add(IDeviceService.class);
		list.add(IPermissionsService.class);
		list.add(ISensorService.class);

		return list;
	}

	/**
	 * The requester runs on the calling thread; when there are no devices the existing map is kept
	 * unchanged.
	 */
	private void getPolicyMap() {
		if((deviceService.getDeviceMap().keySet()!=null) && (!deviceService.getDeviceMap().keySet().isEmpty())) {
			final NotificationPolicyRequester npGetRequester = new NotificationPolicyRequester(ServerConnectionData.getInstance().getHost(), deviceService.getDeviceMap().keySet());
			npGetRequester.run();
			deviceIdToPolicyIdMap = npGetRequester.getMap();
		}
	}

	/**
	 *
	 * @param deviceIdsToLoad
	 *            Collection of device ids to get alarms entries for
	 */
	private void getAlarmsEntries(final Collection<String> deviceIdsToLoad) {
		// Snapshot of the ids, because the caller clears and reuses its collection while this task
		// may not have started yet.
		final Collection<String> devices = new CopyOnWriteArrayList<String>(deviceIdsToLoad);
		executor.execute(new Runnable() {

			@Override
			public void run() {
				if(!devices.isEmpty()){
					// Each device id falls in exactly one batch, since the ids come from a map's
					// key set, so the get-then-put on the shared outer maps does not contend
					// between tasks on the same key.
					final GetDeviceAlarmsRequester daRequester = new GetDeviceAlarmsRequester(ServerConnectionData.getInstance().getHost(), new CopyOnWriteArrayList<String>(devices));
					daRequester.run();
					for (final Entry<String, List<AlarmsEntry>> entry : daRequester.getMap().entrySet()) {
						Map<String, AlarmsEntry> alarmsEntries = deviceIdToAlarmsEntryMap.get(entry.getKey());
						if (alarmsEntries == null) {
							alarmsEntries = new ConcurrentHashMap<String, AlarmsEntry>();
							deviceIdToAlarmsEntryMap.put(entry.getKey(),
									alarmsEntries);
						}
						Map<String, IDeviceConfigurableAlarm> alarms = deviceIdToConfigurableAlarmsMap
								.get(entry.getKey());
						if (alarms == null) {
							alarms = new ConcurrentHashMap<String, IDeviceConfigurableAlarm>();
							deviceIdToConfigurableAlarmsMap.put(
									entry.getKey(), alarms);
						}
						for (final AlarmsEntry e : entry.getValue()) {
							// Keys are namespace followed by code, for example namespace "a" and
							// code "7" give "a7"; getDeviceAlarm and the event handlers build keys
							// the same way.
							alarmsEntries.put(e.getAlarmNamespace()
									+ e.getAlarmCode(), e);
							final DeviceConfigurableAlarm dalarm = new DeviceConfigurableAlarm(
									e, entry.getKey());
							alarms.put(
									e.getAlarmNamespace() + e.getAlarmCode(),
									dalarm);
							deviceConfigurableAlarms.add(dalarm);
							categories.add(e.getAlarmCategory());
						}
					}
					// Thresholds are fetched after the wrappers have been built for the same
					// batch, and each one is applied to the wrapper with the same key; thresholds
					// with no matching wrapper are skipped.
					final GetExposedDeviceAlarmsRequester gedar = new GetExposedDeviceAlarmsRequester(ServerConnectionData.getInstance().getHost(), new CopyOnWriteArrayList<String>(devices));
					gedar.run();
					for(final Entry<String, List<ExposedDeviceAlarm>> entry: gedar.getMap().entrySet()) {
						final Map<String, IDeviceConfigurableAlarm> alarms = deviceIdToConfigurableAlarmsMap.get(entry.getKey());
						for(final ExposedDeviceAlarm a : entry.getValue()) {
							if(alarms.get(a.getNamespace() + a.getCode()) != null) {
								alarms.get(a.getNamespace() + a.getCode()).setThreshold(a);
							}
						}
					}
				}
			}
		});
	}

	public String getTaskMessage() {
		return Messages.loadingDeviceAlarms;
	}

	@Override
	public String getDeviceAlarmPolicy(final String deviceId) {
		return deviceIdToPolicyIdMap.get(deviceId);
	}

	@Override
	public String getDeviceAlarmPolicy(final Device device) {
		return getDeviceAlarmPolicy(device.getId());
	}

	@Override
	public Collection<String> getDevicesForPolicy(final String policyId) {
		final Collection<String> deviceIds = new ArrayList<String>();
		for (final Map.Entry<String, String> entry : deviceIdToPolicyIdMap.entrySet()) {
			if (entry.getValue().equals(policyId)) {
				deviceIds.add(entry.getKey());
			}
		}
			return deviceIds;
	}

	@Override
	public void setDeviceAlarmPolicy(final Collection<String> devices, final String policyId) {
		final NotificationPolicyRequester npSetRequester = new NotificationPolicyRequester(ServerConnectionData.getInstance().getHost(), devices, policyId);
		npSetRequester.run();
	}

	@Override
	public void addDeviceAlarmPolicyListener(final IDeviceAlarmPolicyListener listener) {
		// The contains check keeps a listener from being registered twice and so from being
		// notified twice.
		if (!policyListeners.contains(listener)) {
			policyListeners.add(listener);
		}
	}

	@Override
	public void removeDeviceAlarmPolicyListener(final IDeviceAlarmPolicyListener listener) {
		policyListeners.remove(listener);
	}

	@Override
	public void addDeviceAlarmListener(final IDeviceAlarmListener listener) {
		if (!deviceAlarmListeners.contains(listener)) {
			deviceAlarmListeners.add(listener);
		}
	}

	@Override
	public void removeDeviceAlarmListener(final IDeviceAlarmListener listener) {
		if (deviceAlarmListeners.contains(listener)) {
			deviceAlarmListeners.remove(listener);
		}
	}

	@Override
	public Collection<IDeviceConfigurableAlarm> getDeviceAlarms(final String deviceId) {
		if (deviceIdToConfigurableAlarmsMap.get(deviceId) != null) {
			return deviceIdToConfigurableAlarmsMap.get(deviceId).values();
		}
		return null;
	}

	@Override
	@SuppressWarnings("boxing")
	public int getAlarmCount(Device... devices) {
		int alarmCount = 0;
		for(Device device : devices) {
			if (deviceIdToConfigurableAlarmsMap.get(device.getId()) != null) {
				alarmCount += deviceIdToConfigurableAlarmsMap.get(device.getId()).values().size();
			}
		}
		return alarmCount;
	}

	@Override
	public String getDeviceId(IDeviceConfigurableAlarm alarm) {
		return alarm.getDeviceId();
	}

	@Override
	public Collection<IDeviceConfigurableAlarm> getDeviceAlarms(Collection<Device> devices){
		final Collection<IDeviceConfigurableAlarm> someAlarms = new HashSet<IDeviceConfigurableAlarm>();
		if(isLoaded()){
		final Collection<String> deviceIds = new ArrayList<String>();
		for(final Device device:devices) {
			deviceIds.add(device.getId());
		}
		for(final String devId: deviceIds){
			if(deviceIdToConfigurableAlarmsMap.get(devId) != null) {
				final Collection<IDeviceConfigurableAlarm> deviceAlarms = deviceIdToConfigurableAlarmsMap.get(devId).values();
				if (deviceAlarms != null) {
					someAlarms.addAll(deviceAlarms);
				}
			}
		}
		}
		return someAlarms;
	}

	@Override
	public Collection<IDeviceConfigurableAlarm> getAlarms() {
		return deviceConfigurableAlarms;
	}

	@Override
	public List<Category> getDeviceAlarmCategories() {
		final List<Category> sortedCategories = new LinkedList<Category>(categories);
		Collections.sort(sortedCategories, new Comparator<Category>() {

			@Override
			public int compare(final Category category1, final Category category2) {
				return Collator.getInstance().compare(getCategoryDisplayName(category1), getCategoryDisplayName(category2));
			}
		

		});
		return sortedCategories;
	}

	@Override
	public String getCategoryDisplayName(final Category cat) {
		return categoryToDisplayName.get(cat);
	}

	@Override
	public List<IDeviceConfigurableAlarm> getAllAlarmsOfSameType(final IDeviceConfigurableAlarm alarm) {
		final List<IDeviceConfigurableAlarm> alarms = new ArrayList<IDeviceConfigurableAlarm>();
		for (final Map<String, IDeviceConfigurableAlarm> alarmset : deviceIdToConfigurableAlarmsMap.values()) {
			for (final IDeviceConfigurableAlarm a : alarmset.values()) {
				if (a.getActiveName().equals(alarm.getActiveName())) {
					alarms.add(a);
				}
			}
		}
		return alarms;
	}

	@Override
	public IDeviceConfigurableAlarm getDeviceAlarm(final String deviceId, final String alarmCode, final String namespace) {
		final Map<String, IDeviceConfigurableAlarm> alarmsForDevice = deviceIdToConfigurableAlarmsMap.get(deviceId);
		return (alarmsForDevice == null ? null : alarmsForDevice.get(namespace + alarmCode));
	}

	@Override
	@SuppressWarnings("boxing")
	public void setExposedDeviceAlarms(final Collection<ExposedDeviceAlarm> thresholds) {
		if(thresholds.isEmpty()){
			return;
		}
		final int max = 1000;
		int i = 0;
		List<ExposedDeviceAlarm> subset = new ArrayList<ExposedDeviceAlarm>(max);
		for(final ExposedDeviceAlarm threshold : thresholds) {
			subset.add(threshold);
			if(++i == max) {
				// The chunk is copied into its own fixed-size list because subset is cleared and
				// reused right after; Collections.copy needs a target at least as long as the
				// source, and both hold 1000 here.
				final List<ExposedDeviceAlarm> copied = Arrays.asList(new ExposedDeviceAlarm[max]);
				Collections.copy(copied, subset);
				final SetExposedDeviceAlarmsRequester sedar = new SetExposedDeviceAlarmsRequester(ServerConnectionData.getInstance().getHost(), copied);
				sedar.run();
				subset.clear();
				i = 0;
			}
		}
		// The final partial chunk is passed as it is, since subset is not reused after this
		// request.
		if(!subset.isEmpty()) {
			final SetExposedDeviceAlarmsRequester sedar = new SetExposedDeviceAlarmsRequester(ServerConnectionData.getInstance().getHost(), subset);
			sedar.run();
		}
	}

	@Override
	@SuppressWarnings("boxing")
	public void deleteExposedDeviceAlarms(final Collection<String> thresholdIds) {
		if(thresholdIds.isEmpty()){
			return;
		}
		final int max = 1000;
		int i = 0;
		List<String> subset = new ArrayList<String>(max);
		for(final String threshold: thresholdIds) {
			subset.add(threshold);
			if(++i == max) {
				final List<String> copied = Arrays.asList(new String[max]);
				Collections.copy(copied, subset);
				
				final DeleteThresholdsRequester dtr = new DeleteThresholdsRequester(ServerConnectionData.getInstance().getHost(), copied.toArray(new String[]{}));
				dtr.run();
				subset.clear();
				i = 0;
			}
		}
		if(!subset.isEmpty()) {
			final DeleteThresholdsRequester dtr = new DeleteThresholdsRequester(ServerConnectionData.getInstance().getHost(), subset.toArray(new String[]{}));
			dtr.run();
		}
	}
	
	@SuppressWarnings("boxing")
	private void handleEventChannel(final ExposedDeviceAlarmEvent event) {
		final int size = event.getCreatedExposedDeviceAlarms().size() + event.getDeletedExposedDeviceAlarms().size() + event.getUpdatedExposedDeviceAlarms().size();
		final Collection<IDeviceConfigurableAlarm> updated = new ArrayList<IDeviceConfigurableAlarm>(size);
		for(final ExposedDeviceAlarm a : event.getCreatedExposedDeviceAlarms()) {
			final Map<String ,IDeviceConfigurableAlarm> alarms = deviceIdToConfigurableAlarmsMap.get(a.getDeviceIdentifier());
			final IDeviceConfigurableAlarm alarm = alarms.get(a.getNamespace() + a.getCode());
			alarm.setThreshold(a);
			updated.add(alarm);
		}
		for(final ExposedDeviceAlarm a : event.getDeletedExposedDeviceAlarms()) {
			final Map<String ,IDeviceConfigurableAlarm> alarms = deviceIdToConfigurableAlarmsMap.get(a.getDeviceIdentifier());
			final IDeviceConfigurableAlarm alarm = alarms.get(a.getNamespace() + a.getCode());
			alarm.setThreshold(null);
			updated.add(alarm);
		}
		for(final ExposedDeviceAlarm a : event.getUpdatedExposedDeviceAlarms()) {
			final Map<String ,IDeviceConfigurableAlarm> alarms = deviceIdToConfigurableAlarmsMap.get(a.getDeviceIdentifier());
			final IDeviceConfigurableAlarm alarm = alarms.get(a.getNamespace() + a.getCode());
			alarm.setThreshold(a);
			updated.add(alarm);
		}
		// queue up updates for async processing
		for(final IDeviceConfigurableAlarm a : updated) {
			updateQueue.queue(a);
		}
	}
	
	/**
	 * Merges the event's mappings and overwrites any existing policy id for the same device;
	 * listeners are told only that something changed.
	 */
	private void handleEventChannel(final DevicePolicyEvent event) {
		deviceIdToPolicyIdMap.putAll(event.getDeviceToPolicyMap());
		for (final IDeviceAlarmPolicyListener listener : policyListeners) {
			listener.deviceAlarmsUpdated();
		}
	}
	
	/**
	 * Only deletions are handled, and only the device's policy mapping is dropped; its alarms stay
	 * in the alarm maps.
	 */
	private void handleEventChannel(final DeviceCompositeEvent event) {
		for (final DeviceEvent deviceEvent : event.getEvents()) {
			if(deviceEvent.isDelete()) {
				deviceIdToPolicyIdMap.remove(deviceEvent.getDevice().getId());
			}
		}
	}

	@SuppressWarnings("boxing")
	private void handleEventChannel(final DeviceAlarmsEvent event) {
		final Collection<IDeviceConfigurableAlarm> added = new ArrayList<IDeviceConfigurableAlarm>();
		final Collection<IDeviceConfigurableAlarm> updated = new ArrayList<IDeviceConfigurableAlarm>();
		final Collection<Long> removed = new ArrayList<Long>();
		final Collection<String> removedDeviceIds = new ArrayList<String>();
		boolean newCategories = false;
		for (final Entry<String, List<AlarmsEntry>> entry : event.getCreatedDeviceAlarms().entrySet()) {
			Map<String, AlarmsEntry> alarmsEntries = deviceIdToAlarmsEntryMap.get(entry.getKey());
			if (alarmsEntries == null) {
				alarmsEntries = new LinkedHashMap<String, AlarmsEntry>();
				deviceIdToAlarmsEntryMap.put(entry.getKey(),
						alarmsEntries);
			}
			Map<String, IDeviceConfigurableAlarm> alarms = deviceIdToConfigurableAlarmsMap
					.get(entry.getKey());
			if (alarms == null) {
				alarms = new LinkedHashMap<String, IDeviceConfigurableAlarm>();
				deviceIdToConfigurableAlarmsMap.put(
						entry.getKey(), alarms);
			}
			for (final AlarmsEntry e : entry.getValue()) {
				alarmsEntries.put(e.getAlarmNamespace()
						+ e.getAlarmCode(), e);
				final IDeviceConfigurableAlarm alarm = new DeviceConfigurableAlarm(
						e, entry.getKey());
				alarms.put(
						e.getAlarmNamespace() + e.getAlarmCode(),
						alarm);
				deviceConfigurableAlarms.add(alarm);		/* add alarm to model */
				// The contains check must come before the add on the next line, or newCategories
				// would never be set.
				newCategories |= !categories.contains(e.getAlarmCategory());
				categories.add(e.getAlarmCategory());
				added.add(alarm);
			}
		}
		for (final Entry<String, List<AlarmsEntry>> entry : event.getUpdatedDeviceAlarms().entrySet()) {
			// Updates expect the device's maps to exist already; unlike creations, no maps are
			// created here.
			Map<String, AlarmsEntry> alarmsEntries = deviceIdToAlarmsEntryMap.get(entry.getKey());
			Map<String, IDeviceConfigurableAlarm> alarms = deviceIdToConfigurableAlarmsMap
			.get(entry.getKey());
			for (final AlarmsEntry e : entry.getValue()) {
				alarmsEntries.put(e.getAlarmNamespace()
						+ e.getAlarmCode(), e);
				final IDeviceConfigurableAlarm alarm = new DeviceConfigurableAlarm(
						e, entry.getKey());
				// The wrapper this one replaces is taken out of the flat set, so the set keeps
				// only the current wrapper for each key.
				final IDeviceConfigurableAlarm replaced = alarms.put(
						e.getAlarmNamespace() + e.getAlarmCode(),
						alarm);
				if (replaced != null) {
					deviceConfigurableAlarms.remove(replaced);		/* remove replaced alarm from model */
				}
				deviceConfigurableAlarms.add(alarm);		/* add alarm to model */
				newCategories |= !categories.contains(e.getAlarmCategory());
				categories.add(e.getAlarmCategory());
				updated.add(alarm);
			}
		}
		for (final Entry<String, List<AlarmsEntry>> entry : event.getDeletedDeviceAlarms().entrySet()) {
			final Map<String, AlarmsEntry> alarmsEntries = deviceIdToAlarmsEntryMap.get(entry.getKey());
			final Map<String, IDeviceConfigurableAlarm> alarms = deviceIdToConfigurableAlarmsMap
			.get(entry.getKey());
			// Every device in the deleted section is reported, even when none of its alarms were
			// found in the model.
			removedDeviceIds.add(entry.getKey());
			for (final AlarmsEntry e : entry.getValue()) {
				final String key = e.getAlarmNamespace() + e.getAlarmCode();
				if (alarmsEntries != null) {
					alarmsEntries.remove(key);
				}
				if (alarms != null) {
					final IDeviceConfigurableAlarm alarm = alarms.remove(key);
					if (alarm != null) {
						removed.add(alarm.getId());
						deviceConfigurableAlarms.remove(alarm);		/* remove alarm from model */
					}
				}
			}
		}
		if(newCategories) {
			for (final IDeviceAlarmListener listener : deviceAlarmListeners) {
				listener.categoriesUpdated(getDeviceAlarmCategories());
			}
		}
		// Listeners are called even when the added list is empty; updated alarms then go to the
		// worker for later batched delivery, and deletions are reported last with alarm ids and
		// device ids.
		for (final IDeviceAlarmListener listener : deviceAlarmListeners) {
			listener.deviceAlarmsCreated(added);
		}
		// queue up updates for async processing
		for(final IDeviceConfigurableAlarm a : updated) {
			updateQueue.queue(a);
		}
		for (final IDeviceAlarmListener listener : deviceAlarmListeners) {
			listener.deviceAlarmsDeleted(removed, removedDeviceIds);
		}
	}
}
