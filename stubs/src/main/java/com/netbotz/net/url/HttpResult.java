/* Stand-in for com.netbotz.net.url.HttpResult of the netbotz library: the answer to a request. */
package com.netbotz.net.url;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

/** The body and code of a server's answer. */
public class HttpResult {

	private final int code;
	private final byte[] body;

	/**
	 * @param code the HTTP code
	 * @param body the body
	 */
	public HttpResult(int code, byte[] body) {
		this.code = code;
		this.body = body;
	}

	/** @return the HTTP code */
	public int getCode() {
		return code;
	}

	/** @return the body */
	public InputStream getInputStream() {
		return new ByteArrayInputStream(body);
	}
}
