/*
 * Resolves a WFS 2.0 query expression into features from one or more datasets, then shapes them
 * either as GML feature members with a count and combined bounds, or as one GeoJSON collection.
 * Subclasses turn the expression into one FeatureQueryParameter per dataset. queryFeatureResults
 * fetches each dataset through the Data component and applies maxFeatures and startIndex across
 * the datasets in list order. Both public entry points then post-process the resulting
 * FeatureResult list. The components wrapper and WFS config given to the constructor serve every
 * dataset, namespace and feature-type lookup.
 */
package com.torrerio.services.wfs.v_2_0.impl;

import com.google.common.annotations.VisibleForTesting;
import com.torrerio.services.OGCException;
import com.torrerio.services.components.Data;
import com.torrerio.services.components.DataException;
import com.torrerio.services.components.commontypes.DatasetInfo;
import com.torrerio.services.components.commontypes.Geometry;
import com.torrerio.services.components.commontypes.GetFeatureParameters;
import com.torrerio.services.components.commontypes.PrjCoordSys;
import com.torrerio.services.components.commontypes.QueryParameter;
import com.torrerio.services.components.commontypes.Rectangle2D;
import com.torrerio.services.components.commontypes.SpatialQueryMode;
import com.torrerio.services.general.ComponentsWrapper;
import com.torrerio.services.ietf.geojson.Converter;
import com.torrerio.services.ietf.geojson.FeatureCollection;
import com.torrerio.services.protocols.wfs.commontypes.FeatureType;
import com.torrerio.services.protocols.wfs.commontypes.Property;
import com.torrerio.services.protocols.wfs.v_1_0_0.FeatureMember;
import com.torrerio.services.wfs.WFSConfig;

import java.util.ArrayList;
import java.util.List;

import javax.xml.namespace.QName;

import net.opengis.filter.v_2_0.AbstractQueryExpressionType;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;

public abstract class QueryResolverBase {
    protected ComponentsWrapper componentsWrapper;
    protected WFSConfig wfsConfig;

    /**
     * Subclasses split the request into one entry per dataset; the order of the returned list sets
     * the order in which the datasets use up startIndex and maxFeatures.
     */
    public abstract List<FeatureQueryParameter> getFeatureQueryParameters(AbstractQueryExpressionType aqet) throws OGCException;

    /**
     * Used only by resolverGetGeojsonFeatureCollection to turn fetched features into GeoJSON
     * features; each resolver has its own instance.
     */
    private Converter converter=new Converter();

    public QueryResolverBase(ComponentsWrapper componentsWrapper, WFSConfig config) {
        this.componentsWrapper = componentsWrapper;
        this.wfsConfig = config;
    }

    /**
     * totalCount sums the fetched count of each queried dataset, including datasets whose features
     * all fell before startIndex, while currentCount is only the number of members returned; e.g.
     * datasets fetching 12 and 13 features with 10 returned give totalCount 25 and currentCount
     * 10.
     */
    public QueryResult resolver(AbstractQueryExpressionType aqet, int maxFeatures, int startIndex) throws OGCException, DataException {
        List<FeatureMember> featureMembers = new ArrayList<FeatureMember>();
        List<Rectangle2D> totalFeatureBounds = new ArrayList<Rectangle2D>();
        int total = 0;

        List<FeatureQueryParameter> parameters = getFeatureQueryParameters(aqet);
        List<FeatureResult> postprocess = queryFeatureResults(parameters, maxFeatures, startIndex);

        for (FeatureResult featureResult : postprocess) {
            total += featureResult.totalCount;
            // A null list means the dataset was only counted, because all of its features lay
            // before startIndex.
            if (featureResult.featureList == null) {
                continue;
            }

            // Bounds come only from returned features, and a feature with no geometry adds none.
            totalFeatureBounds.addAll(collectBounds(featureResult.featureList));
            featureMembers.addAll(toFeatureMembers(featureResult.featureList,
                featureResult.featureType, featureResult.prjCoordSys, featureResult.geometryRequested));
        }

        QueryResult queryResult = new QueryResult();
        queryResult.featureMembers = featureMembers;
        queryResult.totalCount = total;
        queryResult.currentCount = featureMembers.size();

        // When no returned feature has a geometry, bounds stays null and no empty union is built.
        if (totalFeatureBounds.size() > 0) {
            queryResult.bounds = Rectangle2D.union(totalFeatureBounds.toArray(new Rectangle2D[totalFeatureBounds.size()]));
        }

        return queryResult;
    }

    /**
     * Runs the same query and paging as resolver but yields one GeoJSON FeatureCollection; no
     * counts or bounds are computed.
     */
    public final FeatureCollection resolverGetGeojsonFeatureCollection(AbstractQueryExpressionType aqet, int maxFeatures, int startIndex)
        throws OGCException, DataException {
        List<FeatureQueryParameter> parameters = getFeatureQueryParameters(aqet);
        List<FeatureResult> postprocess = queryFeatureResults(parameters, maxFeatures, startIndex);
        FeatureCollection geojsonFeatureCollection = new FeatureCollection();
        for (FeatureResult featureResult : postprocess) {
            if (featureResult.featureList == null) {
                continue;
            }
            // -1 marks a dataset without a coordinate system and is passed on as the string "-1".
            int srid = -1;
            if (featureResult.prjCoordSys != null) {
                srid = featureResult.prjCoordSys.epsgCode;
            }
            FeatureCollection featureCollection = converter.fromiServerFeatures(featureResult.featureList, featureResult.featureType, true, String.valueOf(srid));
            // While the accumulator has no features array, the first converted collection replaces
            // it whole, so any other fields of the result come from that collection; later
            // collections only append their features.
            if (geojsonFeatureCollection.features == null) {
                geojsonFeatureCollection = featureCollection;
            } else {
                geojsonFeatureCollection.features = ArrayUtils.addAll(geojsonFeatureCollection.features, featureCollection.features);
            }
        }
        return geojsonFeatureCollection;
    }

    /**
     * Pages across the datasets as if their results were one sequence: skipped datasets use up
     * startIndex, and restFeatures counts down the page. Example with maxFeatures 10 and
     * startIndex 15: a dataset with 12 features is only counted and leaves startIndex at 3; the
     * next, with 13, returns its features 3 to 12, which fills the page and ends the loop.
     */
    private List<FeatureResult> queryFeatureResults(List<FeatureQueryParameter> parameters, int maxFeatures, int startIndex) throws DataException, OGCException {
        List<FeatureResult> queryResults = new ArrayList<FeatureResult>();
        int restFeatures = maxFeatures;
        for (FeatureQueryParameter parameter : parameters) {
            FeatureResult featureResult = new FeatureResult();

            QName datasetNameQName = CommonUtil.getNamespace(parameter.datasourceName, parameter.datasetName, wfsConfig.namespaceConfig);
            DatasetInfo datasetInfo = CommonUtil.getDatasetInfo(componentsWrapper, datasetNameQName);
            com.torrerio.services.protocols.wfs.commontypes.FeatureType describeFeatureType = CommonUtil.getDescribeFeatureType(componentsWrapper, datasetNameQName);
            // This reads parameter.queryParameter.fields, so queryParameter must be non-null here,
            // even though fetchFeatures accepts null.
            boolean geometryRequested = containsGeometryField(parameter.queryParameter.fields, describeFeatureType.propertyList);

            featureResult.prjCoordSys = datasetInfo.prjCoordSys;
            featureResult.featureType = describeFeatureType;
            featureResult.geometryRequested = geometryRequested;

            // The local startIndex already reflects earlier datasets, so the limit covers the part
            // still to skip plus the page; only the SQL path in fetchFeatures applies this limit.
            List<com.torrerio.services.components.commontypes.Feature> features = fetchFeatures(parameter, 0, maxFeatures + startIndex);

            int total = features.size();
            featureResult.totalCount = total;
            List<com.torrerio.services.components.commontypes.Feature> candidateFeatures = null;
            // A maxFeatures of zero or less turns paging off: every fetched feature is returned
            // and startIndex is ignored.
            if (maxFeatures <= 0) {
                candidateFeatures = features;
            } else {
                // Once the page is full, the loop ends before adding a result, so the remaining
                // datasets are neither returned nor counted in the totals.
                if (restFeatures <= 0) {
                    break;
                }

                if (startIndex < features.size()) {
                    // Everything from startIndex to the end fits in the rest of the page; e.g. 10
                    // left and 13 features from index 3 takes all 10 and leaves 0.
                    if (restFeatures >= features.size() - startIndex) {
                        restFeatures -= features.size() - startIndex;
                        // subList is a view over the fetched list, not a copy.
                        candidateFeatures = features.subList(startIndex, features.size());
                        // 用完了，之后无需处理startIndex
                        startIndex = 0;
                    } else {
                        // features足够用
                        candidateFeatures = features.subList(startIndex, startIndex + restFeatures);
                        startIndex = 0;
                        restFeatures = 0;
                    }
                } else {
                    // 本数据集的结果全部落在起始位置之前，只计数不返回要素
                    startIndex -= features.size();
                }
            }

            featureResult.featureList = candidateFeatures;
            queryResults.add(featureResult);

        }

        return queryResults;
    }

    /**
     * One per-dataset query built by a subclass; fetchFeatures prefers a valid bbox, then geometry
     * with spatialQueryMode, then ids, and last the SQL query in queryParameter.
     */
    static protected class FeatureQueryParameter {
        public String datasourceName;
        public String datasetName;
        public QueryParameter queryParameter;
        public Geometry geometry;
        public SpatialQueryMode spatialQueryMode;
        public Rectangle2D bbox;
    }

    /**
     * Per-dataset outcome: featureList is null when the dataset was counted but contributed no
     * features, and totalCount is the number fetched, not the number returned.
     */
    static protected class FeatureResult {
        public List<com.torrerio.services.components.commontypes.Feature> featureList;
        public PrjCoordSys prjCoordSys;
        boolean geometryRequested;
        com.torrerio.services.protocols.wfs.commontypes.FeatureType featureType;
        int totalCount;
    }

    /**
     * Result of resolver; bounds is null when no returned feature has a geometry.
     */
    static public class QueryResult {
        public List<FeatureMember> featureMembers;
        public Rectangle2D bounds;
        public int totalCount;
        public int currentCount;
    }

    /**
     * A null or empty fields array means all fields and gives true. Otherwise the geometry
     * property's name must appear in fields exactly as the QName string form, which carries the
     * namespace in braces when there is one. A type with no geometry property gives false.
     */
    @VisibleForTesting
    boolean containsGeometryField(final String[] fields, final List<Property> properties) {
        if (ArrayUtils.isEmpty(fields)) {
            return true;
        }

        Property geometryProp = findGeometryProperty(properties);

        if (geometryProp != null && ArrayUtils.contains(fields, geometryProp.name.toString())) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * The first GML-typed property is taken as the geometry everywhere in this class; null when
     * the type has none.
     */
    private Property findGeometryProperty(final List<Property> properties) {
        for (Property property : properties) {
            if (property.type.isGMLType()) {
                return property;
            }
        }

        return null;
    }

    /**
     * Picks one query kind by precedence: a valid bbox (intersect), a geometry with a mode,
     * non-empty ids, and otherwise an SQL query. The attribute filter and fields are carried into
     * the spatial queries. Only the SQL path uses startIndex and maxFeatures, e.g. 0 and 25 set
     * fromIndex 0 and toIndex 25.
     */
    private List<com.torrerio.services.components.commontypes.Feature> fetchFeatures(FeatureQueryParameter parameter, int startIndex, int maxFeatures) throws DataException {
        Data data = componentsWrapper.getData();
        String sfilter = null;
        String[] fields = null;
        int[] ids = null;
        QueryParameter queryParameter = parameter.queryParameter;
        String datasourceName = parameter.datasourceName;
        String datasetName = parameter.datasetName;
        // queryParameter may be null; filter, fields and ids each stay null unless set.
        if ((queryParameter != null) && (queryParameter.attributeFilter != null)) {
            sfilter = queryParameter.attributeFilter;
        }
        if ((queryParameter != null) && (queryParameter.fields != null)) {
            fields = queryParameter.fields;
        }
        if ((queryParameter != null) && (queryParameter.ids != null)) {
            ids = queryParameter.ids;
        }
        // bounding box里面的查询
        if (parameter.bbox != null && parameter.bbox.isValid()) {
            return data.getFeature(datasourceName, datasetName, Geometry.fromRect2D(parameter.bbox), SpatialQueryMode.INTERSECT, sfilter, fields);
        }
        // spatial 里面的查询
        if (parameter.geometry != null && parameter.spatialQueryMode != null) {
            return data.getFeature(datasourceName, datasetName, parameter.geometry, parameter.spatialQueryMode, sfilter, fields);
        }
        // An empty ids array falls through to the SQL query.
        if (ArrayUtils.isNotEmpty(ids)) {
            return data.getFeature(datasourceName, datasetName, ids, fields);
        }

        // The whole queryParameter, filter and fields included, goes to the SQL query.
        GetFeatureParameters.SQLParameters sqlParameters = new GetFeatureParameters.SQLParameters();
        sqlParameters.datasourceName = datasourceName;
        sqlParameters.queryParam = queryParameter;
        sqlParameters.fromIndex = startIndex;
        sqlParameters.toIndex = startIndex + maxFeatures;
        sqlParameters.maxFeatures = maxFeatures;
        return data.getFeature(sqlParameters).features;
    }

    /**
     * Converts the features in list order, so members keep the fetched order.
     */
    private List<FeatureMember> toFeatureMembers(List<com.torrerio.services.components.commontypes.Feature> features,
                                                 com.torrerio.services.protocols.wfs.commontypes.FeatureType featureType,
                                                 PrjCoordSys prj, boolean geometryRequested) throws OGCException {
        List<FeatureMember> featureMembers = new ArrayList<FeatureMember>();

        for (com.torrerio.services.components.commontypes.Feature feature : features) {
            featureMembers.add(toFeatureMember(featureType, feature, prj, geometryRequested));
        }

        return featureMembers;
    }

    /**
     * The member ID is prefix.localName.featureID, e.g. prefix sf, type Roads and feature 7 give
     * "sf.Roads.7". When requested and present, the geometry goes first in the property list. It is stamped
     * with the dataset's coordinate system, which changes the feature's own geometry object.
     */
    private FeatureMember toFeatureMember(com.torrerio.services.protocols.wfs.commontypes.FeatureType featureType,
                                          com.torrerio.services.components.commontypes.Feature feature, PrjCoordSys prj, boolean geometryRequested) throws OGCException {
        FeatureMember member = new FeatureMember();
        // The ID uses the QName prefix and local part only; the namespace URI is left out.
        String featureTypeQName = featureType.name.getPrefix() + '.' + featureType.name.getLocalPart();
        member.id = featureTypeQName + '.' + feature.getID();
        member.type = featureType;
        // A type with no GML-typed property gets no geometry, even when the feature carries one.
        if (geometryRequested && feature.geometry != null && findGeometryProperty(featureType.propertyList) != null) {
            Geometry geometry = feature.geometry;
            geometry.prjCoordSys = prj;
            Property prop = new Property(findGeometryProperty(featureType.propertyList));
            prop.value = geometry;
            member.propertyList.add(prop);
        }
        List<Property> properties = featureType.propertyList;

        // 存储大写字段名
        String[] fieldNames = new String[feature.fieldNames.length];
        // Field names and property names are both upper-cased, so matching ignores case; e.g.
        // field "name" matches property NAME.
        for (int i = 0; i < feature.fieldNames.length; i++) {
            fieldNames[i] = StringUtils.upperCase(feature.fieldNames[i]);
        }

        // Properties follow the feature type's order, and any property the feature did not return,
        // such as an unrequested field, is skipped.
        for (int i = 0; i < properties.size(); i++) {
            String propertyName = StringUtils.upperCase(properties.get(i).name.getLocalPart());
            int index = ArrayUtils.indexOf(fieldNames, propertyName);
            if (index < 0) {
                continue;
            }
            Property property = new Property(properties.get(i));
            // fieldValues is read at the matched index, so it must be parallel to fieldNames.
            property.value = feature.fieldValues[index];
            member.propertyList.add(property);
        }

        return member;
    }

    /**
     * Returns one bounds per feature with a geometry, and an empty list when no feature has one.
     */
    private List<Rectangle2D> collectBounds(List<com.torrerio.services.components.commontypes.Feature> featureList) {
        List<Rectangle2D> bounds = new ArrayList<Rectangle2D>();
        int listsize = featureList.size();
        for (int i = 0; i < listsize; i++) {
            com.torrerio.services.components.commontypes.Feature f = featureList.get(i);
            if (f.geometry == null) {
                continue;
            }
            bounds.add(featureList.get(i).geometry.getBounds());
        }

        return bounds;
    }
}
