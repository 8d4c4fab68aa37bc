/*
 * Filters datasets by the EPSG code of their projected coordinate system. A dataset is kept when
 * its code appears in a configured list of code strings. The list is read from the EPSGCode
 * property on each call to filter. An empty or unset list keeps every non-null dataset, and
 * entries that are not numeric after trimming are ignored.
 */
package com.torrerio.iobjects.processes.filter;

import cn.hutool.core.util.ArrayUtil;

import com.torrerio.data.Dataset;
import com.torrerio.iobjects.common.utils.StringUtils;
import com.torrerio.iobjects.processes.utils.ProcessesProperties;
import com.torrerio.sps.core.workflow.IFilterPropertyDescription;
import com.torrerio.sps.core.workflow.impls.AbstractFilter;
import com.torrerio.sps.core.workflow.impls.FilterPropertyDescriptionImpl;

import java.util.Arrays;
import java.util.List;
import java.util.Optional;

/**
 * 数据集坐标系过滤器
 */
public class DatasetCoordinateSysMatchFilter extends AbstractFilter<Dataset> {
    /**
     * Property key whose value must be a String array; a value of any other type is treated as an
     * empty list.
     */
    public static final String KEY_EPSGCODE = "EPSGCode";

    @Override
    protected void initPropertyDescriptions(List<IFilterPropertyDescription> propertyDescriptions) {
        propertyDescriptions.add(new FilterPropertyDescriptionImpl(KEY_EPSGCODE,
                ProcessesProperties.getString("Title_DatasetCoordinateSysMatchFilter_EPSGCode"),
                String[].class));
    }

    @Override
    public Class<Dataset> getSupportedType() {

        return Dataset.class;
    }

    @Override
    public String getName() {

        return DatasetCoordinateSysMatchFilter.class.getSimpleName();
    }

    @Override
    public String getTitle() {

        return ProcessesProperties.getString("Title_DatasetCoordinateSysMatchFilter");
    }

    @Override
    public String getDescription() {

        return ProcessesProperties.getString("Description_DatasetCoordinateSysMatchFilter");
    }

    @Override
    public boolean filter(Dataset value) {
        // A null dataset is rejected even when no codes are configured.
        if (value == null){
            return false;
        }

        String[] codes = Optional.ofNullable(getProperty(KEY_EPSGCODE))
                .filter(String[].class::isInstance)
                .map(String[].class::cast)
                .orElse(new String[0]);

        if (ArrayUtil.isEmpty(codes)){
            return true;
        }

        // Each entry is trimmed and checked with isNumeric before parseInt, then compared with the
        // dataset's EPSG code. For example, {" 4326", "abc"} keeps a dataset whose code is 4326.
        // If every entry is non-numeric, nothing can match and the dataset is rejected.
        return Arrays.stream(codes)
                .map(String::trim)
                .filter(StringUtils::isNumeric)
                .map(String::trim)
                .map(Integer::parseInt)
                .anyMatch(new Integer(value.getPrjCoordSys().getEPSGCode())::equals);
    }
}
