package com.torrerio.services.protocols.wfs.v_1_0_0;

import com.torrerio.services.OGCException;
import com.torrerio.services.protocols.wfs.WFS;
import com.torrerio.services.protocols.wfs.commontypes.FeatureType;

/**
 * wfs 1.0.0 接口
 */
public interface WFS100 extends WFS {

    /**
     * 扩展的获取GeoJSON格式FeatureCollection的接口
     *
     * @param queryPara Feature查询参数
     * @return 返回对应的GeoJSON FeatureCollection
     * @throws OGCException
     */
    com.torrerio.services.ietf.geojson.FeatureCollection getGeojsonFeatureCollection(WFSQueryParameter queryPara) throws OGCException;

    /**
     * 该接口获取的FeatureCollection中，Feature是对象形式的。
     * GML: <gml:featureMember><InternetMAp><geometry>Geometry Object</geometry></InternetMap></gml:featureMember>
     *
     * @param wfsQP GetFeature 操作参数
     * @return FeatureCollection
     * @throws OGCException GetFeature特定异常
     */
    com.torrerio.services.protocols.wfs.v_1_0_0.FeatureCollection getFeature(WFSQueryParameter wfsQP) throws OGCException;

    /**
     * 获取Service 级别和 操作级别 的能力描述
     *
     * @return wfs 1.0.0 目录描述信息
     */
    WFSCapabilities getCapabilities() throws OGCException;

    /**
     * 获取要素信息
     *
     * @param version wfs service version info;
     * @return FeatureType 和要素类型相关的信息，要素名称 图层显示名称 坐标系信息和 四参
     */
    FeatureType[] describeFeatureType(String version) throws OGCException;

    /**
     * 用于对数据进行操作（包括数据删除，更新和插入）
     *
     * @param transactionParameter 表示请求更新的数据条目信息
     * @return 事务操作的结果，包含插入数据条目的id列表
     * @throws OGCException
     */
    TransactionResponse transaction(TransactionParameter transactionParameter) throws OGCException;
}
