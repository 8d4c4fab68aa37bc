/*
 * Declares the projection operations the WMS service needs: setting layer bounds in capabilities,
 * converting a map request's bounds and centre, and getting a query request's query point.
 */
package com.torrerio.services.wms;

import com.torrerio.services.components.commontypes.Point2D;
import com.torrerio.services.components.spi.ogc.WMSCapabilities;
import com.torrerio.services.components.spi.ogc.WMSMapParameter;
import com.torrerio.services.components.spi.ogc.WMSQueryParameter;

interface WMSPrjUtil {

    /**
     * 设置图层范围
     */
    void setLayerBounds(WMSCapabilities capabilities);

    /**
     * 根据registry 判断 capabilities里是否添加自定义范围
     */
    void setLayerBounds(WMSCapabilities capabilities, boolean registry);

    /**
     * 转换地图请求中的图层范围和中心点坐标
     *
     * @param mapParam  默认参数
     * @param parameter 处理后的参数
     */
    void tranform(WMSMapParameter mapParam, WMSParameter parameter);

    /**
     * 获取查询请求中的查询点
     */
    Point2D getQueryCenter(WMSQueryParameter queryParam);
}
