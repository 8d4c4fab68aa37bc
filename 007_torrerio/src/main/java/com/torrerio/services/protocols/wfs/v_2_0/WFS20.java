/*
 * Declares the WFS 2.0 operations a service offers on top of the base WFS interface. Requests and
 * responses use the WFS 2.0 binding types, while feature results reuse FeatureType and the 1.0.0
 * FeatureCollection. Each method reports failure by throwing OGCException. getFeature and
 * getGeojsonFeatureCollection take the same request type and differ only in the collection type
 * they return.
 */
package com.torrerio.services.protocols.wfs.v_2_0;

import com.torrerio.services.OGCException;
import com.torrerio.services.protocols.wfs.WFS;
import com.torrerio.services.protocols.wfs.commontypes.FeatureType;
import com.torrerio.services.protocols.wfs.v_1_0_0.FeatureCollection;

import net.opengis.wfs.v_2_0.DescribeFeatureTypeType;
import net.opengis.wfs.v_2_0.DescribeStoredQueriesResponseType;
import net.opengis.wfs.v_2_0.DescribeStoredQueriesType;
import net.opengis.wfs.v_2_0.GetFeatureType;
import net.opengis.wfs.v_2_0.GetPropertyValueType;
import net.opengis.wfs.v_2_0.ListStoredQueriesResponseType;
import net.opengis.wfs.v_2_0.TransactionResponseType;
import net.opengis.wfs.v_2_0.TransactionType;
import net.opengis.wfs.v_2_0.ValueCollectionType;
import net.opengis.wfs.v_2_0.WFSCapabilitiesType;

/**
 * wfs 2.0.0 接口
 */
public interface WFS20 extends WFS {

    /**
     * 获取服务的能力描述
     *
     * @param url 服务地址，写入各操作的 DCP
     */
    WFSCapabilitiesType getCapabilitiesType(String url) throws OGCException;

    /**
     * 获取要素类型的结构信息
     */
    FeatureType[] describeFeatureType(DescribeFeatureTypeType parameter) throws OGCException;

    /**
     * 按查询表达式（含存储查询）获取要素
     */
    FeatureCollection getFeature(GetFeatureType parameter) throws OGCException;

    /**
     * 以 GeoJSON 形式获取要素
     */
    com.torrerio.services.ietf.geojson.FeatureCollection getGeojsonFeatureCollection(GetFeatureType parameter) throws OGCException;

    /**
     * Takes a whole transaction request and answers with a single transaction response object.
     */
    TransactionResponseType transaction(TransactionType parameter) throws OGCException;

    ValueCollectionType getPropertyValue(GetPropertyValueType parameter) throws OGCException;

    /**
     * Unlike the other operations, this one takes no request object.
     */
    ListStoredQueriesResponseType listStoredQueries() throws OGCException;

    DescribeStoredQueriesResponseType describeStoredQueries(DescribeStoredQueriesType parameter) throws OGCException;
}
