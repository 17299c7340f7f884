/*
 * Stand-in for the client's other plug-ins that the alarm-settings model uses: the device, group, units, sensor,
 * permissions, alert action and alert profile services. Like the real ones they read the server; in process they
 * read and change the state of the server stand-in directly. stubs/plugin.xml registers this factory for them.
 */
package com.obmenix.isxc.client;

import com.netbotz.parser.variable.NbAlertAction;
import com.netbotz.parser.variable.NbAlertActionClass;
import com.netbotz.parser.variable.NbAlertProfile;
import com.netbotz.server.MonitoringServer;
import com.netbotz.server.ServerState;
import com.netbotz.util.Pair;
import com.obmenix.isxc.alert.model.IAlertActionsService;
import com.obmenix.isxc.alert.model.IAlertProfilesService;
import com.obmenix.isxc.alert.model.ISavedProfileCallback;
import com.obmenix.isxc.device.model.device.IDeviceService;
import com.obmenix.isxc.device.model.device.IUnitsService;
import com.obmenix.isxc.device.model.group.IDeviceGroupService;
import com.obmenix.isxc.permissions.model.IPermissionsService;
import com.obmenix.isxc.sensors.model.sensors.ISensorService;
import com.obmenix.isxc.sensors.model.sensors.SensorTypeFilter;
import com.obmenix.varlib.model.devices.Bot;
import com.obmenix.varlib.model.devices.Device;
import com.obmenix.varlib.model.devices.DeviceGroup;
import com.obmenix.varlib.model.sensors.Sensor;
import com.obmenix.varlib.model.sensors.SensorValueCalculator;
import com.obmenix.varlib.model.sensors.StateSensor;
import com.obmenix.varlib.model.sensors.StateSensorCalculationContext;
import com.obmenix.varlib.model.sensors.UserNumSensorFormatRequestImpl;
import com.obmenix.varlib.model.sensors.UserSensorFormatRequest;
import com.obmenix.varlib.model.sensors.UserStateSensorFormatRequest;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.eclipse.ui.services.AbstractServiceFactory;
import org.eclipse.ui.services.IServiceLocator;

/** Makes the stand-ins of the client's other services. */
public class ClientServices extends AbstractServiceFactory {

	@Override
	public Object create(Class serviceInterface, IServiceLocator parentLocator, IServiceLocator locator) {
		if (serviceInterface == IDeviceService.class) {
			return new DeviceService();
		} else if (serviceInterface == IDeviceGroupService.class) {
			return (IDeviceGroupService) () -> state().rootGroup;
		} else if (serviceInterface == IUnitsService.class) {
			return new UnitsService();
		} else if (serviceInterface == ISensorService.class) {
			return new SensorService();
		} else if (serviceInterface == IPermissionsService.class) {
			return (IPermissionsService) (id, context) -> state().permissions.contains(id);
		} else if (serviceInterface == IAlertActionsService.class) {
			return new AlertActionsService();
		} else if (serviceInterface == IAlertProfilesService.class) {
			return new AlertProfilesService();
		}
		return null;
	}

	static ServerState state() {
		return MonitoringServer.current().state();
	}

	/** The devices of the server. */
	static class DeviceService implements IDeviceService {

		@Override
		public Device getServer() {
			return state().server;
		}

		@Override
		public Map<String, Device> getDeviceMap() {
			return Collections.unmodifiableMap(state().devices);
		}

		@Override
		public Device getDevice(String id) {
			return id == null ? null : state().devices.get(id);
		}

		@Override
		public Collection<Device> getDevices(Collection<String> ids) {
			List<Device> devices = new ArrayList<Device>();
			for (String id : ids) {
				if (getDevice(id) != null) {
					devices.add(getDevice(id));
				}
			}
			return devices;
		}

		@Override
		public List<Device> getChildren(Bot bot) {
			List<Device> children = new ArrayList<Device>();
			for (Device device : state().devices.values()) {
				if (bot.getId().equals(device.getParentId())) {
					children.add(device);
				}
			}
			return children;
		}

		@Override
		public Bot getParentBot(Device device) {
			Device parent = device == null || device.getParentId() == null ? null : getDevice(device.getParentId());
			return parent instanceof Bot ? (Bot) parent : null;
		}

		@Override
		public Collection<Device> getDeviceListFromGroup(DeviceGroup group) {
			return getDeviceListFromGroup(Collections.singletonList(group));
		}

		@Override
		public Collection<Device> getDeviceListFromGroup(List<DeviceGroup> groups) {
			Set<Device> devices = new LinkedHashSet<Device>();
			for (DeviceGroup group : groups) {
				devices.addAll(getDevices(group.getDeviceIds()));
				devices.addAll(getDeviceListFromGroup(group.getChildren()));
			}
			return devices;
		}
	}

	/** The current user's units. */
	static class UnitsService implements IUnitsService {

		@Override
		public SensorValueCalculator getSensorValueCalculator() {
			return new SensorValueCalculator(state().fahrenheit);
		}

		@Override
		public UserSensorFormatRequest getUserSensorFormatRequest(Sensor sensor) {
			if (sensor instanceof StateSensor) {
				return new UserStateSensorFormatRequest();
			}
			int decimals = new SensorService().decimalPlaces(sensor.getIncrement());
			return new UserNumSensorFormatRequestImpl(null, decimals, decimals, false, false);
		}

		@Override
		public Object getSensorCalculationContext(Sensor sensor) {
			return sensor instanceof StateSensor ? new StateSensorCalculationContext(sensor.getFormat()) : null;
		}
	}

	/** The sensors of the server. */
	static class SensorService implements ISensorService {

		int decimalPlaces(double increment) {
			return increment >= 1 ? 0 : Math.max(0, java.math.BigDecimal.valueOf(increment).stripTrailingZeros().scale());
		}

		@Override
		public Sensor getSensor(String sensorId, String deviceId) {
			Sensor sensor = state().sensors.get(sensorId);
			return sensor != null && sensor.getDeviceId().equals(deviceId) ? sensor : null;
		}

		@Override
		public Double getSensorIncrement(String sensorId) {
			return state().sensors.get(sensorId).getIncrement();
		}

		@Override
		public String getCompVal(String sensorId) {
			Sensor sensor = state().sensors.get(sensorId);
			return sensor == null ? null : sensor.getCompareId();
		}

		@Override
		public SensorTypeFilter.IFilter getSensorTypeFilter(String sensorId) {
			Sensor sensor = state().sensors.get(sensorId);
			return sensor == null ? null : sensor.getTypeFilter();
		}

		@Override
		public String getUnits(String sensorId, IUnitsService unitsService) {
			Sensor sensor = state().sensors.get(sensorId);
			return sensor == null ? null : sensor.getUnitsShortLabel(unitsService.getSensorValueCalculator(), null);
		}

		@Override
		public boolean isSensorTypeSupported(String deviceId, String classpath) {
			for (Sensor sensor : state().sensors.values()) {
				if (sensor.getDeviceId().equals(deviceId) && sensor.getClass().getName().equals(classpath)) {
					return true;
				}
			}
			return false;
		}

		@Override
		public Map<String, Collection<String>> getDeviceIdToSensorIdMap() {
			Map<String, Collection<String>> map = new HashMap<String, Collection<String>>();
			for (Sensor sensor : state().sensors.values()) {
				map.computeIfAbsent(sensor.getDeviceId(), k -> new ArrayList<String>()).add(sensor.getId());
			}
			return map;
		}
	}

	/** The alarm actions of the servers. */
	static class AlertActionsService implements IAlertActionsService {

		@Override
		public Set<NbAlertActionClass> getServerActionClasses() {
			return ServerState.copy(new HashSet<NbAlertActionClass>(state().actionClasses));
		}

		@Override
		public Map<String, Set<NbAlertAction>> getServerActionMap() {
			HashMap<String, Set<NbAlertAction>> map = new HashMap<String, Set<NbAlertAction>>();
			for (Map.Entry<String, Map<String, NbAlertAction>> e : state().actions.entrySet()) {
				map.put(e.getKey(), new HashSet<NbAlertAction>(e.getValue().values()));
			}
			return ServerState.copy(map);
		}

		@Override
		public void saveAlertActions(List<Pair<Bot, NbAlertAction>> actions, boolean notify) {
			for (Pair<Bot, NbAlertAction> pair : actions) {
				NbAlertAction action = pair.getSecond();
				if (action.getId() == null) {
					action.setId("nbAlertAction_" + state().newId());
				}
				state().actions.computeIfAbsent(pair.getFirst().getId(), k -> new ConcurrentHashMap<String, NbAlertAction>())
						.put(action.getId(), ServerState.copy(action));
			}
		}

		@Override
		public void removeAction(Bot server, NbAlertAction action) {
			Map<String, NbAlertAction> serverActions = state().actions.get(server.getId());
			if (serverActions != null) {
				serverActions.remove(action.getId());
			}
		}

		@Override
		public void testAlertAction(Bot server, NbAlertAction action) {
			Map<String, NbAlertAction> serverActions = state().actions.get(server.getId());
			if (serverActions == null || !serverActions.containsKey(action.getId())) {
				throw new IllegalArgumentException("no such alarm action on the server: " + action.getId());
			}
			state().actionTests.add(action.getId());
		}
	}

	/** The alert profiles of the server. */
	static class AlertProfilesService implements IAlertProfilesService {

		@Override
		public Set<NbAlertProfile> getServerProfiles() {
			return ServerState.copy(new HashSet<NbAlertProfile>(state().profiles.values()));
		}

		@Override
		public void saveProfile(Bot server, NbAlertProfile profile, ISavedProfileCallback callback) {
			if (profile.getId() == null) {
				profile.setId("nbAlertProfile_" + state().newId());
			}
			saveProfile(server, profile);
			callback.profileSaved(profile.getId());
		}

		@Override
		public void saveProfile(Bot server, NbAlertProfile profile) {
			state().profiles.put(profile.getId(), ServerState.copy(profile));
		}

		@Override
		public void removeProfile(Bot server, NbAlertProfile profile) {
			state().profiles.remove(profile.getId());
		}
	}
}
