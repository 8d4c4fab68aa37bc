/*
 * Builds the WFS 2.0 request object for each operation. When the POST body was already decoded
 * into the expected type, it is returned unchanged; otherwise the object is assembled from KVP
 * values in RequestParameters. For GetFeature, a STOREDQUERY_ID yields one StoredQuery that
 * carries every non-standard KVP as a parameter. Otherwise one Query is built per type name, each
 * with the same PROPERTYNAME projection and either a ResourceId filter or the FILTER/BBOX
 * selection. GetPropertyValue reuses the GetFeature assembly and keeps its first query expression.
 * Transaction is accepted only as a POST body.
 */
package com.torrerio.services.wfs.v_2_0.impl;

import com.torrerio.services.OGCException;
import com.torrerio.services.wfs.v_2_0.OperationParameterParser;

import java.io.StringReader;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.xml.XMLConstants;
import javax.xml.bind.JAXBElement;
import javax.xml.bind.JAXBException;
import javax.xml.namespace.QName;

import net.opengis.filter.v_2_0.FilterType;
import net.opengis.filter.v_2_0.ResourceIdType;
import net.opengis.wfs.v_2_0.DescribeFeatureTypeType;
import net.opengis.wfs.v_2_0.DescribeStoredQueriesType;
import net.opengis.wfs.v_2_0.GetFeatureType;
import net.opengis.wfs.v_2_0.GetPropertyValueType;
import net.opengis.wfs.v_2_0.ParameterType;
import net.opengis.wfs.v_2_0.PropertyName;
import net.opengis.wfs.v_2_0.QueryType;
import net.opengis.wfs.v_2_0.StoredQueryType;
import net.opengis.wfs.v_2_0.TransactionType;

import org.apache.commons.lang3.StringUtils;

/**
 * 解析 WFS 2.0 的操作参数：POST 请求直接取请求体解析出的对象，KVP 请求按 WFS 2.0 的 KVP 编码组装。
 */
class DefaultOperationParameterParser implements OperationParameterParser {

    /** GetFeature 中不作为存储查询参数的 KVP 名称。 */
    private static final String[] STANDARD_PARAMETERS = new String[] {"SERVICE", "VERSION", "REQUEST", "OUTPUTFORMAT",
            "COUNT", "MAXFEATURES", "STARTINDEX", "STOREDQUERY_ID", "TYPENAMES", "TYPENAME", "PROPERTYNAME",
            "RESOURCEID", "FEATUREID", "RESULTTYPE", "TOKEN", "KEY", "FILTER", "BBOX", "VALUEREFERENCE", "SRSNAME",
            "NAMESPACES"};

    /** KVP 的 BBOX（minx,miny,maxx,maxy）所表示的 fes:BBOX 过滤条件。 */
    private static final String BBOX_FILTER = "<fes:Filter xmlns:fes=\"http://www.opengis.net/fes/2.0\" "
            + "xmlns:gml=\"http://www.opengis.net/gml/3.2\"><fes:BBOX><gml:Envelope><gml:lowerCorner>%s %s</gml:lowerCorner>"
            + "<gml:upperCorner>%s %s</gml:upperCorner></gml:Envelope></fes:BBOX></fes:Filter>";

    /**
     * JAXB list fields take JAXBElements, so Query, StoredQuery and PropertyName are wrapped
     * through this factory.
     */
    private static final net.opengis.wfs.v_2_0.ObjectFactory WFS_FACTORY = new net.opengis.wfs.v_2_0.ObjectFactory();
    private static final net.opengis.filter.v_2_0.ObjectFactory FES_FACTORY = new net.opengis.filter.v_2_0.ObjectFactory();

    /**
     * Source of both the decoded POST entity and the KVP values; every operation method reads it
     * afresh.
     */
    private RequestParameters parameters;

    DefaultOperationParameterParser(RequestParameters parameters) {
        this.parameters = parameters;
    }

    @Override
    public DescribeFeatureTypeType describeFeatureTypeParameter() throws OGCException {
        // A POST entity of the matching type bypasses KVP parsing entirely; the same check opens
        // each operation below.
        if (parameters.postEntity() instanceof DescribeFeatureTypeType) {
            return (DescribeFeatureTypeType) parameters.postEntity();
        }
        DescribeFeatureTypeType result = new DescribeFeatureTypeType();
        result.setVersion(parameters.version());
        result.setOutputFormat(parameters.get("OUTPUTFORMAT"));
        for (String name : typeNames()) {
            // Each type name keeps its datasource prefix as the QName prefix, through toQName.
            result.getTypeName().add(toQName(name));
        }
        return result;
    }

    @Override
    public GetFeatureType getFeaturePrameter() throws OGCException {
        if (parameters.postEntity() instanceof GetFeatureType) {
            return (GetFeatureType) parameters.postEntity();
        }
        GetFeatureType result = new GetFeatureType();
        result.setVersion(parameters.version());
        result.setOutputFormat(parameters.get("OUTPUTFORMAT"));
        // COUNT wins, and MAXFEATURES is read only when COUNT is empty. A blank value leaves the
        // count unset.
        result.setCount(toInteger("COUNT", StringUtils.defaultIfEmpty(parameters.get("COUNT"), parameters.get("MAXFEATURES"))));
        result.setStartIndex(toInteger("STARTINDEX", parameters.get("STARTINDEX")));

        String storedQueryId = parameters.get("STOREDQUERY_ID");
        // The stored-query branch returns early, so TYPENAMES, PROPERTYNAME, FILTER and the other
        // query KVPs are ignored when STOREDQUERY_ID is present.
        if (StringUtils.isNotEmpty(storedQueryId)) {
            StoredQueryType storedQuery = new StoredQueryType();
            storedQuery.setId(storedQueryId);
            for (Map.Entry<String, String> entry : parameters.getParameters().entrySet()) {
                // The check is an exact, case-sensitive match against the upper-case names in
                // STANDARD_PARAMETERS. Every other entry becomes a parameter with its raw string
                // value; for example, STOREDQUERY_ID=q1&ID=5 gives a parameter ID with content
                // "5".
                if (isStandardParameter(entry.getKey())) {
                    continue;
                }
                ParameterType parameter = new ParameterType();
                parameter.setName(entry.getKey());
                parameter.getContent().add(entry.getValue());
                storedQuery.getParameter().add(parameter);
            }
            result.getAbstractQueryExpression().add(WFS_FACTORY.createStoredQuery(storedQuery));
            return result;
        }

        List<String> typeNames = typeNames();
        // Without a stored query, at least one type name is required.
        if (typeNames.isEmpty()) {
            throw new OGCException(false, "Missing TYPENAMES or STOREDQUERY_ID", ExceptionCode.MissingParameterValue.name(),
                    "typeNames");
        }
        String[] propertyNames = split(parameters.get("PROPERTYNAME"));
        // RESOURCEID wins and FEATUREID is read only when it is empty; the value is a
        // comma-separated list.
        String[] resourceIds = split(StringUtils.defaultIfEmpty(parameters.get("RESOURCEID"), parameters.get("FEATUREID")));
        FilterType selection = null;
        // FILTER wins over BBOX. BBOX is turned into fes:Filter XML and parsed the same way, so
        // both give a FilterType.
        if (StringUtils.isNotEmpty(parameters.get("FILTER"))) {
            selection = readFilter("FILTER", parameters.get("FILTER"));
        } else if (StringUtils.isNotEmpty(parameters.get("BBOX"))) {
            selection = readFilter("BBOX", bboxFilter(parameters.get("BBOX")));
        }
        // For example, TYPENAMES=ds:a,ds:b&PROPERTYNAME=NAME gives two Queries, each projecting
        // NAME. The same selection object is wrapped for every query.
        for (String typeName : typeNames) {
            QueryType query = new QueryType();
            query.getTypeNames().add(typeName);
            for (String propertyName : propertyNames) {
                PropertyName property = new PropertyName();
                property.setValue(toQName(propertyName));
                query.getAbstractProjectionClause().add(WFS_FACTORY.createPropertyName(property));
            }
            // Resource ids override FILTER and BBOX. Each query lists every rid, and
            // AdhocQueryResolver later keeps only the rids whose prefix matches its dataset.
            if (resourceIds.length > 0) {
                FilterType filter = new FilterType();
                for (String rid : resourceIds) {
                    ResourceIdType resourceId = new ResourceIdType();
                    resourceId.setRid(rid);
                    filter.getId().add(FES_FACTORY.createResourceId(resourceId));
                }
                query.setAbstractSelectionClause(FES_FACTORY.createFilter(filter));
            } else if (selection != null) {
                query.setAbstractSelectionClause(FES_FACTORY.createFilter(selection));
            }
            result.getAbstractQueryExpression().add(WFS_FACTORY.createQuery(query));
        }
        return result;
    }

    @Override
    public TransactionType transactionPrameter() throws OGCException {
        if (parameters.postEntity() instanceof TransactionType) {
            return (TransactionType) parameters.postEntity();
        }
        // A KVP Transaction is rejected as OperationParsingFailed.
        throw new OGCException(false, "Transaction must be sent as an XML POST request",
                ExceptionCode.OperationParsingFailed.name(), "Transaction");
    }

    @Override
    public GetPropertyValueType getPropertyValuePrameter() throws OGCException {
        if (parameters.postEntity() instanceof GetPropertyValueType) {
            return (GetPropertyValueType) parameters.postEntity();
        }
        GetPropertyValueType result = new GetPropertyValueType();
        result.setVersion(parameters.version());
        result.setValueReference(parameters.get("VALUEREFERENCE"));
        // Reusing the GetFeature assembly gives the same type name, resource id, filter and
        // stored-query rules, including the error when neither TYPENAMES nor STOREDQUERY_ID is
        // given.
        GetFeatureType getFeature = getFeaturePrameter();
        result.setCount(getFeature.getCount());
        result.setStartIndex(getFeature.getStartIndex());
        if (!getFeature.getAbstractQueryExpression().isEmpty()) {
            // GetPropertyValue holds one query expression, so any queries after the first are
            // dropped.
            result.setAbstractQueryExpression(getFeature.getAbstractQueryExpression().get(0));
        }
        return result;
    }

    @Override
    public DescribeStoredQueriesType describeStoredQueriesParameter() throws OGCException {
        if (parameters.postEntity() instanceof DescribeStoredQueriesType) {
            return (DescribeStoredQueriesType) parameters.postEntity();
        }
        DescribeStoredQueriesType result = new DescribeStoredQueriesType();
        result.setVersion(parameters.version());
        // STOREDQUERY_ID is a comma-separated list here; when it is absent the list of ids stays
        // empty.
        for (String id : split(parameters.get("STOREDQUERY_ID"))) {
            result.getStoredQueryId().add(id);
        }
        return result;
    }

    private List<String> typeNames() {
        List<String> names = new ArrayList<String>();
        // TYPENAMES wins and TYPENAME is read only when it is empty; the names are split on commas
        // and trimmed.
        for (String name : split(StringUtils.defaultIfEmpty(parameters.get("TYPENAMES"), parameters.get("TYPENAME")))) {
            names.add(name);
        }
        return names;
    }

    private static boolean isStandardParameter(String name) {
        // A linear scan with exact matching; the list is short.
        for (String standard : STANDARD_PARAMETERS) {
            if (standard.equals(name)) {
                return true;
            }
        }
        return false;
    }

    /**
     * 形如 prefix:localName 的名称，前缀为数据源名。
     */
    private static QName toQName(String name) {
        // Splits at the first ':' and leaves the namespace URI empty, so the prefix carries the
        // datasource name. "ds:roads" gives prefix ds and local part roads; "roads" gives just a
        // local part.
        int index = name.indexOf(':');
        if (index < 0) {
            return new QName(name);
        }
        return new QName(XMLConstants.NULL_NS_URI, name.substring(index + 1), name.substring(0, index));
    }

    private static String[] split(String value) {
        if (StringUtils.isBlank(value)) {
            // A blank value gives an empty array, so callers can loop without checking for null.
            return new String[0];
        }
        // StringUtils.split drops empty tokens, so "a,,b" gives [a, b]; each token is then
        // trimmed.
        String[] values = StringUtils.split(value, ',');
        for (int i = 0; i < values.length; i++) {
            values[i] = values[i].trim();
        }
        return values;
    }

    private static BigInteger toInteger(String name, String value) throws OGCException {
        // A blank value gives null so the JAXB field stays unset; text that is not an integer is
        // reported under the given KVP name.
        if (StringUtils.isBlank(value)) {
            return null;
        }
        try {
            return new BigInteger(value.trim());
        } catch (NumberFormatException e) {
            throw new OGCException(false, "Invalid " + name + ": " + value, ExceptionCode.InvalidParameterValue.name(), name);
        }
    }

    /**
     * KVP 的 FILTER（fes:Filter 的 XML）以 WFS 2.0 绑定解析。
     */
    private static FilterType readFilter(String locator, String xml) throws OGCException {
        Object value;
        try {
            // Parsed with the shared WFS 2.0 JAXB context, so any root element known to it is
            // accepted at this step.
            value = DefaultWFSXMLEncoder.context().createUnmarshaller().unmarshal(new StringReader(xml));
        } catch (JAXBException e) {
            throw new OGCException(false, "Invalid " + locator + ": " + e.getMessage(), ExceptionCode.InvalidParameterValue.name(),
                    locator, e);
        }
        // The root may come back wrapped in a JAXBElement; it is unwrapped before the type check.
        value = value instanceof JAXBElement ? ((JAXBElement<?>) value).getValue() : value;
        if (!(value instanceof FilterType)) {
            throw new OGCException(false, "Invalid " + locator + ": not a fes:Filter", ExceptionCode.InvalidParameterValue.name(),
                    locator);
        }
        return (FilterType) value;
    }

    /**
     * BBOX=minx,miny,maxx,maxy[,crs] 为 fes:BBOX 过滤条件的 XML；坐标系不另外换算。
     */
    private static String bboxFilter(String bbox) throws OGCException {
        // Only the first four values are parsed, and a fifth, such as a CRS, is ignored. For
        // example, "10,20,30,40" gives lowerCorner "10.0 20.0" and upperCorner "30.0 40.0".
        String[] values = bbox.split(",");
        try {
            if (values.length < 4) {
                // Throwing NumberFormatException here sends a short list to the same catch as a
                // non-numeric value, so both give one InvalidParameterValue error.
                throw new NumberFormatException();
            }
            return String.format(BBOX_FILTER, Double.parseDouble(values[0].trim()), Double.parseDouble(values[1].trim()),
                    Double.parseDouble(values[2].trim()), Double.parseDouble(values[3].trim()));
        } catch (NumberFormatException e) {
            throw new OGCException(false, "Invalid BBOX: " + bbox, ExceptionCode.InvalidParameterValue.name(), "BBOX");
        }
    }
}
