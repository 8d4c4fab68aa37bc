/*
 * Turns a wfs:StoredQuery into a single FeatureQueryParameter. Only the GetFeatureById query id is
 * accepted, compared case-insensitively. Its ID value is split at the first and last dots into
 * data source and dataset names, and the numeric id is obtained from AdhocQueryResolver.featureId.
 * Each failure throws an OGCException whose locator names the offending parameter.
 */
package com.torrerio.services.wfs.v_2_0.impl;

import com.torrerio.services.OGCException;
import com.torrerio.services.components.commontypes.QueryParameter;
import com.torrerio.services.general.ComponentsWrapper;
import com.torrerio.services.wfs.WFSConfig;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import net.opengis.filter.v_2_0.AbstractQueryExpressionType;
import net.opengis.wfs.v_2_0.ParameterType;
import net.opengis.wfs.v_2_0.StoredQueryType;

import org.apache.commons.lang3.StringUtils;

/**
 * wfs:StoredQuery 的查询。StoredQueriesManager 提供的存储查询只有 GetFeatureById：参数 ID 为要素 ID，
 * 形如 数据源名.数据集名.ID（与 GetFeature 返回的 gml:id 相同）。
 */
class StoredQueryResolver extends QueryResolverBase {

    private static final String GET_FEATURE_BY_ID = "urn:ogc:def:query:OGC-WFS::GetFeatureById";

    StoredQueryResolver(ComponentsWrapper componentsWrapper, WFSConfig config) {
        super(componentsWrapper, config);
    }

    @Override
    public List<FeatureQueryParameter> getFeatureQueryParameters(AbstractQueryExpressionType aqet) throws OGCException {
        StoredQueryType storedQuery = (StoredQueryType) aqet;
        if (!GET_FEATURE_BY_ID.equalsIgnoreCase(storedQuery.getId())) {
            throw new OGCException(false, "Unknown stored query: " + storedQuery.getId(),
                    ExceptionCode.InvalidParameterValue.name(), "STOREDQUERY_ID");
        }
        String id = parameterValue(storedQuery, "ID");
        // An absent parameter returns null and a blank one returns an empty string; both are
        // reported as missing.
        if (StringUtils.isEmpty(id)) {
            throw new OGCException(false, "Missing parameter ID", ExceptionCode.MissingParameterValue.name(), "ID");
        }
        // For "world.countries.12", first is 5 and last is 15, giving data source "world" and
        // dataset "countries". "a.b.c.1" gives dataset "b.c". A leading dot or only a single dot
        // is rejected.
        int first = id.indexOf('.');
        int last = id.lastIndexOf('.');
        if (first <= 0 || last <= first) {
            throw new OGCException(false, "Invalid feature id: " + id, ExceptionCode.InvalidParameterValue.name(), "ID");
        }
        FeatureQueryParameter parameter = new FeatureQueryParameter();
        parameter.datasourceName = id.substring(0, first);
        parameter.datasetName = id.substring(first + 1, last);
        parameter.queryParameter = new QueryParameter();
        // The query targets the dataset by name and asks for exactly one id.
        parameter.queryParameter.name = parameter.datasetName;
        parameter.queryParameter.ids = new int[] {AdhocQueryResolver.featureId(id)};
        List<FeatureQueryParameter> result = new ArrayList<FeatureQueryParameter>();
        result.add(parameter);
        return result;
    }

    /**
     * Matches the first parameter whose name equals name ignoring case. Its content pieces are
     * concatenated in order and trimmed. Returns null when no parameter matches.
     */
    private static String parameterValue(StoredQueryType storedQuery, String name) {
        for (ParameterType parameter : storedQuery.getParameter()) {
            if (name.equalsIgnoreCase(parameter.getName())) {
                StringBuilder value = new StringBuilder();
                for (Serializable content : parameter.getContent()) {
                    value.append(content);
                }
                return value.toString().trim();
            }
        }
        return null;
    }
}
