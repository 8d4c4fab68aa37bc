/*
 * Coordinates access to data objects across all tasks in the process. lock blocks until every
 * requested object is free for the requested mode and then registers it; unlock releases it and
 * wakes waiters. Shared (asynchronizable) holders are tracked in activeLocks, with a count per
 * object in sharedCounts. An exclusive holder, or an exclusive request waiting for sharers to
 * leave, is marked in pendingLocks. All checks and updates happen under one static ReentrantLock,
 * whose condition is used for waiting.
 */
package com.torrerio.sps.core.executor;

import java.util.Collections;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DataLockManager {
    private static final Logger logger = LoggerFactory.getLogger(DataLockManager.class);

    private static final ReentrantLock lock = new ReentrantLock();
    private static final Condition condition = lock.newCondition();

    private static final Set<Object> activeLocks = Collections.newSetFromMap(new ConcurrentHashMap<>());
    private static final Set<Object> pendingLocks = Collections.newSetFromMap(new ConcurrentHashMap<>());
    private static final Map<Object, Integer> sharedCounts = new ConcurrentHashMap<>();

    public static void lock(LockObject[] datas) {
        try {
            lock.lock();

            if (datas == null || datas.length == 0) {
                return;
            }
            // The whole array is checked again after each wake-up; an interrupt is logged and the
            // wait continues.
            while (isBlocked(datas)) {
                try {
                    condition.await();
                } catch (InterruptedException e) {
                    logger.error(e.getMessage(), e);
                }
            }

            // Objects are registered only once none of them blocks, so a request takes all of its
            // objects or none.
            for (LockObject data : datas) {
                if (data.data != null) {
                    if (data.asynchronizable) {
                        activeLocks.add(data.data);
                        sharedCounts.merge(data.data, 1, Integer::sum);
                    } else {
                        pendingLocks.add(data.data);
                    }
                }
            }
        } catch (Exception e) {
            logger.error(e.getMessage(), e);
        } finally {
            lock.unlock();
        }
    }

    private static boolean isBlocked(LockObject[] datas) {
        if (datas == null || datas.length == 0) {
            return false;
        }

        for (LockObject data : datas) {
            if (data.data != null) {
                if (pendingLocks.contains(data.data)) {
                    return true;
                }

                // An exclusive request that meets shared holders moves the object to pending, so
                // new shared requests queue behind it. For example, two sharers hold X with a
                // count of 2; an exclusive request marks X pending and waits until both have
                // unlocked.
                if (!data.asynchronizable && activeLocks.contains(data.data)) {
                    activeLocks.remove(data.data);
                    pendingLocks.add(data.data);
                    return true;
                }
            }
        }

        return false;
    }


    public static void unlock(LockObject[] datas) {
        lock.lock();
        try {
            if (datas == null) {
                return;
            }
            for (LockObject data : datas) {
                if (data.data != null) {
                    // A shared release lowers the count by one and keeps the object held while
                    // other sharers remain. The last sharer's release removes the count entry and
                    // falls through to the release below. For example, a count of 2 becomes 1 and
                    // the loop continues; the next unlock removes the entry.
                    if (data.asynchronizable
                            && sharedCounts.computeIfPresent(data.data, (k, v) -> v > 1 ? v - 1 : null) != null) {
                        continue;
                    }
                    // Only a released pending entry wakes waiters, and it wakes all of them.
                    if (pendingLocks.contains(data.data)) {
                        pendingLocks.remove(data.data);
                        condition.signalAll();
                    }
                    activeLocks.remove(data.data);
                }
            }
        } catch (Exception e) {
            logger.error(e.getMessage(), e);
        } finally {
            lock.unlock();
        }
    }

    public static class LockObject {
        private Object data;
        private boolean asynchronizable;  // 是否可以异步

        public LockObject(Object obj, boolean isAsynchronizable) {
            this.data = obj;
            this.asynchronizable = isAsynchronizable;
        }
    }
}
