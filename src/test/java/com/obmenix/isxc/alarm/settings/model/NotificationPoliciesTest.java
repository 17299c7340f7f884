/*
 * Drives the notification policy service against a server state built in memory. Profiles and
 * threshold associations go into the shared state before the client starts. Each test then calls
 * the service and checks both the server's maps and the service's own view, waiting with
 * Clients.pump wherever the cached policy or a listener event must catch up. One listener,
 * registered once, turns every added, removed and updated callback into a string in heard, which
 * the tests search. Each test edits its own profile, so their changes do not overlap.
 */
package com.obmenix.isxc.alarm.settings.model;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.netbotz.parser.variable.AlertProfileSchedule;
import com.netbotz.parser.variable.NbAlertAction;
import com.netbotz.parser.variable.NbAlertProfile;
import com.netbotz.server.ServerState;
import com.obmenix.isxc.alarm.settings.model.internal.wrappers.NotificationPolicy;
import com.obmenix.isxc.client.ClientHost;
import com.obmenix.varlib.model.threshold.ThresholdPolicyAssociation;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.stream.Collectors;

import org.eclipse.swt.widgets.Display;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Notification policies listed, added, updated and removed, alarms of a policy, policies follow actions. */
class NotificationPoliciesTest {

	static final String MAIL = IAlarmActionService.EMAIL_ALERT_ACTION_ID;
	static ServerState state;
	static ClientHost host;
	static INotificationPolicyService policies;
	/**
	 * Filled by the listener's callbacks and searched by the tests; a copy-on-write list lets the
	 * tests read it while callbacks append.
	 */
	static final List<String> heard = new CopyOnWriteArrayList<String>();

	@BeforeAll
	static void start() throws Exception {
		state = Clients.newState();
		Map<String, NbAlertAction> actions = new ConcurrentHashMap<String, NbAlertAction>();
		actions.put("pager", new NbAlertAction("pager", "Pager", MAIL));
		actions.put("fax", new NbAlertAction("fax", "Fax", MAIL));
		state.actions.put("server", actions);
		// p-default is the default policy and p-none the unassigned one; p-orphan gets no
		// association, which is what keeps it out of the service's lists.
		profile("p-default", "Default", "1").setDefault(true);
		profile("p-none", "none", "2").setUnassigned(true);
		profile("p-beta", "beta", "1", "3");
		profile("p-alpha", "Alpha");
		profile("p-orphan", "Orphan", (String[]) null);
		profile("p-update", "Update", "10", "11");
		profile("p-gone", "Gone");
		profile("p-alarms", "Alarms", "20");
		// Two schedules point at the pager and fax actions so the last test can watch them follow
		// a rename and a removal.
		NbAlertProfile actionsProfile = profile("p-actions", "Actions");
		actionsProfile.add(new AlertProfileSchedule("Pager", "pager"));
		actionsProfile.add(new AlertProfileSchedule("Fax", "fax"));
		host = Clients.start(state);
		policies = Clients.service(INotificationPolicyService.class);
		policies.addNotificationPolicyListener(new INotificationPolicyListener() {
			public void notificationPolicyAdded(NotificationPolicy np) {
				heard.add("added " + id(np));
			}

			public void notificationPolicyRemoved(NotificationPolicy np) {
				heard.add("removed " + id(np));
			}

			public void notificationPolicyUpdated(NotificationPolicy np) {
				// The suffix records whether the callback ran on a thread with an SWT display,
				// which followsAlarmActionsRenamedAndRemoved requires.
				heard.add("updated " + id(np) + (Display.getCurrent() != null ? " on display" : ""));
				// A policy handed to the callback that is not the instance the service returns for
				// its id is logged as stale; the update test requires none.
				if (np != null && np != policies.getNotificationPolicyById(id(np))) {
					heard.add("stale " + id(np));
				}
			}

			String id(NotificationPolicy np) {
				return np == null ? null : np.getProfile().getId();
			}

			public void notificationPoliciesLoaded() {
			}
		});
	}

	/* a profile on the server, with an association of these threshold ids unless they are null */
	static NbAlertProfile profile(String id, String label, String... thresholdIds) {
		NbAlertProfile profile = new NbAlertProfile();
		profile.setId(id);
		profile.setLabel(label);
		state.profiles.put(id, profile);
		// A null array, as for p-orphan, leaves the profile without any association, while an
		// empty array would still create one.
		if (thresholdIds != null) {
			state.associations.put(id, new ThresholdPolicyAssociation(id, Arrays.asList(thresholdIds)));
		}
		return profile;
	}

	@AfterAll
	static void stop() {
		host.stop();
	}

	static List<String> names(List<NotificationPolicy> list) {
		return list.stream().map(NotificationPolicy::getName).collect(Collectors.toList());
	}

	/**
	 * Threshold ids are stored on the server as strings, so the expected lists hold strings such
	 * as "30".
	 */
	static List<String> onServer(String policyId) {
		return new ArrayList<String>(state.associations.get(policyId).getThresholdIds());
	}

	static Long[] alarms(String policyId) {
		// Sorted into an array so tests can compare with Arrays.equals whatever the set's order.
		return policies.getNotificationPolicyById(policyId).getAlarmIds().stream().sorted().toArray(Long[]::new);
	}

	@Test
	void listsThePoliciesThatHaveAnAssociation() {
		List<String> all = names(policies.getNotificationPolicies());
		// The order is case-insensitive: Alpha, beta, Default; a case-sensitive order would put
		// beta after Default.
		assertTrue(all.indexOf("Alpha") < all.indexOf("beta") && all.indexOf("beta") < all.indexOf("Default"));
		// The full list includes Messages.nopolicy, which getNotificationPoliciesWithoutUnassigned
		// leaves out.
		assertTrue(all.contains(Messages.nopolicy) && !all.contains("Orphan"));
		assertFalse(names(policies.getNotificationPoliciesWithoutUnassigned()).contains(Messages.nopolicy));
		assertEquals("p-none", policies.getUnassignedPolicy().getProfile().getId());
		assertEquals("p-default", policies.getDefaultPolicy().getProfile().getId());
		NotificationPolicy beta = policies.getNotificationPolicy("beta");
		assertEquals(new HashSet<Long>(Arrays.asList(1L, 3L)), beta.getAlarmIds());
		assertEquals(beta.getAlarmIds(), policies.getProfileAlarms(beta.getProfile()));
		// Alarm 1 is in the associations of p-beta (1, 3) and p-default (1), so exactly those two
		// come back; p-none holds only 2.
		assertEquals(Arrays.asList("beta", "Default"), names(new ArrayList<NotificationPolicy>(policies.getNotificationPolicies(1L))));
		assertTrue(policies.doesNotificationPolicyNameExist("Alpha") && policies.doesNotificationPolicyExist(beta));
		assertFalse(policies.doesNotificationPolicyNameExist("Orphan"));
		assertNull(policies.getNotificationPolicy("Orphan"));
		assertNull(policies.getNotificationPolicyById("p-orphan"));
	}

	@Test
	void addsAPolicyWithItsAssociation() {
		List<AlertProfileSchedule> schedules = new ArrayList<AlertProfileSchedule>(Arrays.asList(new AlertProfileSchedule("Pager", "pager")));
		NotificationPolicy night = new NotificationPolicy("Night", new HashSet<Long>(Arrays.asList(30L)), schedules);
		// The added action is appended to the initial one, giving two schedules that the server
		// profile must also hold.
		night.addActions(List.of(new AlertProfileSchedule("Pager again", "pager")));
		assertEquals(2, night.getActions().size());
		String id = policies.addNotificationPolicy(night);
		assertEquals("Night", state.profiles.get(id).getLabel());
		assertEquals(2, state.profiles.get(id).getScheduleSize());
		assertEquals(Arrays.asList("30"), onServer(id));
		// The server holds the profile as soon as the call returns, but the cached policy is
		// checked only after the added event arrives.
		Clients.pump(() -> heard.contains("added " + id) && policies.getNotificationPolicyById(id) != null);
		assertEquals(Arrays.asList(30L), new ArrayList<Long>(policies.getNotificationPolicyById(id).getAlarmIds()));
	}

	@Test
	void updatesAPolicyAndItsAssociation() {
		NotificationPolicy np = policies.getNotificationPolicyById("p-update");
		np.setName("Updated");
		// Alarm ids are edited on the fetched policy's own set: 10, 11 becomes 11, 12.
		np.getAlarmIds().remove(10L);
		np.getAlarmIds().add(12L);
		policies.updateNotificationPolicy(np);
		assertEquals("Updated", state.profiles.get("p-update").getLabel());
		assertEquals(Arrays.asList("11", "12"), onServer("p-update"));
		// Two updated events are expected for this one call, and none may carry a policy other
		// than the cached one.
		Clients.pump(() -> Arrays.equals(new Long[] { 11L, 12L }, alarms("p-update"))
				&& heard.stream().filter("updated p-update"::equals).count() == 2);
		assertFalse(heard.contains("stale p-update"));
	}

	@Test
	void removesPoliciesButNotTheDefaultOne() {
		// The default policy is passed along with p-gone but must survive with its association.
		policies.removeNotificationPolicies(Arrays.asList(policies.getNotificationPolicyById("p-gone"), policies.getDefaultPolicy()));
		assertFalse(state.profiles.containsKey("p-gone") || state.associations.containsKey("p-gone"));
		assertTrue(state.profiles.containsKey("p-default") && state.associations.containsKey("p-default"));
		Clients.pump(() -> policies.getNotificationPolicyById("p-gone") == null && heard.contains("removed p-gone"));
		assertEquals("p-default", policies.getDefaultPolicy().getProfile().getId());
		// Removing only the default policy must return within ten seconds and must not fire a
		// removal event with a null policy.
		assertTimeoutPreemptively(Duration.ofSeconds(10), () -> policies.removeNotificationPolicies(List.of(policies.getDefaultPolicy())));
		assertFalse(heard.contains("removed null"));
	}

	@Test
	void addsAndRemovesAlarmsOfAPolicy() {
		// 20 plus 21 gives 20, 21 on the server; removing 20 then leaves 21.
		policies.addAlarmsToNotificationPolicy(policies.getNotificationPolicyById("p-alarms"), Arrays.asList(21L));
		assertEquals(Arrays.asList("20", "21"), onServer("p-alarms"));
		policies.removeAlarmsFromNotificationPolicy(policies.getNotificationPolicyById("p-alarms"), Arrays.asList(20L));
		assertEquals(Arrays.asList("21"), onServer("p-alarms"));
		Clients.pump(() -> Arrays.equals(new Long[] { 21L }, alarms("p-alarms")));
	}

	@Test
	void followsAlarmActionsRenamedAndRemoved() {
		IAlarmActionService actions = Clients.service(IAlarmActionService.class);
		// Renaming the pager action relabels the p-actions schedule that refers to it, and the
		// update event must arrive on a display thread.
		actions.updateAlarmAction(new NbAlertAction("pager", "Pager on call", MAIL));
		Clients.pump(() -> "Pager on call".equals(state.profiles.get("p-actions").getSchedule(0).getLabel())
				&& heard.contains("updated p-actions on display"));
		// Cleared so the next wait sees only the event caused by the removal.
		heard.clear();
		actions.removeAlarmAction(new NbAlertAction("fax", "Fax", MAIL));
		Clients.pump(() -> heard.contains("updated p-actions on display"));
		List<String> labels = policies.getNotificationPolicyById("p-actions").getActions().stream()
				.map(AlertProfileSchedule::getLabel).collect(Collectors.toList());
		// The fax schedule is gone and only the renamed pager schedule remains.
		assertEquals(Arrays.asList("Pager on call"), labels);
	}
}
