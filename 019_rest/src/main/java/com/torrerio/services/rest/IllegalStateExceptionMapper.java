/*
 * Maps IllegalStateException to a 500 response whose MethodResult body holds an HttpError with
 * code 500 and the exception's message, or "IllegalStateException" when the message is null. The
 * content type follows the request's accepted media type.
 */
package com.torrerio.services.rest;

import com.torrerio.services.rest.util.HttpUtil;

import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.HttpHeaders;
import javax.ws.rs.core.Response;
import javax.ws.rs.ext.ExceptionMapper;

/**
 * 将 IllegalStateException 转换为500响应，HttpServletRequest 通过方法参数注入
 *
 *
 * @see IllegalArgumentExceptionMapper
 */
public class IllegalStateExceptionMapper implements HttpServletRequestAware, ExceptionMapper<IllegalStateException> {

    private HttpServletRequest servletRequest;

    @Override
    @Context
    public void setHttpServletRequest(@Context HttpServletRequest request) {
        this.servletRequest = request;
    }

    @Override
    public Response toResponse(IllegalStateException e) {
        // There is no debug check here, so unlike the other mappers the status stays 500 even for
        // debug requests.
        Response.ResponseBuilder builder = Response.serverError();
        MethodResult result = new MethodResult();
        result.setError(new HttpError(Response.Status.INTERNAL_SERVER_ERROR.getStatusCode(), (e.getMessage() == null) ? "IllegalStateException" : e.getMessage()));
        builder.header(HttpHeaders.CONTENT_TYPE, HttpUtil.getAcceptMediaType(servletRequest));
        builder.entity(result);

        return builder.build();
    }

}
