/* Stand-in for com.obmenix.isxc.services.DefaultNameableThreadFactory of the client's startup framework. */
package com.obmenix.isxc.services;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/** Makes daemon threads named after the service that uses them. */
public class DefaultNameableThreadFactory implements ThreadFactory {

	private final String name;
	private final AtomicInteger count = new AtomicInteger();

	/** @param name the name of the threads */
	public DefaultNameableThreadFactory(String name) {
		this.name = name;
	}

	@Override
	public Thread newThread(Runnable r) {
		Thread thread = new Thread(r, name + "-" + count.incrementAndGet());
		thread.setDaemon(true);
		return thread;
	}
}
