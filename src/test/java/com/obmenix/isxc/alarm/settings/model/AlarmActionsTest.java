/*
 * Checks the alarm action service against a server holding an email action class, one action under
 * the server's Bot and one under a second Bot. One client started before all tests is shared by
 * them. The listing test expects only the server's action. The change test checks the server state
 * right after each create, update, test and remove call, then pumps the Display loop until the
 * listener has been told and the cached list has caught up. Image format names are converted both
 * ways, and an unknown format gives an empty string.
 */
package com.obmenix.isxc.alarm.settings.model;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.netbotz.parser.variable.NbAlertAction;
import com.netbotz.parser.variable.NbAlertActionClass;
import com.netbotz.server.ServerState;
import com.obmenix.isxc.client.ClientHost;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.stream.Collectors;

import org.eclipse.swt.widgets.Display;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Alarm actions listed and changed, and image formats. */
class AlarmActionsTest {

	static ServerState state;
	static ClientHost host;
	static IAlarmActionService actions;

	@BeforeAll
	static void start() throws Exception {
		state = Clients.newState();
		state.actionClasses.add(new NbAlertActionClass(IAlarmActionService.EMAIL_ALERT_ACTION_ID));
		state.actions.put("server", actions(new NbAlertAction("mail", "Mail ops", IAlarmActionService.EMAIL_ALERT_ACTION_ID)));
		state.actions.put("bot-2", actions(new NbAlertAction("other", "Other server", IAlarmActionService.EMAIL_ALERT_ACTION_ID)));
		host = Clients.start(state);
		actions = Clients.service(IAlarmActionService.class);
	}

	static Map<String, NbAlertAction> actions(NbAlertAction action) {
		// The map stays mutable, because creating and removing actions changes the server's map in
		// place.
		Map<String, NbAlertAction> map = new ConcurrentHashMap<String, NbAlertAction>();
		map.put(action.getId(), action);
		return map;
	}

	@AfterAll
	static void stop() {
		host.stop();
	}

	static List<String> ids() {
		return actions.getAlarmActions().stream().map(NbAlertAction::getId).collect(Collectors.toList());
	}

	@Test
	void listsThisServersActionsAndClasses() {
		// Both the list read from the server and the service's own list hold only "mail"; "other"
		// under "bot-2" is left out.
		assertEquals(Arrays.asList("mail"), actions.getAlarmActionsFromServer().stream().map(NbAlertAction::getId).collect(Collectors.toList()));
		assertEquals(Arrays.asList("mail"), ids());
		assertEquals(IAlarmActionService.EMAIL_ALERT_ACTION_ID, actions.getAlertActionClass(IAlarmActionService.EMAIL_ALERT_ACTION_ID).getId());
		assertNull(actions.getAlertActionClass("nbAlertActCls_unknown"));
	}

	@Test
	void createsUpdatesRemovesAndTestsActionsAndTellsListenersOnTheDisplayThread() {
		List<String> heard = new CopyOnWriteArrayList<String>();
		// Each listener call records whether it ran on the Display's thread, which is the test
		// thread since Clients.start got the Display here.
		Thread ui = Display.getDefault().getThread();
		actions.addAlarmActionListener(new IAlarmActionListener() {
			public void alarmActionAdded(NbAlertAction action) {
				heard.add("added " + (Thread.currentThread() == ui));
			}

			public void alarmActionUpdated(NbAlertAction action) {
				heard.add("updated " + action.getLabel() + " " + (Thread.currentThread() == ui));
			}

			public void alarmActionRemoved(String id) {
				heard.add("removed " + id + " " + (Thread.currentThread() == ui));
			}
		});
		// Created with a null id. createAlarmAction fills the id into this same object, which is
		// why it is read back from pager afterwards.
		NbAlertAction pager = new NbAlertAction(null, "Pager", IAlarmActionService.EMAIL_ALERT_ACTION_ID);
		actions.createAlarmAction(pager);
		String id = pager.getId();
		assertNotNull(state.actions.get("server").get(id));
		// The server map is checked at once, but the listener and the cached list only catch up
		// once the Display loop has run.
		Clients.pump(() -> heard.contains("added true") && ids().contains(id));

		pager.setLabel("Pager on call");
		actions.updateAlarmAction(pager);
		assertEquals("Pager on call", state.actions.get("server").get(id).getLabel());
		Clients.pump(() -> heard.contains("updated Pager on call true"));

		actions.testAlarmAction(pager);
		// The server records each tested id. Exactly one entry means this was the only test call
		// in the class.
		assertEquals(Arrays.asList(id), state.actionTests);

		actions.removeAlarmAction(pager);
		assertTrue(!state.actions.get("server").containsKey(id));
		Clients.pump(() -> heard.contains("removed " + id + " true") && !ids().contains(id));
	}

	@Test
	void convertsImageFormats() {
		// With a null argument, JPEG and AVI come back in that order.
		assertEquals(Arrays.asList(IAlarmActionService.JPEG_IMAGE, IAlarmActionService.AVI_IMAGE), actions.getSupportedImageFormats(null));
		assertEquals(Messages.jpg_display, actions.convertNbNameToDisplayName(IAlarmActionService.JPEG_IMAGE));
		assertEquals(Messages.mjpg_display, actions.convertNbNameToDisplayName(IAlarmActionService.AVI_IMAGE));
		assertEquals(IAlarmActionService.AVI_IMAGE, actions.convertDisplayNameToNbName(Messages.mjpg_display));
		assertEquals(IAlarmActionService.JPEG_IMAGE, actions.convertDisplayNameToNbName(Messages.jpg_display));
		assertEquals("", actions.convertNbNameToDisplayName("nbClipExportFormat_GIF"));
	}
}
