/* Stand-in for org.eclipse.ui.IWorkbench of the Eclipse workbench: only the service lookup that the plug-in uses. */
package org.eclipse.ui;

import org.eclipse.ui.services.IServiceLocator;

/** The client's workbench: hands out one shared instance per service. */
public interface IWorkbench extends IServiceLocator {
}
