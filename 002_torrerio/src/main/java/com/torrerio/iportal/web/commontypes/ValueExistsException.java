/*
 * Checked exception raised for a value that already exists, optionally carrying the key involved.
 */
package com.torrerio.iportal.web.commontypes;

import com.google.common.base.Preconditions;

/**
 * Value已经存在抛出的异常
 */

public class ValueExistsException extends Exception {

    private static final long serialVersionUID = 1L;
    
    /**
     * Transient, so getKey returns null after serialization, and also for the other two
     * constructors.
     */
    private transient Object key;
    
    public ValueExistsException() {
        super();
    }

    public ValueExistsException(Object key) {
        // A null key makes checkNotNull throw NullPointerException here. Otherwise the message is
        // the key followed by " has exist".
        super(Preconditions.checkNotNull(key)
                + " has exist");
        this.key = key;
    }
    
    public ValueExistsException(Throwable cause) {
        super(cause);
    }

    public Object getKey() {
        return key;
    }
}
