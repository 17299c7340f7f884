/* Stand-in for com.obmenix.isxc.util.worker.AdaptiveWorker of the client's utilities: collects items and hands
 * them in batches to a ListProcessor on its own thread, after a short delay. */
package com.obmenix.isxc.util.worker;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * Collects queued items and, on its own daemon thread, hands them to {@link ListProcessor#process(List)} in
 * batches of at most the maximum batch size, once the initial delay after the first item of a batch has passed.
 * This stand-in never waits longer than the initial delay; the maximum delay and the adaptation steps of the real
 * worker are accepted but not used.
 *
 * @param <T> type of the items
 */
public class AdaptiveWorker<T> {

	private final ListProcessor<T> processor;

	private final String threadName;

	private final String jobName;

	private final int initialDelayMs;

	private final int maxBatchSize;

	private final LinkedBlockingQueue<T> queue = new LinkedBlockingQueue<T>();

	private Thread thread;

	/**
	 * @param processor what the batches are handed to
	 * @param threadName name of the worker thread
	 * @param jobName name of the job (shown in messages)
	 * @param initialDelayMs how long items are collected before a batch is handed over, in ms
	 * @param maxDelayMs longest delay of the real worker when it is busy (not used by this stand-in)
	 * @param maxBatchSize largest batch handed over at once
	 * @param adaptSteps steps in which the real worker adapts its delay (not used by this stand-in)
	 */
	public AdaptiveWorker(final ListProcessor<T> processor, final String threadName, final String jobName,
			final int initialDelayMs, final int maxDelayMs, final int maxBatchSize, final int adaptSteps) {
		this.processor = processor;
		this.threadName = threadName;
		this.jobName = jobName;
		this.initialDelayMs = Math.max(0, initialDelayMs);
		this.maxBatchSize = Math.max(1, maxBatchSize);
	}

	/**
	 * Collects an item; the worker thread hands it over with the next batch.
	 *
	 * @param item the item
	 */
	public void queue(final T item) {
		queue.add(item);
		startThread();
	}

	private synchronized void startThread() {
		if (thread == null) {
			thread = new Thread(this::run, threadName);
			thread.setDaemon(true);
			thread.start();
		}
	}

	private void run() {
		while (true) {
			try {
				final T first = queue.take();
				Thread.sleep(initialDelayMs);
				final List<T> batch = new ArrayList<T>();
				batch.add(first);
				queue.drainTo(batch, maxBatchSize - 1);
				hand(batch);
				while (!queue.isEmpty()) {
					final List<T> more = new ArrayList<T>();
					queue.drainTo(more, maxBatchSize);
					hand(more);
				}
			} catch (final InterruptedException e) {
				Thread.currentThread().interrupt();
				return;
			}
		}
	}

	private void hand(final List<T> batch) {
		if (batch.isEmpty()) {
			return;
		}
		try {
			processor.process(batch);
		} catch (final RuntimeException e) {
			System.err.println(jobName + ": processing a batch of " + batch.size() + " failed: " + e);
			e.printStackTrace();
		}
	}
}
