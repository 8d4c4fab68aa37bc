/*
 * Turns an HttpException into a response whose body is a map holding one "error" entry with the
 * exception message. The status comes from the exception. The content type follows the request via
 * HttpUtil.getAcceptMediaType, which is why the servlet request is injected through the setter.
 */
package com.torrerio.iportal.oidc.rest;

import com.torrerio.services.rest.HttpException;
import com.torrerio.services.rest.HttpServletRequestAware;
import com.torrerio.services.rest.util.HttpUtil;

import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.HttpHeaders;
import javax.ws.rs.core.Response;
import javax.ws.rs.ext.ExceptionMapper;

public class OIDCHttpExceptionMapper implements HttpServletRequestAware, ExceptionMapper<HttpException> {
    private HttpServletRequest httpServletRequest;

    @Override
    @Context
    public void setHttpServletRequest(@Context HttpServletRequest httpServletRequest) {
        this.httpServletRequest = httpServletRequest;
    }

    @Override
    public Response toResponse(HttpException httpException) {

        // serverError starts at 500, but the status set below replaces it, so the exception's code
        // is what the client sees.
        Response.ResponseBuilder responseBuilder = Response.serverError();

        Map<String, Object> errorInfo = new HashMap<>();
        errorInfo.put("error", httpException.getMessage());
        responseBuilder.header(HttpHeaders.CONTENT_TYPE,
                HttpUtil.getAcceptMediaType(httpServletRequest));
        responseBuilder.entity(errorInfo);
        responseBuilder.status(httpException.getErrorStatus().getCode());
        return responseBuilder.build();
    }
}
