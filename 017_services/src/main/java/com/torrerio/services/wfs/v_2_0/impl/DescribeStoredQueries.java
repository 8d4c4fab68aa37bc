/*
 * Answers a WFS 2.0 DescribeStoredQueries request from the StoredQueriesManager singleton,
 * describing either the requested query ids or every stored query. Each returned description then
 * has the return feature types of all its query expressions set to the names of every vector
 * feature type, gathered by running DescribeFeatureType with an empty request.
 */
package com.torrerio.services.wfs.v_2_0.impl;

import com.torrerio.services.OGCException;
import com.torrerio.services.general.ComponentsWrapper;
import com.torrerio.services.protocols.wfs.commontypes.FeatureType;

import java.util.ArrayList;
import java.util.List;

import javax.xml.namespace.QName;

import net.opengis.wfs.v_2_0.DescribeFeatureTypeType;
import net.opengis.wfs.v_2_0.DescribeStoredQueriesResponseType;
import net.opengis.wfs.v_2_0.DescribeStoredQueriesType;
import net.opengis.wfs.v_2_0.QueryExpressionTextType;
import net.opengis.wfs.v_2_0.StoredQueryDescriptionType;

/**
 * wfs-v2.0 DescribeStoredQueries 操作
 **/
public class DescribeStoredQueries {
    /**
     * The describeStoredQueries XML.
     */
    private DescribeStoredQueriesType request;
    /**
     * The iServer Component Wrapper.
     */
    private ComponentsWrapper components;

    public DescribeStoredQueries(DescribeStoredQueriesType parameters, ComponentsWrapper component) {
        super();
        this.request = parameters;
        this.components = component;
    }

    public DescribeStoredQueriesResponseType execute() throws OGCException {
        DescribeStoredQueriesResponseType ret = new DescribeStoredQueriesResponseType();

        this.request.setHandle(this.request.getHandle());

        StoredQueriesManager queriesManager = StoredQueriesManager.instance();
        List<StoredQueryDescriptionType> result = new ArrayList<StoredQueryDescriptionType>();
        // 若request的ID不为空则返回request的描述
        if (request.getStoredQueryId() != null && request.getStoredQueryId().size() > 0) {
            for (String id : request.getStoredQueryId()) {
                // Ids the manager cannot describe are dropped without an error, so the response
                // may hold fewer descriptions than the ids requested.
                StoredQueryDescriptionType description = queriesManager.describe(id);
                if (description != null) {
                    result.add(description);
                }
            }
        }
        // 若ID为空,则返回所有的描述
        else {
            result.addAll(queriesManager.describeAll());
        }

        List<QName> featureTypeNames = getFeatureTypeNames();
        for (StoredQueryDescriptionType q : result) {
            for (QueryExpressionTextType qe : q.getQueryExpressionText()) {
                // Every expression receives the same list of names, whichever query it belongs to.
                qe.setReturnFeatureTypes(featureTypeNames);
            }
        }

        ret.setStoredQueryDescription(result);

        return ret;
    }

    private List<QName> getFeatureTypeNames() throws OGCException {
        // With no type names set, execute takes its all-datasets branch and its count check does
        // not apply; any data failure surfaces from here as an OGCException.
        DescribeFeatureType ft = new DescribeFeatureType(new DescribeFeatureTypeType(), components);
        FeatureType[] featureTypes = ft.execute();//获取ComponentsWrapper中所有数据源下的所有矢量数据集
        List<QName> typeNames = new ArrayList<QName>();
        for (FeatureType featureType : featureTypes) {
            typeNames.add(featureType.name);
        }
        return typeNames;
    }
}
