package com.torrerio.sps.core.utils;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

/**
 * 按优先顺序排序
 * 
 */
public class PrioritySortedList<T> {
    /**
     * 容器
     */
    private final List<T> items = new ArrayList<>();
    /**
     * 比较器
     */
    private final Comparator<T> comparator;

    /**
     * 读写锁
     */
    private final ReadWriteLock lock = new ReentrantReadWriteLock();

    /**
     * Without a comparator, items keep insertion order.
     */
    public PrioritySortedList() {
        this(null);
    }

    /**
     * @param comparator
     */
    public PrioritySortedList(Comparator<T> comparator) {
        this.comparator = comparator;
    }

    /**
     * 新加入的排到同优先级的队尾
     * 	@param item 项
     * 	@return int
     */
    public int add(T item) {
        try {
            lock.writeLock().lock();
            if (this.comparator == null) {
                this.items.add(item);
                // The returned index is the position where the item was stored.
                return this.items.size() - 1;
            }

            int index = 0;
            // Keeps items ascending by comparator. The loop scans from the end for the last item
            // the new one is greater than or equal to, and inserts right after it, or at 0 if there
            // is none. For example, [3,5] plus 4 gives index 1.
            for (int i = this.items.size() - 1; i >= 0; i--) {
                if (this.comparator.compare(item, this.items.get(i)) >= 0) {
                    index = i + 1;
                    break;
                }
            }
            this.items.add(index, item);
            return index;
        } finally {
            lock.writeLock().unlock();
        }
    }

    /**
     * <p>
     * 移除元素
     */
    public void remove(T item) {
        try {
            lock.writeLock().lock();
            // Removes only the first element equal to item; if there is none, nothing changes.
            items.remove(item);
        } finally {
            lock.writeLock().unlock();
        }
    }

    /**
     * <p>
     * 按索引获取元素
     */
    public T get(int index) {
        try {
            lock.readLock().lock();
            // An out-of-range index throws IndexOutOfBoundsException.
            return items.get(index);
        } finally {
            lock.readLock().unlock();
        }
    }

    /**
     * 	@return int
     */
    public int size() {
        try {
            lock.readLock().lock();
            return this.items.size();
        } finally {
            lock.readLock().unlock();
        }
    }

    /**
     * 获取第一个元素
     * 	@return T
     */
    public T getFirst() {
        try {
            lock.readLock().lock();
            // An empty list gives null rather than throwing.
            if (this.items.size() <= 0) {
                return null;
            }
            return this.items.get(0);
        } finally {
            lock.readLock().unlock();
        }
    }

    /**
     * 获取当前元素的快照
     * 	@return List
     */
    public List<T> toList() {
        try {
            lock.readLock().lock();
            return new ArrayList<>(this.items);
        } finally {
            lock.readLock().unlock();
        }
    }
}
