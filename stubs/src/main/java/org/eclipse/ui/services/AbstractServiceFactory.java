/* Stand-in for org.eclipse.ui.services.AbstractServiceFactory of the Eclipse workbench. */
package org.eclipse.ui.services;

/** A factory that a plugin.xml registers (extension point org.eclipse.ui.services) for its services. */
public abstract class AbstractServiceFactory {

	/**
	 * @param serviceInterface the service asked for
	 * @param parentLocator the locator above this one
	 * @param locator the locator asking
	 * @return a new instance of the service, or null when this factory does not make it
	 */
	public abstract Object create(Class serviceInterface, IServiceLocator parentLocator, IServiceLocator locator);
}
