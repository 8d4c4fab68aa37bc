/*
 * Reprojects a commontypes geometry from a source to a target coordinate system. It converts the
 * geometry to the data-layer Geometry, runs CoordinateConversionToolUseUGO.convert with the two
 * stored systems, and converts the result back. Whether to convert at all is decided once in the
 * constructor and kept in needConvertPrj.
 */
package com.torrerio.services.util;

import com.torrerio.data.PrjCoordSys;
import com.torrerio.services.components.commontypes.Geometry;
import com.torrerio.services.providers.util.CommontypesConversion;
import com.torrerio.services.providers.util.CoordinateConversionToolUseUGO;

/**
 * @Description: 空间数据集中几何的坐标系转换类
 **/
public class GeometryPrjConverter {

    private com.torrerio.data.PrjCoordSys targetPrj;
    private com.torrerio.data.PrjCoordSys sourcePrj;
    public boolean needConvertPrj;

    public GeometryPrjConverter(com.torrerio.services.components.commontypes.PrjCoordSys sourcePrjCoordSys,
            com.torrerio.services.components.commontypes.PrjCoordSys targetPrjCoordSys) {
        if (targetPrjCoordSys != null) {
            this.targetPrj = CommontypesConversion.getUGOPrjCoordSys(targetPrjCoordSys);
        }
        if (sourcePrjCoordSys != null) {
            this.sourcePrj = CommontypesConversion.getUGOPrjCoordSys(sourcePrjCoordSys);
        }
        // Runs after both systems are set; a null argument leaves its system null, which makes
        // needsPrjConversion return false.
        needConvertPrj = needsPrjConversion();
    }

    /**
     * 几何对象坐标系转换
     *
     * @param geo
     * @return
     */
    public com.torrerio.services.components.commontypes.Geometry convert(com.torrerio.services.components.commontypes.Geometry geo) {
        // Every early return hands back the input object itself, so a skipped conversion and a
        // failed one look the same to the caller.
        if (geo == null) {
            return geo;
        }
        if (!this.needConvertPrj) {
            return geo;
        }
        com.torrerio.data.Geometry ugoGeo = CommontypesConversion.getUGOGeometry(geo);
        if (ugoGeo == null) {
            return geo;
        }

        com.torrerio.data.Geometry destGeo = CoordinateConversionToolUseUGO.convert(ugoGeo, this.sourcePrj, this.targetPrj);
        if (destGeo == null) {
            return geo;
        }
        return CommontypesConversion.getGeometry(destGeo);
    }

    /**
     * Conversion is needed only when both systems exist, neither is a plane coordinate system, and
     * the two are not equal.
     */
    private boolean needsPrjConversion() {
        boolean hasSourcePrj = (sourcePrj != null && targetPrj != null);
        if (!hasSourcePrj || CoordinateConversionToolUseUGO.isPlaneCoordSys(sourcePrj)) {
            return false;
        }
        if (CoordinateConversionToolUseUGO.isPlaneCoordSys(targetPrj)) {
            return false;
        }
        return !sourcePrj.equals(targetPrj);
    }
}
