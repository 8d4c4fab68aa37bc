/*
 * Validates KVP parameters in a fixed order: REQUEST is present, then SERVICE, then the operation
 * is supported, then VERSION. It stops at the first problem and writes message, code and locator
 * into errorInfo through fail. Parameters are read by upper-case keys exactly as written.
 */
package com.torrerio.services.wfs.v_1_0_0.impl;

import com.torrerio.services.resource.OGCResource;
import com.torrerio.services.util.ResourceManager;
import com.torrerio.services.wfs.commons.WFSRequestChecker;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

/**
 * WFS 1.0.0 请求检查：SERVICE 须为 WFS，REQUEST 须为支持的操作，给出 VERSION 时除 GetCapabilities 外须为 1.0.0。
 */
class WFSRequestChecker100 implements WFSRequestChecker {

    private static final String VERSION_100 = "1.0.0";

    /**
     * The names are lower case and are compared with the request lowered under Locale.ENGLISH, so
     * "GetFeature" and "GETFEATURE" both match whatever the default locale is.
     */
    private static final List<String> OPERATIONS = Arrays.asList("getcapabilities", "describefeaturetype", "getfeature",
            "getschema", "transaction");

    private static ResourceManager ogcResources = new ResourceManager("com.torrerio.services.OGC");

    @Override
    public boolean checkRequest(Map<String, String> params, Map<String, String> errorInfo) {
        String service = params.get("SERVICE");
        String request = params.get("REQUEST");
        String version = params.get("VERSION");
        if (StringUtils.isEmpty(request)) {
            return fail(errorInfo, ogcResources.getMessage(OGCResource.INVALIDREQUEST.name()), "MissingParameterValue", "REQUEST");
        }
        String operation = request.toLowerCase(Locale.ENGLISH);
        // GetSchema is accepted without SERVICE=WFS; every other request needs SERVICE equal to
        // WFS, ignoring case. This check runs before the operation check, so an unknown request
        // with a wrong service reports the SERVICE locator.
        if (!"getschema".equals(operation) && !"WFS".equalsIgnoreCase(service)) {
            return fail(errorInfo, ogcResources.getMessage(OGCResource.UNKNOWNSERVICE.name()), "InvalidParameterValue", "SERVICE");
        }
        if (!OPERATIONS.contains(operation)) {
            return fail(errorInfo, ogcResources.getMessage(OGCResource.UNSUPPORTEDOPERATION.name()), "OperationNotSupported", "REQUEST");
        }
        // A missing or empty VERSION passes, and GetCapabilities accepts any version; otherwise
        // the value must equal "1.0.0" exactly, so "1.0" fails.
        if (StringUtils.isNotEmpty(version) && !"getcapabilities".equals(operation) && !VERSION_100.equals(version)) {
            return fail(errorInfo, ogcResources.getMessage(OGCResource.INVALIDREQUEST.name()), "InvalidParameterValue", "VERSION");
        }
        return true;
    }

    private static boolean fail(Map<String, String> errorInfo, String message, String code, String locator) {
        errorInfo.put("message", message);
        errorInfo.put("code", code);
        errorInfo.put("locator", locator);
        return false;
    }
}
