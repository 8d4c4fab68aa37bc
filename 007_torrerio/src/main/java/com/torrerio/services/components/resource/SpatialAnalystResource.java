/*
 * Localized message keys for spatial analysis errors, resolved by CAL10N from the
 * SpatialAnalystImplResource bundle declared for zh_CN in UTF-8. The constants cover null
 * arguments, missing datasets and datasources, invalid overlay regions and result signs, and data
 * split across workspaces or providers. Each constant name is the key looked up in the bundle, so
 * renaming a constant requires renaming its bundle entry.
 */
package com.torrerio.services.components.resource;

import ch.qos.cal10n.BaseName;
import ch.qos.cal10n.Locale;
import ch.qos.cal10n.LocaleData;

@BaseName("com.torrerio.services.components.SpatialAnalystImplResource")
@LocaleData(defaultCharset = "UTF-8", value = {@Locale("zh_CN")})
public enum SpatialAnalystResource {

    /**
     * 数据集不位于同一个工作空间
     */
    DATASETS_IN_DIFFERENT_WORKSPACES,

    /**
     * 数据集不存在
     */
    DATASET_NOT_EXIST,

    /**
     * overlay区域为空
     */
    EMPTY_OVERLAY_REGIONS,

    /**
     * 无效的结果数据集标识
     */
    INVALID_DATASET_SIGN,

    /**
     * 至少三个点才能构成一个区域
     */
    INVALID_REGION_COUNT_OF_POINTS_LESS_THAN_THREE,

    /**
     * 区域中包含无效的空点
     */
    INVALID_REGION_NULL_POINTS,

    /**
     * 没有provider包含数据源
     */
    NO_PROVIDER_CONTAIN_DATASOURCE,

    /**
     * 空参数
     */
    NULL_ARGUMENT,

    /**
     * ComponentContext为空
     */
    NULL_COMPONENT_CONTEXT,

    /**
     * 数据源名称为空
     */
    NULL_DATASOURCE_NAME,

    /**
     * 数据集名称为空
     */
    NULL_DATASET_NAME,

    /**
     * 数据集标识为空
     */
    NULL_DATASET_SIGN,

    /**
     * overlay区域数组中包含空元素
     */
    NULL_ELEMENT_OVERLAY_REGIONS,

    /**
     * overlayAreaRegions为null
     */
    NULL_OVERLAY_REGIONS,
    /**
     * 数据集结果为空
     */
    NULL_DATASET_RESULT,

    /**
     * provider的关联数据不一致
     */
    SPATIALANALYSTIMPL_RELATEDDATAINDIFFERPROVIDER;
}
