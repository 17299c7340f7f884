/* Stand-in for com.netbotz.util.Pair of the netbotz library: two values kept together. */
package com.netbotz.util;

import java.io.Serializable;
import java.util.Objects;

/**
 * Two values; equal when both values are equal.
 *
 * @param <A> type of the first value
 * @param <B> type of the second value
 */
public class Pair<A, B> implements Serializable {

	private static final long serialVersionUID = 1L;

	private final A first;

	private final B second;

	/**
	 * @param first the first value
	 * @param second the second value
	 */
	public Pair(final A first, final B second) {
		this.first = first;
		this.second = second;
	}

	/** @return the first value */
	public A getFirst() {
		return first;
	}

	/** @return the second value */
	public B getSecond() {
		return second;
	}

	@Override
	public boolean equals(final Object obj) {
		if (this == obj) {
			return true;
		}
		if (!(obj instanceof Pair)) {
			return false;
		}
		final Pair<?, ?> other = (Pair<?, ?>)obj;
		return Objects.equals(first, other.first) && Objects.equals(second, other.second);
	}

	@Override
	public int hashCode() {
		return Objects.hash(first, second);
	}
}
