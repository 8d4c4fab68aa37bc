/*
 * Returns a TransportationAnalyst's network data names copied into a new mutable list, so callers
 * may change it without touching the component's array; a null array or any other component gives
 * an empty list.
 */
package com.torrerio.services.components.impl;

import com.torrerio.services.components.NameMapping;
import com.torrerio.services.components.TransportationAnalyst;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 交通网络分析组件的名称映射：组件分析的网络数据名称。
 */
public class NetworkDatasetNameMapping implements NameMapping<Object> {

    @Override
    public List<String> getNames(Object component) {
        if (component instanceof TransportationAnalyst) {
            String[] names = ((TransportationAnalyst) component).getNetworkDataNames();
            if (names != null) {
                return new ArrayList<String>(Arrays.asList(names));
            }
        }
        return new ArrayList<String>();
    }
}
