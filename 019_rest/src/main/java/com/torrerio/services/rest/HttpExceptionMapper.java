/*
 * Maps an HttpException to a JAX-RS response whose entity is a MethodResult holding an HttpError.
 * The request injected through setHttpServletRequest supplies the content type, taken from the
 * client's accepted media type, and decides debug mode. toMethodResult is static, so the same body
 * can be built elsewhere.
 */
package com.torrerio.services.rest;

import com.torrerio.services.rest.util.HttpUtil;

import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.HttpHeaders;
import javax.ws.rs.core.Response;
import javax.ws.rs.ext.ExceptionMapper;

/**
 * 将 HttpException 转换为包含错误信息的响应，HttpServletRequest 通过方法参数注入
 *
 *
 * @see IllegalArgumentExceptionMapper
 */
public class HttpExceptionMapper implements HttpServletRequestAware, ExceptionMapper<HttpException> {

    private HttpServletRequest servletRequest;

    @Override
    @Context
    public void setHttpServletRequest(@Context HttpServletRequest request) {
        this.servletRequest = request;
    }

    @Override
    public Response toResponse(HttpException exception) {
        Response.ResponseBuilder builder = Response.ok();
        MethodResult result = toMethodResult(exception);
        builder.entity(result);
        // This replaces the OK status set above with the error code. For example, an exception
        // with status 404 and message "gone" yields status 404 and HttpError(404, "gone").
        builder.status(result.getError().getCode());
        builder.header(HttpHeaders.CONTENT_TYPE, HttpUtil.getAcceptMediaType(servletRequest));

        // 调试模式下始终返回200，错误信息放在响应体中
        if (HttpUtil.isCurrentRequestDebug(servletRequest)) {
            builder.status(Response.Status.OK);
        }
        return builder.build();
    }

    public static MethodResult toMethodResult(HttpException e) {
        MethodResult methodResult = new MethodResult();
        // A null status becomes 500. The getErrorMsg text is used when it is
        // non-null; otherwise the literal "HttpException" is sent.
        int statusCode = (e.getErrorStatus() == null) ? 500 : e.getErrorStatus().getCode();
        methodResult.setError(new HttpError(statusCode, (e.getErrorMsg() == null) ? "HttpException" : e.getErrorMsg()));
        return methodResult;
    }
}
