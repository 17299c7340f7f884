/* Stand-in for com.obmenix.isxc.util.worker.ListProcessor of the client's utilities: what an AdaptiveWorker hands
 * the items it collected to. */
package com.obmenix.isxc.util.worker;

import java.util.List;

/**
 * Processes items one by one or in batches.
 *
 * @param <T> type of the items
 */
public interface ListProcessor<T> {

	/**
	 * @param obj one item
	 */
	void process(T obj);

	/**
	 * @param objs a batch of items
	 */
	void process(List<T> objs);
}
