/*
 * Declares a store addressed by a pair of keys, with put, a put that throws ValueExistsException
 * when the pair is filled, lookup, existence check, removal and clear.
 */
package com.torrerio.iportal.web.utils.cache;

import com.torrerio.iportal.web.commontypes.ValueExistsException;

/**
 * 包含两个key的集合。 仅包含最基本的方法，暂未实现其mapping的语义。
 *
 * @param <K1>
 * @param <K2>
 * @param <V>
 */
public interface DoubleKeyCache<K1, K2, V> {

	void put(K1 key1, K2 key2, V value);

	void putIfAbsent(K1 key1, K2 key2, V value) throws ValueExistsException;

	V get(K1 key1, K2 key2);

	boolean exist(K1 key1, K2 key2);

	void remove(K1 key1, K2 key2);

	void clearAll();

}
