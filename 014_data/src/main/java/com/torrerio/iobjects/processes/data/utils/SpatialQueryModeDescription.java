/*
 * Maps ten SpatialQueryMode constants to display titles looked up through InternalResource and
 * reports SpatialQueryMode as the enum type. Each getTitles call creates a new HashMap and repeats
 * every lookup, so the returned map belongs to the caller, who may change it.
 */
package com.torrerio.iobjects.processes.data.utils;

import com.torrerio.data.SpatialQueryMode;
import com.torrerio.iobjects.processes.convertor.SmEnumDescription;

import java.util.HashMap;
import java.util.Map;

public class SpatialQueryModeDescription implements SmEnumDescription<SpatialQueryMode> {
    /* (non-Javadoc)
     * @see com.torrerio.iobjects.processes.convertor.SmEnumDescription#getEnumType()
     */
    @Override
    public Class<SpatialQueryMode> getEnumType() {
        return SpatialQueryMode.class;
    }

    /* (non-Javadoc)
     * @see com.torrerio.iobjects.processes.convertor.SmEnumDescription#getTitles()
     */
    @Override
    public Map<SpatialQueryMode, String> getTitles() {
        // A constant without a put below has no entry, so a get for it returns null.
        Map<SpatialQueryMode, String> titles = new HashMap<>();
        // InternalResource.getString always reads the processes_data_resources bundle, so each key
        // here must be present there exactly as spelled.
        titles.put(SpatialQueryMode.NONE, InternalResource.getString("SpatialQueryModeNONE"));
        titles.put(SpatialQueryMode.IDENTITY, InternalResource.getString("SpatialQueryIDENTITY"));
        titles.put(SpatialQueryMode.DISJOINT, InternalResource.getString("SpatialQueryDISJOINTY"));
        titles.put(SpatialQueryMode.INTERSECT, InternalResource.getString("SpatialQueryINTERSECT"));
        titles.put(SpatialQueryMode.TOUCH, InternalResource.getString("SpatialQueryTOUCH"));
        titles.put(SpatialQueryMode.OVERLAP, InternalResource.getString("SpatialQueryOVERLAP"));
        titles.put(SpatialQueryMode.CROSS, InternalResource.getString("SpatialQueryCROSS"));
        titles.put(SpatialQueryMode.WITHIN, InternalResource.getString("SpatialQueryWITHIN"));
        titles.put(SpatialQueryMode.CONTAIN, InternalResource.getString("SpatialQueryCONTAIN"));
        titles.put(SpatialQueryMode.INNERINTERSECT, InternalResource.getString("SpatialQueryINNERINTERSECT"));
        return titles;
    }
}
