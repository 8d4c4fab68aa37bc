/*
 * Filters data sources by whether they hold at least one dataset whose name matches a wildcard
 * pattern and, optionally, whose type is in a configured list. The pattern and the type list are
 * read from the filter's properties on each call. Datasets are scanned in index order until the
 * first match. Unlike the dataset filters, an unset pattern rejects the data source.
 */
package com.torrerio.iobjects.processes.filter;

import cn.hutool.core.util.ArrayUtil;

import com.torrerio.data.Dataset;
import com.torrerio.data.DatasetType;
import com.torrerio.data.Datasets;
import com.torrerio.data.Datasource;
import com.torrerio.iobjects.common.utils.StringUtils;
import com.torrerio.iobjects.processes.utils.ProcessesProperties;
import com.torrerio.sps.core.utils.FileNameUtils;
import com.torrerio.sps.core.workflow.IFilterPropertyDescription;
import com.torrerio.sps.core.workflow.impls.AbstractFilter;
import com.torrerio.sps.core.workflow.impls.FilterPropertyDescriptionImpl;

import java.util.List;
import java.util.Optional;

public class DatasourceDatasetMatchFilter extends AbstractFilter<Datasource> {
    /**
     * Property key for the name pattern; any non-null value is used through its toString.
     */
    public static final String KEY_DATASET_NAME = "DatasetNamePattern";
    /**
     * Property key for a DatasetType array; an empty or wrongly typed value means any type is
     * accepted.
     */
    public static final String KEY_DATASET_TYPES = "DatasetTypes";

    /**
     * 初始化可设置属性
     *
     * @param propertyDescriptions 属性描述列表
     */
    @Override
    protected void initPropertyDescriptions(List<IFilterPropertyDescription> propertyDescriptions) {
        propertyDescriptions.add(new FilterPropertyDescriptionImpl(KEY_DATASET_NAME,
                ProcessesProperties.getString("Title_DatasourceDatasetMatchFilter_DatasetNamePattern"), String.class));
        propertyDescriptions.add(new FilterPropertyDescriptionImpl(KEY_DATASET_TYPES,
                ProcessesProperties.getString("Title_DatasourceDatasetMatchFilter_DatasetTypes"), DatasetType[].class));
    }

    /**
     * 获取当前过滤器支持的类型
     *
     * @return 支持的类型
     */
    @Override
    public Class<Datasource> getSupportedType() {

        return Datasource.class;
    }

    /**
     * 名称
     *
     * @return 返回过滤器名称
     */
    @Override
    public String getName() {

        return DatasourceDatasetMatchFilter.class.getSimpleName();
    }

    /**
     * 标题
     *
     * @return 标题
     */
    @Override
    public String getTitle() {

        return ProcessesProperties.getString("Title_DatasourceDatasetMatchFilter");
    }

    /**
     * 描述
     *
     * @return 描述
     */
    @Override
    public String getDescription() {

        return ProcessesProperties.getString("Description_DatasourceDatasetMatchFilter");
    }

    /**
     * 过滤，获取数据源中名称+类型匹配条件的数据集。若有至少一个匹配的，则返回true；否则返回false
     *
     * @param datasource 待过滤的值
     */
    @Override
    public boolean filter(Datasource datasource) {
        // A null data source has no datasets to scan and is rejected.
        if (datasource == null){

            return false;
        }

        String datasetNamePattern = Optional.ofNullable(getProperty(KEY_DATASET_NAME))
                .map(Object::toString)
                .orElse("");
        DatasetType[] datasetTypes = Optional.ofNullable(getProperty(KEY_DATASET_TYPES))
                .filter(DatasetType[].class::isInstance)
                .map(DatasetType[].class::cast)
                .orElse(new DatasetType[0]);

        // Without a pattern no dataset can be selected, so the data source is rejected even when
        // types are set.
        if (StringUtils.isNullOrEmpty(datasetNamePattern)){

            return false;
        }

        Datasets datasets = datasource.getDatasets();
        int count = datasets.getCount();
        for (int i = 0; i < count; i++) {
            Dataset dataset = datasets.get(i);
            // The name must match before the type list is consulted. With a non-empty type list, a
            // dataset whose name matches but whose type is not listed is skipped, and the scan
            // moves on to the next dataset.
            if (FileNameUtils.wildcardMatch(dataset.getName(), datasetNamePattern)){
                if (ArrayUtil.isEmpty(datasetTypes)){

                    return true;
                }else {
                    if (ArrayUtil.contains(datasetTypes, dataset.getType())){
                        return true;
                    }
                }
            }
        }

        // Reached when no dataset matched the name, or no matching dataset had a listed type.
        return false;
    }
}
