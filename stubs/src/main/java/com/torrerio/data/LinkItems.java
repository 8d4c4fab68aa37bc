package com.torrerio.data;

/**
 * Stand-in for the native GIS engine's Java API (not in the repo): link items.
 */
public class LinkItems {

    private final java.util.List<com.torrerio.data.LinkItem> items = new java.util.ArrayList<>();

    public void add(com.torrerio.data.LinkItem arg0) {
        items.add(arg0);
    }

    public int getCount() {
        return items.size();
    }

    public com.torrerio.data.LinkItem get(int index) {
        return items.get(index);
    }

    public void clear() {
        items.clear();
    }
}
