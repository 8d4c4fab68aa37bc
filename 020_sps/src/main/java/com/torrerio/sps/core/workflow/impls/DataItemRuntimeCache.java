/*
 * Plain mutable holder of one item's runtime state: its fixed id, a preceding item id and index,
 * and a cached value. Nothing is validated. Until set, preItemId and value are null and
 * preItemIndex is 0.
 */
package com.torrerio.sps.core.workflow.impls;

import com.torrerio.sps.core.workflow.IRuntimeCache;

public class DataItemRuntimeCache implements IRuntimeCache {
    /**
     * Fixed at construction; the other fields can change through their setters.
     */
    private final String itemId;
    private String preItemId;
    private int    preItemIndex;
    private Object value;


    public DataItemRuntimeCache(String itemId) {
        this.itemId = itemId;
    }

    @Override
    public String getItemID() {
        return this.itemId;
    }

    public String getPreItemId() {
        return preItemId;
    }

    public void setPreItemId(String preItemId) {
        this.preItemId = preItemId;
    }

    public int getPreItemIndex() {
        return preItemIndex;
    }

    public void setPreItemIndex(int preItemIndex) {
        this.preItemIndex = preItemIndex;
    }

    public Object getValue() {
        return value;
    }

    public void setValue(Object value) {
        this.value = value;
    }
}
