/* Stand-in for com.obmenix.isxc.services.AbstractStartupService of the client's startup framework. */
package com.obmenix.isxc.services;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/** Base of the startup services: holds the model dependencies, the listeners and the loaded flag. */
public abstract class AbstractStartupService implements IStartupService {

	/** Told of the load's progress. */
	protected final List<IStartupServiceLifeCycleListener> listeners = new CopyOnWriteArrayList<IStartupServiceLifeCycleListener>();

	private Map<Class, Object> modelDependencies = new HashMap<Class, Object>();

	private volatile boolean loaded;

	/** @return each class of {@link #loadAfter()} to its instance, as the starter handed them */
	public Map<Class, Object> getModelDependencies() {
		return Collections.unmodifiableMap(modelDependencies);
	}

	@Override
	public void setModelDependencies(Map<Class, Object> dependencies) {
		modelDependencies = new HashMap<Class, Object>(dependencies);
	}

	@Override
	public boolean isBackgroundLoading() {
		return false;
	}

	@Override
	public String getBackgroundLoadingKey() {
		return null;
	}

	@Override
	public void setLoaded(boolean loaded) {
		this.loaded = loaded;
	}

	@Override
	public boolean isLoaded() {
		return loaded;
	}

	@Override
	public void addLifeCycleListener(IStartupServiceLifeCycleListener listener) {
		listeners.add(listener);
	}
}
