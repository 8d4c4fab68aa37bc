/*
 * Converts a GeometryPropertyType to its enum title and back by title lookup through SmEnumUtils.
 * Reading folds PRECISE_AREA into GEOPRECISE_AREA, so writing PRECISE_AREA and reading it back
 * yields GEOPRECISE_AREA.
 */
package com.torrerio.iobjects.processes.data.convertor;

import com.torrerio.iobjects.common.convertor.TargetStringConvertor;
import com.torrerio.iobjects.processes.data.datasetprocess.GeometryPropertyType;
import com.torrerio.iobjects.processes.utils.SmEnumUtils;

public class GeometryPropertyTypeStringConvertor extends TargetStringConvertor<GeometryPropertyType> {
    @Override
    protected String internalValueTo(GeometryPropertyType exportFieldModifyInfo) {
        return SmEnumUtils.getEnumTitle(exportFieldModifyInfo);
    }

    @Override
    protected GeometryPropertyType internalValueOf(String s) {
        //面积 -> 地理面积
        GeometryPropertyType geometryPropertyType = SmEnumUtils.findEnum(GeometryPropertyType.class, s);
        if (geometryPropertyType == GeometryPropertyType.PRECISE_AREA) {
            return GeometryPropertyType.GEOPRECISE_AREA;
        }
        // Every other constant passes through unchanged, as does whatever findEnum returns for an
        // unmatched title.
        return geometryPropertyType;
    }

    @Override
    public Class<GeometryPropertyType> getSourceType() {
        return GeometryPropertyType.class;
    }
}
