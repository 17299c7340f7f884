/*
 * Stand-in for com.netbotz.request.AbstractXmlServerRequester of the netbotz library: run() POSTs the parameters
 * that decorateHttpHints adds to http://<host>:<port><url>; on HTTP 200 the body is read as a Java serialization
 * stream and handed to handleXmlResult, unless the requester was made with no result.
 */
package com.netbotz.request;

import com.netbotz.net.url.HttpHints;
import com.netbotz.net.url.HttpResult;
import com.obmenix.isxc.logging.Logger;
import com.obmenix.isxc.util.Host;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;

/** A request to the monitoring server. */
public abstract class AbstractXmlServerRequester implements Runnable {

	private final Host host;
	private final String url;
	private final boolean hasResult;
	private int retries = 1;
	private int timeout = 30000;
	private int returnCode = -1;
	private boolean success;

	/**
	 * @param host the server
	 * @param url the path of the request
	 */
	protected AbstractXmlServerRequester(Host host, String url) {
		this(host, url, true);
	}

	/**
	 * @param host the server
	 * @param url the path of the request
	 * @param hasResult false when the answer carries no result
	 */
	protected AbstractXmlServerRequester(Host host, String url, boolean hasResult) {
		this.host = host;
		this.url = url;
		this.hasResult = hasResult;
	}

	/** Sends the request and reads its answer. */
	@Override
	public void run() {
		success = false;
		for (int attempt = 0; attempt <= retries && !success; attempt++) {
			try {
				HttpHints hints = decorateHttpHints(new HttpHints());
				StringBuilder body = new StringBuilder();
				for (Map.Entry<String, String> p : hints.getParameters()) {
					if (body.length() > 0) {
						body.append('&');
					}
					body.append(URLEncoder.encode(p.getKey(), StandardCharsets.UTF_8)).append('=')
							.append(URLEncoder.encode(p.getValue(), StandardCharsets.UTF_8));
				}
				HttpURLConnection connection = (HttpURLConnection) new URL("http", host.getName(), host.getPort(), url).openConnection();
				connection.setConnectTimeout(timeout);
				connection.setReadTimeout(timeout);
				connection.setRequestMethod("POST");
				connection.setDoOutput(true);
				connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
				try (OutputStream out = connection.getOutputStream()) {
					out.write(body.toString().getBytes(StandardCharsets.UTF_8));
				}
				returnCode = connection.getResponseCode();
				if (returnCode != HttpURLConnection.HTTP_OK) {
					connection.disconnect();
					return;
				}
				ByteArrayOutputStream bytes = new ByteArrayOutputStream();
				try (InputStream in = connection.getInputStream()) {
					in.transferTo(bytes);
				}
				if (hasResult) {
					handleHttpResult(new HttpResult(returnCode, bytes.toByteArray()));
				}
				success = true;
			} catch (IOException e) {
				Logger.getInstance().logError(getClass().getSimpleName() + " " + url + ": " + e.getMessage(), null);
			}
		}
	}

	/**
	 * @param hints the parameters so far
	 * @return the parameters of this request
	 * @throws IOException when a parameter can't be written
	 */
	protected HttpHints decorateHttpHints(HttpHints hints) throws IOException {
		return hints;
	}

	/**
	 * @param result the server's answer
	 * @throws IOException when it can't be read
	 */
	protected void handleHttpResult(HttpResult result) throws IOException {
		try (ObjectInputStream in = new ObjectInputStream(result.getInputStream())) {
			handleXmlResult(in);
		} catch (ClassNotFoundException e) {
			throw new IOException(e);
		}
	}

	/**
	 * @param input the answer's objects
	 * @throws ClassNotFoundException when a class of the answer is unknown
	 * @throws IOException when it can't be read
	 */
	protected void handleXmlResult(ObjectInputStream input) throws ClassNotFoundException, IOException {
	}

	/**
	 * @param object a parameter's object
	 * @return its XML text
	 * @throws IOException when it can't be written
	 */
	protected String objectToXml(Object object) throws IOException {
		return XmlObjects.toXml(object);
	}

	/** @return whether the last run got and read an HTTP 200 answer */
	public boolean isSuccess() {
		return success;
	}

	/** @return the HTTP code of the last run, -1 when none came */
	public int getURLReturnCode() {
		return returnCode;
	}

	/** @param retries how often a request that could not be sent is tried again */
	public void setRetries(int retries) {
		this.retries = retries;
	}

	/** @param timeout the connect and read timeout in milliseconds */
	public void setTimeout(int timeout) {
		this.timeout = timeout;
	}
}
