/*
 * Pairs one object with the references recorded against it. add, remove and refSize run under a
 * per-instance ReentrantLock. Entries are matched by == rather than equals, so equal but distinct
 * references are each recorded.
 */
package com.torrerio.services.providers;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.ReentrantLock;

public class ObjectReferencePair<O, R> {
    public O obj;
    public List<R> referenceList = new ArrayList<R>();
    private ReentrantLock lock = new ReentrantLock();

    public ObjectReferencePair(O pObj) {
        this.obj = pObj;
    }

    public ObjectReferencePair(O pObj, R r) {
        this.obj = pObj;
        add(r);
    }

    /**
     * Returns false, adding nothing, when the same reference is already present, so each holder
     * appears once. A null entry is matched by == too.
     */
    public boolean add(R r) {
        lock.lock();
        try {
            for (int i = 0; i < referenceList.size(); i++) {
                if (r == referenceList.get(i)) {
                    return false;
                }
            }
            return referenceList.add(r);
        } finally {
            lock.unlock();
        }
    }

    /**
     * Only the first identical entry is removed; an absent reference is ignored.
     */
    public void remove(R r) {
        lock.lock();
        try {
            for (int i = 0; i < referenceList.size(); i++) {
                if (r == referenceList.get(i)) {
                    referenceList.remove(i);
                    return;
                }
            }
            return;
        } finally {
            lock.unlock();
        }
    }

    public int refSize() {
        lock.lock();
        try {
            return referenceList.size();
        } finally {
            lock.unlock();
        }
    }
}
