/*
 * Maps three SpatialRelationType constants, CONTAIN, INTERSECT and WITHIN, to titles from
 * InternalResource, building a new HashMap on each getTitles call so no state is kept between
 * calls.
 */
package com.torrerio.iobjects.processes.data.utils;

import com.torrerio.data.SpatialRelationType;
import com.torrerio.iobjects.processes.convertor.SmEnumDescription;

import java.util.HashMap;
import java.util.Map;

public class SpatialRelationTypeDescription implements SmEnumDescription<SpatialRelationType> {
    /* (non-Javadoc)
     * @see com.torrerio.iobjects.processes.convertor.SmEnumDescription#getEnumType()
     */
    @Override
    public Class<SpatialRelationType> getEnumType() {

        return SpatialRelationType.class;
    }

    /* (non-Javadoc)
     * @see com.torrerio.iobjects.processes.convertor.SmEnumDescription#getTitles()
     */
    @Override
    public Map<SpatialRelationType, String> getTitles() {
        // Any other SpatialRelationType constant gets no entry, so looking it up returns null.
        Map<SpatialRelationType, String> titles = new HashMap<>();
        titles.put(SpatialRelationType.CONTAIN, InternalResource.getString("SpatialRelationContain"));
        titles.put(SpatialRelationType.INTERSECT, InternalResource.getString("SpatialRelationIntersect"));
        titles.put(SpatialRelationType.WITHIN, InternalResource.getString("SpatialRelationWithin"));
        return titles;
    }
}
