/*
 * One method per WFS 2.0 operation returns that operation's request type from the net.opengis
 * model. Parse failures are declared as OGCException, so callers can report them as OGC errors.
 */
package com.torrerio.services.wfs.v_2_0;

import com.torrerio.services.OGCException;

import net.opengis.wfs.v_2_0.DescribeFeatureTypeType;
import net.opengis.wfs.v_2_0.DescribeStoredQueriesType;
import net.opengis.wfs.v_2_0.GetFeatureType;
import net.opengis.wfs.v_2_0.GetPropertyValueType;
import net.opengis.wfs.v_2_0.TransactionType;

/**
 * 把 WFS 2.0 请求（KVP 或 POST 的 XML）解析为各操作的参数。
 */
public interface OperationParameterParser {

    DescribeFeatureTypeType describeFeatureTypeParameter() throws OGCException;

    GetFeatureType getFeaturePrameter() throws OGCException;

    TransactionType transactionPrameter() throws OGCException;

    GetPropertyValueType getPropertyValuePrameter() throws OGCException;

    DescribeStoredQueriesType describeStoredQueriesParameter() throws OGCException;
}
