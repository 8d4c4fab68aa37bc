package com.torrerio.iportal.web.utils;

import com.torrerio.iportal.web.commontypes.MapInfo;

import java.util.List;

/**
 * 服务信息分析器接口
 *
 */

public interface ServiceInfoAnalyzer {
    /**
     * 分析器是否可用。
     */
    boolean isLegal(String serviceUrl, String wescInstanceTypeName);

    /**
     * 解析服务信息，返回地图信息列表。
     */
    List<MapInfo> parseMapInfos();

    /**
     * 设置是否为数据条目服务
     */
    void setIsDataItemService(boolean isDataItemService);
}
