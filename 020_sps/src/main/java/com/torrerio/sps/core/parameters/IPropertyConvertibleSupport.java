/*
 * Data property whose metadata lists class names accepted for automatic conversion.
 */
package com.torrerio.sps.core.parameters;

import com.torrerio.iobjects.common.utils.StringUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public interface IPropertyConvertibleSupport extends IDataProperty{

    final String META_KEY_SUPPORT_CONVERT_TYPES = "supportConvertTypes";

    default List<String> getSupportClass() {
        List<String> supports = new ArrayList<>();
        String supportClassStr = getMeta().getString(META_KEY_SUPPORT_CONVERT_TYPES);
        if (StringUtils.isNotNullOrEmpty(supportClassStr)) {
            // Brackets and braces are stripped and the rest is split on commas without trimming:
            // "[Integer,Double]" gives Integer and Double, while "[Integer, Double]" gives "
            // Double" with a leading space.
            supports.addAll(Arrays.asList(supportClassStr.replaceAll("[\\[\\]{}]", "").split(",")));
        }

        return supports;
    }
}
