/*
 * Validates a requested outputFormat against the list given at construction. A blank value passes,
 * surrounding spaces are ignored and case does not matter. Anything else throws
 * InvalidParameterValue, with outputFormat as the locator.
 */
package com.torrerio.services.wfs.v_2_0.impl;

import com.torrerio.services.OGCException;

import org.apache.commons.lang3.StringUtils;

/**
 * 检查请求的 outputFormat：不给出时用默认格式，给出时必须是支持的格式之一（不区分大小写）。
 */
class OutputFormatChecker {

    private final String[] supportedFormats;

    OutputFormatChecker(String[] supportedFormats) {
        this.supportedFormats = supportedFormats;
    }

    void check(String outputFormat) throws OGCException {
        if (StringUtils.isBlank(outputFormat)) {
            return;
        }
        for (String format : supportedFormats) {
            if (format.equalsIgnoreCase(outputFormat.trim())) {
                return;
            }
        }
        throw new OGCException(false, "Unsupported outputFormat: " + outputFormat, ExceptionCode.InvalidParameterValue.name(),
                "outputFormat");
    }
}
