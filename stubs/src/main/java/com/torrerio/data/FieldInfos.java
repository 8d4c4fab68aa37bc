/*
 * Every method but dispose throws UnsupportedOperationException, so no field list can be read or
 * changed.
 */
package com.torrerio.data;

/**
 * Stand-in for the native GIS engine's Java API (not in the repo): the fields of a dataset.
 */
public class FieldInfos extends InternalHandleDisposable {

    public int getCount() {
        throw new UnsupportedOperationException(NO_ENGINE);
    }

    public FieldInfo get(int index) {
        throw new UnsupportedOperationException(NO_ENGINE);
    }

    public int add(FieldInfo fieldInfo) {
        throw new UnsupportedOperationException(NO_ENGINE);
    }

    @Override
    public void dispose() {
        clearHandle();
    }

    public int indexOf(String name) {
        throw new UnsupportedOperationException(NO_ENGINE);
    }

    public boolean remove(String name) {
        throw new UnsupportedOperationException(NO_ENGINE);
    }

    public int addRange(FieldInfo[] fieldInfos) {
        throw new UnsupportedOperationException(NO_ENGINE);
    }

    public FieldInfo get(String name) {
        throw new UnsupportedOperationException(NO_ENGINE);
    }
}
