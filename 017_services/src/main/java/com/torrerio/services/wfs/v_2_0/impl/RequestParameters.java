/*
 * Gathers a WFS 2.0 request's parameters into one map keyed by upper-cased name. fromRequest first
 * copies every servlet parameter. For a POST it then unmarshals the body with the context from
 * DefaultWFSXMLEncoder.context() and derives REQUEST, SERVICE and VERSION from the parsed object,
 * overwriting any query values of the same names. The accessors then read only that map and the
 * parsed body.
 */
package com.torrerio.services.wfs.v_2_0.impl;

import com.torrerio.services.OGCException;

import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.xml.bind.JAXBElement;
import javax.xml.bind.JAXBException;

import net.opengis.wfs.v_2_0.BaseRequestType;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.StringUtils;

/**
 * WFS 2.0 请求的参数：KVP 参数（名称转为大写）与 POST 的 XML 请求体（以 WFS 2.0 绑定解析）。
 * POST 请求的 REQUEST、VERSION、SERVICE 取自请求体的根元素。
 */
class RequestParameters {

    private static final String REQUEST = "REQUEST";
    private static final String VERSION = "VERSION";
    private static final String SERVICE = "SERVICE";

    private final Map<String, String> parameters = new HashMap<String, String>();

    private Object postEntity;

    private RequestParameters() {
    }

    static RequestParameters fromRequest(HttpServletRequest request) throws OGCException {
        RequestParameters result = new RequestParameters();
        Enumeration<String> names = request.getParameterNames();
        while (names != null && names.hasMoreElements()) {
            String name = names.nextElement();
            // Upper-casing with Locale.ENGLISH makes "request" map to "REQUEST" under any default
            // locale. Names that differ only in case collapse to one key, the last one copied
            // winning. getParameter keeps only the first value.
            result.parameters.put(name.toUpperCase(Locale.ENGLISH), request.getParameter(name));
        }
        if ("POST".equalsIgnoreCase(request.getMethod())) {
            result.postEntity = readEntity(request);
            if (result.postEntity != null) {
                String type = result.postEntity.getClass().getSimpleName();
                // The bound class name minus a trailing "Type" gives the operation, so
                // GetFeatureType becomes "GetFeature".
                result.parameters.put(REQUEST, StringUtils.removeEnd(type, "Type"));
                result.parameters.put(SERVICE, "WFS");
                if (result.postEntity instanceof BaseRequestType) {
                    // A parsed object that is not a BaseRequestType leaves VERSION as it came from
                    // the query.
                    result.parameters.put(VERSION, ((BaseRequestType) result.postEntity).getVersion());
                }
            }
        }
        return result;
    }

    /**
     * 请求体为空时返回 null；body 只能读一次，再次读取时同样返回 null。
     */
    private static Object readEntity(HttpServletRequest request) throws OGCException {
        String body;
        try {
            InputStream in = request.getInputStream();
            if (in == null) {
                return null;
            }
            // Falls back to UTF-8 when the request declares no character encoding.
            String charset = StringUtils.defaultIfEmpty(request.getCharacterEncoding(), "UTF-8");
            body = IOUtils.toString(in, charset);
        } catch (IOException e) {
            throw new OGCException(false, e.getMessage(), ExceptionCode.OperationParsingFailed.name(), "", e);
        }
        // A blank body returns null, and fromRequest then keeps the query parameters unchanged.
        if (StringUtils.isBlank(body)) {
            return null;
        }
        try {
            Object value = DefaultWFSXMLEncoder.context().createUnmarshaller().unmarshal(new java.io.StringReader(body));
            // Unmarshalling may return a JAXBElement wrapper or the bound object itself.
            // Unwrapping gives the typed request whose class name fromRequest reads.
            return value instanceof JAXBElement ? ((JAXBElement<?>) value).getValue() : value;
        } catch (JAXBException e) {
            throw new OGCException(false, "The request body is not a WFS 2.0 request",
                    ExceptionCode.OperationParsingFailed.name(), "", e);
        }
    }

    Map<String, String> getParameters() {
        return parameters;
    }

    Object postEntity() {
        return postEntity;
    }

    String request() {
        return parameters.get(REQUEST);
    }

    String version() {
        return parameters.get(VERSION);
    }

    String service() {
        return parameters.get(SERVICE);
    }

    /**
     * KVP 参数，名称不区分大小写。
     */
    String get(String name) {
        // The name is upper-cased the same way as the stored keys, so "typeNames" finds
        // "TYPENAMES".
        return parameters.get(name.toUpperCase(Locale.ENGLISH));
    }
}
