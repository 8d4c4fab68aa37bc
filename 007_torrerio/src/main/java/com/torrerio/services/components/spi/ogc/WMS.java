package com.torrerio.services.components.spi.ogc;

import com.torrerio.services.OGCException;
import com.torrerio.services.components.MapException;
import com.torrerio.services.components.commontypes.Layer;
import com.torrerio.services.components.commontypes.QueryResult;
import com.torrerio.services.interfaces.Protocol;

import java.util.Map;

/**
 * <p>Title:在线服务，WMS接口</p>
 * <p>Description:支持在线服务基于地图服务提供者实现WMS服务</p>
 */
@Protocol(names = "WMS")
public interface WMS {
    /**
     * 该图层的要素对象集合
     *
     * @param mapName 地图名称
     * @param queryParam 地图查询参数对象
     * @return 图层查询结果集合
     * @throws OGCException
     */
    public Map<Layer, QueryResult> getFeatureInfoMap(String mapName, WMSQueryParameter queryParam) throws OGCException;

    /**
     * 按照服务URL获取服务能力描述信息
     *
     * @param serviceURL 服务URL
     * @return 服务能力描述信息
     * @throws OGCException
     */
    public WMSCapabilities getCapabilities(String serviceURL)
            throws OGCException;

    /**
     * 按照 WMS 规范查询要素属性
     *
     * @param mapName 地图名称
     * @param queryParam 地图查询参数对象
     * @return 满足查询条件的要素集合
     * @throws OGCException
     */
    public WMSFeatureInfo[] getFeatureInfo(String mapName, WMSQueryParameter queryParam) throws OGCException;

    /**
     * 返回符合 WMS 规范的地图图片
     *
     * @param mapName 地图名称
     * @param mapParameter 地图请求参数对象
     * @return 地图图片字节数组
     * @throws OGCException
     */
    public byte[] getMap(String mapName, WMSMapParameter mapParameter) throws OGCException;

    /**
     * Unlike the other methods here, this one declares MapException rather than OGCException, so
     * callers need to handle both types.
     */
    byte[] getLegendGraphic(String mapName, WMSMapParameter mapParameter) throws MapException;
}
