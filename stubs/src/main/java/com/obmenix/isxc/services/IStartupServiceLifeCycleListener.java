/* Stand-in for com.obmenix.isxc.services.IStartupServiceLifeCycleListener of the client's startup framework. */
package com.obmenix.isxc.services;

/** Told of a startup service's loading progress. */
public interface IStartupServiceLifeCycleListener {

	/**
	 * @param done the work done so far
	 * @param total the whole work
	 */
	void modelLoadIncrement(int done, int total);
}
