/* Stand-in for com.obmenix.isxc.permissions.model.IPermissionsService of the client's permissions plug-in. */
package com.obmenix.isxc.permissions.model;

import java.util.Map;

/** The current user's permissions. */
public interface IPermissionsService {

	/**
	 * @param permissionId the permission
	 * @param context the context of the check
	 * @return whether the current user has it
	 */
	boolean hasPermission(String permissionId, Map<String, ?> context);
}
