/*
 * Describes the raster join type enum for display: it names the enum class, maps each of the five
 * join types to a localized title from the processes_resources bundle, and fixes their display
 * order. The title map and the sorted array list the same five constants, so a new constant has to
 * be added to both.
 */
package com.torrerio.iobjects.processes.convertor;

import com.torrerio.analyst.spatialanalyst.RasterJoinType;
import com.torrerio.iobjects.processes.utils.InternalResource;

import java.util.HashMap;
import java.util.Map;

public class RasterJoinTypeDescription implements SmEnumDescription<RasterJoinType> {
    @Override
    public Class<RasterJoinType> getEnumType() {
        return RasterJoinType.class;
    }

    @Override
    public Map<RasterJoinType, String> getTitles() {
        // A new map is built on each call, so every call reloads all five strings and the caller
        // owns the result.
        Map<RasterJoinType, String> map = new HashMap<RasterJoinType, String>();
        map.put(RasterJoinType.RJMFIRST, InternalResource.loadString("String_RasterJoin_First", "processes_resources"));
        map.put(RasterJoinType.RJMLAST, InternalResource.loadString("String_RasterJoin_Last", "processes_resources"));
        map.put(RasterJoinType.RJMMAX, InternalResource.loadString("String_RasterJoin_Max", "processes_resources"));
        map.put(RasterJoinType.RJMMIN, InternalResource.loadString("String_RasterJoin_Min", "processes_resources"));
        map.put(RasterJoinType.RJMMean, InternalResource.loadString("String_RasterJoin_Mean", "processes_resources"));
        return map;
    }

    @Override
    public RasterJoinType[] getSortedItems() {
        // This array sets the display order, because the HashMap from getTitles keeps no order of
        // its own.
        return new RasterJoinType[]{RasterJoinType.RJMFIRST, RasterJoinType.RJMLAST, RasterJoinType.RJMMAX, RasterJoinType.RJMMIN, RasterJoinType.RJMMean};
    }
}
