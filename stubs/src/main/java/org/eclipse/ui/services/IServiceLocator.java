/* Stand-in for org.eclipse.ui.services.IServiceLocator of the Eclipse workbench. */
package org.eclipse.ui.services;

/** Finds the shared instance of a service. */
public interface IServiceLocator {

	/**
	 * @param api the service interface
	 * @return the shared instance of that service, or null when no factory declares it
	 */
	Object getService(Class api);
}
