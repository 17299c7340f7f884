/*
 * Checks the nms requesters against one server state that all tests share, started once and
 * stopped afterwards. The run helper runs a requester synchronously, asserts its success with the
 * requester's class name as the failure message, and returns it with its own type so its getters
 * can be chained. One test adds two trap receivers, then lists, reads, tests and deletes one,
 * checking both the answers and the server state. The other sets the enabled flag on and off and
 * reads it back. The tests share state, and neither depends on what the other leaves behind.
 */
package com.obmenix.isxc.alarm.settings.model;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.netbotz.model.nms.SnmpTrapReceiverConfig;
import com.netbotz.request.AbstractXmlServerRequester;
import com.netbotz.server.ServerState;
import com.obmenix.isxc.alarm.settings.model.internal.requesters.nms.AddNMSConfigurationRequester;
import com.obmenix.isxc.alarm.settings.model.internal.requesters.nms.DeleteNMSConfigurationRequester;
import com.obmenix.isxc.alarm.settings.model.internal.requesters.nms.GetNMSConfigurationRequester;
import com.obmenix.isxc.alarm.settings.model.internal.requesters.nms.GetNMSConfigurationsRequester;
import com.obmenix.isxc.alarm.settings.model.internal.requesters.nms.GetNMSEnabledRequester;
import com.obmenix.isxc.alarm.settings.model.internal.requesters.nms.SetNMSEnabledRequester;
import com.obmenix.isxc.alarm.settings.model.internal.requesters.nms.TestNMSConfigurationRequester;
import com.obmenix.isxc.client.ClientHost;
import com.obmenix.isxc.login.ServerConnectionData;
import com.obmenix.isxc.util.Host;

import java.util.List;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The nms requesters keep the server's SNMP trap receivers and its enabled flag. */
class TrapReceiversTest {

	private static ServerState state;
	private static ClientHost host;

	@BeforeAll
	static void start() throws Exception {
		state = Clients.newState();
		host = Clients.start(state);
	}

	@AfterAll
	static void stop() {
		host.stop();
	}

	/**
	 * The type parameter keeps the concrete requester type, so callers can use getters such as
	 * getConfigurations on the result.
	 */
	private static <R extends AbstractXmlServerRequester> R run(R requester) {
		requester.run();
		assertTrue(requester.isSuccess(), requester.getClass().getSimpleName());
		return requester;
	}

	@Test
	void addsListsGetsTestsAndDeletesTrapReceivers() {
		Host server = ServerConnectionData.getInstance().getHost();
		// No id is set; the server assigns one, which the list request later returns.
		run(new AddNMSConfigurationRequester(server, new SnmpTrapReceiverConfig("nms-1.example", 162, "public", true)));
		run(new AddNMSConfigurationRequester(server, new SnmpTrapReceiverConfig("nms-2.example", 1162, "ops", false)));
		List<SnmpTrapReceiverConfig> configs = run(new GetNMSConfigurationsRequester(server)).getConfigurations();
		// Exactly two, because the state is fresh and the other test adds no receivers.
		assertEquals(2, configs.size());
		// The list order is not relied on; the receiver added on port 162 is picked by its port.
		SnmpTrapReceiverConfig first = configs.get(0).getPort() == 162 ? configs.get(0) : configs.get(1);

		SnmpTrapReceiverConfig got = run(new GetNMSConfigurationRequester(server, first.getId())).getConfiguration();
		assertEquals("nms-1.example", got.getAddress());
		assertEquals("public", got.getCommunity());
		run(new TestNMSConfigurationRequester(server, got));
		// trapTests records each receiver id the server was asked to test, here only the first
		// one.
		assertEquals(List.of(first.getId()), state.trapTests);

		run(new DeleteNMSConfigurationRequester(server, first.getId()));
		assertFalse(state.trapReceivers.containsKey(first.getId()));
		// One of the two remains, the receiver on port 1162.
		assertEquals(1, run(new GetNMSConfigurationsRequester(server)).getConfigurations().size());
	}

	@Test
	void setsAndReadsTheEnabledFlag() {
		Host server = ServerConnectionData.getInstance().getHost();
		run(new SetNMSEnabledRequester(server, true));
		// Checked in the server state directly, then through the get requester, so both the write
		// and the read are covered.
		assertTrue(state.trapsEnabled);
		assertTrue(run(new GetNMSEnabledRequester(server)).getEnabled());
		run(new SetNMSEnabledRequester(server, false));
		// Setting false after true shows the flag follows each set rather than staying on.
		assertFalse(run(new GetNMSEnabledRequester(server)).getEnabled());
	}
}
