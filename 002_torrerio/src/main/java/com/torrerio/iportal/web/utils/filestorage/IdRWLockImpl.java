/*
 * Hands out per-id read and write locks backed by ReentrantReadWriteLock, keeping an id in the map
 * only while some caller references it. Each acquire raises a per-id count under a shared mutex, a
 * failed acquire or releaseLock lowers it, and the lock entry is dropped when the count returns to
 * zero, so every non-null lock must go back through releaseLock.
 */
package com.torrerio.iportal.web.utils.filestorage;

import com.google.common.collect.Maps;
import com.torrerio.iportal.web.rest.resources.StorageResource;
import com.torrerio.iportal.web.utils.filestorage.interfaces.IdRWLock;
import com.torrerio.services.util.LogUtil;
import com.torrerio.services.util.ResourceManager;

import java.util.Map;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import org.slf4j.cal10n.LocLogger;

public class IdRWLockImpl implements IdRWLock {
    private static final ResourceManager messages = new ResourceManager(StorageResource.class);
    private static final LocLogger logger = LogUtil.getLocLogger(IdRWLockImpl.class, messages);
    /**
     * Guards lockMap and lockCounts together so a count and its lock entry change in one step.
     */
    private final Object mutex = new Object();
    private Map<String, ReadWriteLock> lockMap = Maps.newConcurrentMap();
    private Map<String, Integer> lockCounts = Maps.newConcurrentMap();

    @Override
    public void releaseLock(String storageId, Lock lock) {
        if (null != lock) {
            lock.unlock();
            decrementLockCount(storageId);
        }
    }

    private void decrementLockCount(String storageId) {
        synchronized (mutex) {
            // At a count of 1 both entries go away, so the next caller for that id gets a fresh
            // lock; otherwise the lowered count is put back.
            Integer count = lockCounts.remove(storageId);
            if (count == null) {
                return;
            }
            if (count == 1) {
                lockMap.remove(storageId);
            } else {
                lockCounts.put(storageId, count - 1);
            }
        }
    }

    /**
     * The count rises before the caller tries the lock, so it covers callers still trying or
     * waiting as well as holders.
     */
    private ReadWriteLock getOrCreateLock(String storageId) {
        ReadWriteLock lock = null;
        synchronized (mutex) {
            lock = lockMap.get(storageId);
            if (null == lock) {
                lock = new ReentrantReadWriteLock();
                lockMap.put(storageId, lock);
                lockCounts.put(storageId, 1);
            } else {
                lockCounts.put(storageId, lockCounts.get(storageId) + 1);
            }
        }
        return lock;
    }

    @Override
    public Lock lockRead(String storageId) {
        Lock lock = getOrCreateLock(storageId).readLock();
        // tryLock never waits; on failure the count taken by getOrCreateLock is given back and
        // null tells the caller the id is busy, and a thread holding only the read lock cannot get
        // the write lock this way.
        if (!lock.tryLock()) {
            decrementLockCount(storageId);
            return null;
        }
        return lock;
    }

    @Override
    public Lock lockWrite(String storageId) {
        Lock lock = getOrCreateLock(storageId).writeLock();
        if (!lock.tryLock()) {
            decrementLockCount(storageId);
            return null;
        }
        return lock;
    }

    @Override
    public Lock lockWriteInterruptibly(String storageId) {
        Lock lock = getOrCreateLock(storageId).writeLock();
        try {
            // Blocks until the lock is free; an interrupt restores the thread's interrupt flag,
            // gives back the count and returns null.
            lock.lockInterruptibly();
        } catch (InterruptedException e) {
            logger.warn(e.getMessage(), e);
            Thread.currentThread().interrupt();
            decrementLockCount(storageId);
            return null;
        }
        return lock;
    }

    @Override
    public int getReadLockCount(String storageId) {
        // Counts every live reference to the id, reads and writes alike: one output holding the id
        // gives 1, and a nested output on the same id makes it 2.
        Integer count = lockCounts.get(storageId);
        return count != null ? count : 0;
    }
}
