/* Stand-in for com.obmenix.isxc.alert.model.ISavedProfileCallback of the client's alert plug-in. */
package com.obmenix.isxc.alert.model;

/** Told when a new profile has been saved. */
public interface ISavedProfileCallback {

	/** @param profileId the id the server gave the profile */
	void profileSaved(String profileId);
}
