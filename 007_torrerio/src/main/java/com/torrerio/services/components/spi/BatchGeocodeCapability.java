package com.torrerio.services.components.spi;

import com.torrerio.services.components.commontypes.BatchGeocodingParam;
import com.torrerio.services.components.commontypes.GeoAddress;

import java.util.List;

/**
 * 提供批量地址解析的能力接口
 */
public interface BatchGeocodeCapability {

    /**
     * 批量地址解析
     *
     * @param batchGeocodingParam 批量地址解析参数
     * @return 返回 GeoAddress 列表
     */
    List<GeoAddress> batchGeocode(BatchGeocodingParam batchGeocodingParam);
}
