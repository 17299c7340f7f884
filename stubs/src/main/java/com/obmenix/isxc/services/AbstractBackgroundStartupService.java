/* Stand-in for com.obmenix.isxc.services.AbstractBackgroundStartupService of the client's startup framework. */
package com.obmenix.isxc.services;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.ThreadPoolExecutor;

/** A startup service that does its loading work on its own executor. */
public abstract class AbstractBackgroundStartupService extends AbstractStartupService {

	/** The service's executor; a service may replace it once it has been shut down. */
	protected ExecutorService executor;

	/** @param executor the executor of the service's work */
	protected AbstractBackgroundStartupService(ExecutorService executor) {
		this.executor = executor;
	}

	/** @return the service's executor */
	public ExecutorService getExecutor() {
		return executor;
	}

	/** @return whether the executor has work running or waiting */
	public boolean isLoading() {
		if (executor instanceof ThreadPoolExecutor) {
			ThreadPoolExecutor pool = (ThreadPoolExecutor) executor;
			return pool.getActiveCount() > 0 || !pool.getQueue().isEmpty();
		}
		return false;
	}

	/** Stops the executor. */
	@Override
	public void unloadModel() {
		executor.shutdownNow();
	}
}
