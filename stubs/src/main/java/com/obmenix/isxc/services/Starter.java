/*
 * Stand-in for the client's starter: loads every IStartupService that the plugin.xml files declare, each after
 * the services of its loadAfter(), with those as its model dependencies from the workbench; a service whose
 * hasPermission() is false is skipped. It keeps the last progress that each service reports while it loads.
 */
package com.obmenix.isxc.services;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.ui.internal.Workbench;

/** Loads the startup services of a workbench. */
public class Starter {

	private final Workbench workbench;
	private final List<IStartupService> loaded = new ArrayList<IStartupService>();
	private final Map<IStartupService, String> progress = new HashMap<IStartupService, String>();

	/** @param workbench the workbench whose services are loaded */
	public Starter(Workbench workbench) {
		this.workbench = workbench;
	}

	/**
	 * Loads the declared startup services in loadAfter() order.
	 *
	 * @return the services loaded, in the order they were loaded
	 */
	public List<IStartupService> start() {
		Set<Class> visiting = new LinkedHashSet<Class>();
		for (Class api : workbench.getDeclaredServices()) {
			load(api, visiting);
		}
		return new ArrayList<IStartupService>(loaded);
	}

	private void load(Class api, Set<Class> visiting) {
		Object instance = workbench.getService(api);
		if (!(instance instanceof IStartupService) || loaded.contains(instance) || !visiting.add(api)) {
			return;
		}
		IStartupService service = (IStartupService) instance;
		Map<Class, Object> dependencies = new HashMap<Class, Object>();
		for (Class dependency : service.loadAfter()) {
			load(dependency, visiting);
			dependencies.put(dependency, workbench.getService(dependency));
		}
		service.setModelDependencies(dependencies);
		if (service.hasPermission()) {
			service.addLifeCycleListener((done, total) -> progress.put(service, done + "/" + total));
			service.setLoaded(service.loadModel());
			loaded.add(service);
		}
	}

	/**
	 * @param service a startup service
	 * @return the last progress it reported while loading, as "done/total", or null
	 */
	public String getProgress(IStartupService service) {
		return progress.get(service);
	}

	/** Unloads the services loaded, the last first. */
	public void stop() {
		for (int i = loaded.size() - 1; i >= 0; i--) {
			loaded.get(i).unloadModel();
			loaded.get(i).setLoaded(false);
		}
		loaded.clear();
	}
}
