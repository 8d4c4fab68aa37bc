/*
 * Set whose entries live in a ConcurrentHashMap keyed by System.identityHashCode, so add, remove
 * and contains compare identity hash codes instead of calling equals.
 */
package com.torrerio.services.util;

import java.util.AbstractSet;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 
 * 根据对象的引用唯一标识set
 * 
 */
public class IdentityHashSet<E> extends AbstractSet<E> {

	// <identityHashCode, element>
	private ConcurrentHashMap<Integer, E>	valuesByIdentityHash	= new ConcurrentHashMap<Integer, E>();

	public IdentityHashSet() {
	}

	public IdentityHashSet(Collection<? extends E> c) {
		this.addAll(c);
	}

	@Override
	public boolean add(E e) {
		// putIfAbsent keeps an existing entry and returns null only for a new key, so true means
		// stored; a null element throws NullPointerException because the map rejects null values.
		return this.valuesByIdentityHash.putIfAbsent(System.identityHashCode(e), e) == null;
	}

	@Override
	public boolean remove(Object obj) {
		return this.valuesByIdentityHash.remove(System.identityHashCode(obj)) != null;
	}

	@Override
	public Iterator<E> iterator() {
		// Weakly consistent view of the map's values, so it never throws
		// ConcurrentModificationException.
		return this.valuesByIdentityHash.values().iterator();
	}

	public int size() {
		return this.valuesByIdentityHash.size();
	}

	public void clear() {
		this.valuesByIdentityHash.clear();
	}

	public boolean addAll(E[] c) {
		return super.addAll(Arrays.asList(c));
	}

	@Override
	public boolean contains(Object o) {
		return this.valuesByIdentityHash.containsKey(System.identityHashCode(o));
	}
}
