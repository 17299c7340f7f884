/* Stand-in for com.netbotz.net.url.HttpHints of the netbotz library: the parameters of a request. */
package com.netbotz.net.url;

import java.util.AbstractMap.SimpleEntry;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** The parameters of a request, in order; a name may repeat. */
public class HttpHints {

	private final List<Map.Entry<String, String>> parameters = new ArrayList<Map.Entry<String, String>>();

	/**
	 * @param name the parameter's name
	 * @param value its value as text; null is sent as empty
	 */
	public void addParameter(String name, Object value) {
		parameters.add(new SimpleEntry<String, String>(name, value == null ? "" : String.valueOf(value)));
	}

	/** @return the parameters in the order they were added */
	public List<Map.Entry<String, String>> getParameters() {
		return parameters;
	}
}
