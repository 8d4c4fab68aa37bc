/*
 * Filters vector datasets by whether their field names match wildcard patterns. The FieldPatterns
 * array and the FieldFilterCondition rule are read from the filter's properties on each call.
 * filter picks one of three helpers by the rule, and each helper asks hasMatchingField about every
 * pattern. A pattern counts as matched when at least one field name matches it through
 * FileNameUtils.wildcardMatch. Datasets that are not vector datasets pass, and so do calls with no
 * patterns.
 */
package com.torrerio.iobjects.processes.filter;

import cn.hutool.core.util.ArrayUtil;

import com.torrerio.data.Dataset;
import com.torrerio.data.DatasetVector;
import com.torrerio.data.FieldInfo;
import com.torrerio.data.FieldInfos;
import com.torrerio.iobjects.processes.utils.ProcessesProperties;
import com.torrerio.sps.core.filters.ConditionMatchRule;
import com.torrerio.sps.core.utils.FileNameUtils;
import com.torrerio.sps.core.workflow.IFilterPropertyDescription;
import com.torrerio.sps.core.workflow.impls.AbstractFilter;
import com.torrerio.sps.core.workflow.impls.FilterPropertyDescriptionImpl;

import java.util.Arrays;
import java.util.List;
import java.util.Optional;

public class DatasetFieldMatchFilter extends AbstractFilter<Dataset> {
    /**
     * Property key for a ConditionMatchRule; a missing or wrongly typed value falls back to
     * ALL_MATCH.
     */
    public static final String KEY_CONDITION_MATCH_RULE = "FieldFilterCondition";
    /**
     * Property key for a String array of wildcard patterns tested against field names.
     */
    public static final String KEY_FIELD_PATTERNS = "FieldPatterns";

    /**
     * 初始化可设置属性
     *
     * @param propertyDescriptions 属性描述列表
     */
    @Override
    protected void initPropertyDescriptions(List<IFilterPropertyDescription> propertyDescriptions) {
        propertyDescriptions.add(new FilterPropertyDescriptionImpl(KEY_CONDITION_MATCH_RULE,
                ProcessesProperties.getString("Title_DatasetFieldFilter_FieldCondition"), ConditionMatchRule.class));
        propertyDescriptions.add(new FilterPropertyDescriptionImpl(KEY_FIELD_PATTERNS,
                ProcessesProperties.getString("Title_DatasetFieldFilter_FieldPatterns"), String[].class));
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

        return "DatasetFieldFilter";
    }

    /**
     * 标题
     *
     * @return 标题
     */
    @Override
    public String getTitle() {

        return ProcessesProperties.getString("Title_DatasetFieldFilter");
    }

    /**
     * 描述
     *
     * @return 描述
     */
    @Override
    public String getDescription() {

        return ProcessesProperties.getString("Description_DatasetFieldFilter");
    }

    /**
     * 过滤
     *
     * @param dataset 待过滤的值
     */
    @Override
    public boolean filter(Dataset dataset) {

        // Only vector datasets have field infos; other dataset types, and null, skip the check and
        // reach the final return true.
        if (dataset instanceof DatasetVector){
            FieldInfos fieldInfos = ((DatasetVector) dataset).getFieldInfos();
            ConditionMatchRule matchRule = Optional.ofNullable(getProperty(KEY_CONDITION_MATCH_RULE))
                    .filter(ConditionMatchRule.class::isInstance)
                    .map(ConditionMatchRule.class::cast)
                    .orElse(ConditionMatchRule.ALL_MATCH);

            String[] patterns = Optional.ofNullable(getProperty(KEY_FIELD_PATTERNS))
                    .filter(String[].class::isInstance)
                    .map(String[].class::cast)
                    .orElse(new String[0]);

            // With no patterns there is nothing to test, so every vector dataset passes whatever
            // the rule.
            if (ArrayUtil.isEmpty(patterns)){

                return true;
            }

            // If exactly one of two patterns matches some field, ALL_MATCH gives false, ANY_MATCH
            // gives true and NONE_MATCH gives false.
            switch (matchRule) {
                case ALL_MATCH:

                    return allFieldPatternsMatch(fieldInfos, patterns);

                case ANY_MATCH:

                    return anyFieldPatternMatches(fieldInfos, patterns);

                case NONE_MATCH:

                    return noFieldPatternMatches(fieldInfos, patterns);

                // An unlisted rule leaves the switch and the dataset passes.
                default:
                    break;
            }
        }

        return true;
    }

    private boolean allFieldPatternsMatch(FieldInfos fieldInfos, String[] patterns){

        return Arrays.stream(patterns).allMatch(s -> hasMatchingField(fieldInfos, s));
    }

    private boolean anyFieldPatternMatches(FieldInfos fieldInfos, String[] patterns){

        return Arrays.stream(patterns).anyMatch(s -> hasMatchingField(fieldInfos, s));
    }

    private boolean noFieldPatternMatches(FieldInfos fieldInfos, String[] patterns){

        return Arrays.stream(patterns).noneMatch(s -> hasMatchingField(fieldInfos, s));
    }

    /**
     * Scans fields by index and stops at the first name the pattern matches, with the field name
     * as the first argument to wildcardMatch. A dataset with no fields matches no pattern.
     */
    private boolean hasMatchingField(FieldInfos fieldInfos, String pattern){
        int count = fieldInfos.getCount();
        for (int i = 0; i < count; i++) {
            FieldInfo fieldInfo = fieldInfos.get(i);
            if (FileNameUtils.wildcardMatch(fieldInfo.getName(), pattern)){
                return true;
            }
        }

        return false;
    }
}
