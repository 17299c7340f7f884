/* Stand-in for com.obmenix.isxc.services.RequesterFailureException of the client's startup framework. */
package com.obmenix.isxc.services;

/** A request to the server that did not succeed. */
public class RequesterFailureException extends Exception {

	private static final long serialVersionUID = 1L;

	/**
	 * @param requester the name of the requester
	 * @param returnCode the HTTP code it got
	 */
	public RequesterFailureException(String requester, int returnCode) {
		super(requester + " failed with HTTP code " + returnCode);
	}
}
