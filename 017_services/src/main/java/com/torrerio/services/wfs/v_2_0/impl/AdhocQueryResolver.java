/*
 * Turns one wfs:Query into a list of FeatureQueryParameter, one for each entry of typeNames that
 * splits into a datasource and a dataset that exist; any other type name fails the whole call with
 * InvalidParameterValue. The field list from the PropertyName projection is worked out once and
 * shared by every entry. When the filter holds ResourceIds, each dataset keeps only the ids whose
 * prefix names it, and a dataset left with none is dropped. Any other filter goes through the WFS
 * 1.0.0 FilterReader100 and FilterExecutor and becomes a bbox, a geometry with a spatial mode, or
 * an SQL attribute filter on the entry.
 */
package com.torrerio.services.wfs.v_2_0.impl;

import com.torrerio.services.OGCException;
import com.torrerio.services.components.DataException;
import com.torrerio.services.components.commontypes.QueryParameter;
import com.torrerio.services.general.ComponentsWrapper;
import com.torrerio.services.ogc.filter.BBOX;
import com.torrerio.services.ogc.filter.Filter;
import com.torrerio.services.ogc.filter.FilterReader100;
import com.torrerio.services.wfs.WFSConfig;
import com.torrerio.services.wfs.v_1_0_0.FilterExecutor;
import com.torrerio.services.wfs.v_1_0_0.NormalQuery;
import com.torrerio.services.wfs.v_1_0_0.SpatialQuery;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.JAXBElement;
import javax.xml.bind.JAXBException;
import javax.xml.namespace.QName;
import javax.xml.transform.dom.DOMResult;

import net.opengis.filter.v_2_0.AbstractIdType;
import net.opengis.filter.v_2_0.AbstractQueryExpressionType;
import net.opengis.filter.v_2_0.FilterType;
import net.opengis.filter.v_2_0.ResourceIdType;
import net.opengis.wfs.v_2_0.PropertyName;
import net.opengis.wfs.v_2_0.QueryType;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * wfs:Query 的查询：typeNames 的每个类型名（数据源名:数据集名）查一个数据集，PropertyName 给出返回字段，
 * fes:ResourceId 给出要素 ID（形如 数据源名.数据集名.ID），其他 fes:Filter 给出查询条件（见 select）。
 */
class AdhocQueryResolver extends QueryResolverBase {

    /**
     * Wraps a FilterType in an fes:Filter JAXBElement so that toElement can marshal it as a root
     * element.
     */
    private static final net.opengis.filter.v_2_0.ObjectFactory FES_FACTORY = new net.opengis.filter.v_2_0.ObjectFactory();

    AdhocQueryResolver(ComponentsWrapper componentsWrapper, WFSConfig config) {
        super(componentsWrapper, config);
    }

    @Override
    public List<FeatureQueryParameter> getFeatureQueryParameters(AbstractQueryExpressionType aqet) throws OGCException {
        // The field list, the filter and the id check are worked out once, before the loop, and
        // reused for every type name.
        QueryType query = (QueryType) aqet;
        String[] fields = fields(query);
        JAXBElement<?> selection = query.getAbstractSelectionClause();
        FilterType filter = selection == null ? null : (FilterType) selection.getValue();
        // Here ids is only a flag: non-null means the selection is a ResourceId filter. The ids
        // each dataset gets come from idsOf. Because featureId runs on every rid here, one
        // unparsable id fails the whole query, even an id that belongs to another dataset.
        int[] ids = ids(filter);
        List<FeatureQueryParameter> result = new ArrayList<FeatureQueryParameter>();
        for (String typeName : query.getTypeNames()) {
            // StringUtils.split treats runs of ':' as a single separator and drops empty tokens,
            // so "ds:roads" gives [ds, roads] and a bare "roads" gives one token and is rejected.
            String[] names = StringUtils.split(typeName, ':');
            // The || short-circuits, so exists, which goes to the components, runs only when there
            // are exactly two parts.
            if (names.length != 2 || !exists(names[0], names[1])) {
                throw new OGCException(false, "Unknown type name: " + typeName, ExceptionCode.InvalidParameterValue.name(),
                        "typeNames");
            }
            FeatureQueryParameter parameter = new FeatureQueryParameter();
            parameter.datasourceName = names[0];
            parameter.datasetName = names[1];
            parameter.queryParameter = new QueryParameter();
            // The query is named by the dataset alone; the datasource travels separately in
            // datasourceName.
            parameter.queryParameter.name = names[1];
            parameter.queryParameter.fields = fields;
            // Example: rids "ds.roads.5" and "ds.rivers.7" with type name ds:roads give ids [5]. A
            // type name whose dataset matches no rid gets an empty array and is skipped on the
            // next line, so it adds nothing to the result.
            parameter.queryParameter.ids = ids == null ? null : idsOf(filter, names[0], names[1]);
            if (ids != null && parameter.queryParameter.ids.length == 0) {
                continue;
            }
            // ResourceIds take precedence: when ids exist, the filter's other conditions are never
            // turned into a query.
            if (filter != null && ids == null) {
                select(filter, parameter);
            }
            result.add(parameter);
        }
        return result;
    }

    private boolean exists(String datasourceName, String datasetName) throws OGCException {
        try {
            // A dataset counts as existing when the components return non-null info for it. A
            // DataException from the lookup becomes NoApplicableCode.
            return componentsWrapper.getDatasetInfo(datasourceName, datasetName) != null;
        } catch (DataException e) {
            throw new OGCException(false, e.getMessage(), ExceptionCode.NoApplicableCode.name(), "", e);
        }
    }

    /**
     * PropertyName 的本地名；没有时返回 null，即全部字段。
     */
    private static String[] fields(QueryType query) {
        List<String> fields = new ArrayList<String>();
        for (Object clause : query.getAbstractProjectionClause()) {
            // Projection clauses may arrive wrapped in a JAXBElement or bare, so both forms are
            // unwrapped.
            Object value = clause instanceof JAXBElement ? ((JAXBElement<?>) clause).getValue() : clause;
            if (value instanceof PropertyName && ((PropertyName) value).getValue() != null) {
                QName name = ((PropertyName) value).getValue();
                // Only the local part is kept, so ds:NAME becomes NAME. PropertyNames with no
                // value are skipped.
                fields.add(name.getLocalPart());
            }
        }
        // Null, not an empty array, when nothing was named, so that every field is returned.
        return fields.isEmpty() ? null : fields.toArray(new String[fields.size()]);
    }

    /**
     * fes:ResourceId 给出的要素 ID；没有过滤条件或过滤条件不是 ResourceId 时返回 null。
     */
    private static int[] ids(FilterType filter) throws OGCException {
        if (filter == null || filter.getId().isEmpty()) {
            return null;
        }
        List<JAXBElement<? extends AbstractIdType>> idElements = filter.getId();
        int[] ids = new int[idElements.size()];
        for (int i = 0; i < ids.length; i++) {
            // Each rid is parsed as it is read, so an invalid id throws here before any dataset is
            // queried.
            ids[i] = featureId(((ResourceIdType) idElements.get(i).getValue()).getRid());
        }
        return ids;
    }

    /**
     * fes:ResourceId 中属于 数据源名.数据集名 的要素 ID；不带前缀的 ID 属于每个数据集。
     */
    private static int[] idsOf(FilterType filter, String datasourceName, String datasetName) throws OGCException {
        List<Integer> matched = new ArrayList<Integer>();
        for (JAXBElement<? extends AbstractIdType> idElement : filter.getId()) {
            String rid = ((ResourceIdType) idElement.getValue()).getRid();
            // The text before the last '.' is trimmed and compared with "datasource.dataset". For
            // example, "ds.roads.12" matches ds/roads and gives 12, while "12" has no dot and is
            // kept for every dataset.
            int dot = rid.lastIndexOf('.');
            if (dot < 0 || rid.substring(0, dot).trim().equals(datasourceName + "." + datasetName)) {
                matched.add(featureId(rid));
            }
        }
        // Turns the boxed list into an int[], which is empty when no rid matched.
        return ArrayUtils.toPrimitive(matched.toArray(new Integer[0]));
    }

    /**
     * 其他过滤条件像 WFS 1.0.0 那样经 FilterReader100 与 FilterExecutor 成为查询：fes:BBOX 为查询范围 bbox，
     * 其他空间条件为几何对象及其空间查询模式，属性条件为 queryParameter 的 attributeFilter（SQL）。
     * 含空间条件的 And/Or 报 OptionNotSupported。
     */
    private void select(FilterType filter, FeatureQueryParameter parameter) throws OGCException {
        // The JAXB filter is marshalled to DOM so that the WFS 1.0.0 reader, which works on
        // elements, can parse it.
        Filter read = new FilterReader100().read(toElement(filter));
        // A filter that is a single BBOX only sets the query bounds, taken from its geometry's
        // envelope, and adds no attribute filter.
        if (read instanceof BBOX) {
            parameter.bbox = ((BBOX) read).getGeometry().getBounds();
            return;
        }
        // The executor rejects spatial operators nested inside And or Or, and that is reported as
        // OptionNotSupported.
        if (!FilterExecutor.canExecute(read)) {
            throw new OGCException(false, "Spatial operators inside fes:And or fes:Or are not supported",
                    ExceptionCode.OptionNotSupported.name(), "Filter");
        }
        // The executor needs the feature type's description, so the type name is rebuilt from the
        // datasource and dataset through the namespace config.
        QName typeName = CommonUtil.getNamespace(parameter.datasourceName, parameter.datasetName, wfsConfig.namespaceConfig);
        // Only the first query that the executor returns is used.
        NormalQuery query = (NormalQuery) FilterExecutor.getQuery(read,
                CommonUtil.getDescribeFeatureType(componentsWrapper, typeName), null, null)[0];
        // A spatial query fills geometry and spatialQueryMode; any other query fills
        // attributeFilter only.
        if (query instanceof SpatialQuery) {
            parameter.geometry = ((SpatialQuery) query).geometry;
            parameter.spatialQueryMode = ((SpatialQuery) query).mode;
        } else {
            parameter.queryParameter.attributeFilter = query.attributeFilter;
        }
    }

    /** fes:Filter 写成 DOM 元素。 */
    private static Element toElement(FilterType filter) throws OGCException {
        try {
            // A DOMResult with no node creates its own Document, whose root element is the
            // marshalled fes:Filter.
            DOMResult result = new DOMResult();
            DefaultWFSXMLEncoder.context().createMarshaller().marshal(FES_FACTORY.createFilter(filter), result);
            return ((Document) result.getNode()).getDocumentElement();
        } catch (JAXBException e) {
            // Marshalling failures are reported as an invalid Filter parameter.
            throw new OGCException(false, e.getMessage(), ExceptionCode.InvalidParameterValue.name(), "Filter", e);
        }
    }

    /**
     * 要素 ID 形如 数据源名.数据集名.ID，取最后一段。
     */
    static int featureId(String rid) throws OGCException {
        try {
            // Takes the text after the last '.'. With no dot, lastIndexOf gives -1, so the whole
            // string is parsed: "ds.roads.12" gives 12 and " 7 " gives 7.
            return Integer.parseInt(rid.substring(rid.lastIndexOf('.') + 1).trim());
        } catch (RuntimeException e) {
            throw new OGCException(false, "Invalid resource id: " + rid, ExceptionCode.InvalidParameterValue.name(),
                    "resourceId");
        }
    }
}
