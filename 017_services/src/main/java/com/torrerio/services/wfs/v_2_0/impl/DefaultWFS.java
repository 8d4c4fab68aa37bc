/*
 * Implements the WFS 2.0 operations over a ComponentsWrapper built from the given components and a
 * WFSConfig, with a default config when none is given. Capabilities list the feature types
 * returned by a DescribeFeatureType request with no type names, along with GET and POST endpoints
 * at the given URL. GetFeature and its GeoJSON variant run each query expression through a
 * resolver chosen by its type and share one COUNT budget and one STARTINDEX offset across
 * expressions. GetPropertyValue is built on getFeature, Transaction always fails, and stored
 * queries are listed by StoredQueriesManager and described by DescribeStoredQueries.
 */
package com.torrerio.services.wfs.v_2_0.impl;

import com.torrerio.services.OGCException;
import com.torrerio.services.components.DataException;
import com.torrerio.services.components.commontypes.DatasetInfo;
import com.torrerio.services.general.ComponentsWrapper;
import com.torrerio.services.ogc.ServiceDescription;
import com.torrerio.services.ogc.ServiceIdentification;
import com.torrerio.services.protocols.wfs.commontypes.FeatureType;
import com.torrerio.services.protocols.wfs.commontypes.Property;
import com.torrerio.services.protocols.wfs.v_1_0_0.FeatureCollection;
import com.torrerio.services.protocols.wfs.v_1_0_0.FeatureMember;
import com.torrerio.services.protocols.wfs.v_2_0.WFS20;
import com.torrerio.services.utils.Utils;
import com.torrerio.services.wfs.WFSConfig;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.GregorianCalendar;
import java.util.List;

import javax.xml.bind.JAXBElement;
import javax.xml.datatype.DatatypeConfigurationException;
import javax.xml.datatype.DatatypeFactory;

import net.opengis.filter.v_2_0.AbstractQueryExpressionType;
import net.opengis.ows.v_1_1_0.DCP;
import net.opengis.ows.v_1_1_0.HTTP;
import net.opengis.ows.v_1_1_0.Operation;
import net.opengis.ows.v_1_1_0.OperationsMetadata;
import net.opengis.ows.v_1_1_0.RequestMethodType;
import net.opengis.wfs.v_2_0.DescribeFeatureTypeType;
import net.opengis.wfs.v_2_0.DescribeStoredQueriesResponseType;
import net.opengis.wfs.v_2_0.DescribeStoredQueriesType;
import net.opengis.wfs.v_2_0.FeatureTypeListType;
import net.opengis.wfs.v_2_0.FeatureTypeType;
import net.opengis.wfs.v_2_0.GetFeatureType;
import net.opengis.wfs.v_2_0.GetPropertyValueType;
import net.opengis.wfs.v_2_0.ListStoredQueriesResponseType;
import net.opengis.wfs.v_2_0.MemberPropertyType;
import net.opengis.wfs.v_2_0.StoredQueryType;
import net.opengis.wfs.v_2_0.Title;
import net.opengis.wfs.v_2_0.TransactionResponseType;
import net.opengis.wfs.v_2_0.TransactionType;
import net.opengis.wfs.v_2_0.ValueCollectionType;
import net.opengis.wfs.v_2_0.WFSCapabilitiesType;

import org.apache.commons.lang3.StringUtils;

/**
 * WFS 2.0 服务的实现：要素类型取自组件中各数据源的矢量数据集，查询由 wfs:Query 与存储查询的解析器完成。
 */
public class DefaultWFS implements WFS20 {

    /**
     * Used both as the capabilities version and as serviceTypeVersion.
     */
    private static final String VERSION = "2.0.0";

    /**
     * The operations advertised in capabilities; Transaction is left out because transaction()
     * always rejects it.
     */
    private static final String[] OPERATIONS = new String[] {"GetCapabilities", "DescribeFeatureType", "GetFeature",
            "GetPropertyValue", "ListStoredQueries", "DescribeStoredQueries"};

    private static final net.opengis.ows.v_1_1_0.ObjectFactory OWS_FACTORY = new net.opengis.ows.v_1_1_0.ObjectFactory();

    private ComponentsWrapper componentsWrapper;

    private WFSConfig config;

    public DefaultWFS(List<Object> components, WFSConfig config) {
        this.componentsWrapper = new ComponentsWrapper(components);
        // A null config is replaced by a default WFSConfig, so later reads of config fields need
        // no null check.
        this.config = config == null ? new WFSConfig() : config;
    }

    @Override
    public WFSCapabilitiesType getCapabilitiesType(String url) throws OGCException {
        WFSCapabilitiesType capabilities = new WFSCapabilitiesType();
        capabilities.setVersion(VERSION);
        capabilities.setServiceIdentification(Utils.generateServiceIdentification(serviceIdentification()));
        if (config.provider != null) {
            capabilities.setServiceProvider(Utils.generateServiceProvider(config.provider));
        }
        capabilities.setOperationsMetadata(operationsMetadata(url));

        FeatureTypeListType featureTypeList = new FeatureTypeListType();
        // An empty DescribeFeatureTypeType names no types, and every description it returns
        // becomes a capabilities entry.
        for (FeatureType featureType : describeFeatureType(new DescribeFeatureTypeType())) {
            featureTypeList.getFeatureType().add(toFeatureTypeType(featureType));
        }
        capabilities.setFeatureTypeList(featureTypeList);
        return capabilities;
    }

    /**
     * 服务标识取自配置的 identification；没有时取服务描述。
     */
    private ServiceIdentification serviceIdentification() {
        ServiceIdentification identification = new ServiceIdentification();
        // A configured identification wins over the service description, and the two are never
        // merged.
        if (config.identification != null) {
            identification.title = config.identification.title;
            identification.description = config.identification.description;
            identification.keywords = config.identification.keywords;
            identification.fees = config.identification.fees;
            identification.accessConstraints = config.identification.accessConstraints;
        } else if (config.serviceDescription != null) {
            ServiceDescription description = config.serviceDescription;
            identification.title = description.title;
            identification.description = description.serviceAbstract;
            // The description holds keywords as an array, which is converted to a list.
            identification.keywords = description.keywords == null ? null : Arrays.asList(description.keywords);
            identification.fees = description.fees;
            identification.accessConstraints = description.accessConstraints;
        }
        // Keywords are never left null, even when neither source is configured.
        if (identification.keywords == null) {
            identification.keywords = new ArrayList<String>();
        }
        // Type and version are always set, whatever the config says.
        identification.serviceType = "WFS";
        identification.serviceTypeVersion = VERSION;
        return identification;
    }

    private static OperationsMetadata operationsMetadata(String url) {
        OperationsMetadata metadata = new OperationsMetadata();
        // Each operation gets one DCP with GET and POST both pointing at the same URL.
        for (String name : OPERATIONS) {
            Operation operation = new Operation();
            operation.setName(name);
            RequestMethodType get = new RequestMethodType();
            get.setHref(url);
            RequestMethodType post = new RequestMethodType();
            post.setHref(url);
            HTTP http = new HTTP();
            http.getGetOrPost().add(OWS_FACTORY.createHTTPGet(get));
            http.getGetOrPost().add(OWS_FACTORY.createHTTPPost(post));
            DCP dcp = new DCP();
            dcp.setHTTP(http);
            operation.getDCP().add(dcp);
            metadata.getOperation().add(operation);
        }
        return metadata;
    }

    private FeatureTypeType toFeatureTypeType(FeatureType featureType) throws OGCException {
        FeatureTypeType result = new FeatureTypeType();
        result.setName(featureType.name);
        Title title = new Title();
        title.setValue(featureType.name.getLocalPart());
        result.getTitle().add(title);
        DatasetInfo datasetInfo;
        try {
            datasetInfo = CommonUtil.getDatasetInfo(componentsWrapper, featureType.name);
        } catch (DataException e) {
            throw new OGCException(false, e.getMessage(), ExceptionCode.NoApplicableCode.name(), "", e);
        }
        // A positive EPSG code becomes the default CRS as an OGC URN; for example, 4326 gives
        // "urn:ogc:def:crs:EPSG::4326". Without one, NoCRS is declared.
        if (datasetInfo != null && datasetInfo.prjCoordSys != null && datasetInfo.prjCoordSys.epsgCode > 0) {
            result.setDefaultCRS("urn:ogc:def:crs:EPSG::" + datasetInfo.prjCoordSys.epsgCode);
        } else {
            result.setNoCRS(new FeatureTypeType.NoCRS());
        }
        return result;
    }

    @Override
    public FeatureType[] describeFeatureType(DescribeFeatureTypeType parameter) throws OGCException {
        return new DescribeFeatureType(parameter, componentsWrapper).execute();
    }

    @Override
    public FeatureCollection getFeature(GetFeatureType parameter) throws OGCException {
        FeatureCollection collection = new FeatureCollection();
        // Bounds start as null, so the first result's bounds are taken as they are and later ones
        // are unioned in.
        collection.bounds = null;
        int count = maxFeatures(parameter);
        int startIndex = parameter.getStartIndex() == null ? 0 : parameter.getStartIndex().intValue();
        try {
            for (JAXBElement<?> element : parameter.getAbstractQueryExpression()) {
                AbstractQueryExpressionType query = (AbstractQueryExpressionType) element.getValue();
                QueryResolverBase resolverBase = resolver(query);
                QueryResolverBase.QueryResult result = resolverBase.resolver(query, count, startIndex);
                // Example: with startIndex 15, a first query whose totalCount is 10 returns
                // nothing, so the next query starts at offset 5.
                if (result.featureMembers.isEmpty() && startIndex > 0) {
                    // 本查询的要素全部落在起始偏移之前，偏移减去其要素数后交给下一个查询
                    startIndex -= result.totalCount;
                    continue;
                }
                // Once a query returns features, later queries start from their beginning.
                startIndex = 0;
                collection.memberList.addAll(result.featureMembers);
                if (result.bounds != null) {
                    collection.bounds = collection.bounds == null ? result.bounds
                            : com.torrerio.services.components.commontypes.Rectangle2D.union(
                                    new com.torrerio.services.components.commontypes.Rectangle2D[] {collection.bounds,
                                            result.bounds});
                }
                // A count that is not positive means no limit and is never decreased. Otherwise
                // the remaining budget goes to the next query; for example, count 10 with 6
                // returned leaves 4, and reaching 0 stops the loop.
                if (count > 0) {
                    count -= result.featureMembers.size();
                    if (count <= 0) {
                        break;
                    }
                }
            }
        } catch (DataException e) {
            throw new OGCException(false, e.getMessage(), ExceptionCode.NoApplicableCode.name(), "", e);
        }
        return collection;
    }

    @Override
    public com.torrerio.services.ietf.geojson.FeatureCollection getGeojsonFeatureCollection(GetFeatureType parameter)
            throws OGCException {
        int count = maxFeatures(parameter);
        int startIndex = parameter.getStartIndex() == null ? 0 : parameter.getStartIndex().intValue();
        com.torrerio.services.ietf.geojson.FeatureCollection collection = new com.torrerio.services.ietf.geojson.FeatureCollection();
        try {
            for (JAXBElement<?> element : parameter.getAbstractQueryExpression()) {
                AbstractQueryExpressionType query = (AbstractQueryExpressionType) element.getValue();
                QueryResolverBase resolverBase = resolver(query);
                com.torrerio.services.ietf.geojson.FeatureCollection part =
                        resolverBase.resolverGetGeojsonFeatureCollection(query, count, startIndex);
                int returned = part.features == null ? 0 : part.features.length;
                if (returned == 0 && startIndex > 0) {
                    // 本查询的要素全部落在起始偏移之前，偏移减去其要素数后交给下一个查询
                    startIndex -= resolverBase.resolver(query, count, startIndex).totalCount;
                    continue;
                }
                startIndex = 0;
                // While the collection has no features, the next part replaces it outright, other
                // fields included; after that only feature arrays are appended.
                if (collection.features == null) {
                    collection = part;
                } else if (part.features != null) {
                    collection.features = org.apache.commons.lang3.ArrayUtils.addAll(collection.features, part.features);
                }
                if (count > 0) {
                    count -= returned;
                    if (count <= 0) {
                        break;
                    }
                }
            }
        } catch (DataException e) {
            throw new OGCException(false, e.getMessage(), ExceptionCode.NoApplicableCode.name(), "", e);
        }
        return collection;
    }

    /**
     * COUNT 未给出时用配置的最大要素数。
     */
    private int maxFeatures(GetFeatureType parameter) {
        // COUNT overrides the configured maximum.
        return parameter.getCount() == null ? config.maxFeatures : parameter.getCount().intValue();
    }

    private QueryResolverBase resolver(AbstractQueryExpressionType query) throws OGCException {
        // A new resolver is made for each query expression, and any expression that is neither a
        // StoredQuery nor a Query is OptionNotSupported.
        if (query instanceof StoredQueryType) {
            return new StoredQueryResolver(componentsWrapper, config);
        }
        if (query instanceof net.opengis.wfs.v_2_0.QueryType) {
            return new AdhocQueryResolver(componentsWrapper, config);
        }
        throw new OGCException(false, "Unsupported query expression", ExceptionCode.OptionNotSupported.name(), "Query");
    }

    @Override
    public TransactionResponseType transaction(TransactionType parameter) throws OGCException {
        throw new OGCException(false, "Transaction is not supported by this WFS 2.0 service",
                ExceptionCode.OperationNotSupported.name(), "Transaction");
    }

    @Override
    public ValueCollectionType getPropertyValue(GetPropertyValueType parameter) throws OGCException {
        // valueReference 为属性名（可带 数据源名: 前缀），取查询到的每个要素的该属性值
        String valueReference = parameter.getValueReference();
        // Checked before any query runs.
        if (StringUtils.isEmpty(valueReference)) {
            throw new OGCException(false, "Missing valueReference", ExceptionCode.MissingParameterValue.name(),
                    "valueReference");
        }
        // Drops everything up to the first ':', so "ds:NAME" gives "NAME"; with no colon, indexOf
        // gives -1 and the whole string is kept.
        String propertyName = valueReference.substring(valueReference.indexOf(':') + 1);
        // Wrapping the single query in a GetFeature with the same count and startIndex gives it
        // the same paging as getFeature.
        GetFeatureType getFeature = new GetFeatureType();
        getFeature.setCount(parameter.getCount());
        getFeature.setStartIndex(parameter.getStartIndex());
        if (parameter.getAbstractQueryExpression() != null) {
            getFeature.getAbstractQueryExpression().add(parameter.getAbstractQueryExpression());
        }
        ValueCollectionType values = new ValueCollectionType();
        for (FeatureMember member : getFeature(getFeature).memberList) {
            for (Property property : member.propertyList) {
                // Matching is case-insensitive on the local part; properties with null values are
                // skipped.
                if (property.value == null || !propertyName.equalsIgnoreCase(property.name.getLocalPart())) {
                    continue;
                }
                // One geometry value aborts the whole request rather than being skipped.
                if (property.value instanceof com.torrerio.services.components.commontypes.Geometry) {
                    throw new OGCException(false, "Only attribute values can be returned by GetPropertyValue",
                            ExceptionCode.OptionNotSupported.name(), "valueReference");
                }
                MemberPropertyType value = new MemberPropertyType();
                value.getContent().add(property.value.toString());
                values.getMember().add(value);
            }
        }
        // No total is computed, so numberMatched is "unknown" and numberReturned is the number of
        // values gathered.
        values.setNumberMatched("unknown");
        values.setNumberReturned(BigInteger.valueOf(values.getMember().size()));
        try {
            // The timestamp is the current time in the default time zone.
            values.setTimeStamp(DatatypeFactory.newInstance().newXMLGregorianCalendar(new GregorianCalendar()));
        } catch (DatatypeConfigurationException e) {
            throw new OGCException(false, e.getMessage(), ExceptionCode.NoApplicableCode.name(), "", e);
        }
        return values;
    }

    @Override
    public ListStoredQueriesResponseType listStoredQueries() throws OGCException {
        ListStoredQueriesResponseType response = new ListStoredQueriesResponseType();
        // Every stored query known to the shared StoredQueriesManager instance is listed.
        response.setStoredQuery(StoredQueriesManager.instance().listAll());
        return response;
    }

    @Override
    public DescribeStoredQueriesResponseType describeStoredQueries(DescribeStoredQueriesType parameter) throws OGCException {
        // Description is delegated with the same components used for queries.
        return new DescribeStoredQueries(parameter, componentsWrapper).execute();
    }
}
