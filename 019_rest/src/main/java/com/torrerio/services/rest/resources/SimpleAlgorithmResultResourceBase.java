/*
 * Turns a GET request's URL parameters into typed arguments for a computation and returns its
 * result as the resource content. getResourceContent first passes the raw parameters to
 * checkUrlParamValid. It then takes the name-to-class mappings from createArithParamClassMappings
 * and decodes each mapped parameter, keeping strings as they are and converting other types
 * through JsonConverter. The resulting map goes to runArithMetic. URL parameters without a mapping
 * never reach the computation.
 */
package com.torrerio.services.rest.resources;

import com.torrerio.services.rest.HttpException;
import com.torrerio.services.rest.util.JsonConverter;

import java.util.HashMap;
import java.util.Map;

import org.restlet.Context;
import org.restlet.Request;
import org.restlet.Response;
import org.restlet.data.Status;

/**
 * 简单算法结果资源：GET 请求的 URL 参数即算法参数，按 createArithParamClassMappings 给出的类型解码（字符串原样，
 * 其他类型按 JSON 解码），交给 runArithMetic 计算，计算结果即资源内容。
 */
public abstract class SimpleAlgorithmResultResourceBase extends ResourceBaseAdapter {

    public SimpleAlgorithmResultResourceBase(Context context, Request request, Response response) {
        super(context, request, response);
    }

    /** Rejects unusable URL parameters with an HttpException. */
    protected abstract void checkUrlParamValid(Map params);

    /** Parameter name to the class its value is decoded to. */
    protected abstract Map<String, Class> createArithParamClassMappings();

    /**
     * Receives only the mapped parameters present in the URL, already decoded to their mapped
     * classes; a missing one is absent from the map rather than null.
     */
    protected abstract Object runArithMetic(Map<String, Object> params);

    @Override
    public Object getResourceContent() {
        Map<String, Object> urlParams = getURLParameter();
        // Validation sees the raw strings before any decoding.
        checkUrlParamValid(urlParams);
        Map<String, Class> mappings = createArithParamClassMappings();
        Map<String, Object> params = new HashMap<String, Object>();
        JsonConverter converter = new JsonConverter();
        // A null mapping gives runArithMetic an empty map rather than an error.
        if (mappings != null) {
            for (Map.Entry<String, Class> mapping : mappings.entrySet()) {
                // The cast relies on URL parameter values being strings; a mapped name missing
                // from the URL is skipped.
                String value = (String) urlParams.get(mapping.getKey());
                if (value == null) {
                    continue;
                }
                // A null class is treated like String, so the raw text is kept.
                if (mapping.getValue() == null || mapping.getValue() == String.class) {
                    params.put(mapping.getKey(), value);
                } else {
                    try {
                        params.put(mapping.getKey(), converter.toObject(value, mapping.getValue()));
                    } catch (RuntimeException e) {
                        // Any RuntimeException from the converter becomes 400 Bad Request naming
                        // the parameter, with the cause kept.
                        throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST, "invalid parameter " + mapping.getKey() + ": " + e.getMessage(), e);
                    }
                }
            }
        }
        return runArithMetic(params);
    }
}
