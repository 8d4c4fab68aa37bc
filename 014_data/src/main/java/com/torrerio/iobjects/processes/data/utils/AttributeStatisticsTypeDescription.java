/*
 * Supplies the AttributeStatisticsType enum class and a display title for nine of its constants,
 * each title looked up from InternalResource by key. getTitles builds a fresh HashMap on every
 * call, so a caller may change the returned map without affecting later calls, and the lookups run
 * again each time.
 */
package com.torrerio.iobjects.processes.data.utils;

import com.torrerio.data.AttributeStatisticsType;
import com.torrerio.iobjects.processes.convertor.SmEnumDescription;

import java.util.HashMap;
import java.util.Map;

public class AttributeStatisticsTypeDescription implements SmEnumDescription<AttributeStatisticsType> {
    /* (non-Javadoc)
     * @see com.torrerio.iobjects.processes.convertor.SmEnumDescription#getEnumType()
     */
    @Override
    public Class<AttributeStatisticsType> getEnumType() {
        return AttributeStatisticsType.class;
    }

    /* (non-Javadoc)
     * @see com.torrerio.iobjects.processes.convertor.SmEnumDescription#getTitles()
     */
    @Override
    public Map<AttributeStatisticsType, String> getTitles() {
        // Any constant not put below has no entry, so a get for it returns null.
        Map<AttributeStatisticsType, String> titles = new HashMap<>();
        titles.put(AttributeStatisticsType.VALUE, InternalResource.getString("AttributeStatisticsTypeValue"));
        titles.put(AttributeStatisticsType.AVERAGE, InternalResource.getString("AttributeStatisticsTypeAverage"));
        titles.put(AttributeStatisticsType.SUM, InternalResource.getString("AttributeStatisticsTypeSum"));
        titles.put(AttributeStatisticsType.MAXVALUE, InternalResource.getString("AttributeStatisticsTypeMaxValue"));
        titles.put(AttributeStatisticsType.MINVALUE, InternalResource.getString("AttributeStatisticsTypeMinValue"));
        titles.put(AttributeStatisticsType.MINID, InternalResource.getString("AttributeStatisticsTypeMinID"));
        titles.put(AttributeStatisticsType.MAXID, InternalResource.getString("AttributeStatisticsTypeMaxID"));
        titles.put(AttributeStatisticsType.MAXAREA, InternalResource.getString("AttributeStatisticsTypeMaxArea"));
        titles.put(AttributeStatisticsType.CONCAT, InternalResource.getString("AttributeStatisticsTypeConcat"));
        return titles;
    }
}
