/*
 * Answers a WFS 2.0 DescribeFeatureType request by turning the vector datasets (point, line,
 * region) of the component wrapper into FeatureType descriptions. execute first validates the
 * requested output format. It then either looks up each named type or walks every dataset of every
 * data source, building each entry through createFeatureType, which reads the field list and
 * appends a geometry property. Data access failures become NoApplicableCode OGC exceptions, and
 * checkTypeNameCount afterwards rejects the request when any named type produced no entry.
 */
package com.torrerio.services.wfs.v_2_0.impl;

import com.torrerio.services.OGCException;
import com.torrerio.services.components.DataException;
import com.torrerio.services.components.commontypes.DatasetInfo;
import com.torrerio.services.components.commontypes.DatasetType;
import com.torrerio.services.components.commontypes.DatasourceInfo;
import com.torrerio.services.components.commontypes.FieldInfo;
import com.torrerio.services.general.ComponentsWrapper;
import com.torrerio.services.protocols.wfs.commontypes.FeatureType;
import com.torrerio.services.protocols.wfs.commontypes.Property;
import com.torrerio.services.protocols.wfs.commontypes.PropertyType;
import com.torrerio.services.resource.WFSResource;
import com.torrerio.services.util.ResourceManager;
import com.torrerio.services.util.Tool;

import java.util.ArrayList;
import java.util.List;

import javax.xml.namespace.QName;

import net.opengis.wfs.v_2_0.DescribeFeatureTypeType;

import org.apache.commons.lang3.ArrayUtils;

/**
 * wfs-v2.0 DescribeFeatureType 操作
 **/
public class DescribeFeatureType {

    private static final String operationName = "DescribeFeatureType";
    /**
     * Only datasets whose type is in this set are described; other types are skipped in both
     * branches of execute.
     */
    private static final DatasetType[] vectorDatasetTypes = new DatasetType[]{DatasetType.LINE, DatasetType.POINT, DatasetType.REGION};
    private static ResourceManager resourceManager = new ResourceManager(WFSResource.class);
    // 请求参数
    private DescribeFeatureTypeType request;
    // 组件，用于获取要素类型信息
    private ComponentsWrapper components;

    /**
     * Package-private; the request and wrapper are stored as given and read only when execute
     * runs.
     */
    DescribeFeatureType(DescribeFeatureTypeType parameter,
                        ComponentsWrapper componentsWrapper) {
        super();
        this.request = parameter;
        this.components = componentsWrapper;
    }
    /**
     * 执行获取WFS要素类型表达
     */
    public FeatureType[] execute() throws OGCException {
        List<FeatureType> featureTypes = new ArrayList<>();
        try {
            // The format is checked before any dataset lookup, so an unsupported format fails
            // without reading any data.
            OutputFormatChecker outputFormatChecker = new OutputFormatChecker(Constants.DESCRBEFEATURETYPE_OUTPUTFORMAT_VALUES);
            outputFormatChecker.check(this.request.getOutputFormat());

            List<QName> typeNames = request.getTypeName();
            //指定图层获取
            if (typeNames != null && typeNames.size() > 0) {
                for (QName typeName : typeNames) {
                    // A name that resolves to no dataset is skipped here, and a found dataset that
                    // is not point, line or region is skipped below; both leave the list short,
                    // which checkTypeNameCount later rejects.
                    DatasetInfo datasetInfo = CommonUtil.getDatasetInfo(components, typeName);
                    if (datasetInfo == null) {
                        continue;
                    }
                    if (ArrayUtils.contains(vectorDatasetTypes, datasetInfo.type)) {
                        featureTypes.add(createFeatureType(datasetInfo.dataSourceName, datasetInfo));
                    }

                }

            } else {
                //获取所有的要素类
                for (DatasourceInfo datasourceInfo : components.getDatasourceInfos()) {
                    // Here the name passed on as prefix is the data source name from the outer
                    // loop.
                    for (DatasetInfo datasetInfo : components.getDatasetInfos(datasourceInfo.name)) {
                        if (!ArrayUtils.contains(vectorDatasetTypes, datasetInfo.type)) {
                            continue;
                        }
                        featureTypes.add(createFeatureType(datasourceInfo.name, datasetInfo));
                    }
                }
            }
        } catch (DataException e) {
            // The original DataException is kept as the cause, and the locator is left empty.
            OGCException ex = new OGCException(false, e.getMessage(), ExceptionCode.NoApplicableCode.name(), "", e);
            throw ex;
        }

        // Runs outside the try, after the whole list is built, so it sees every name that was
        // skipped.
        checkTypeNameCount(featureTypes);

        return featureTypes.toArray(new FeatureType[featureTypes.size()]);
    }

    /**
     * 根据数据集信息创建FeatureType
     *
     * @param datasourceName 数据源名称
     * @param datasetInfo    数据集信息
     */
    private FeatureType createFeatureType(String datasourceName, DatasetInfo datasetInfo) throws DataException {
        FeatureType featureType = new FeatureType();

        // The namespace URI is the fixed base plus the dataset's own data source name,
        // URL-encoded; the local part is the dataset name and the prefix is the datasourceName
        // argument.
        featureType.name = new QName(Tool.encodeURLWithUTF8("http://www.gisvendor.example/" + datasetInfo.dataSourceName), datasetInfo.name, datasourceName);

        List<FieldInfo> fieldInfos = components.getFieldInfos(datasourceName, datasetInfo.name);
        // 要素属性
        for (FieldInfo field : fieldInfos) {
            // Field properties keep the order returned by getFieldInfos, and the geometry property
            // is always appended after them.
            Property property = Property.valueOf(field);
            featureType.propertyList.add(property);
        }

        // 几何要素
        Property dsTheGeom = new Property();
        // the_geom carries no namespace; its GML 3.2 type follows the dataset's geometry kind,
        // with lines and regions mapped to multi-geometries.
        dsTheGeom.name = new QName("the_geom");

        switch (datasetInfo.type) {
            case POINT:
                dsTheGeom.type = PropertyType.GML32_POINT;
                break;
            case LINE:
                dsTheGeom.type = PropertyType.GML32_MULTI_LINE;
                break;
            case REGION:
                dsTheGeom.type = PropertyType.GML32_MULTI_POLYGON;
                break;
            // Other dataset types leave the geometry type unset; execute only passes point, line
            // or region datasets here.
            default:
                break;
        }

        featureType.propertyList.add(dsTheGeom);

        return featureType;
    }

    /**
     * Applies only when type names were requested. Example: two names are asked for and one is
     * missing or not a vector dataset, so one entry results; 1 != 2, so InvalidParameterValue is
     * thrown and the partial result is discarded. A name listed twice and found yields two
     * entries, so it passes.
     */
    private void checkTypeNameCount(List<FeatureType> featureTypesResult) throws OGCException {
        if (this.request.getTypeName() != null && this.request.getTypeName().size() != 0) {
            if (featureTypesResult.size() != this.request.getTypeName().size()) {
                throw new OGCException(false, resourceManager.getMessage(WFSResource.WFSREQUEST_TYPENAME_INVALID), ExceptionCode.InvalidParameterValue.name(), DescribeFeatureType.operationName);
            }
        }
    }
}
