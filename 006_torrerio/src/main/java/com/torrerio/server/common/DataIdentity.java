/*
 * Identifies data by a set of files and a set of names. Two identities overlap when they share any
 * file or name, and an identity can be unioned with another, narrowed to another's entries, or
 * copied.
 */
package com.torrerio.server.common;

import com.google.common.collect.Sets;

import java.io.File;
import java.util.Iterator;
import java.util.Set;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang3.builder.ToStringBuilder;
import org.apache.commons.lang3.builder.ToStringStyle;

class DataIdentity implements com.torrerio.services.util.Cloneable<DataIdentity> {

	/**
	 * Merging anything onto this sentinel returns the argument itself, not a copy, so it serves as
	 * an empty start for a chain of merges.
	 */
	public static final DataIdentity NULL_FOR_MERGE = new NullForMerge();

	Set<File> files = Sets.newHashSet();
	Set<String> names = Sets.newHashSet();

	public void add(String name) {
		this.names.add(name);
	}

	/**
	 * Keeps in place only the entries also in r; for example, names {a,b} cleaned by {b,c} leave
	 * {b}.
	 */
	public void cleanBy(DataIdentity r) {
		retainAll(files, r.files);
		retainAll(names, r.names);
	}

	private <T> void retainAll(Set<T> retained, Set<T> r) {
		Iterator<T> iterator = retained.iterator();
		while (iterator.hasNext()) {
			T next = iterator.next();
			if (!(r.contains(next))) {
				iterator.remove();
			}
		}
	}

	/**
	 * 返回一份新拷贝
	 */
	public DataIdentity merge(DataIdentity r) {
		DataIdentity target = new DataIdentity();
		target.files.addAll(r.files);
		target.files.addAll(this.files);
		target.names.addAll(r.names);
		target.names.addAll(this.names);
		return target;
	}

	/**
	 * A null file is skipped, unlike add(String), which stores whatever it is given.
	 */
	public void add(File path) {
		if (path != null) {
			this.files.add(path);
		}
	}

	boolean intersects(DataIdentity r) {
		final boolean is1 = !CollectionUtils.intersection(this.files, r.files).isEmpty();
		final boolean is2 = !CollectionUtils.intersection(this.names, r.names).isEmpty();
		return is1 || is2;
	}

	@Override
	public String toString() {
		return ToStringBuilder.reflectionToString(this, ToStringStyle.MULTI_LINE_STYLE);
	}

	@Override
	public DataIdentity clone() {

		DataIdentity target;

		try {
			// 浅拷贝
			target = (DataIdentity) super.clone();
		} catch (CloneNotSupportedException e) {
			throw new IllegalStateException(e);
		}

		// Fresh sets, so later adds on the copy leave the original untouched.
		target.names = Sets.newHashSet(this.names);
		target.files = Sets.newHashSet(this.files);

		return target;
	}

	private static class NullForMerge extends DataIdentity {

		@Override
		public DataIdentity merge(DataIdentity r) {
			return r;
		}
	}
}
