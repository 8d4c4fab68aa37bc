/*
 * Maps IllegalArgumentException to a 400 response whose MethodResult body holds an HttpError with
 * code 400 and the exception's message. The content type follows the request's accepted media
 * type, and debug requests get status 200 with the same body.
 */
package com.torrerio.services.rest;

import com.torrerio.services.rest.util.HttpUtil;

import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.HttpHeaders;
import javax.ws.rs.core.Response;
import javax.ws.rs.ext.ExceptionMapper;

/**
 * 将 IllegalArgumentException 转换为400响应，HttpServletRequest 通过方法参数注入
 *
 *
 */
public class IllegalArgumentExceptionMapper implements HttpServletRequestAware, ExceptionMapper<IllegalArgumentException> {

    private HttpServletRequest servletRequest;

    @Override
    @Context
    public void setHttpServletRequest(@Context HttpServletRequest request) {
        this.servletRequest = request;
    }

    @Override
    public Response toResponse(IllegalArgumentException e) {
        Response.ResponseBuilder builder = Response.status(Response.Status.BAD_REQUEST);
        MethodResult result = new MethodResult();
        // A null message falls back to the literal "IllegalArgumentException", so the error text
        // is never null.
        result.setError(new HttpError(Response.Status.BAD_REQUEST.getStatusCode(), (e.getMessage() == null) ? "IllegalArgumentException" : e.getMessage()));
        builder.entity(result);
        builder.header(HttpHeaders.CONTENT_TYPE, HttpUtil.getAcceptMediaType(servletRequest));

        // 调试模式下始终返回200，错误信息放在响应体中
        if (HttpUtil.isCurrentRequestDebug(servletRequest)) {
            builder.status(Response.Status.OK);
        }
        return builder.build();
    }

}
