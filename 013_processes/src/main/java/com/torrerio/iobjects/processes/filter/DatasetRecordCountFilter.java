/*
 * Filters vector datasets by comparing their record count with a configured integer under a chosen
 * comparison rule. The compare value and the NumberMatchRule are read from the filter's properties
 * on each call, with EQUAL as the default rule. Non-vector datasets are rejected. When the compare
 * value cannot be obtained as an integer, every vector dataset passes.
 */
package com.torrerio.iobjects.processes.filter;

import com.torrerio.data.Dataset;
import com.torrerio.data.DatasetVector;
import com.torrerio.iobjects.processes.utils.ProcessesProperties;
import com.torrerio.sps.core.CoreProperties;
import com.torrerio.sps.core.Optional;
import com.torrerio.sps.core.filters.NumberMatchRule;
import com.torrerio.sps.core.utils.NumberUtils;
import com.torrerio.sps.core.workflow.IFilterPropertyDescription;
import com.torrerio.sps.core.workflow.impls.AbstractFilter;
import com.torrerio.sps.core.workflow.impls.FilterPropertyDescriptionImpl;

import java.util.List;

public class DatasetRecordCountFilter extends AbstractFilter<Dataset> {
    public static final String KEY_NUMBER_MATCH_MODE = "NumberMatchMode";
    /**
     * Property key for the number compared against; NumberUtils.tryParse turns its value into an
     * Integer.
     */
    public static final String KEY_NUMBER_MATCH_VALUE = "CompareValue";

    /**
     * 初始化可设置属性
     *
     * @param propertyDescriptions 属性描述列表
     */
    @Override
    protected void initPropertyDescriptions(List<IFilterPropertyDescription> propertyDescriptions) {
        propertyDescriptions.add(new FilterPropertyDescriptionImpl(KEY_NUMBER_MATCH_MODE,
                CoreProperties.getString("Title_NumberFilter_NumberMatchMode"), NumberMatchRule.class));
        propertyDescriptions.add(new FilterPropertyDescriptionImpl(KEY_NUMBER_MATCH_VALUE,
                CoreProperties.getString("Title_NumberFilter_CompareValue"), Integer.class));
    }

    /**
     * 获取当前过滤器支持的类型
     *
     * @return 支持的类型
     */
    @Override
    public Class<Dataset> getSupportedType() {

        return Dataset.class;
    }

    /**
     * 名称
     *
     * @return 返回过滤器名称
     */
    @Override
    public String getName() {

        return DatasetRecordCountFilter.class.getSimpleName();
    }

    /**
     * 标题
     *
     * @return 标题
     */
    @Override
    public String getTitle() {

        return ProcessesProperties.getString("Title_DatasetRecordCountFilter");
    }

    /**
     * 描述
     *
     * @return 描述
     */
    @Override
    public String getDescription() {

        return ProcessesProperties.getString("Description_DatasetRecordCountFilter");
    }

    /**
     * 过滤
     *
     * @param dataset 待过滤的值
     */
    @Override
    public boolean filter(Dataset dataset) {
        // Only vector datasets expose a record count, so anything else, including null, is
        // rejected before any property is read.
        if (!(dataset instanceof DatasetVector)) {

            return false;
        }

        Object compareObj = NumberUtils.tryParse(Integer.class, getProperty(KEY_NUMBER_MATCH_VALUE));
        // When tryParse yields null there is no number to compare, so the dataset passes.
        if (compareObj == null) {

            return true;
        }

        NumberMatchRule numberMatchRule = Optional.ofNullable(getProperty(KEY_NUMBER_MATCH_MODE))
                .filter(NumberMatchRule.class::isInstance)
                .map(NumberMatchRule.class::cast)
                .orElse(NumberMatchRule.EQUAL);
        int recordCount = ((DatasetVector) dataset).getRecordCount();
        // The record count is on the left of each comparison. With 120 records and a compare value
        // of 100, GREATER, GRETER_OR_EQUAL and NOT_EQUAL give true, and the other rules give
        // false.
        switch (numberMatchRule) {
            case GREATER:
                return compareCounts(recordCount, (Integer) compareObj) > 0;
            case LESS:
                return compareCounts(recordCount, (Integer) compareObj) < 0;
            case EQUAL:
                return compareCounts(recordCount, (Integer) compareObj) == 0;
            case GRETER_OR_EQUAL:
                return compareCounts(recordCount, (Integer) compareObj) >= 0;
            case LESS_OR_EQUAL:
                return compareCounts(recordCount, (Integer) compareObj) <= 0;
            case NOT_EQUAL:
                return compareCounts(recordCount, (Integer) compareObj) != 0;

            default:
                break;
        }

        // Reached only for an unlisted rule, which rejects the dataset.
        return false;
    }

    /**
     * The int count is boxed and compared with Integer.compareTo, which returns a negative, zero
     * or positive result.
     */
    private int compareCounts(Integer i1, Integer i2) {

        return i1.compareTo(i2);
    }
}
