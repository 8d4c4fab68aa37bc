package com.torrerio.services.components.spi;

import com.torrerio.services.components.commontypes.Geometry;
import com.torrerio.services.components.commontypes.PrjCoordSys;

import java.util.List;

/**
 * 支持坐标转换的能力接口。
 */
public interface CoordTransferCapabilities {

    /**
     * 根据源投影坐标系和目标投影坐标系对待转换的对象Geometries进行坐标转换。
     *
     * @param geometries     待转换的几何对象。
     * @param sourcePrj 源投影坐标系（待转换的几何要素的坐标的投影坐标系）。
     * @param targetPrj 目标投影坐标系。
     * @return 返回转换后的几何要素。
     */
    List<Geometry> coordtransfer(Geometry[] geometries, PrjCoordSys sourcePrj, PrjCoordSys targetPrj);
}
