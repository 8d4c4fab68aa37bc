package com.torrerio.services.wfs.v_2_0.impl;

import com.torrerio.services.OGCException;
import com.torrerio.services.components.DataException;
import com.torrerio.services.components.commontypes.QueryParameter;
import com.torrerio.services.general.ComponentsWrapper;
import com.torrerio.services.wfs.WFSConfig;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.JAXBElement;
import javax.xml.namespace.QName;

import net.opengis.filter.v_2_0.AbstractIdType;
import net.opengis.filter.v_2_0.AbstractQueryExpressionType;
import net.opengis.filter.v_2_0.FilterType;
import net.opengis.filter.v_2_0.ResourceIdType;
import net.opengis.wfs.v_2_0.PropertyName;
import net.opengis.wfs.v_2_0.QueryType;

import org.apache.commons.lang3.StringUtils;

/**
 * wfs:Query 的查询：typeNames 的每个类型名（数据源名:数据集名）查一个数据集，PropertyName 给出返回字段，
 * fes:ResourceId 给出要素 ID（形如 数据源名.数据集名.ID）。
 */
class AdhocQueryResolver extends QueryResolverBase {

    AdhocQueryResolver(ComponentsWrapper componentsWrapper, WFSConfig config) {
        super(componentsWrapper, config);
    }

    @Override
    public List<FeatureQueryParameter> getFeatureQueryParameters(AbstractQueryExpressionType aqet) throws OGCException {
        QueryType query = (QueryType) aqet;
        String[] fields = fields(query);
        int[] ids = ids(query);
        List<FeatureQueryParameter> result = new ArrayList<FeatureQueryParameter>();
        for (String typeName : query.getTypeNames()) {
            String[] names = StringUtils.split(typeName, ':');
            if (names.length != 2 || !exists(names[0], names[1])) {
                throw new OGCException(false, "Unknown type name: " + typeName, ExceptionCode.InvalidParameterValue.name(),
                        "typeNames");
            }
            FeatureQueryParameter parameter = new FeatureQueryParameter();
            parameter.datasourceName = names[0];
            parameter.datasetName = names[1];
            parameter.queryParameter = new QueryParameter();
            parameter.queryParameter.name = names[1];
            parameter.queryParameter.fields = fields;
            parameter.queryParameter.ids = ids;
            result.add(parameter);
        }
        return result;
    }

    private boolean exists(String datasourceName, String datasetName) throws OGCException {
        try {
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
            Object value = clause instanceof JAXBElement ? ((JAXBElement<?>) clause).getValue() : clause;
            if (value instanceof PropertyName && ((PropertyName) value).getValue() != null) {
                QName name = ((PropertyName) value).getValue();
                fields.add(name.getLocalPart());
            }
        }
        return fields.isEmpty() ? null : fields.toArray(new String[fields.size()]);
    }

    /**
     * 只支持 fes:ResourceId 过滤，其他过滤条件报 OptionNotSupported。
     */
    private static int[] ids(QueryType query) throws OGCException {
        JAXBElement<?> selection = query.getAbstractSelectionClause();
        if (selection == null) {
            return null;
        }
        FilterType filter = (FilterType) selection.getValue();
        if (filter.getComparisonOps() != null || filter.getSpatialOps() != null || filter.getLogicOps() != null
                || filter.getTemporalOps() != null || filter.getFunction() != null || filter.getExtensionOps() != null) {
            throw new OGCException(false, "Only fes:ResourceId filters are supported", ExceptionCode.OptionNotSupported.name(),
                    "Filter");
        }
        List<JAXBElement<? extends AbstractIdType>> idElements = filter.getId();
        int[] ids = new int[idElements.size()];
        for (int i = 0; i < ids.length; i++) {
            ids[i] = featureId(((ResourceIdType) idElements.get(i).getValue()).getRid());
        }
        return ids;
    }

    /**
     * 要素 ID 形如 数据源名.数据集名.ID，取最后一段。
     */
    static int featureId(String rid) throws OGCException {
        try {
            return Integer.parseInt(rid.substring(rid.lastIndexOf('.') + 1).trim());
        } catch (RuntimeException e) {
            throw new OGCException(false, "Invalid resource id: " + rid, ExceptionCode.InvalidParameterValue.name(),
                    "resourceId");
        }
    }
}
