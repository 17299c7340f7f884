/*
 * Stand-in for the monitoring server's data: plain collections that the server stand-in answers from and that
 * tests and the example fill directly as the server's own data.
 */
package com.netbotz.server;

import com.netbotz.model.nms.SnmpTrapReceiverConfig;
import com.netbotz.model.threshold.DeviceAlarmsEvent.AlarmsEntry;
import com.netbotz.parser.variable.NbAlertAction;
import com.netbotz.parser.variable.NbAlertActionClass;
import com.netbotz.parser.variable.NbAlertProfile;
import com.obmenix.isxc.threshold.model.ExposedDeviceAlarm;
import com.obmenix.isxc.threshold.model.SensorThreshold;
import com.obmenix.varlib.model.devices.Bot;
import com.obmenix.varlib.model.devices.Device;
import com.obmenix.varlib.model.devices.DeviceGroup;
import com.obmenix.varlib.model.exposed.ExposedAlarmDefinitions;
import com.obmenix.varlib.model.sensors.Sensor;
import com.obmenix.varlib.model.threshold.ThresholdPolicyAssociation;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicLong;

/** What the monitoring server holds. */
public class ServerState {

	/** The server's own Bot. */
	public final Bot server;
	/** Every device by id, the server's Bot included; a device's parent id names its Bot. */
	public final Map<String, Device> devices = new ConcurrentHashMap<String, Device>();
	/** The root of the device groups. */
	public final DeviceGroup rootGroup = new DeviceGroup("root", "All devices");
	/** Every sensor by id. */
	public final Map<String, Sensor> sensors = new ConcurrentHashMap<String, Sensor>();
	/** Whether the current user prefers Fahrenheit. */
	public volatile boolean fahrenheit;
	/** The permission ids of the current user. */
	public final Set<String> permissions = ConcurrentHashMap.newKeySet();

	/** The alarm action classes the server offers. */
	public final Set<NbAlertActionClass> actionClasses = ConcurrentHashMap.newKeySet();
	/** The alarm actions by server id, then by action id. */
	public final Map<String, Map<String, NbAlertAction>> actions = new ConcurrentHashMap<String, Map<String, NbAlertAction>>();
	/** The ids of the alarm actions tested, in order. */
	public final List<String> actionTests = new CopyOnWriteArrayList<String>();
	/** The alert profiles (notification policies) by id. */
	public final Map<String, NbAlertProfile> profiles = new ConcurrentHashMap<String, NbAlertProfile>();
	/** The threshold associations by notification policy id. */
	public final Map<String, ThresholdPolicyAssociation> associations = new ConcurrentHashMap<String, ThresholdPolicyAssociation>();
	/** The notification policy of each device's device alarms, by device id. */
	public final Map<String, String> devicePolicies = new ConcurrentHashMap<String, String>();

	/** The sensor thresholds by id. */
	public final Map<Long, SensorThreshold> sensorThresholds = new ConcurrentHashMap<Long, SensorThreshold>();
	/** The exposed device alarms by id. */
	public final Map<Long, ExposedDeviceAlarm> exposedAlarms = new ConcurrentHashMap<Long, ExposedDeviceAlarm>();
	/** How many thresholds the server can hold. */
	public volatile int thresholdCapacity = 150000;
	/** The alarm entries of each device, by device id. */
	public final Map<String, List<AlarmsEntry>> alarmEntries = new ConcurrentHashMap<String, List<AlarmsEntry>>();
	/** The alarm definition sets by id. */
	public final Map<String, ExposedAlarmDefinitions> alarmDefinitions = new ConcurrentHashMap<String, ExposedAlarmDefinitions>();
	/** The ids of the definition sets of each device, by device id. */
	public final Map<String, List<String>> deviceDefinitionSets = new ConcurrentHashMap<String, List<String>>();

	/** The SNMP trap receiver configurations by id. */
	public final Map<String, SnmpTrapReceiverConfig> trapReceivers = new ConcurrentHashMap<String, SnmpTrapReceiverConfig>();
	/** Whether SNMP traps are sent. */
	public volatile boolean trapsEnabled;
	/** The ids of the trap receiver configurations tested, in order. */
	public final List<String> trapTests = new CopyOnWriteArrayList<String>();

	private final AtomicLong nextId = new AtomicLong(1000);

	/** @param server the server's own Bot */
	public ServerState(Bot server) {
		this.server = server;
		devices.put(server.getId(), server);
	}

	/** @return a new id, unique on this server */
	public long newId() {
		return nextId.incrementAndGet();
	}

	/**
	 * @param device a device added to the server and to the root group
	 * @return the device
	 */
	public <D extends Device> D add(D device) {
		devices.put(device.getId(), device);
		rootGroup.getDeviceIds().add(device.getId());
		return device;
	}

	/**
	 * Copies an object as the wire would: what the client gets and what the server keeps are never shared.
	 *
	 * @param object a serializable object
	 * @return its copy
	 */
	@SuppressWarnings("unchecked")
	public static <T extends Serializable> T copy(T object) {
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
				out.writeObject(object);
			}
			try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray()))) {
				return (T) in.readObject();
			}
		} catch (IOException | ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}
}
