/* Stand-in for com.obmenix.isxc.services.IStartupService of the client's startup framework. */
package com.obmenix.isxc.services;

import java.util.List;
import java.util.Map;

/** A model service that the client's starter loads at start. */
public interface IStartupService {

	/** @return the text shown while the model loads */
	String getTaskMessage();

	/** @return the services that must be loaded before this one; they are its model dependencies */
	List<Class> loadAfter();

	/** @return whether the current user may use this service */
	boolean hasPermission();

	/** @return whether the model loaded */
	boolean loadModel();

	/** Releases the model. */
	void unloadModel();

	/** @return whether the model loads in the background */
	boolean isBackgroundLoading();

	/** @return the key of the background loading job, or null */
	String getBackgroundLoadingKey();

	/** @param dependencies each class of {@link #loadAfter()} to its instance */
	void setModelDependencies(Map<Class, Object> dependencies);

	/** @param loaded whether the starter has loaded the model */
	void setLoaded(boolean loaded);

	/** @return whether the starter has loaded the model */
	boolean isLoaded();

	/** @param listener told of the load's progress */
	void addLifeCycleListener(IStartupServiceLifeCycleListener listener);
}
