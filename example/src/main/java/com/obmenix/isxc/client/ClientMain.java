/*
 * The example start (host stand-in): the client's part and no more. The Display on this thread, the server
 * stand-in on loopback with a little data of its own, the five services of the plug-in started through plugin.xml
 * and the workbench; one line printed per service with what it loaded, then it stops.
 */
package com.obmenix.isxc.client;

import com.netbotz.model.threshold.DeviceAlarmsEvent.AlarmsEntry;
import com.netbotz.parser.variable.AlertProfileSchedule;
import com.netbotz.parser.variable.NbAlertAction;
import com.netbotz.parser.variable.NbAlertActionClass;
import com.netbotz.parser.variable.NbAlertProfile;
import com.netbotz.server.ServerState;
import com.obmenix.isxc.alarm.settings.model.IAlarmActionService;
import com.obmenix.isxc.alarm.settings.model.IAlarmTextService;
import com.obmenix.isxc.alarm.settings.model.IConfigurableAlarm;
import com.obmenix.isxc.alarm.settings.model.IDeviceAlarmService;
import com.obmenix.isxc.alarm.settings.model.IDeviceConfigurableAlarm;
import com.obmenix.isxc.alarm.settings.model.INotificationPolicyService;
import com.obmenix.isxc.alarm.settings.model.ISensorAlarmService;
import com.obmenix.isxc.alarm.settings.model.ISensorConfigurableAlarm;
import com.obmenix.isxc.alarm.settings.model.internal.wrappers.NotificationPolicy;
import com.obmenix.isxc.sensors.model.sensors.SensorTypeFilter;
import com.obmenix.isxc.services.IStartupService;
import com.obmenix.isxc.threshold.Category;
import com.obmenix.isxc.threshold.model.Maximum;
import com.obmenix.varlib.model.devices.Bot;
import com.obmenix.varlib.model.devices.Device;
import com.obmenix.varlib.model.exposed.ExposedAlarmDefinitions;
import com.obmenix.varlib.model.sensors.NumberSensor;
import com.obmenix.varlib.model.sensors.SensorFormat;
import com.obmenix.varlib.model.threshold.ThresholdPolicyAssociation;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.swt.widgets.Display;

/** Starts the client against the server stand-in and prints what each service loaded. */
public final class ClientMain {

	private ClientMain() {
	}

	/** @param args not used */
	public static void main(String[] args) throws Exception {
		// Getting the default Display before anything starts makes this thread the Display's
		// thread. Clients.start does the same before ClientHost.start, and the tests check that
		// listeners run on that thread.
		Display display = Display.getDefault();
		// The host is started against the state that serverData builds below. Services are only
		// available after this returns.
		ClientHost host = ClientHost.start(serverData());
		try {
			// Prints one line per service that the host loaded, in the order getLoaded gives them.
			for (IStartupService service : host.getLoaded()) {
				System.out.println(service.getClass().getSimpleName() + ": " + describe(service));
			}
		} finally {
			// Runs even if describe throws. The host stops before the Display it was started on is
			// disposed.
			host.stop();
			display.dispose();
		}
	}

	/**
	 * Picks the text by the first interface in this chain that the service implements, so a
	 * service implementing several is described only by the earliest branch. Each branch collects
	 * item strings and prefixes their count; for one action labelled Email operations the action
	 * branch gives "1 alarm action(s) [Email operations]".
	 */
	private static String describe(IStartupService service) {
		List<String> items = new ArrayList<String>();
		if (service instanceof IAlarmActionService) {
			for (NbAlertAction action : ((IAlarmActionService) service).getAlarmActions()) {
				items.add(action.getLabel());
			}
			return items.size() + " alarm action(s) " + items;
		} else if (service instanceof INotificationPolicyService) {
			for (NotificationPolicy policy : ((INotificationPolicyService) service).getNotificationPolicies()) {
				// Each policy shows its name and how many alarm ids it holds, for example "Default
				// (1 alarm(s))" for a policy with one alarm.
				items.add(policy.getName() + " (" + policy.getAlarmIds().size() + " alarm(s))");
			}
			return items.size() + " notification policies " + items;
		} else if (service instanceof IDeviceAlarmService) {
			IDeviceAlarmService deviceAlarms = (IDeviceAlarmService) service;
			for (Category category : deviceAlarms.getDeviceAlarmCategories()) {
				items.add(deviceAlarms.getCategoryDisplayName(category));
			}
			// The count comes from getAlarms, while the bracketed items are the category display
			// names, so the two numbers can differ.
			return deviceAlarms.getAlarms().size() + " device alarm(s) in categories " + items;
		} else if (service instanceof IAlarmTextService) {
			// The text service keeps no alarm list of its own. This branch fetches the device
			// alarm service from the workbench and asks for the active name of each device alarm,
			// using its entry's code and definition set and its device id.
			IDeviceAlarmService deviceAlarms = (IDeviceAlarmService) host().getService(IDeviceAlarmService.class);
			for (IDeviceConfigurableAlarm alarm : deviceAlarms.getAlarms()) {
				AlarmsEntry entry = alarm.getEntry();
				items.add(((IAlarmTextService) service).getActiveName(entry.getAlarmCode(), entry.getAlarmDefinition(), alarm.getDeviceId()));
			}
			return "alarm names " + items;
		} else if (service instanceof ISensorAlarmService) {
			for (IConfigurableAlarm alarm : ((ISensorAlarmService) service).getAlarms()) {
				// Every alarm from the sensor alarm service is cast to ISensorConfigurableAlarm to
				// read its value.
				items.add(alarm.getName() + ": " + ((ISensorConfigurableAlarm) alarm).getValue());
			}
			return items.size() + " sensor alarm(s) " + items;
		}
		// Used for any loaded service that matches none of the five interfaces above.
		return "loaded";
	}

	/**
	 * Valid only while the workbench that ClientHost.start brings up is running.
	 */
	private static org.eclipse.ui.IWorkbench host() {
		return org.eclipse.ui.PlatformUI.getWorkbench();
	}

	/* a small server: a rack Bot with a UPS and a temperature sensor, an alarm action and two policies */
	private static ServerState serverData() {
		ServerState state = new ServerState(new Bot("server", "ISX Central", true));
		// The same permission string as Clients.DEVICE_ADMIN, which gives a user who may configure
		// devices.
		state.permissions.add("com.obmenix.isxc.device.model.deviceControllerVerifier");
		Bot rack = state.add(new Bot("rack-1", "Rack 1", false));
		Device ups = state.add(new Device("ups-1", "UPS 1"));
		// The UPS hangs under the rack Bot, and state.add returns the object it stored, so the
		// rack's id can be read back.
		ups.setParentId(rack.getId());
		state.sensors.put("temp-1", new NumberSensor("temp-1", rack.getId(), "Rack temperature", new SensorFormat("°C"), 0.1,
				"temp", SensorTypeFilter.Type.TEMPERATURE));
		// The threshold has to get its identifier before it is put into sensorThresholds, because
		// the map is keyed by that identifier.
		Maximum hot = new Maximum(rack.getId(), "temp-1", 30.5);
		hot.setIdentifier(state.newId());
		hot.setLabel("Rack too hot");
		state.sensorThresholds.put(hot.getIdentifier(), hot);

		// The entry names the definition set "ups-defs". That set must also be listed for the
		// device in deviceDefinitionSets and be present in alarmDefinitions, or the text service
		// answers with its not-loaded text instead of "On battery".
		state.alarmEntries.put(ups.getId(), new ArrayList<AlarmsEntry>(Arrays.asList(
				new AlarmsEntry("apc", "onBattery", Category.BATTERY, "ups-defs", 3))));
		state.deviceDefinitionSets.put(ups.getId(), new ArrayList<String>(Collections.singletonList("ups-defs")));
		ExposedAlarmDefinitions definitions = new ExposedAlarmDefinitions("ups-defs");
		definitions.put("onBattery", new ExposedAlarmDefinitions.ExposedAlarmDefInfo("On battery",
				"The UPS runs on its battery.", "Check the input power."));
		state.alarmDefinitions.put("ups-defs", definitions);

		// The action below names this class id, so the class must be registered for the action to
		// have a known class.
		state.actionClasses.add(new NbAlertActionClass("nbAlertActCls_nbSendEmail"));
		Map<String, NbAlertAction> actions = new HashMap<String, NbAlertAction>();
		actions.put("email-ops", new NbAlertAction("email-ops", "Email operations", "nbAlertActCls_nbSendEmail"));
		// Actions are kept per Bot id. Only those under the server's own Bot are listed by the
		// action service, as AlarmActionsTest shows with a second Bot's entry.
		state.actions.put(state.server.getId(), actions);
		NbAlertProfile defaultProfile = profile(state, "profile-default", "Default");
		defaultProfile.setDefault(true);
		// Only the default profile gets a schedule, and it runs the email-ops action.
		defaultProfile.add(new AlertProfileSchedule("Email operations", "email-ops"));
		profile(state, "profile-night", "Night shift");
		// Associations tie a profile id to threshold ids written as strings. Default gets the one
		// Maximum's id, while Night gets an empty list.
		state.associations.put("profile-default", new ThresholdPolicyAssociation("profile-default",
				Collections.singletonList(String.valueOf(hot.getIdentifier()))));
		state.associations.put("profile-night", new ThresholdPolicyAssociation("profile-night", new ArrayList<String>()));
		return state;
	}

	/**
	 * Sets the label and the display label to the same text and registers the profile in
	 * state.profiles under its id, then returns it so the caller can adjust it further.
	 */
	private static NbAlertProfile profile(ServerState state, String id, String label) {
		NbAlertProfile profile = new NbAlertProfile();
		profile.setId(id);
		profile.setLabel(label);
		profile.setDisplayLabel(label);
		state.profiles.put(id, profile);
		return profile;
	}
}
