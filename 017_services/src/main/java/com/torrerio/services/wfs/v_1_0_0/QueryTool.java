/*
 * Fills a Query from a type name and a property list, then runs it against either a Data or a
 * GeneralData component. The component call is chosen by the query's runtime subclass. Both
 * executors cut the result down to maxFeatures. setQuery calls DescribeFeatureType only when no
 * FeatureType is passed in.
 */
package com.torrerio.services.wfs.v_1_0_0;

import com.torrerio.services.OGCException;
import com.torrerio.services.components.Data;
import com.torrerio.services.components.DataException;
import com.torrerio.services.components.GeneralData;
import com.torrerio.services.components.commontypes.Feature;
import com.torrerio.services.components.commontypes.QueryParameter;
import com.torrerio.services.protocols.wfs.commontypes.FeatureType;
import com.torrerio.services.resource.OGCResource;
import com.torrerio.services.util.ResourceManager;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

/**
 * 填写 WFS 1.0.0 查询并在数据组件上执行。
 */
public class QueryTool {

    /**
     * Where clause that matches every row, used by the Data path when no attribute filter is
     * given.
     */
    private static final String SELECT_ALL = "1=1";

    private static ResourceManager ogcResource = new ResourceManager("com.torrerio.services.OGC");

    /**
     * 填写查询的数据源、数据集、要素类型与返回字段。featureType 为 null 时由 DescribeFeatureType 取得；
     * propertyNames 为逗号分隔的属性名（可带前缀），为空时返回全部字段，不含几何属性名时不返回几何对象。
     */
    public void setQuery(Query query, String prefix, String localPart, String propertyNames, FeatureType featureType,
            DescribeFeatureType describeFeatureType) throws OGCException {
        query.datasourceName = prefix;
        query.datasetName = localPart;
        FeatureType type = featureType;
        if (type == null) {
            // Throws INVALIDTYPENAME when the lookup yields null or no types; otherwise the first
            // type returned is used.
            FeatureType[] types = describeFeatureType.execute(prefix + ":" + localPart);
            if (types == null || types.length == 0) {
                throw new OGCException(false, ogcResource.getMessage(OGCResource.INVALIDTYPENAME.name()));
            }
            type = types[0];
        }
        query.type = type;
        // Blank means null, empty or whitespace only; in that case all fields and the geometry are
        // returned.
        if (StringUtils.isBlank(propertyNames)) {
            query.fields = null;
            query.includeGeometry = true;
            return;
        }
        // The type's first property is taken as the geometry property; a type with no properties
        // has none, so geometry is never included for it.
        String geometryName = type.propertyList.isEmpty() ? null : type.propertyList.get(0).name.getLocalPart();
        List<String> fields = new ArrayList<String>();
        boolean includeGeometry = false;
        // Example: with geometry property "the_geom", "ns:the_geom, ns:NAME,,AREA" gives fields
        // [NAME, AREA] and includeGeometry true; the empty item left by the double comma is
        // skipped.
        for (String name : propertyNames.split(",")) {
            String field = name.trim();
            // Only the text after the first colon is kept, so "a:b:c" becomes "b:c".
            int colon = field.indexOf(':');
            if (colon >= 0) {
                field = field.substring(colon + 1);
            }
            if (field.isEmpty()) {
                continue;
            }
            if (field.equals(geometryName)) {
                includeGeometry = true;
            } else {
                fields.add(field);
            }
        }
        // Naming only the geometry property leaves fields as an empty array rather than null.
        query.fields = fields.toArray(new String[fields.size()]);
        query.includeGeometry = includeGeometry;
    }

    /**
     * SpatialQuery and BoundsQuery extend NormalQuery, so they must be tested before the final
     * branch or they would run as plain attribute queries. On this path only a plain NormalQuery's
     * attributeFilter is used.
     */
    public List<Feature> executeQuery(Query query, Data data) throws DataException {
        List<Feature> features;
        if (query instanceof IDQuery) {
            features = data.getFeature(query.datasourceName, query.datasetName, ((IDQuery) query).ids, query.fields);
        } else if (query instanceof SpatialQuery) {
            SpatialQuery spatialQuery = (SpatialQuery) query;
            features = data.getFeature(query.datasourceName, query.datasetName, spatialQuery.geometry, spatialQuery.mode,
                    query.fields);
        } else if (query instanceof BoundsQuery) {
            features = data.getFeature(query.datasourceName, query.datasetName, ((BoundsQuery) query).bbox, query.fields);
        } else {
            String filter = ((NormalQuery) query).attributeFilter;
            QueryParameter queryParameter = new QueryParameter();
            queryParameter.name = query.datasetName;
            queryParameter.attributeFilter = StringUtils.isBlank(filter) ? SELECT_ALL : filter;
            queryParameter.fields = query.fields;
            features = data.getFeature(query.datasourceName, queryParameter);
        }
        return limit(features, query.maxFeatures);
    }

    /**
     * Unlike the Data overload, a blank filter is passed through unchanged. Spatial and bounds
     * queries also pass their attributeFilter, and the attribute branch hands maxFeatures to the
     * component.
     */
    public List<Feature> executeQuery(Query query, GeneralData generalData) {
        List<Feature> features;
        if (query instanceof IDQuery) {
            features = generalData.getFeature(query.datasourceName, query.datasetName, ((IDQuery) query).ids, query.fields);
        } else if (query instanceof SpatialQuery) {
            SpatialQuery spatialQuery = (SpatialQuery) query;
            features = generalData.getFeature(query.datasourceName, query.datasetName, spatialQuery.geometry,
                    spatialQuery.mode, spatialQuery.attributeFilter, query.fields);
        } else if (query instanceof BoundsQuery) {
            BoundsQuery boundsQuery = (BoundsQuery) query;
            features = generalData.getFeature(query.datasourceName, query.datasetName, boundsQuery.bbox,
                    boundsQuery.attributeFilter, query.fields);
        } else {
            QueryParameter queryParameter = new QueryParameter();
            queryParameter.name = query.datasetName;
            queryParameter.attributeFilter = ((NormalQuery) query).attributeFilter;
            queryParameter.fields = query.fields;
            features = generalData.getFeature(query.datasourceName, queryParameter, query.maxFeatures);
        }
        return limit(features, query.maxFeatures);
    }

    /**
     * When the list is longer than maxFeatures, returns a new list of the first maxFeatures items;
     * a null list, a negative limit (-1 means no limit) or a shorter list comes back unchanged.
     * Example: 5 features with maxFeatures 3 give the first 3, and maxFeatures 0 gives an empty
     * list.
     */
    private static List<Feature> limit(List<Feature> features, int maxFeatures) {
        if (features != null && maxFeatures >= 0 && features.size() > maxFeatures) {
            return new ArrayList<Feature>(features.subList(0, maxFeatures));
        }
        return features;
    }
}
