/* Stand-in for org.eclipse.ui.PlatformUI of the Eclipse workbench: gives the client's one workbench. */
package org.eclipse.ui;

import org.eclipse.ui.internal.Workbench;

/** Entry point to the running workbench. */
public final class PlatformUI {

	private PlatformUI() {
	}

	/** @return the running workbench */
	public static IWorkbench getWorkbench() {
		// Eclipse throws IllegalStateException when no workbench has been created yet; this stub
		// makes no such check here and returns whatever Workbench.getCurrent() gives.
		return Workbench.getCurrent();
	}
}
