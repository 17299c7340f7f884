/* Stand-in for com.obmenix.isxc.alert.model.IAlertProfilesService of the client's alert plug-in. */
package com.obmenix.isxc.alert.model;

import com.netbotz.parser.variable.NbAlertProfile;
import com.obmenix.varlib.model.devices.Bot;

import java.util.Set;

/** The alert profiles of the server. */
public interface IAlertProfilesService {

	/** @return the server's profiles */
	Set<NbAlertProfile> getServerProfiles();

	/** Saves a new profile: it gets an id, is stored, and the callback is told the id. */
	void saveProfile(Bot server, NbAlertProfile profile, ISavedProfileCallback callback);

	/** Saves an existing profile. */
	void saveProfile(Bot server, NbAlertProfile profile);

	/** Removes a profile. */
	void removeProfile(Bot server, NbAlertProfile profile);
}
