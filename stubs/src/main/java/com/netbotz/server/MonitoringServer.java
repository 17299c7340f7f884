/*
 * Stand-in for the monitoring server that the client talks to: in memory, HTTP on loopback on a free port, in
 * process. It answers the URLs under /nbc/compress/ from its ServerState, the answer being a Java serialization
 * stream of one object, and after each change fires into the EventChannel the event that the real server pushes
 * to its clients. The changes that only the server makes are its public methods.
 */
package com.netbotz.server;

import com.netbotz.event.EventChannel;
import com.netbotz.model.devices.DeviceEvent;
import com.netbotz.model.nms.SnmpTrapReceiverConfig;
import com.netbotz.model.notificationpolicy.DevicePolicyEvent;
import com.netbotz.model.notificationpolicy.ValueChangeEvent;
import com.netbotz.model.threshold.CreateAssociationEvent;
import com.netbotz.model.threshold.DeleteAssociationEvent;
import com.netbotz.model.threshold.DeviceAlarmsEvent;
import com.netbotz.model.threshold.DeviceAlarmsEvent.AlarmsEntry;
import com.netbotz.model.threshold.ExposedAlarmDefEvent;
import com.netbotz.model.threshold.ExposedAlarmSetEvent;
import com.netbotz.model.threshold.ExposedDeviceAlarmEvent;
import com.netbotz.model.threshold.SensorThresholdEvent;
import com.netbotz.model.threshold.UpdateAssociationEvent;
import com.netbotz.request.XmlObjects;
import com.netbotz.xfer.events.DeviceCompositeEvent;
import com.netbotz.xfer.events.ServerEvent;
import com.obmenix.isxc.threshold.model.ExposedDeviceAlarm;
import com.obmenix.isxc.threshold.model.SensorThreshold;
import com.obmenix.isxc.threshold.model.Threshold;
import com.obmenix.isxc.util.Host;
import com.obmenix.varlib.model.devices.Device;
import com.obmenix.varlib.model.exposed.ExposedAlarmDefinitions;
import com.obmenix.varlib.model.sensors.Sensor;
import com.obmenix.varlib.model.sensors.SensorFormat;
import com.obmenix.varlib.model.threshold.ThresholdPolicyAssociation;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** The monitoring server. */
public class MonitoringServer {

	private static final String PREFIX = "/nbc/compress/";

	private static volatile MonitoringServer current;

	private final ServerState state;
	private HttpServer http;
	private ExecutorService threads;

	/** Thrown by a handler for an answer other than 200. */
	private static final class Refused extends Exception {
		private static final long serialVersionUID = 1L;
		final int code;

		Refused(int code, String message) {
			super(message);
			this.code = code;
		}
	}

	/** A URL's work: its parameters in, the object of the answer out. */
	private interface Handler {
		Object handle(Map<String, List<String>> p) throws Exception;
	}

	private final Map<String, Handler> handlers = new HashMap<String, Handler>();

	/** @param state what the server holds */
	public MonitoringServer(ServerState state) {
		this.state = state;
		handlers.put("threshold/get", this::getThresholds);
		handlers.put("threshold/getByMap", this::getThresholdsByMap);
		handlers.put("threshold/set", this::setThresholds);
		handlers.put("threshold/delete", this::deleteThresholds);
		handlers.put("threshold/getIds", this::getThresholdIds);
		handlers.put("threshold/getRemainingCapacity",
				p -> Integer.valueOf(state.thresholdCapacity - state.sensorThresholds.size() - state.exposedAlarms.size()));
		handlers.put("threshold/getDeviceAlarms", p -> byDevice(p, state.alarmEntries));
		handlers.put("threshold/getExposedDeviceAlarms", this::getExposedDeviceAlarms);
		handlers.put("threshold/setExposedDeviceAlarms", this::setExposedDeviceAlarms);
		handlers.put("threshold/getAlarmDefRefs", this::getAlarmDefRefs);
		handlers.put("threshold/getAllAlarmDefRefs", p -> byDevice(p, state.deviceDefinitionSets));
		handlers.put("threshold/getAlarmDefs", this::getAlarmDefs);
		handlers.put("threshold/getAssociations", this::getAssociations);
		handlers.put("threshold/setAssociations", this::setAssociations);
		handlers.put("threshold/deleteAssociations", this::deleteAssociations);
		handlers.put("notificationpolicy/access", this::devicePolicies);
		handlers.put("notificationpolicy/valuechanged", this::valueChanged);
		handlers.put("sensor/getsensorformat", this::getSensorFormats);
		handlers.put("nms/add/configuration", this::addTrapReceiver);
		handlers.put("nms/get/configuration", p -> copyOrNull(state.trapReceivers.get(one(p, "id"))));
		handlers.put("nms/get/configurations", p -> ServerState.copy(new ArrayList<SnmpTrapReceiverConfig>(state.trapReceivers.values())));
		handlers.put("nms/delete/configuration", p -> state.trapReceivers.remove(one(p, "id")) == null ? null : Boolean.TRUE);
		handlers.put("nms/get/enabled", p -> Boolean.valueOf(state.trapsEnabled));
		handlers.put("nms/set/enabled", p -> {
			state.trapsEnabled = Boolean.parseBoolean(one(p, "enabled"));
			return null;
		});
		handlers.put("nms/test/configuration", this::testTrapReceiver);
	}

	/** @return the server that the stand-ins of the client's services read, the last one started */
	public static MonitoringServer current() {
		return current;
	}

	/** @return what the server holds */
	public ServerState state() {
		return state;
	}

	/**
	 * Starts listening on a free loopback port.
	 *
	 * @return the server's host
	 * @throws IOException when no port can be had
	 */
	public synchronized Host start() throws IOException {
		threads = Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "monitoring server");
			t.setDaemon(true);
			return t;
		});
		http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		http.createContext(PREFIX, this::exchange);
		http.setExecutor(threads);
		http.start();
		current = this;
		return getHost();
	}

	/** @return the host the server listens on */
	public Host getHost() {
		return new Host(http.getAddress().getHostString(), http.getAddress().getPort());
	}

	/** Stops listening. */
	public synchronized void stop() {
		http.stop(0);
		threads.shutdownNow();
	}

	private void exchange(HttpExchange exchange) throws IOException {
		int code = 200;
		byte[] body;
		try {
			Handler handler = handlers.get(exchange.getRequestURI().getPath().substring(PREFIX.length()));
			if (handler == null || !"POST".equals(exchange.getRequestMethod())) {
				throw new Refused(404, "no such request");
			}
			Object answer = handler.handle(parameters(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
				if (answer instanceof Boolean && exchange.getRequestURI().getPath().endsWith("/get/enabled")) {
					out.writeBoolean((Boolean) answer);
				} else {
					out.writeObject(answer);
				}
			}
			body = bytes.toByteArray();
		} catch (Refused e) {
			code = e.code;
			body = e.getMessage().getBytes(StandardCharsets.UTF_8);
		} catch (Exception e) {
			code = 400;
			body = String.valueOf(e).getBytes(StandardCharsets.UTF_8);
		}
		exchange.sendResponseHeaders(code, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	private static Map<String, List<String>> parameters(String body) {
		Map<String, List<String>> p = new HashMap<String, List<String>>();
		for (String pair : body.split("&")) {
			if (!pair.isEmpty()) {
				int eq = pair.indexOf('=');
				String name = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
				String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
				p.computeIfAbsent(name, k -> new ArrayList<String>()).add(value);
			}
		}
		return p;
	}

	private static List<String> all(Map<String, List<String>> p, String name) {
		List<String> values = p.get(name);
		return values == null ? Collections.<String>emptyList() : values;
	}

	private static String one(Map<String, List<String>> p, String name) throws Refused {
		List<String> values = all(p, name);
		if (values.isEmpty()) {
			throw new Refused(400, "missing parameter " + name);
		}
		return values.get(0);
	}

	private static Object xml(Map<String, List<String>> p, String name) throws IOException, Refused {
		return XmlObjects.fromXml(one(p, name));
	}

	private static <T extends java.io.Serializable> T copyOrNull(T object) {
		return object == null ? null : ServerState.copy(object);
	}

	private void fire(Object event) {
		EventChannel.getInstance().fireEvent(event);
	}

	/* the answer: each requested device that has values, to a copy of them */
	private <V> HashMap<String, List<V>> byDevice(Map<String, List<String>> p, Map<String, List<V>> values) {
		HashMap<String, List<V>> answer = new HashMap<String, List<V>>();
		for (String deviceId : all(p, "nbDeviceID")) {
			List<V> list = values.get(deviceId);
			if (list != null) {
				answer.put(deviceId, new ArrayList<V>(list));
			}
		}
		return ServerState.copy(answer);
	}

	private Object getThresholds(Map<String, List<String>> p) {
		HashMap<String, Collection<Threshold>> answer = new HashMap<String, Collection<Threshold>>();
		for (String deviceId : all(p, "nbDeviceID")) {
			answer.put(deviceId, new ArrayList<Threshold>());
		}
		for (SensorThreshold t : state.sensorThresholds.values()) {
			Collection<Threshold> list = answer.get(t.getDeviceIdentifier());
			if (list != null) {
				list.add(t);
			}
		}
		return ServerState.copy(answer);
	}

	@SuppressWarnings("unchecked")
	private Object getThresholdsByMap(Map<String, List<String>> p) throws Exception {
		Map<String, Collection<Long>> map = (Map<String, Collection<Long>>) xml(p, "DeviceThresholdMap");
		HashMap<String, Collection<Threshold>> answer = new HashMap<String, Collection<Threshold>>();
		for (Map.Entry<String, Collection<Long>> entry : map.entrySet()) {
			Collection<Threshold> list = new ArrayList<Threshold>();
			for (Long id : entry.getValue()) {
				if (state.sensorThresholds.containsKey(id)) {
					list.add(state.sensorThresholds.get(id));
				}
			}
			answer.put(entry.getKey(), list);
		}
		return ServerState.copy(answer);
	}

	@SuppressWarnings("unchecked")
	private synchronized Object setThresholds(Map<String, List<String>> p) throws Exception {
		Collection<Threshold> thresholds = (Collection<Threshold>) xml(p, "ThresholdList");
		int added = 0;
		for (Threshold t : thresholds) {
			if (!state.sensorThresholds.containsKey(t.getIdentifier())) {
				added++;
			}
		}
		if (state.sensorThresholds.size() + state.exposedAlarms.size() + added > state.thresholdCapacity) {
			throw new Refused(507, "threshold capacity exceeded");
		}
		List<Threshold> created = new ArrayList<Threshold>();
		List<Threshold> updated = new ArrayList<Threshold>();
		for (Threshold t : thresholds) {
			if (!(t instanceof SensorThreshold)) {
				throw new Refused(400, "not a sensor threshold: " + t);
			}
			if (state.sensorThresholds.containsKey(t.getIdentifier())) {
				updated.add(t);
			} else {
				t.setIdentifier(state.newId());
				created.add(t);
			}
			state.sensorThresholds.put(t.getIdentifier(), (SensorThreshold) t);
		}
		List<String> newIds = new ArrayList<String>();
		for (Threshold t : created) {
			newIds.add(String.valueOf(t.getIdentifier()));
		}
		fire(new SensorThresholdEvent(ServerState.copy(new ArrayList<Threshold>(created)),
				ServerState.copy(new ArrayList<Threshold>(updated)), new ArrayList<Threshold>()));
		for (String policyId : all(p, "NotificationPolicyId")) {
			ThresholdPolicyAssociation association = state.associations.get(policyId);
			if (association != null && !newIds.isEmpty()) {
				association.addThresholdIds(newIds);
				fire(new UpdateAssociationEvent(policyId, new ArrayList<String>(newIds), new ArrayList<String>()));
			}
		}
		return null;
	}

	private synchronized Object deleteThresholds(Map<String, List<String>> p) {
		List<Threshold> deleted = new ArrayList<Threshold>();
		List<ExposedDeviceAlarm> deletedAlarms = new ArrayList<ExposedDeviceAlarm>();
		for (String id : all(p, "ThresholdID")) {
			Long key = Long.valueOf(id);
			SensorThreshold t = state.sensorThresholds.remove(key);
			if (t != null) {
				deleted.add(t);
			}
			ExposedDeviceAlarm a = state.exposedAlarms.remove(key);
			if (a != null) {
				deletedAlarms.add(a);
			}
		}
		if (!deleted.isEmpty()) {
			fire(new SensorThresholdEvent(new ArrayList<Threshold>(), new ArrayList<Threshold>(), ServerState.copy(new ArrayList<Threshold>(deleted))));
		}
		if (!deletedAlarms.isEmpty()) {
			fire(new ExposedDeviceAlarmEvent(new ArrayList<ExposedDeviceAlarm>(), new ArrayList<ExposedDeviceAlarm>(),
					ServerState.copy(new ArrayList<ExposedDeviceAlarm>(deletedAlarms))));
		}
		return null;
	}

	private Object getThresholdIds(Map<String, List<String>> p) {
		HashMap<String, Collection<String>> answer = new HashMap<String, Collection<String>>();
		for (String deviceId : all(p, "nbDeviceID")) {
			answer.put(deviceId, new ArrayList<String>());
		}
		List<Threshold> thresholds = new ArrayList<Threshold>(state.sensorThresholds.values());
		thresholds.addAll(state.exposedAlarms.values());
		for (Threshold t : thresholds) {
			Collection<String> ids = answer.get(t.getDeviceIdentifier());
			if (ids != null) {
				ids.add(String.valueOf(t.getIdentifier()));
			}
		}
		return answer;
	}

	private Object getExposedDeviceAlarms(Map<String, List<String>> p) {
		HashMap<String, List<ExposedDeviceAlarm>> answer = new HashMap<String, List<ExposedDeviceAlarm>>();
		List<String> deviceIds = all(p, "nbDeviceID");
		for (ExposedDeviceAlarm a : state.exposedAlarms.values()) {
			if (deviceIds.contains(a.getDeviceIdentifier())) {
				answer.computeIfAbsent(a.getDeviceIdentifier(), k -> new ArrayList<ExposedDeviceAlarm>()).add(a);
			}
		}
		return ServerState.copy(answer);
	}

	@SuppressWarnings("unchecked")
	private synchronized Object setExposedDeviceAlarms(Map<String, List<String>> p) throws Exception {
		Collection<ExposedDeviceAlarm> alarms = (Collection<ExposedDeviceAlarm>) xml(p, "ThresholdList");
		List<ExposedDeviceAlarm> created = new ArrayList<ExposedDeviceAlarm>();
		List<ExposedDeviceAlarm> updated = new ArrayList<ExposedDeviceAlarm>();
		for (ExposedDeviceAlarm a : alarms) {
			if (state.exposedAlarms.containsKey(a.getIdentifier())) {
				updated.add(a);
			} else {
				a.setIdentifier(state.newId());
				created.add(a);
			}
			state.exposedAlarms.put(a.getIdentifier(), a);
		}
		fire(new ExposedDeviceAlarmEvent(ServerState.copy(new ArrayList<ExposedDeviceAlarm>(created)),
				ServerState.copy(new ArrayList<ExposedDeviceAlarm>(updated)), new ArrayList<ExposedDeviceAlarm>()));
		return null;
	}

	private Object getAlarmDefRefs(Map<String, List<String>> p) {
		ArrayList<String> refs = new ArrayList<String>();
		for (String deviceId : all(p, "nbDeviceID")) {
			List<String> sets = state.deviceDefinitionSets.get(deviceId);
			if (sets != null) {
				refs.addAll(sets);
			}
		}
		return refs;
	}

	private Object getAlarmDefs(Map<String, List<String>> p) {
		HashMap<String, ExposedAlarmDefinitions> answer = new HashMap<String, ExposedAlarmDefinitions>();
		for (String id : all(p, "alarmDefSetId")) {
			ExposedAlarmDefinitions definitions = state.alarmDefinitions.get(id);
			if (definitions != null) {
				answer.put(id, definitions);
			}
		}
		return ServerState.copy(answer);
	}

	private Object getAssociations(Map<String, List<String>> p) {
		ArrayList<ThresholdPolicyAssociation> answer = new ArrayList<ThresholdPolicyAssociation>();
		if (Boolean.parseBoolean(all(p, "AllPolicies").isEmpty() ? "false" : all(p, "AllPolicies").get(0))) {
			answer.addAll(state.associations.values());
		} else {
			for (String id : all(p, "PolicyId")) {
				if (state.associations.containsKey(id)) {
					answer.add(state.associations.get(id));
				}
			}
		}
		return ServerState.copy(answer);
	}

	@SuppressWarnings("unchecked")
	private synchronized Object setAssociations(Map<String, List<String>> p) throws Exception {
		for (ThresholdPolicyAssociation association : (Collection<ThresholdPolicyAssociation>) xml(p, "Association")) {
			String policyId = association.getNotificationPolicyId();
			ThresholdPolicyAssociation old = state.associations.put(policyId,
					new ThresholdPolicyAssociation(policyId, association.getThresholdIds()));
			if (old == null) {
				fire(new CreateAssociationEvent(ServerState.copy(state.associations.get(policyId))));
			} else {
				List<String> added = new ArrayList<String>(association.getThresholdIds());
				added.removeAll(old.getThresholdIds());
				List<String> removed = new ArrayList<String>(old.getThresholdIds());
				removed.removeAll(association.getThresholdIds());
				fire(new UpdateAssociationEvent(policyId, added, removed));
			}
		}
		return null;
	}

	private synchronized Object deleteAssociations(Map<String, List<String>> p) {
		for (String id : all(p, "AssociationID")) {
			if (state.associations.remove(id) != null) {
				fire(new DeleteAssociationEvent(id));
			}
		}
		return null;
	}

	private synchronized Object devicePolicies(Map<String, List<String>> p) throws Refused {
		HashMap<String, String> answer = new HashMap<String, String>();
		if ("set".equals(one(p, "mode"))) {
			String policy = one(p, "policy");
			for (String deviceId : all(p, "nbDeviceID")) {
				state.devicePolicies.put(deviceId, policy);
				answer.put(deviceId, policy);
			}
			fire(new DevicePolicyEvent(new HashMap<String, String>(answer)));
		} else {
			for (String deviceId : all(p, "nbDeviceID")) {
				if (state.devicePolicies.containsKey(deviceId)) {
					answer.put(deviceId, state.devicePolicies.get(deviceId));
				}
			}
		}
		return answer;
	}

	private Object valueChanged(Map<String, List<String>> p) throws Exception {
		fire(new ValueChangeEvent((ValueChangeEvent.ValueType) xml(p, "ValueType"), one(p, "ID"),
				(ServerEvent.EventType) xml(p, "EventType")));
		return null;
	}

	private Object getSensorFormats(Map<String, List<String>> p) {
		HashMap<String, SensorFormat> answer = new HashMap<String, SensorFormat>();
		List<String> sensorIds = all(p, "SensorID");
		List<String> deviceIds = all(p, "nbDeviceID");
		for (Sensor sensor : state.sensors.values()) {
			if (sensorIds.isEmpty() ? deviceIds.contains(sensor.getDeviceId()) : sensorIds.contains(sensor.getId())) {
				answer.put(sensor.getId(), sensor.getFormat());
			}
		}
		return ServerState.copy(answer);
	}

	private synchronized Object addTrapReceiver(Map<String, List<String>> p) throws Exception {
		SnmpTrapReceiverConfig config = (SnmpTrapReceiverConfig) xml(p, "configuration");
		config.setId(String.valueOf(state.newId()));
		state.trapReceivers.put(config.getId(), config);
		return ServerState.copy(config);
	}

	private Object testTrapReceiver(Map<String, List<String>> p) throws Exception {
		SnmpTrapReceiverConfig config = (SnmpTrapReceiverConfig) xml(p, "configuration");
		if (config == null || !state.trapReceivers.containsKey(config.getId())) {
			throw new Refused(404, "no such trap receiver configuration");
		}
		state.trapTests.add(config.getId());
		return null;
	}

	/**
	 * The server deletes a device: it and its thresholds, entries and policy go.
	 *
	 * @param deviceId the device's id
	 */
	public synchronized void deleteDevice(String deviceId) {
		Device device = state.devices.remove(deviceId);
		if (device == null) {
			return;
		}
		state.rootGroup.getDeviceIds().remove(deviceId);
		state.sensorThresholds.values().removeIf(t -> deviceId.equals(t.getDeviceIdentifier()));
		state.exposedAlarms.values().removeIf(a -> deviceId.equals(a.getDeviceIdentifier()));
		state.alarmEntries.remove(deviceId);
		state.devicePolicies.remove(deviceId);
		fire(new DeviceCompositeEvent(new ArrayList<DeviceEvent>(Arrays.asList(new DeviceEvent(device, true)))));
	}

	/**
	 * The server changes (or, with null, deletes) an alarm definition set.
	 *
	 * @param id the set's id
	 * @param definitions its new definitions, or null
	 */
	public synchronized void changeAlarmDefinitions(String id, ExposedAlarmDefinitions definitions) {
		if (definitions == null) {
			state.alarmDefinitions.remove(id);
		} else {
			state.alarmDefinitions.put(id, definitions);
		}
		fire(new ExposedAlarmDefEvent(id, definitions == null ? ServerEvent.EventType.DELETE : ServerEvent.EventType.UPDATE));
	}

	/**
	 * The server gives a device other alarm definition sets.
	 *
	 * @param deviceId the device's id
	 * @param setIds the ids of its definition sets
	 */
	public synchronized void changeAlarmSets(String deviceId, List<String> setIds) {
		state.deviceDefinitionSets.put(deviceId, new CopyOnWriteArrayList<String>(setIds));
		fire(new ExposedAlarmSetEvent(deviceId));
	}

	/**
	 * The server creates, updates and deletes alarm entries of devices (each map: device id to its entries).
	 *
	 * @param created the entries created
	 * @param updated the entries updated, matched by namespace and code
	 * @param deleted the entries deleted, matched by namespace and code
	 */
	public synchronized void changeAlarmEntries(Map<String, List<AlarmsEntry>> created, Map<String, List<AlarmsEntry>> updated,
			Map<String, List<AlarmsEntry>> deleted) {
		for (Map.Entry<String, List<AlarmsEntry>> e : created.entrySet()) {
			state.alarmEntries.computeIfAbsent(e.getKey(), k -> new CopyOnWriteArrayList<AlarmsEntry>()).addAll(e.getValue());
		}
		for (Map<String, List<AlarmsEntry>> changes : Arrays.asList(updated, deleted)) {
			for (Map.Entry<String, List<AlarmsEntry>> e : changes.entrySet()) {
				List<AlarmsEntry> entries = state.alarmEntries.get(e.getKey());
				for (AlarmsEntry changed : e.getValue()) {
					if (entries != null) {
						entries.removeIf(old -> old.getAlarmNamespace().equals(changed.getAlarmNamespace())
								&& old.getAlarmCode().equals(changed.getAlarmCode()));
						if (changes == updated) {
							entries.add(changed);
						}
					}
				}
			}
		}
		fire(new DeviceAlarmsEvent(ServerState.copy(new LinkedHashMap<String, List<AlarmsEntry>>(created)),
				ServerState.copy(new LinkedHashMap<String, List<AlarmsEntry>>(updated)),
				ServerState.copy(new LinkedHashMap<String, List<AlarmsEntry>>(deleted))));
	}
}
