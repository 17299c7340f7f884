/* Stand-in for com.obmenix.isxc.alert.model.IAlertActionsService of the client's alert plug-in. */
package com.obmenix.isxc.alert.model;

import com.netbotz.parser.variable.NbAlertAction;
import com.netbotz.parser.variable.NbAlertActionClass;
import com.netbotz.util.Pair;
import com.obmenix.varlib.model.devices.Bot;

import java.util.List;
import java.util.Map;
import java.util.Set;

/** The alarm actions of the servers. */
public interface IAlertActionsService {

	/** @return the action classes the server offers */
	Set<NbAlertActionClass> getServerActionClasses();

	/** @return each server's id to its actions */
	Map<String, Set<NbAlertAction>> getServerActionMap();

	/**
	 * Stores actions; a new one gets its id before the call returns.
	 *
	 * @param actions each server with an action of it
	 * @param notify whether the other clients are told
	 */
	void saveAlertActions(List<Pair<Bot, NbAlertAction>> actions, boolean notify);

	/** Removes an action of a server. */
	void removeAction(Bot server, NbAlertAction action);

	/** Has the server test an action. */
	void testAlertAction(Bot server, NbAlertAction action);
}
