/*
 * Keeps at most capacity values under string keys, ranked by the comparator, where a larger value
 * has higher priority. When the cache is full, a new key is admitted only if its value compares
 * greater than or equal to the current lowest entry. That lowest entry is then evicted and handed
 * to prunedConsumer. put, remove and the eviction run under the write lock, and get, containsKey
 * and the sorted views under the read lock; getCount and the capacity and consumer accessors take
 * no lock. Storage is a HashMap, so the order only comes from sorting on read.
 */
package com.torrerio.sps.core.utils;

import com.torrerio.iobjects.common.utils.StringUtils;

import java.lang.reflect.Array;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;
import java.util.function.Consumer;
import java.util.stream.Collectors;

/**
 * 按优先顺序缓存
 * 
 * @param <T> T
 */
public class PrioritySortedCache<T> {
	
	/**
	 * 缓存实际容量
	 */
	private final int capacity;
	/**
	 * 排序比较器
	 */
	private final Comparator<T> comparator;
	/**
	 * 移出（删除）元素时执行的回调函数
	 */
	private Consumer<T> prunedConsumer;
	/**
	 * 实际存储容器
	 */
	private final Map<String, T> entries;
	/**
	 * 读写锁
	 */
	private final ReadWriteLock lock;

	/**
	 * @param comparator Comparator<T>
	 */
	public PrioritySortedCache(Comparator<T> comparator) {
		// The default capacity is 100.
		this(100, comparator);
	}

	/**
	 * @param capacity int
	 * @param comparator Comparator<T>
	 */
	public PrioritySortedCache(int capacity, Comparator<T> comparator) {
		super();
		// A zero or negative capacity also falls back to 100.
		this.capacity = capacity > 0 ? capacity : 100;
		this.comparator = comparator;
		this.lock = new ReentrantReadWriteLock();
		this.entries = new HashMap<>();
	}

	/**
	 * 新增
	 * 
	 * @param key String
	 * @param value T
	 * @return boolean
	 */
	public boolean put(String key, T value) {
		// 空键，空值不储存
		if (StringUtils.isNullOrEmpty(key) || value == null) {
			// A null or empty key, or a null value, is rejected with false.
			return false;
		}
		try {
			lock.writeLock().lock();
			// 参数合法，但缓存容量已满，且腾出空间失败，则直接返回
			if (!entries.containsKey(key) && isFull() && !makeRoomFor(value)) {
				// The cache is full and the new value ranks below the lowest entry, so nothing
				// changes.
				return false;
			}
			// Replacing an existing key skips the capacity check, and the consumer is not called
			// for the replaced value.
			entries.put(key, value);
		} finally {
			lock.writeLock().unlock();
		}

		return true;
	}

	/**
	 * 移除
	 * 
	 * @param key String
	 */
	public void remove(String key) {
		try {
			lock.writeLock().lock();
			T value = entries.getOrDefault(key, null);
			if (value == null) {
				// A missing key is a no-op, and the consumer is not called.
				return;
			}
			if (prunedConsumer != null) {
				// The consumer runs before the removal while the write lock is held, so other
				// threads block until it returns.
				prunedConsumer.accept(value);
			}
			entries.remove(key);
		} finally {
			lock.writeLock().unlock();
		}
	}

	/**
	 * 获取指定键的值
	 * 
	 * @param key String
	 * @return T
	 */
	public T get(String key) {
		try {
			lock.readLock().lock();
			return entries.get(key);
		} finally {
			lock.readLock().unlock();
		}
	}

	/**
	 * 此缓存是否包括指定键的值
	 * 
	 * @param key String
	 * @return boolean
	 */
	public boolean containsKey(String key) {
		try {
			lock.readLock().lock();
			return entries.containsKey(key);
		} finally {
			lock.readLock().unlock();
		}
	}

	/**
	 * 获取所有值，并进行排序
	 * 
	 * @return List<T>
	 */
	public List<T> getSortedValues() {
		try {
			lock.readLock().lock();
			// Sorting is ascending by comparator, so the lowest-priority value comes first.
			return entries.values().stream().sorted(comparator).collect(Collectors.toList());
		} finally {
			lock.readLock().unlock();
		}
	}

	/**
	 * 获取所有值，进行排序，返回对应数组
	 * 
	 * @param valueType Class<T>
	 * @return T[]
	 */
	@SuppressWarnings("unchecked")
	public T[] getSortedValueArray(Class<T> valueType) {
		try {
			lock.readLock().lock();
			if (valueType == null) {
				return null;
			}
			// getSortedValues takes the read lock again. The read lock is reentrant, so the array
			// size and its contents come from the same state.
			T[] v = (T[]) Array.newInstance(valueType, entries.size());
			List<T> list = this.getSortedValues();
			for (int i = 0; i < list.size(); i++) {
				v[i] = list.get(i);
			}
			return v;
		} finally {
			lock.readLock().unlock();
		}
	}

	/**
	 * 获取缓存实际大小
	 * 
	 * @return int
	 */
	public int getCount() {
		// entries.size() is read here without taking either lock.
		return entries.size();
	}

	/**
	 * 获取缓存容量
	 * 
	 * @return int
	 */
	public int getCapacity() {
		return capacity;
	}

	/**
	 * 移出（删除）元素时执行的回调函数
	 * 
	 * @return Consumer<T>
	 */
	public Consumer<T> getPrunedConsumer() {
		return prunedConsumer;
	}
	
	public void setPrunedConsumer(Consumer<T> prunedConsumer) {
		this.prunedConsumer = prunedConsumer;
	}

	/**
	 * 缓存队列是否满了
	 * 
	 * @return boolean
	 */
	private boolean isFull() {
		// The cache counts as full once the size reaches capacity.
		if (entries.size() >= this.capacity) {
			return true;
		}
		return false;
	}

	/**
	 * 移除优先级最低的项，当无法给新元素留出位置时，返回false
	 * 
	 * @param value T
	 * @return boolean
	 */
	private boolean makeRoomFor(T value) {
		if (value == null) {
			return false;
		}
		Map.Entry<String, T> lowestEntry = findLowestEntry();
		// An empty map has nothing to evict, so room is available.
		if (lowestEntry == null) {
			return true;
		}

		// 优先级不低于最低项（同级移除已有项）
		if (this.comparator.compare(value, lowestEntry.getValue()) >= 0) {
			// Ties evict, so the newcomer wins. With integer priorities and a lowest of 5, a new 5
			// replaces it and a new 4 is rejected. Here removal happens before the consumer runs,
			// the reverse of remove().
			this.entries.remove(lowestEntry.getKey());
			if (prunedConsumer != null) {
				this.prunedConsumer.accept(lowestEntry.getValue());
			}
			return true;
		}
		// 优先级比最低的小，不采纳
		return false;
	}

	/**
	 * 找出优先级最低的项
	 * 
	 * @return Map.Entry<String, T>
	 */
	private Map.Entry<String, T> findLowestEntry() {
		Map.Entry<String, T> lowest = null;
		// On ties the entry iterated later wins, and HashMap iteration order is not insertion
		// order.
		for (Map.Entry<String, T> e : this.entries.entrySet()) {
			if (lowest == null) {
				lowest = e;
			} else if (this.comparator.compare(e.getValue(), lowest.getValue()) <= 0) {
				// 同级时取后遍历到的项
				lowest = e;
			}
		}
		return lowest;
	}
}
