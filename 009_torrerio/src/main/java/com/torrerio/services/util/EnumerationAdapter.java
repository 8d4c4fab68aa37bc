/*
 * Adapts a collection to Enumeration by passing each call to one iterator.
 */
package com.torrerio.services.util;

import java.util.Collection;
import java.util.Enumeration;
import java.util.Iterator;

/**
 * An Enumeration over a collection.
 */
public class EnumerationAdapter<T> implements Enumeration<T> {
    private final Iterator<T> iterator;

    public EnumerationAdapter(Collection<T> collection) {
        // The iterator is taken once here, so the enumeration is single-pass and follows the
        // collection's own modification rules.
        this.iterator = collection.iterator();
    }

    @Override
    public boolean hasMoreElements() {
        return iterator.hasNext();
    }

    @Override
    public T nextElement() {
        return iterator.next();
    }
}
