/*
 * Checks SERVICE, then REQUEST, then VERSION in an upper-cased parameter map, stopping at the
 * first problem. On failure it fills errorInfo through fail and returns false. GetCapabilities is
 * accepted without any version. Messages are looked up from OGCResource through one shared
 * ResourceManager.
 */
package com.torrerio.services.wfs.v_2_0.impl;

import com.torrerio.services.resource.OGCResource;
import com.torrerio.services.util.ResourceManager;
import com.torrerio.services.wfs.commons.WFSRequestChecker;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

/**
 * WFS 2.0 请求检查：SERVICE 须为 WFS，REQUEST 须为支持的操作，除 GetCapabilities 外 VERSION 须为 2.0.0 或 2.0.2。
 */
class WFSRequestCheckerImpl implements WFSRequestChecker {

    private static final List<String> VERSIONS = Arrays.asList("2.0.0", "2.0.2");

    /**
     * Stored lower-case, because the request value is lower-cased before lookup; GETFEATURE and
     * GetFeature are therefore both accepted.
     */
    private static final List<String> OPERATIONS = Arrays.asList("getcapabilities", "describefeaturetype", "getfeature",
            "transaction", "getpropertyvalue", "liststoredqueries", "describestoredqueries");

    private static ResourceManager ogcResources = new ResourceManager(OGCResource.class);

    @Override
    public boolean checkRequest(Map<String, String> params, Map<String, String> errorInfo) {
        String service = params.get("SERVICE");
        String request = params.get("REQUEST");
        String version = params.get("VERSION");
        if (StringUtils.isEmpty(service)) {
            return fail(errorInfo, ogcResources.getMessage(OGCResource.UNKNOWNSERVICE.name()),
                    ExceptionCode.MissingParameterValue.name(), "service");
        }
        if (!"WFS".equalsIgnoreCase(service)) {
            return fail(errorInfo, ogcResources.getMessage(OGCResource.UNKNOWNSERVICE.name()),
                    ExceptionCode.InvalidParameterValue.name(), "service");
        }
        String operation = request.toLowerCase(Locale.ENGLISH);
        if (!OPERATIONS.contains(operation)) {
            return fail(errorInfo, ogcResources.getMessage(OGCResource.UNSUPPORTEDOPERATION.name()),
                    ExceptionCode.OperationNotSupported.name(), request);
        }
        if ("getcapabilities".equals(operation)) {
            return true;
        }
        if (StringUtils.isEmpty(version)) {
            return fail(errorInfo, ogcResources.getMessage(OGCResource.INVALIDREQUEST.name()),
                    ExceptionCode.MissingParameterValue.name(), "version");
        }
        // The version is compared exactly, so "2.0" or "2.0.1" is rejected.
        if (!VERSIONS.contains(version)) {
            return fail(errorInfo, ogcResources.getMessage(OGCResource.INVALIDREQUEST.name()),
                    ExceptionCode.InvalidParameterValue.name(), "version");
        }
        return true;
    }

    /**
     * Puts the message, code and locator keys into errorInfo and always returns false, so callers
     * can return its result directly.
     */
    private static boolean fail(Map<String, String> errorInfo, String message, String code, String locator) {
        errorInfo.put("message", message);
        errorInfo.put("code", code);
        errorInfo.put("locator", locator);
        return false;
    }
}
