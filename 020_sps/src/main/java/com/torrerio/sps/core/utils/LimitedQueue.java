/*
 * LinkedList whose add drops head elements until at most maxSize remain, discarding the oldest
 * first.
 */
package com.torrerio.sps.core.utils;

import java.util.LinkedList;

public class LimitedQueue<E> extends LinkedList<E> {

	private final int maxSize;

	public LimitedQueue(int size) {
		this.maxSize = size;
	}

	@Override
	public boolean add(E o) {
		super.add(o);
		while (size() > maxSize) {
			remove();
		}
		return true;
	}
}
