package com.torrerio.services.components;

import com.torrerio.services.components.commontypes.BatchGeocodingParam;
import com.torrerio.services.components.commontypes.GeoAddress;

import java.util.List;

/**
 * @category Component
 *
 * 批量地址匹配组件
 */
public interface BatchGeocode {
    /**
     * 根据地址信息执行正向地址匹配或批量正向地址匹配，以及反向地址匹配或批量反向地址匹配
     * @param param 批量地址匹配参数类
     * @return 批量地址匹配结果
     */
    List<GeoAddress> batchGeocode(BatchGeocodingParam param);
}
