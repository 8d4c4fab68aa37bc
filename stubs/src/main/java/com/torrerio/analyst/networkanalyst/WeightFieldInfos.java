package com.torrerio.analyst.networkanalyst;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the native GIS engine's Java API (not in the repo): the weights of a network, kept in memory.
 */
public class WeightFieldInfos {

    private final List<WeightFieldInfo> items = new ArrayList<WeightFieldInfo>();

    public int add(WeightFieldInfo info) {
        items.add(info);
        return items.size() - 1;
    }

    public int getCount() {
        return items.size();
    }

    public WeightFieldInfo get(int index) {
        return items.get(index);
    }
}
