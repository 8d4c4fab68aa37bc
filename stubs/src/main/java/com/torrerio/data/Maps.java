/*
 * Each member throws UnsupportedOperationException except add, whose body is empty and ignores
 * both arguments.
 */
package com.torrerio.data;

/**
 * Stand-in for the native GIS engine's Java API (not in the repo): the maps of a workspace, by name.
 */
public class Maps {

    public int getCount() {
        throw new UnsupportedOperationException(InternalHandle.NO_ENGINE);
    }

    public int indexOf(String name) {
        throw new UnsupportedOperationException(InternalHandle.NO_ENGINE);
    }

    public String get(int index) {
        throw new UnsupportedOperationException(InternalHandle.NO_ENGINE);
    }

    public Object getMapXML(int arg0) {
        throw new UnsupportedOperationException(InternalHandle.NO_ENGINE);
    }

    public void add(String arg0, Object arg1) {
    }

    public boolean remove(String name) {
        throw new UnsupportedOperationException(InternalHandle.NO_ENGINE);
    }

    public boolean setMapXML(String arg0, Object arg1) {
        throw new UnsupportedOperationException(InternalHandle.NO_ENGINE);
    }

    public Object getMapXML(String name) {
        throw new UnsupportedOperationException(InternalHandle.NO_ENGINE);
    }
}
