/*
 * Filter over path strings that passes only when the path exists and, if a pattern is set, the
 * path also matches that pattern. The pattern is stored under KEY_PATTERN, declared as a String in
 * initPropertyDescriptions, and read back on every filter call. getSupportProperty ties the filter
 * to FilePathProperty data.
 */
package com.torrerio.sps.core.filters;

import com.torrerio.iobjects.common.utils.StringUtils;
import com.torrerio.sps.core.CoreProperties;
import com.torrerio.sps.core.Optional;
import com.torrerio.sps.core.parameters.IDataProperty;
import com.torrerio.sps.core.parameters.impls.FilePathProperty;
import com.torrerio.sps.core.utils.FileNameUtils;
import com.torrerio.sps.core.utils.FileUtils;
import com.torrerio.sps.core.workflow.IFilterPropertyDescription;
import com.torrerio.sps.core.workflow.impls.AbstractFilter;
import com.torrerio.sps.core.workflow.impls.FilterPropertyDescriptionImpl;

import java.util.List;

/**
 * 用于标识文件是否存在的过滤器
 */
public class FileExistFilter extends AbstractFilter<String> {
    public static final String KEY_PATTERN = "pattern";

    @Override
    public Class<String> getSupportedType() {
        return String.class;
    }

    /**
     * The array holds only FilePathProperty. A raw Class array is built because a generic array
     * cannot be instantiated directly.
     */
    @Override
    public Class<? extends IDataProperty>[] getSupportProperty() {
        return new Class[]{FilePathProperty.class};
    }

    @Override
    public String getName() {
        return "FileExistFilter";
    }

    @Override
    public String getTitle() {
        return CoreProperties.getString("Title_FileExistFilter");
    }

    @Override
    public String getDescription() {
        return CoreProperties.getString("Description_FileExistFilter");
    }

    @Override
    public boolean filter(String o) {
        // An absent or non-String pattern becomes the empty string, which the check below treats
        // as no pattern at all.
        String pattern = Optional.ofNullable(getProperty(KEY_PATTERN)).filter(String.class::isInstance).map(String.class::cast).orElse("");
        // The path must exist and, unless the pattern is missing or empty, also match it under
        // FileNameUtils.wildcardMatchOnSystem.
        if (FileUtils.exists(o) && (StringUtils.isNullOrEmpty(pattern) || FileNameUtils.wildcardMatchOnSystem(o, pattern))) {
            return true;
        }
        // Reached when the path does not exist, or when a non-empty pattern does not match.
        // Existence is tested first, so the pattern is never evaluated for a missing path.
        return false;
    }

    @Override
    protected void initPropertyDescriptions(List<IFilterPropertyDescription> propertyDescriptions) {
        propertyDescriptions.add(new FilterPropertyDescriptionImpl(KEY_PATTERN, CoreProperties.getString("Title_FileExistFilter_Pattern"), String.class));
    }
}
