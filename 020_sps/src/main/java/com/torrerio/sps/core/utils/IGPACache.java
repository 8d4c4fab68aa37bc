/*
 * Keyed cache contract for values of one type, with a default priority of zero and a
 * computeIfAbsent built from get and put.
 */
package com.torrerio.sps.core.utils;

import java.util.List;
import java.util.Objects;
import java.util.function.Function;

/**
 * 缓存接口
 */
public interface IGPACache<V> {
	
	default int getPriority() {
		return 0;
	}

	// 数据类型
	Class<? extends V> getType();

	V get(String key);

	void put(String key, V data);

	void cache(V data);

	boolean containsKey(String key);

	void remove(String key);

	void clear();

	int size();

	List<V> values();

	/**
	 * A null from get counts as absent; a null mapping result is not stored, so null is returned.
	 */
	default V computeIfAbsent(String key, Function<String, V> mappingFunction) {
		Objects.requireNonNull(mappingFunction);
		V v;
		if ((v = get(key)) == null) {
			V newValue;
			if ((newValue = mappingFunction.apply(key)) != null) {
				put(key, newValue);
				return newValue;
			}
		}
		return v;
	}
}
