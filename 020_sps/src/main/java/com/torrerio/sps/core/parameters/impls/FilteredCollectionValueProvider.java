/*
 * Collection value provider that records, for each index in a filtered view, the index the item
 * had before filtering; indexes with no record map to themselves.
 */
package com.torrerio.sps.core.parameters.impls;

import com.torrerio.sps.core.parameters.ICollectionDataDefinition;

import java.util.HashMap;
import java.util.Map;

/**
 * @Description: 记录过滤后索引与原始索引对应关系的集合值提供器
 */
public class FilteredCollectionValueProvider<T> extends CollectionValueProviderImpl<T> {

    private final Map<Integer, Integer> originalIndexes;

    public FilteredCollectionValueProvider(ICollectionDataDefinition<T> definition) {
        super(definition);
        this.originalIndexes = new HashMap<>();
    }

    public void setOriginalIndex(int currentIndex, int originalIndex) {
        // Negative indexes are ignored, and recording the same currentIndex again replaces its
        // earlier mapping.
        if (currentIndex < 0 || originalIndex < 0) {
            return;
        }

        this.originalIndexes.put(currentIndex, originalIndex);
    }

    public int getOriginalIndex(int currentIndex) {
        // For example, after setOriginalIndex(0, 3), index 0 gives 3, while index 1, never
        // recorded, gives 1.
        return this.originalIndexes.getOrDefault(currentIndex, currentIndex);
    }

}
