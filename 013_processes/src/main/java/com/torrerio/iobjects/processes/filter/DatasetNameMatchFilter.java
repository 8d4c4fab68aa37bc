/*
 * Filters datasets by name, matching a configured pattern either as a regular expression or as a
 * wildcard. The pattern and the match mode are read from the filter's properties on each call.
 * REGULAR_EXPRESSION is used when no valid mode is set. An unset or empty pattern lets every
 * dataset through.
 */
package com.torrerio.iobjects.processes.filter;

import com.torrerio.data.Dataset;
import com.torrerio.iobjects.common.utils.StringUtils;
import com.torrerio.iobjects.processes.utils.ProcessesProperties;
import com.torrerio.sps.core.Optional;
import com.torrerio.sps.core.filters.StringMatchMode;
import com.torrerio.sps.core.utils.FileNameUtils;
import com.torrerio.sps.core.workflow.IFilterPropertyDescription;
import com.torrerio.sps.core.workflow.impls.AbstractFilter;
import com.torrerio.sps.core.workflow.impls.FilterPropertyDescriptionImpl;

import java.util.List;

public class DatasetNameMatchFilter extends AbstractFilter<Dataset> {
    public static final String KEY_NAME_PATTERN = "DatasetNamePattern";
    public static final String KEY_MATCH_MODE = "MatchMode";

    @Override
    protected void initPropertyDescriptions(List<IFilterPropertyDescription> propertyDescriptions) {
        propertyDescriptions.add(new FilterPropertyDescriptionImpl(KEY_MATCH_MODE,
                ProcessesProperties.getString("Title_DatasetNameMatchFilter_MatchMode"), StringMatchMode.class));
        propertyDescriptions.add(new FilterPropertyDescriptionImpl(KEY_NAME_PATTERN,
                ProcessesProperties.getString("Title_DatasetNameMatchFilter_DatasetNamePattern"), String.class));
    }

    @Override
    public Class<Dataset> getSupportedType() {
        return Dataset.class;
    }

    @Override
    public String getName() {
        return DatasetNameMatchFilter.class.getSimpleName();
    }

    @Override
    public String getTitle() {
        return ProcessesProperties.getString("Title_DatasetNameMatchFilter");
    }

    @Override
    public String getDescription() {
        return ProcessesProperties.getString("Description_DatasetNameMatchFilter");
    }

    @Override
    public boolean filter(Dataset value) {
        // A non-string pattern value is ignored and becomes the empty string, which lets the
        // dataset through below.
        String pattern = Optional.ofNullable(getProperty(KEY_NAME_PATTERN))
                .filter(String.class::isInstance)
                .map(String.class::cast)
                .orElse("");
        if (StringUtils.isNullOrEmpty(pattern)){
            return true;
        }

        StringMatchMode matchMode = Optional.ofNullable(getProperty(KEY_MATCH_MODE))
                .filter(StringMatchMode.class::isInstance)
                .map(StringMatchMode.class::cast)
                .orElse(StringMatchMode.REGULAR_EXPRESSION);
        // String.matches requires the whole name to match: the pattern "road" rejects "road_main",
        // but "road.*" keeps it.
        if (matchMode == StringMatchMode.REGULAR_EXPRESSION){

            return Optional.ofNullable(value)
                    .map(Dataset::getName)
                    .map(n -> n.matches(pattern))
                    .orElse(false);
        }else if (matchMode == StringMatchMode.WILDCARD){

            return Optional.ofNullable(value)
                    .map(Dataset::getName)
                    .map(n -> FileNameUtils.wildcardMatch(n, pattern))
                    .orElse(false);
        }

        // Any mode other than REGULAR_EXPRESSION or WILDCARD rejects the dataset.
        return false;
    }
}
