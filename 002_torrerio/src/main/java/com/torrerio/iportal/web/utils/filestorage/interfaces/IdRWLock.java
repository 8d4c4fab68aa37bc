/*
 * Contract for read and write locks per storage id. Each lock a caller gets is handed back through
 * releaseLock with the same id.
 */
package com.torrerio.iportal.web.utils.filestorage.interfaces;

import java.util.concurrent.locks.Lock;

/**
 * Read/write locks per storage id.
 */
public interface IdRWLock {
    Lock lockRead(String storageId);

    Lock lockWrite(String storageId);

    Lock lockWriteInterruptibly(String storageId);

    void releaseLock(String storageId, Lock lock);

    int getReadLockCount(String storageId);
}
