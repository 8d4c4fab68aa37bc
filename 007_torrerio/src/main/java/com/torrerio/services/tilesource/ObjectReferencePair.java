/*
 * Pairs one object with a list of the references holding it, guarding the add, remove and size
 * calls with a ReentrantLock so concurrent calls see a consistent list. Membership is by identity
 * (==), not equals.
 */
package com.torrerio.services.tilesource;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.ReentrantLock;

public class ObjectReferencePair<O, R> {
    public O obj;
    public List<R> referenceList = new ArrayList<>();
    // 使用显式对象锁而不是使用方法中使用 synchronized 关键字
    private ReentrantLock lock = new ReentrantLock();

    public ObjectReferencePair(O obj) {
        this.obj = obj;
    }

    /**
     * Returns false without adding when the same instance is already listed, so each reference
     * appears at most once.
     */
    public boolean add(R reference) {
        lock.lock();
        try {
            for (int i = 0; i < referenceList.size(); i++) {
                if (reference == referenceList.get(i)) {
                    return false;
                }
            }
            return referenceList.add(reference);
        } finally {
            lock.unlock();
        }
    }

    /**
     * Removes only the first identical instance; an absent reference leaves the list unchanged.
     */
    public void remove(R reference) {
        lock.lock();
        try {
            for (int i = 0; i < referenceList.size(); i++) {
                if (reference == referenceList.get(i)) {
                    referenceList.remove(i);
                    break;
                }
            }
        } finally {
            lock.unlock();
        }
    }

    public int getReferenceSize() {
        try {
            lock.lock();
            return referenceList.size();
        } finally {
            lock.unlock();
        }
    }
}
