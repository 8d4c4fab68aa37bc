package com.torrerio.data;

/**
 * Stand-in for the native GIS engine's Java API (not in the repo): an object of the engine's data model.
 */
public class JoinItems {

    private final java.util.List<com.torrerio.data.JoinItem> items = new java.util.ArrayList<>();

    public int getCount() {
        return items.size();
    }

    public com.torrerio.data.JoinItem get(int arg0) {
        return items.get(arg0);
    }

    public void add(com.torrerio.data.JoinItem arg0) {
        items.add(arg0);
    }

    public void clear() {
        items.clear();
    }
}
